class IdleTimer extends Thread {
    private PuzzleEngine c;
    
    IdleTimer(PuzzleEngine c) {
        this.c = c;
    }
    
    public void run() {
        try {
            Thread.sleep(3000);
            if (!c.timerCancelled) {
                if (c.state != 1) {
                    c.setState(c.state + 1);
                } else {
                    c.changeState(31, true);
                }
            }
        } catch (InterruptedException e) { }
    }
}
