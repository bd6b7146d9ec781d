package temp;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host on a 360x640 touch device
 * and plays it with keys and taps. One MIDlet per JVM: surefire forks a JVM
 * for each test class.
 */
public class Emulator
{
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /** The host's record stores: "memory" (gone with the JVM) or "file" (under ${user.home}/.microemulator). */
    public static String rms = "memory";

    public static Game start() {
        Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "--resizableDevice", "360", "640", "temp.Solitaire8x1" });
        for (int i = 0; i < 200 && (Solitaire8x1.instance == null || Solitaire8x1.instance.canvas == null); i++) {
            sleep(50);
        }
        return Solitaire8x1.instance.canvas;
    }

    /** Starts the MIDlet and answers the first screens with FIRE up to the main menu (5). */
    public static Game startToMenu() {
        Game game = start();
        while (game.screen != 5) {
            key(FIRE);
        }
        return game;
    }

    /** From the main menu: PLAY, the game chosen on the carousel, timer off, PLAY; returns once it is dealt. */
    public static Game play(Game game, int gameType) {
        key(FIRE);
        while (game.lastPos != gameType) {
            key(RIGHT);
        }
        key(FIRE);
        waitIdle(game);
        return game;
    }

    public static void waitIdle(Game game) {
        sleep(100);
        for (int i = 0; i < 300 && (game.dealing || game.movingCount > 0 || game.queueCount > 0 || game.autoColumn != -1); i++) {
            sleep(40);
        }
        sleep(100);
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
        sync();
    }

    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        sync();
    }

    /** Waits until the host's event thread has handled every event posted so far. */
    public static void sync() {
        final boolean[] done = new boolean[1];
        Display.getDisplay(Solitaire8x1.instance).callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            sleep(10);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
