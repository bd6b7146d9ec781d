/*
 * Starts the game: the first startApp sets the static instance, loads the preferences, loads the
 * texts of the stored language, builds the canvas, shows it and starts its thread. Later startApp
 * calls, after a pause, only show the canvas again.
 */
package temp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: it loads the preferences and the texts, then shows and runs the game canvas. */
public class Solitaire8x1 extends MIDlet
{
    public static Solitaire8x1 instance;
    public TemplatePrefClass pref;
    public ImageFont font;
    public Game canvas;

    protected void startApp() {
        if (canvas == null) {
            instance = this;
            pref = new TemplatePrefClass();
            pref.load();
            font = new ImageFont();
            // language is static and set by load, so load has to run first.
            font.setLanguage(TemplatePrefClass.language);
            canvas = new Game(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.thread.start();
            return;
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        canvas.pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
        // Stops the game loop and the music, then writes the preferences to the record store.
        canvas.running = false;
        canvas.stopMusic();
        pref.save();
    }

    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
