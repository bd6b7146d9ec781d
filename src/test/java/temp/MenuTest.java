/*
 * Walks the menus with emulator key presses and screen holds, starting on the main menu (screen
 * 5). Each test checks which screen number it reaches. It also reads the strings the game paints,
 * captured by Recorder through shown() and matched against the loaded text table. One game is
 * started for the whole class. A check after each test requires every test to end on the main
 * menu, and it then brings the shared game back there for the next test.
 */
package temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menus, each test from the main menu (5) and back to it. */
public class MenuTest
{
    /**
     * The one game shared by every test, so each test depends on the one before it having left the
     * game on the main menu.
     */
    static Game game;

    /** A Graphics that draws nothing and keeps every string drawn, each followed by a space. */
    static class Recorder extends Graphics
    {
        /**
         * Each string is followed by a space, so checks join texts with spaces and end a match
         * with a space to stop a prefix matching a longer word.
         */
        StringBuffer text = new StringBuffer();
        public void drawString(String s, int x, int y, int anchor) { text.append(s).append(' '); }
        public void drawImage(Image image, int x, int y, int anchor) {}
        public void drawRegion(Image image, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {}
        public void drawLine(int x1, int y1, int x2, int y2) {}
        public void drawRect(int x, int y, int w, int h) {}
        public void fillRect(int x, int y, int w, int h) {}
        public void setClip(int x, int y, int w, int h) {}
        public void setColor(int color) {}
        public void setFont(Font font) {}
    }

    static String shown() {
        Recorder g = new Recorder();
        game.paint(g);
        return g.text.toString();
    }

    static String text(int id) {
        // Reads the table of the language now loaded, so these checks follow whatever language is
        // set.
        return game.game.font.texts[id];
    }

    static void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            Emulator.key(code);
        }
    }

    /** Chooses item n of the menu shown. */
    static void choose(int n) {
        // This assumes the cursor starts on item 0: choose(2) presses DOWN twice and then FIRE.
        keys(Emulator.DOWN, n);
        Emulator.key(Emulator.FIRE);
    }

    @BeforeClass
    public static void start() {
        game = Emulator.startToMenu();
    }

    @After
    public void backToMainMenu() {
        // The screen is read before backing out. The check fails any test that did not itself get
        // back to 5, while the up to three LEFT_SOFT presses still return the shared game to the
        // main menu.
        int screen = game.screen;
        for (int i = 0; i < 3 && game.screen != 5; i++) {
            Emulator.key(Emulator.LEFT_SOFT);
        }
        assertEquals(5, screen);
    }

    @Test
    public void languageFromOptionsIsUsedAtOnceAndReturnsToOptions() throws Exception {
        // Main item 2 opens the options (10), and options item 1 opens the language list (3).
        choose(2);
        choose(1);
        assertEquals(3, game.screen);
        // Item 2 of the list sets language 2 and goes straight back to the options.
        choose(2);
        assertEquals(10, game.screen);
        assertEquals(2, TemplatePrefClass.language);
        InputStream in = getClass().getResourceAsStream("/texts/de.txt");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            bytes.write(b);
        }
        StringBuffer texts = new StringBuffer();
        for (int i = 0; i < game.game.font.texts.length; i++) {
            texts.append(game.game.font.texts[i]).append('\n');
        }
        // The file, decoded as UTF-8, must equal the loaded texts with each one followed by a
        // newline, so the file holds exactly those lines in order and ends with a newline.
        assertEquals(new String(bytes.toByteArray(), "UTF-8"), texts.toString());
        // Texts 20 to 22 are the options items, painted in the new language at once.
        assertTrue(shown().contains(text(20) + " " + text(21) + " " + text(22) + " "));
        // Sets language 0 again so the later tests read the texts of language 0.
        choose(1);
        choose(0);
        assertEquals(0, TemplatePrefClass.language);
        Emulator.key(Emulator.LEFT_SOFT);
    }

    @Test
    public void soundFromOptionsStartsAndStopsTheHostPlayer() {
        // Options item 0 opens the sound screen (4); its item 1 turns music on and starts the
        // player.
        choose(2);
        choose(0);
        assertEquals(4, game.screen);
        choose(1);
        assertEquals(10, game.screen);
        assertTrue(game.game.pref.musicOn);
        assertEquals(Player.STARTED, game.player.getState());
        // Item 0 of the sound screen turns music off and leaves no player.
        choose(0);
        choose(0);
        assertFalse(game.game.pref.musicOn);
        assertNull(game.player);
        Emulator.key(Emulator.LEFT_SOFT);
    }

    @Test
    public void highScoreTablePerGameAndResetEmptiesIt() {
        // A score of 50 is entered directly for game type 1, and gameType is then set to 8 again.
        game.gameType = 1;
        game.score = 50;
        game.finalTime = "02:05";
        game.insertScore();
        game.gameType = 8;
        choose(1);
        assertEquals(11, game.screen);
        // Five empty rows, the form of a table with no score in it.
        String empty = "1 --- --:-- 2 --- --:-- 3 --- --:-- 4 --- --:-- 5 --- --:-- ";
        // The first page, with header text 26, belongs to a game with no score.
        assertTrue(shown().contains(text(26) + " " + text(44) + " " + text(45) + " " + text(38) + " " + empty));
        Emulator.key(Emulator.RIGHT);
        // RIGHT turns to the next game's page, where the entry made above stands as row 1.
        assertTrue(shown().contains(text(27) + " " + text(44) + " " + text(45) + " " + text(38) + " 1 50 02:05 2 --- --:-- "));
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.LEFT_SOFT);
        // Options item 2 opens the reset question (15).
        choose(2);
        choose(2);
        assertEquals(15, game.screen);
        // Item 0 of the question goes back to the options with the score kept.
        choose(0);
        assertEquals(10, game.screen);
        assertEquals(50, game.game.pref.scores[1][0]);
        // Item 1 of the question clears the scores and also goes back to the options.
        choose(2);
        choose(1);
        assertEquals(10, game.screen);
        Emulator.key(Emulator.LEFT_SOFT);
        choose(1);
        Emulator.key(Emulator.RIGHT);
        assertTrue(shown().contains(text(27) + " " + text(44) + " " + text(45) + " " + text(38) + " " + empty));
        Emulator.key(Emulator.LEFT_SOFT);
    }

    @Test
    public void rulesChangeGameScrollByKeysAndTouchAndShowControls() {
        // Each long text has 300 numbered words, so the number that is visible shows how far the
        // text has scrolled.
        game.game.font.texts[53] = longText("KLONDIKE");
        game.game.font.texts[55] = longText("SPIDER");
        game.game.font.texts[56] = longText("MOVES");
        choose(3);
        assertEquals(9, game.screen);
        assertTrue(shown().contains(text(26) + " KLONDIKE 0 "));
        // The 200 DOWN presses go past the end, and the last word, 299, is then in view.
        keys(Emulator.DOWN, 200);
        assertTrue(shown().contains(" KLONDIKE 299 "));
        int first = game.firstLine;
        Emulator.key(Emulator.UP);
        assertEquals(first - 1, game.firstLine);
        Emulator.key(Emulator.RIGHT);
        assertEquals(1, game.firstLine);
        assertTrue(shown().contains(text(27) + " SPIDER 0 "));
        // The text area's top is found by adding the header, banner and sprite heights and the
        // cell padding.
        int areaTop = 2 * game.headerHeight + game.bannerHeight + 3 * game.spriteRects[2][3] + 2 * game.spriteRects[14][3] + game.cellPad;
        hold(180, areaTop + game.textAreaHeight - 8);
        assertTrue(game.firstLine > 2);
        hold(180, areaTop + 8);
        hold(180, areaTop + 8);
        assertEquals(1, game.firstLine);
        // RIGHT_SOFT opens the controls (16), shown with text 24; a second press returns to the
        // same game's rules page.
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(16, game.screen);
        assertTrue(shown().contains(text(24) + " MOVES 0 "));
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(9, game.screen);
        assertTrue(shown().contains(text(27) + " SPIDER 0 "));
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.LEFT_SOFT);
    }

    static String longText(String name) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < 300; i++) {
            // Builds "NAME 0 NAME 1 ... NAME 299" with no trailing space.
            s.append(name).append(' ').append(i).append(i < 299 ? " " : "");
        }
        return s.toString();
    }

    static void hold(int x, int y) {
        Emulator.display().pointerPressed(x, y);
        // A one-second press counts as a hold for the scroll checks above.
        Emulator.sleep(1000);
        Emulator.display().pointerReleased(x, y);
        Emulator.sync();
    }

    @Test
    public void aboutScrolls() {
        game.game.font.texts[52] = longText("ABOUT");
        choose(4);
        assertEquals(8, game.screen);
        assertTrue(shown().contains(text(17) + " ABOUT 0 "));
        Emulator.key(Emulator.DOWN);
        assertEquals(2, game.firstLine);
        assertFalse(shown().contains(" ABOUT 0 "));
        Emulator.key(Emulator.UP);
        assertEquals(1, game.firstLine);
        Emulator.key(Emulator.LEFT_SOFT);
    }

    @Test
    public void backSoftKeyOnEachMenuScreen() {
        // Main items 0 to 5 open these screens, and LEFT_SOFT brings each one back to 5.
        int[] main = { 6, 11, 10, 9, 8, 7 };
        for (int i = 0; i < main.length; i++) {
            choose(i);
            assertEquals(main[i], game.screen);
            Emulator.key(Emulator.LEFT_SOFT);
            assertEquals(5, game.screen);
        }
        // Options items 0 to 2 open these screens, and LEFT_SOFT returns each one to the options
        // (10).
        int[] options = { 4, 3, 15 };
        choose(2);
        for (int i = 0; i < options.length; i++) {
            choose(i);
            assertEquals(options[i], game.screen);
            Emulator.key(Emulator.LEFT_SOFT);
            assertEquals(10, game.screen);
        }
        Emulator.key(Emulator.LEFT_SOFT);
        choose(3);
        // LEFT_SOFT on the controls screen goes straight to the main menu, which the check after
        // the test confirms.
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(16, game.screen);
        Emulator.key(Emulator.LEFT_SOFT);
    }
}
