/*
 * Quits the game by EXIT with the emulator's record store in files, then starts it again in the
 * same JVM. The check is that the language, sound and a high score chosen before quitting come
 * back. Data left in the home folder is deleted first, so the first start has no stored prefs.
 */
package temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** EXIT and the preferences: quitting saves them in the record store, the next start loads them. */
public class PrefsTest
{
    static void delete(File file) {
        File[] files = file.listFiles();
        // listFiles gives null for a plain file or a missing path, which ends the recursion there.
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    @Test
    public void exitStopsMusicEndsMidletAndNextStartHasThePrefs() {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        Emulator.rms = "file";
        Game game = Emulator.start();
        // FIRE is pressed until the game reaches screen 3 or later.
        while (game.screen < 3) {
            Emulator.key(Emulator.FIRE);
        }
        // DOWN and FIRE pick language 1 on screen 3, then DOWN and FIRE pick sound item 1, which
        // turns music on.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertEquals(5, game.screen);
        assertNotNull(game.player);
        game.gameType = 4;
        game.score = 12;
        game.finalTime = "01:30";
        game.insertScore();
        game.gameType = 8;

        // LEFT_SOFT on the main menu opens the exit question (7), and FIRE declines it.
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals(7, game.screen);
        Emulator.key(Emulator.FIRE);
        assertEquals(5, game.screen);
        // LEFT_SOFT, DOWN and FIRE confirm the exit, which stops the player and the game.
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.key(Emulator.DOWN);
        Solitaire8x1 first = Solitaire8x1.instance;
        Emulator.key(Emulator.FIRE);
        assertFalse(game.running);
        assertNull(game.player);
        assertTrue(MIDletBridge.getCurrentMIDlet() != first);

        // a new start: the class statics are fresh in a new process
        Solitaire8x1.instance = null;
        TemplatePrefClass.language = 0;
        game = Emulator.start();
        while (game.screen < 3) {
            Emulator.key(Emulator.FIRE);
        }
        // The second start skips the language screen and lands on the sound screen (4), with the
        // score stored as the first row of type 4.
        assertEquals(4, game.screen);
        assertEquals(1, TemplatePrefClass.language);
        assertFalse(game.game.pref.askLanguage);
        assertTrue(game.game.pref.musicOn);
        assertEquals(12, game.game.pref.scores[4][0]);
        assertEquals("01:30", game.game.pref.times[4][0]);
        assertEquals(999, game.game.pref.scores[4][1]);
    }
}
