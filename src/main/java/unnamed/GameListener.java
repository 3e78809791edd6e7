package unnamed;

public interface GameListener {
    /**
     * Called once before update; isFinished reports when updates may stop.
     */
    void init();
    void update();
    boolean isFinished();
    void onPointer(int x,int y);
}
