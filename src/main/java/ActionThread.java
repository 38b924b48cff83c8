class ActionThread extends Thread {
    private PuzzleEngine p;
    
    ActionThread(PuzzleEngine q) {
        p = q;
    }
    
    public void run() {
        p.loading = true;
        p.ready = false;
        switch (p.nextState) {
        case 102:
            p.resetBoard();
            p.startBoard(true);
            break;
        case 107:
            p.resetBoard();
            p.shuffleBoard();
            p.startBoard(false);
            break;
        case 31:
            p.loadMainResources();
            break;
        case 51:
            p.loadGameResources();
            break;
        default:
            break;
        }
        p.setState(p.nextState);
        p.loading = false;
    }
}
