/**
 * Runs one engine transition off the calling thread. It raises loading and clears ready, then does
 * the heavy work chosen by nextState: a board reset with start, a reset with shuffle, or loading
 * resources. Afterwards it moves to that state and clears loading.
 */
class ActionThread extends Thread {
    private PuzzleEngine engine;
    
    ActionThread(PuzzleEngine engine) {
        this.engine = engine;
    }
    
    public void run() {
        engine.loading = true;
        engine.ready = false;
        switch (engine.nextState) {
        case 102:
            engine.resetBoard();
            engine.startBoard(true);
            break;
        case 107:
            engine.resetBoard();
            engine.shuffleBoard();
            engine.startBoard(false);
            break;
        case 31:
            engine.loadMainResources();
            break;
        case 51:
            engine.loadGameResources();
            break;
        default:
            break;
        }
        // Codes without a case here skip the work but still switch state, and loading is cleared
        // only after the new state is set.
        engine.setState(engine.nextState);
        engine.loading = false;
    }
}
