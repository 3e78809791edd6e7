package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Rule;
import org.junit.rules.Timeout;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet headless in the test's own JVM (a JVM per test class) and drives its
 * canvas with key presses, as a player does.
 */
public abstract class GameDriver {
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    protected static GameCanvas canvas;

    protected static void startGame() throws Exception {
        // The canvas is static, so the game starts once per JVM and later calls reuse it.
        if (canvas != null) {
            return;
        }
        Thread starter = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "main.XConnection"});
            }
        });
        // A daemon thread, so the emulator does not keep the JVM alive after the tests.
        starter.setDaemon(true);
        starter.start();
        // Waits at most 200 * 50 ms = 10 s for screen state 10. If that never comes, no error is
        // raised and canvas may be null.
        for (int i = 0; i < 200 && (BattleScreen.canvas == null || BattleScreen.canvas.screenState != 10); i++) {
            Thread.sleep(50);
        }
        canvas = BattleScreen.canvas;
    }

    /** Starts the game and answers the music question, landing on the main menu's carousel. */
    protected static void startToMenu() throws Exception {
        startGame();
        press(-7);
        press(48);
    }

    /** Starts a new game from the main menu and waits for the game screen. */
    protected static BattleScreen startToGameScreen() throws Exception {
        startToMenu();
        press(53);
        waitFor("game screen", () -> canvas.screenState == 30);
        return BattleScreen.instance;
    }

    protected static void press(int key) throws InterruptedException {
        canvas.keyPressed(key);
        // A press takes 300 ms in all: held 180 ms, then 120 ms after release.
        Thread.sleep(180);
        canvas.keyReleased(key);
        Thread.sleep(120);
    }

    protected static void waitFor(String what, Condition condition) throws Exception {
        // Polls up to 1000 * 20 ms = 20 s, then checks once more, so a change at the last moment
        // still passes.
        for (int i = 0; i < 1000 && !condition.holds(); i++) {
            Thread.sleep(20);
        }
        if (!condition.holds()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the runtime class itself, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    protected static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Paints the current screen into an image and returns its pixels. */
    protected static int[] screen() {
        Image image = Image.createImage(240, 320);
        synchronized (canvas) {
            canvas.paint(image.getGraphics());
        }
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    protected static int countColour(int[] pixels, int rgb) {
        int n = 0;
        for (int i = 0; i < pixels.length; i++) {
            // The emulated display keeps 16-bit colour, so channels match to within 8.
            int diff = 0;
            for (int shift = 0; shift < 24; shift += 8) {
                // diff is the largest difference among the three channels.
                diff = Math.max(diff, Math.abs((pixels[i] >> shift & 0xFF) - (rgb >> shift & 0xFF)));
            }
            // For example, 0xF80000 matches 0xFF0000 (difference 7), but 0xF70000 does not
            // (difference 8).
            if (diff < 8) n++;
        }
        return n;
    }
}
