/**
 * Waits three seconds and then, unless timerCancelled has been set, steps the engine from state to
 * state + 1, or from state 1 to state 31 through changeState.
 */
class AutoAdvanceTimer extends Thread {
    private PuzzleEngine engine; 
    AutoAdvanceTimer (PuzzleEngine engine) {
        this.engine = engine; 
    }
    public void run() {
        try {
            Thread.sleep(3000);
            if (!engine.timerCancelled) {
                if (engine.state != 1) { 
                    engine.setState(engine.state + 1); 
                } else {
                    engine.changeState(31, true); 
                }
            }
        } catch (InterruptedException e) 
        { 
        }
    }
}
