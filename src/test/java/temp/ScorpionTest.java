/*
 * Plays Scorpion, game type 6, on one emulated MIDlet started to the main menu, checking the deal,
 * a legal and a refused move, the stock deal, column scrolling and save/continue. It then stages a
 * win, first untimed, then timed after choosing the game by touch. Test cards get their rank and
 * suit set in place before the taps. A direct check of scorpionFollows closes the file.
 */
package temp;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Card;
import unnamed.Pile;
import unnamed.SolitaireCanvas;

public class ScorpionTest
{
    static Game game;

    @BeforeClass
    public static void start() {
        game = Emulator.startToMenu();
    }

    /** Three runs done, K..2 of hearts in column 0, the ace on column 1: the ace's move by taps wins. */
    static void win() {
        // The board is staged inside Emulator.serially, and the win itself comes from real taps
        // that move the ace onto column 0.
        Emulator.serially(new Runnable() {
            public void run() {
                game.completedRuns = 3;
                Emulator.column(game, 0, new int[] { 26, 25, 24, 23, 22, 21, 20, 19, 18, 17, 16, 15 });
                Emulator.column(game, 1, new int[] { 5, 14 });
            }
        });
        Emulator.tap(game, game.tableau[1].top());
        Emulator.tap(game, game.tableau[0].top());
        Emulator.settle(game);
        assertEquals(13, game.screen);
        // With three runs already done, the completed run is expected in pile 4, one past them;
        // SpiderTest does the same with pile 8 after seven.
        assertEquals(13, game.piles[4].count);
        assertEquals(0, game.tableau[0].count);
        // A win records score and time in preference row 6, the game type, slot 0.
        assertEquals(game.score, game.game.pref.scores[6][0]);
        assertEquals(game.finalTime, game.game.pref.times[6][0]);
        assertFalse(game.hasSavedGame());
    }

    @Test
    public void playsDealMovesStockSaveWinTimer() {
        Emulator.play(game, 6);
        assertEquals(0, game.timedMode);
        int down = 0;
        for (int i = 0; i < 7; i++) {
            Pile p = game.tableau[i];
            assertEquals(7, p.count);
            for (int j = 0; j < 7; j++) {
                assertTrue(p.cards[j].arrived);
                // Only the first three cards of columns 0 and 1 are dealt face down: 7 × 7 = 49
                // cards on the board, plus 3 in the stock makes 52.
                assertEquals(i < 2 && j < 3, !p.cards[j].isFaceUp());
            }
        }
        assertEquals(3, game.piles[0].count);

        // Index 3 is the first face-up card of column 0, so the eight carries the three cards
        // above it: 4 cards land on column 3, giving 7 + 4 = 11 with the eight at index 7, and
        // column 0 is left with 3.
        Card eight = game.tableau[0].cards[3], nine = game.tableau[3].top(), seven = game.tableau[6].top();
        eight.rank = 8;
        nine.rank = 9;
        nine.suit = eight.suit;
        Emulator.tap(game, eight);
        Emulator.tap(game, nine);
        Emulator.settle(game);
        assertSame(eight, game.tableau[3].cards[7]);
        assertEquals(11, game.tableau[3].count);
        assertEquals(3, game.tableau[0].count);
        assertTrue(game.tableau[0].top().isFaceUp());
        assertEquals(1, game.score);
        Card top = game.tableau[3].top();
        top.rank = 8;
        seven.rank = 7;
        // A different suit makes the seven-on-eight move illegal, so nothing moves and the score
        // stays 1.
        seven.suit = (top.suit + 1) % 4;
        Emulator.tap(game, seven);
        Emulator.tap(game, top);
        Emulator.settle(game);
        assertSame(seven, game.tableau[6].top());
        assertEquals(11, game.tableau[3].count);
        assertEquals(1, game.score);

        // Tapping the stock in the top-left corner deals all three of its cards, and column 0 goes
        // from 3 to 4 and column 2 from 7 to 8.
        Emulator.tap(game.xOffset + 5, game.topY + 5);
        Emulator.settle(game);
        assertEquals(0, game.piles[0].count);
        assertEquals(4, game.tableau[0].count);
        assertEquals(8, game.tableau[2].count);
        assertTrue(game.tableau[2].top().isFaceUp());

        // The column gets maxVisible + 3 cards, more than fit, with ranks cycling 1..13, so it can
        // scroll.
        final int[] ids = new int[game.maxVisible + 3];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = 1 + i % 13;
        }
        Emulator.serially(new Runnable() {
            public void run() {
                Emulator.column(game, 6, ids);
            }
        });
        int first = game.tableau[6].first, x = 6 * game.columnWidth + game.xOffset + game.cardWidth / 2;
        // A tap above the tableau scrolls the column up by one card, and a tap below the board's
        // bottom scrolls it back.
        Emulator.tap(x, game.tableauY - game.spriteRects[11][3]);
        assertEquals(first - 1, game.tableau[6].first);
        Emulator.tap(x, game.boardBottom + game.cardHeight + 2 * game.spriteRects[10][3] / 3);
        assertEquals(first, game.tableau[6].first);

        Emulator.saveAndContinue(game);
        assertEquals(11, game.tableau[3].count);
        assertEquals(8, game.tableau[2].count);

        win();
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertEquals(5, game.screen);

        // the game choice by touch after a board offset by 57 px: carousel, timer row, PLAY
        Emulator.key(Emulator.FIRE);
        Emulator.tap(200, 220);
        assertEquals(5, game.gameChoice);
        Emulator.tap(60, 220);
        assertEquals(6, game.gameChoice);
        Emulator.tap(180, 284);
        Emulator.tap(180, 330);
        Emulator.settle(game);
        assertEquals(1, game.timedMode);
        String dealt = game.timeText;
        // Zero-padded "MM:SS" strings sort the same way as the times they show, so compareTo works
        // as a numeric test.
        assertTrue(dealt.compareTo("00:05") < 0);
        Emulator.sleep(1000);
        assertTrue(game.timeText.compareTo(dealt) > 0);
        win();
        // FIRE on the win screen deals a new game: the stock is back to 3 and the run count is
        // reset to 0.
        Emulator.key(Emulator.FIRE);
        Emulator.settle(game);
        assertEquals(12, game.screen);
        assertEquals(3, game.piles[0].count);
        assertEquals(0, game.completedRuns);
    }

    @Test
    public void scorpionFollowsOneRankDownOfTheSameSuit() {
        // Only the first pair passes; 21, which spiderFollows accepts, fails here, as do reversed
        // order, a two-rank gap and 1 under 13.
        assertTrue(SolitaireCanvas.scorpionFollows(new Card(8, 1), new Card(9, 1)));
        assertFalse(SolitaireCanvas.scorpionFollows(new Card(21, 1), new Card(9, 1)));
        assertFalse(SolitaireCanvas.scorpionFollows(new Card(9, 1), new Card(8, 1)));
        assertFalse(SolitaireCanvas.scorpionFollows(new Card(7, 1), new Card(9, 1)));
        assertFalse(SolitaireCanvas.scorpionFollows(new Card(13, 1), new Card(1, 1)));
    }
}
