package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.UiRenderer;

/**
 * The MIDlet: shows the game canvas and starts its loop.
 */
public final class XConnection extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after each resume from pauseApp, so the null check loads resources
        // and builds the canvas and its loop only on the first call.
        if (this.canvas == null) {
            UiRenderer.getInstance().loadResources();
            this.canvas = new GameCanvas(this, "");
            Display.getDisplay(this).setCurrent(this.canvas);
            this.canvas.start();
        }
    }

    protected void pauseApp() {
    }

    /**
     * Closes the record store and stops the music before the program ends.
     */
    public void destroyApp(boolean unconditional) {
        GameCanvas.releaseResources();
        notifyDestroyed();
    }
}
