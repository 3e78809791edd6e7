package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameDriver {
    @BeforeClass
    public static void start() throws Exception {
        startGame();
    }

    @Test
    public void a_musicQuestionWaitsForASoftKey() throws Exception {
        assertEquals(10, canvas.screenState);
        press(-3);
        assertEquals(10, canvas.screenState);
        press(-6);
        waitFor("main menu", () -> canvas.screenState == 40);
        assertTrue(MusicPlayer.getInstance().musicEnabled);
        assertEquals(30, MusicPlayer.getInstance().volume);
    }
}
