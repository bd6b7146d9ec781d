package temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Card;
import unnamed.SolitaireCanvas;

public class PyramidTest
{
    @Test
    public void playsSavesAndWinsFromTheChoiceScreen() {
        Game game = Emulator.play(Emulator.startToMenu(), 2, true);
        // Type 2 was played with the timer on.
        assertEquals(1, game.timedMode);
        // dealt: three peaks of 28 cards, only the bottom row face up; one card turned to the waste
        int cards = 0;
        // The board is 4 rows of 10 slots with null holes. 28 on the board, 23 in stock and 1 on
        // the waste make 52.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 10; col++) {
                if (game.pyramid[row][col] != null) {
                    cards++;
                    assertTrue(game.pyramid[row][col].arrived);
                    assertEquals(row == 0, game.pyramid[row][col].isFaceUp());
                }
            }
        }
        assertEquals(28, cards);
        assertEquals(23, game.piles[0].count);
        assertEquals(1, game.piles[1].count);
        Card waste = game.piles[1].top();
        // an illegal card stays, an adjacent one goes to the waste and the card it uncovers turns up
        Card wrong = game.pyramid[0][0];
        Card right = game.pyramid[0][1];
        // The right card is one rank above the waste, wrapping a king to an ace. The wrong card is
        // six above, never adjacent: a waste 9 gives 3 and 10.
        wrong.rank = (waste.rank + 5) % 13 + 1;
        right.rank = waste.rank % 13 + 1;
        // With [0][2] gone, removing [0][1] uncovers [1][1]. [1][0] stays covered by [0][0].
        game.pyramid[0][2] = null;
        Emulator.tapAndSettle(game, wrong);
        assertSame(wrong, game.pyramid[0][0]);
        assertSame(waste, game.piles[1].top());
        int score = game.score;
        Emulator.tapAndSettle(game, right);
        assertNull(game.pyramid[0][1]);
        assertSame(right, game.piles[1].top());
        assertEquals(score + 1, game.score);
        assertTrue(game.pyramid[1][1].isFaceUp());
        assertFalse(game.pyramid[1][0].isFaceUp());
        // the stock turns its top card onto the waste
        Card next = game.piles[0].top();
        Emulator.tapAndSettle(game, next);
        assertSame(next, game.piles[1].top());
        assertEquals(22, game.stockCount);
        Emulator.sleep(1100);
        assertFalse("00:00".equals(game.timeText));
        // save and leave through the pause menu, then continue the saved game
        Emulator.saveAndContinue(game);
        assertEquals(22, game.stockCount);
        assertEquals(next.rank, game.piles[1].top().rank);
        // the stock used up and 50 cards on the waste: a peak card played with another peak left is not a win
        Card[] peaks = { game.pyramid[3][0], game.pyramid[3][3] };
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 10; col++) {
                game.pyramid[row][col] = null;
            }
        }
        while (game.piles[1].count < 50) {
            // The waste is filled to 50 by adding the same top card again.
            game.piles[1].add(game.piles[1].top());
        }
        game.piles[0].count = 0;
        game.stockCount = 0;
        game.pyramid[3][0] = peaks[0];
        game.pyramid[3][3] = peaks[1];
        peaks[0].face = peaks[1].face = 1;
        peaks[0].rank = game.piles[1].top().rank % 13 + 1;
        // The second peak is six ranks above the first, so the first play cannot take it too.
        peaks[1].rank = (peaks[0].rank + 5) % 13 + 1;
        Emulator.tapAndSettle(game, peaks[0]);
        assertEquals(51, game.piles[1].count);
        assertEquals(12, game.screen);
        // the last peak, played by a tap
        Card peak = peaks[1];
        peak.rank = game.piles[1].top().rank % 13 + 1;
        // peaksCleared is set to 2 so this peak completes the three.
        game.peaksCleared = 2;
        Emulator.tapAndSettle(game, peak);
        assertEquals(13, game.screen);
        assertEquals(game.score, game.game.pref.scores[2][0]);
        assertEquals(game.finalTime, game.game.pref.times[2][0]);
        assertFalse(game.hasSavedGame());
        // NEW GAME deals again
        Emulator.key(Emulator.FIRE);
        Emulator.settle(game);
        assertEquals(12, game.screen);
        // The new deal restores 23 in stock and resets peaksCleared.
        assertEquals(23, game.piles[0].count);
        assertEquals(0, game.peaksCleared);
    }

    @Test
    public void adjacentRankIsOneUpOrDownWithTheKingAceWrap() {
        // Suit and colour play no part; only the ranks count.
        assertTrue(SolitaireCanvas.adjacentRank(new Card(5, 1), new Card(4, 1)));
        assertTrue(SolitaireCanvas.adjacentRank(new Card(3, 1), new Card(4 + 13, 1)));
        assertFalse(SolitaireCanvas.adjacentRank(new Card(4, 1), new Card(4 + 26, 1)));
        assertFalse(SolitaireCanvas.adjacentRank(new Card(6, 1), new Card(4, 1)));
        // The king and the ace are adjacent both ways. The queen and the ace are not.
        assertTrue(SolitaireCanvas.adjacentRank(new Card(1, 1), new Card(13, 1)));
        assertTrue(SolitaireCanvas.adjacentRank(new Card(13, 1), new Card(1, 1)));
        assertTrue(SolitaireCanvas.adjacentRank(new Card(12, 1), new Card(13, 1)));
        assertFalse(SolitaireCanvas.adjacentRank(new Card(12, 1), new Card(1, 1)));
    }
}
