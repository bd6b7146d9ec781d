package temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Card;
import unnamed.SolitaireCanvas;

public class GolfTest
{
    @Test
    public void playsWinsAndLosesFromTheChoiceScreen() {
        Game game = Emulator.play(Emulator.startToMenu(), 4);
        // In a new store the timer starts as NO.
        assertEquals(0, game.timedMode);
        // dealt: seven columns of five face-up cards, one card turned to the waste
        for (int col = 1; col <= 7; col++) {
            assertEquals(5, game.tableau[col].count);
            assertTrue(game.tableau[col].top().arrived && game.tableau[col].cards[0].isFaceUp());
        }
        // 52 − 35 dealt − 1 on the waste = 16.
        assertEquals(16, game.stockCount);
        // A tap right of the columns must change nothing; the checks below rely on that.
        Emulator.tap(game.numCols * game.columnWidth + game.xOffset + 5, game.tableauY + 5); // right of the columns: nothing
        Card waste = game.piles[1].top();
        // a card one rank off goes to the waste, one two ranks off stays
        waste.rank = 5;
        Card right = game.tableau[1].top();
        Card wrong = game.tableau[2].top();
        right.rank = 6;
        wrong.rank = 7;
        Emulator.tapAndSettle(game, wrong);
        assertSame(wrong, game.tableau[2].top());
        assertSame(waste, game.piles[1].top());
        Emulator.tapAndSettle(game, right);
        assertEquals(4, game.tableau[1].count);
        assertSame(right, game.piles[1].top());
        assertEquals(2, game.score);
        // the stock turns its top card onto the waste
        Card next = game.piles[0].top();
        Emulator.tapAndSettle(game, next);
        assertSame(next, game.piles[1].top());
        assertEquals(15, game.stockCount);
        // save and leave through the pause menu, then continue the saved game
        Emulator.saveAndContinue(game);
        // The stock count survives saving and continuing.
        assertEquals(15, game.stockCount);
        assertEquals(4, game.tableau[1].count);
        next = game.piles[1].top();
        // the win: the stock used up, one card left in the tableau, played by a tap
        for (int col = 2; col <= 7; col++) {
            // The board is cut down by count only; column 1 keeps its bottom card.
            game.tableau[col].count = 0;
        }
        game.piles[0].count = 0;
        game.stockCount = 0;
        game.tableau[1].count = 1;
        Card last = game.tableau[1].top();
        // One rank above the waste, or a queen on a king, since there is no wrap.
        last.rank = next.rank == 13 ? 12 : next.rank + 1;
        Emulator.tapAndSettle(game, last);
        assertEquals(13, game.screen);
        assertEquals(4, game.score);
        // Checking again after a wait shows the win is not undone later.
        Emulator.sleep(500);
        // a cleared board with nothing left to turn stays won, its score in the table once
        assertEquals(13, game.screen);
        assertEquals(4, game.game.pref.scores[4][0]);
        // 999 marks an empty row, so the score was written once only.
        assertEquals(999, game.game.pref.scores[4][1]);
        assertFalse(game.hasSavedGame());
        // MAIN MENU; a while in the menus; a timed game: its clock counts from its PLAY only
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertEquals(5, game.screen);
        // These 3 s in the menus must not count on the timed game's clock.
        Emulator.sleep(3000);
        Emulator.key(Emulator.FIRE);
        // DOWN, RIGHT switches the timer to YES.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.RIGHT);
        long start = System.currentTimeMillis();
        Emulator.key(Emulator.FIRE);
        Emulator.settle(game);
        assertEquals(1, game.timedMode);
        // timeText is "mm:ss"; reading from index 3 gives the seconds, which holds while under a
        // minute.
        int seconds = Integer.parseInt(game.timeText.substring(3));
        // The +1 allows for a second already begun.
        assertTrue(game.timeText, seconds <= (System.currentTimeMillis() - start) / 1000 + 1);
        // its stock runs out with no card to play: the loss dialog
        game.piles[0].cards[0] = game.piles[0].top();
        game.piles[0].count = 1;
        game.stockCount = 1;
        // A king turned onto the waste against column tops of 5 leaves no card one rank off.
        game.piles[0].top().rank = 13;
        for (int col = 1; col <= 7; col++) {
            game.tableau[col].top().rank = 5;
        }
        Emulator.tapAndSettle(game, game.piles[0].top());
        assertEquals(14, game.screen);
        // NEW GAME deals again
        Emulator.key(Emulator.FIRE);
        Emulator.settle(game);
        assertEquals(12, game.screen);
        assertEquals(16, game.stockCount);
        assertEquals(5, game.tableau[7].count);
    }

    @Test
    public void golfMatchIsOneUpOrDownWithoutKingAceWrap() {
        // One rank apart either way in any suit; the same rank does not match.
        assertTrue(SolitaireCanvas.golfMatch(new Card(5, 1), new Card(4, 1)));
        assertTrue(SolitaireCanvas.golfMatch(new Card(3, 1), new Card(4 + 13, 1)));
        assertFalse(SolitaireCanvas.golfMatch(new Card(4, 1), new Card(4 + 26, 1)));
        assertFalse(SolitaireCanvas.golfMatch(new Card(6, 1), new Card(4, 1)));
        assertTrue(SolitaireCanvas.golfMatch(new Card(2, 1), new Card(1, 1)));
        assertTrue(SolitaireCanvas.golfMatch(new Card(12, 1), new Card(13, 1)));
        assertFalse(SolitaireCanvas.golfMatch(new Card(1, 1), new Card(13, 1)));
        assertFalse(SolitaireCanvas.golfMatch(new Card(13, 1), new Card(1, 1)));
    }
}
