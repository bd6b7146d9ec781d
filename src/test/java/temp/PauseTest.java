/*
 * Starts one timed Klondike game for the class and opens its pause menu through a pointer tap on
 * the left soft key. From there the tests check a stopped clock, the sound toggle, CONTINUE, and
 * NEW GAME both from the pause menu and from the saved-game question. The game is shared with
 * SaveResumeTest, whose snapshot and seconds helpers read the board and clock. Each test ends with
 * a game in play on screen 12, so the next test's pause() has a game to pause.
 */
package temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pause menu (18) of a timed Klondike game: CONTINUE, SOUND, NEW GAME (20), and NEW GAME on 19. */
public class PauseTest
{
    static Game game;

    @BeforeClass
    public static void startMidlet() {
        // SaveResumeTest.game is set to the same game so that its choose, snapshot and seconds act
        // on this one.
        game = SaveResumeTest.game = Emulator.startToMenu();
        SaveResumeTest.choose(0);
        Emulator.settle(game);
        // A tap on the stock's top card makes a first move before any test runs.
        Emulator.tapAndSettle(game, game.piles[0].top());
    }

    /** Opens the pause menu by a tap on the left soft key's icon, the finger sliding a pixel as on a touch screen. */
    static void pause() {
        // The point is the centre of the left soft key's icon at the bottom of the screen.
        int x = game.leftSoftkeyWidth / 2, y = game.getHeight() - game.leftSoftkeyHeight / 2;
        Emulator.display().pointerPressed(x, y);
        Emulator.display().pointerDragged(x + 1, y);
        Emulator.display().pointerReleased(x + 1, y);
        Emulator.sync();
        assertEquals(18, game.screen);
    }

    @Test
    public void pauseStopsTheClockAndContinueGoesOnWithTheSameBoard() {
        pause();
        String board = SaveResumeTest.snapshot();
        String time = game.timeText;
        // DOWN moves to SOUND; RIGHT flips the music setting and LEFT flips it back.
        Emulator.key(Emulator.DOWN);
        boolean music = game.game.pref.musicOn;
        Emulator.key(Emulator.RIGHT);
        assertEquals(!music, game.game.pref.musicOn);
        Emulator.key(Emulator.LEFT);
        assertEquals(music, game.game.pref.musicOn);
        // While paused, 1.5 seconds pass with the time text unchanged.
        Emulator.sleep(1500);
        assertEquals(time, game.timeText);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        assertEquals(12, game.screen);
        assertEquals(board, SaveResumeTest.snapshot());
        Emulator.sleep(1500);
        // The time text has the form "mm:ss", so substring(3) is the seconds: "00:02" gives 2.
        assertTrue(SaveResumeTest.seconds() > Integer.parseInt(time.substring(3)));
    }

    @Test
    public void newGameAsksThenDealsAFreshGameOfTheSameType() {
        pause();
        String board = SaveResumeTest.snapshot();
        // Two UP presses and FIRE reach the NEW GAME question (20); FIRE on its first answer
        // returns to the pause menu with the board unchanged.
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        assertEquals(20, game.screen);
        Emulator.key(Emulator.FIRE);
        assertEquals(18, game.screen);
        assertEquals(board, SaveResumeTest.snapshot());
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        // DOWN and FIRE on the question deal the new game, with the clock back at "00:00".
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertEquals("00:00", game.timeText);
        Emulator.settle(game);
        assertFresh(board);
    }

    @Test
    public void newGameOnTheSavedGameQuestionDealsAFreshGame() {
        pause();
        String board = SaveResumeTest.snapshot();
        // UP and FIRE, then DOWN and FIRE, leave to the main menu; main item 0 then shows the
        // saved-game question (19).
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertEquals(5, game.screen);
        SaveResumeTest.choose(0);
        assertEquals(19, game.screen);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.settle(game);
        assertFresh(board);
    }

    static void assertFresh(String board) {
        assertEquals(12, game.screen);
        assertEquals(0, game.gameType);
        assertEquals(24, game.piles[0].count);
        assertEquals(0, game.piles[1].count);
        assertFalse(game.timerPaused);
        assertNotEquals(board, SaveResumeTest.snapshot());
        // Ends with a stock tap, as the class setup does, leaving a game in play for the next
        // test.
        Emulator.tapAndSettle(game, game.piles[0].top());
    }
}
