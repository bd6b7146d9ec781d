/*
 * Plays Spider, game type 1, on one shared emulated MIDlet, checking the two-deck deal, a
 * cross-suit move and a refused one, the stock deal, the running timer and save/continue. It then
 * stages a win, timed and later untimed. The helper that lays a column also recomputes the
 * column's run start, the state the game's moves rely on. A direct check of spiderFollows closes
 * the file.
 */
package temp;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Card;
import unnamed.Pile;
import unnamed.SolitaireCanvas;

public class SpiderTest
{
    static Game game;

    @BeforeClass
    public static void start() {
        game = Emulator.startToMenu();
    }

    /** Lays the cards into a column as the game lays them, with the start of its run. */
    static void column(int col, int[] ids) {
        Emulator.column(game, col, ids);
        // Cards laid by Emulator.column alone would leave the column's stored run start stale.
        game.updateRunStart(col);
    }

    /** Seven runs done, K..2 of spades in column 0, the ace on column 1: the ace's move by taps wins. */
    static void win() {
        Emulator.serially(new Runnable() {
            public void run() {
                game.completedRuns = 7;
                column(0, new int[] { 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2 });
                column(1, new int[] { 18, 1 });
            }
        });
        Emulator.tap(game, game.tableau[1].top());
        Emulator.tap(game, game.tableau[0].top());
        Emulator.settle(game);
        assertEquals(13, game.screen);
        assertEquals(13, game.piles[8].count);
        assertEquals(0, game.tableau[0].count);
        assertEquals(game.score, game.game.pref.scores[1][0]);
        assertEquals(game.finalTime, game.game.pref.times[1][0]);
        assertFalse(game.hasSavedGame());
    }

    @Test
    public void playsDealMovesStockSaveWinTimer() {
        Emulator.play(game, 1, true); // the timer switched to YES
        assertEquals(1, game.timedMode);
        String dealt = game.timeText;
        assertTrue(dealt.compareTo("00:05") < 0);
        int down = 0;
        for (int i = 0; i < 10; i++) {
            Pile p = game.tableau[i];
            // Four columns of 6 and six of 5 make 54 cards; 54 minus the 10 face-up tops gives the
            // 44 face-down cards, and with the 50 in the stock that is 104, two decks.
            assertEquals(i < 4 ? 6 : 5, p.count);
            for (int j = 0; j < p.count; j++) {
                assertTrue(p.cards[j].arrived);
                down += p.cards[j].isFaceUp() ? 0 : 1;
            }
            assertTrue(p.top().isFaceUp());
        }
        assertEquals(44, down);
        assertEquals(50, game.piles[0].count);

        Card nine = game.tableau[0].top(), eight = game.tableau[1].top(), five = game.tableau[2].top();
        nine.rank = 9;
        eight.rank = 8;
        // Spider accepts a move one rank down in any suit, so the eight of another suit goes onto
        // the nine, column 1 drops to 5 and its new top is turned up.
        eight.suit = (nine.suit + 1) % 4;
        five.rank = 5;
        Emulator.tap(game, eight);
        Emulator.tap(game, nine);
        Emulator.settle(game);
        assertSame(eight, game.tableau[0].top());
        assertEquals(5, game.tableau[1].count);
        assertTrue(game.tableau[1].top().isFaceUp());
        assertEquals(1, game.score);
        // The five is not one rank below the eight, so it stays and column 0 keeps its 7 cards.
        Emulator.tap(game, five);
        Emulator.tap(game, eight);
        Emulator.settle(game);
        assertSame(five, game.tableau[2].top());
        assertEquals(7, game.tableau[0].count);
        assertEquals(1, game.score);

        // A stock tap deals one card to each of the ten columns: the stock goes from 50 to 40 and
        // column 0 from 7 to 8.
        Emulator.tap(game.xOffset + 5, game.topY + 5);
        Emulator.settle(game);
        assertEquals(40, game.piles[0].count);
        assertEquals(8, game.tableau[0].count);
        assertTrue(game.tableau[9].top().isFaceUp());

        Emulator.sleep(1000);
        assertTrue(game.timeText.compareTo(dealt) > 0);
        Emulator.saveAndContinue(game);
        assertEquals(40, game.piles[0].count);
        assertEquals(8, game.tableau[0].count);

        win();
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertEquals(5, game.screen);
        Emulator.sleep(1100); // time in the menus is no play time

        // The third argument flips the timer again, so this deal is untimed and the win records
        // "00:00".
        Emulator.play(game, 1, true); // and back to NO
        assertEquals(0, game.timedMode);
        win();
        assertEquals("00:00", game.finalTime);
        Emulator.key(Emulator.FIRE);
        Emulator.settle(game);
        assertEquals(12, game.screen);
        assertEquals(50, game.piles[0].count);
        assertEquals(0, game.completedRuns);
    }

    @Test
    public void spiderFollowsOneRankDownOfAnySuit() {
        assertTrue(SolitaireCanvas.spiderFollows(new Card(8, 1), new Card(9, 1)));
        assertTrue(SolitaireCanvas.spiderFollows(new Card(21, 1), new Card(9, 1)));
        assertFalse(SolitaireCanvas.spiderFollows(new Card(9, 1), new Card(8, 1)));
        assertFalse(SolitaireCanvas.spiderFollows(new Card(7, 1), new Card(9, 1)));
        assertFalse(SolitaireCanvas.spiderFollows(new Card(13, 1), new Card(1, 1)));
    }
}
