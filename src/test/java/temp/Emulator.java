package temp;

import javax.microedition.lcdui.Display;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Card;
import unnamed.Pile;

/**
 * Runs the MIDlet in MicroEmulator's headless host on a 360x640 touch device
 * and plays it with keys and taps. One MIDlet per JVM: surefire forks a JVM
 * for each test class.
 */
public class Emulator
{
    /**
     * The key codes passed as they are to keyPressed and keyReleased.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /** The host's record stores: "memory" (gone with the JVM) or "file" (under ${user.home}/.microemulator). */
    public static String rms = "memory";

    public static Game start() {
        Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "--resizableDevice", "360", "640", "temp.Solitaire8x1" });
        // Waits up to 200 × 50 ms = 10 s for startApp to build the canvas.
        for (int i = 0; i < 200 && (Solitaire8x1.instance == null || Solitaire8x1.instance.canvas == null); i++) {
            sleep(50);
        }
        return Solitaire8x1.instance.canvas;
    }

    /** Starts the MIDlet and answers the first screens with FIRE up to the main menu (5). */
    public static Game startToMenu() {
        Game game = start();
        // Each FIRE answers one screen.
        while (game.screen != 5) {
            key(FIRE);
        }
        return game;
    }

    /** From the main menu: PLAY, the game chosen on the carousel, the timer left as it is (NO at first), PLAY; returns once it is dealt. */
    public static Game play(Game game, int gameType) {
        return play(game, gameType, false);
    }

    /** The same, the timer switched over first if switchTimer (NO to YES, or back: the choice stays for the next game). */
    public static Game play(Game game, int gameType, boolean switchTimer) {
        key(FIRE);
        while (game.gameChoice != gameType) {
            key(RIGHT);
        }
        if (switchTimer) {
            key(DOWN);
            key(RIGHT);
        }
        key(FIRE);
        settle(game);
        return game;
    }

    /**
     * Waits until the board has been still for 400 ms: not dealing, no card moving or queued, no run going up by itself
     * (a deal starts a moment after its key; Canfield and FreeCell play cards by themselves between moves).
     */
    public static void settle(Game game) {
        // quiet counts polls in a row with nothing going on: 10 × 40 ms = 400 ms. After 400 polls,
        // about 16 s, it gives up without failing.
        for (int quiet = 0, i = 0; quiet < 10 && i < 400; i++) {
            sleep(40);
            // Any activity starts the count again.
            quiet = game.dealing || game.movingCount > 0 || game.queueCount > 0 || game.autoColumn != -1 ? 0 : quiet + 1;
        }
    }

    /** From a game: the pause menu, MAIN MENU, YES (the board is saved); back on the main menu (5). */
    public static void saveAndLeave() {
        key(LEFT_SOFT);
        key(UP);
        key(FIRE);
        key(DOWN);
        key(FIRE);
    }

    /** The same, then PLAY and the same game on the choice screen: the resume dialog (19), CONTINUE; returns once the saved board is back. */
    public static void saveAndContinue(Game game) {
        saveAndLeave();
        Assert.assertEquals(5, game.screen);
        key(FIRE);
        key(FIRE);
        Assert.assertEquals(19, game.screen);
        key(FIRE);
        settle(game);
    }

    /** Runs a set-up of the piles on the host's event thread, between two paints; returns once it has run. */
    public static void serially(Runnable setUp) {
        // callSerially runs the set-up on the event thread. sync then queues its marker behind it,
        // so the set-up has run before this returns.
        Display.getDisplay(Solitaire8x1.instance).callSerially(setUp);
        sync();
    }

    /** Lays the cards (ids, face up, at rest) into a tableau column as the game lays them; to be run serially. */
    public static void column(Game game, int col, int[] ids) {
        Pile p = game.tableau[col];
        // Empties the column by count only.
        while (p.count > 0) {
            p.removeTop();
        }
        for (int i = 0; i < ids.length; i++) {
            Card c = new Card(ids[i], 1);
            c.x = col * game.columnWidth;
            c.arrived = c.inTableau = true;
            c.column = col;
            p.add(c);
        }
        game.refreshPile(col);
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

    /** Taps a card where it is drawn (the pointer handlers subtract xOffset). */
    public static void tap(Game game, Card card) {
        // +5 lands inside the card's top-left corner.
        tap(card.x + game.xOffset + 5, card.y + 5);
    }

    public static void tapAndSettle(Game game, Card card) {
        tap(game, card);
        settle(game);
    }

    /** Waits until the host's event thread has handled every event posted so far. */
    public static void sync() {
        // An array, so the anonymous Runnable can set a value the enclosing method sees.
        final boolean[] done = new boolean[1];
        Display.getDisplay(Solitaire8x1.instance).callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        // Waits up to 500 × 10 ms = 5 s, then returns without failing.
        for (int i = 0; i < 500 && !done[0]; i++) {
            sleep(10);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes an unchecked exception that fails the test.
            throw new RuntimeException(e);
        }
    }
}
