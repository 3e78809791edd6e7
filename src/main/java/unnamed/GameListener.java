package unnamed;

public interface GameListener {
    /**
     * paint draws a frame and update advances one; isFinished takes a key press and reports when
     * the state has ended.
     */
    void paint();
    void update();
    boolean isFinished();
    void start(int phase,int level);
}
