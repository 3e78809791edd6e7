/*
 * Holds one current game state, built by index in start, and forwards paint and update to it.
 * start and tryFinish set BattleScreen.screenState when a state begins and when it finishes. paint
 * and update need a prior start.
 */
package unnamed;

public final class StateManager
{
    private GameListener state;
    private static StateManager instance;

    /**
     * Each construction replaces the shared instance.
     */
    public StateManager()
    {
        instance = this;
    }

    public static StateManager getInstance()
    {
        if(instance == null)
            instance = new StateManager();
        return instance;
    }

    private void setState(BattleScreen screen, int state)
    {
        // The state is cleared first, so an index other than 0 to 3 leaves no state.
        this.state = null;
        switch(state)
        {
        case 0:
            this.state = new IntroState(screen);
            break;
        case 1:
            this.state = new BallGame(screen);
            break;
        case 2:
            this.state = new MatchGame(screen);
            break;
        case 3:
            this.state = new CupGame(screen);
            break;
        default:
            break;
        }
    }

    /**
     * The first int picks the state, the second is unused, and level goes to start with -1 as the
     * phase.
     */
    public final void start(BattleScreen screen, int stateIndex, int unused, int level)
    {
        BattleScreen.screenState = 69;
        setState(screen, stateIndex);
        state.start(-1, level);
    }

    public final void paint()
    {
        state.paint();
    }

    public final void update()
    {
        state.update();
    }

    public final void tryFinish()
    {
        if(state.isFinished())
        {
            // Dropping the finished state means paint and update need a new start before they run
            // again.
            BattleScreen.screenState = -10;
            state = null;
        }
    }
}
