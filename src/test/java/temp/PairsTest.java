/*
 * Plays game type 7 without a timer on a 4 by 4 grid of cells (cells[col][row]), each dealt two
 * cards. Taps on two top cards of different rank change nothing. Taps on two of the same rank send
 * both cards to piles[0] for 2 points and turn up the card beneath. The win test cuts the board
 * down to one pair and clears it by taps to reach the end dialog. Its score then lands in type 7's
 * table.
 */
package temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Card;
import unnamed.Pile;
import unnamed.SolitaireCanvas;

public class PairsTest
{
    /**
     * Shared by tap and the board edit inside the Runnable.
     */
    static Game g;

    static void tap(int col, int row) {
        // The tap lands 10 pixels inside the top card of the cell, found from its column and the
        // card's y.
        Emulator.tap(g.cells[col][row].column * g.columnWidth + g.xOffset + 10, g.cells[col][row].top().y + 10);
    }

    @Test
    public void twoOfAKindDealsRemovesPairsByTapsAndWins() {
        g = Emulator.startToMenu();
        Emulator.play(g, 7); // TIMER : NO
        assertEquals(12, g.screen);
        // Cell k is cells[k / 4][k % 4]; each has a face-up top card and a lower card with face 2.
        for (int k = 0; k < 16; k++) {
            Pile cell = g.cells[k / 4][k % 4];
            assertEquals(2, cell.count);
            assertTrue(cell.cards[1].arrived && cell.cards[1].isFaceUp());
            assertEquals(2, cell.cards[0].face);
        }
        Card first = g.cells[0][0].top();
        int other = 1;
        // other becomes the first cell whose top card differs in rank from cell 0's, so the two
        // taps make a non-pair that is left in place and unselected.
        while (SolitaireCanvas.sameRank(first, g.cells[other / 4][other % 4].top())) {
            other++;
        }
        tap(0, 0);
        tap(other / 4, other % 4);
        Emulator.settle(g);
        assertEquals(0, g.piles[0].count);
        assertSame(first, g.cells[0][0].top());
        assertFalse(first.selected);
        // sixteen cards of eight ranks on top: two of them make a pair
        int a = 0, b = 1;
        while (!SolitaireCanvas.sameRank(g.cells[a / 4][a % 4].top(), g.cells[b / 4][b % 4].top())) {
            b++;
            if (b == 16) {
                // Once b passes the last cell, a moves on and b restarts just after it, so each
                // pair of cells is tried once.
                b = ++a + 1;
            }
        }
        Card lower = g.cells[b / 4][b % 4].cards[0];
        tap(a / 4, a % 4);
        tap(b / 4, b % 4);
        Emulator.settle(g);
        // The pair goes to piles[0] for 2 points: cell a keeps only its lower card, and cell b
        // shows its lower card face up.
        assertEquals(2, g.piles[0].count);
        assertEquals(2, g.score);
        assertEquals(1, g.cells[a / 4][a % 4].count);
        assertSame(lower, g.cells[b / 4][b % 4].top());
        assertTrue(lower.isFaceUp());

        // all but one pair discarded: the last pair by taps wins
        Emulator.serially(new Runnable() {
            public void run() {
                // last is cell [1][1]'s top card, and mate is any other same-rank card still in a
                // cell.
                Card last = g.cells[1][1].top(), mate = null;
                for (int k = 0; k < 32; k++) {
                    Card c = dealt(g, k);
                    if (c != null && c != last && c.rank == last.rank) {
                        mate = c;
                    }
                }
                for (int k = 0; k < 32; k++) {
                    Card c = dealt(g, k);
                    // Every other card still in a cell is sent to piles[0].
                    if (c != null && c != last && c != mate) {
                        g.piles[0].add(c);
                        c.x = g.piles[0].column * g.columnWidth;
                    }
                }
                for (int k = 0; k < 16; k++) {
                    // Only the counts are zeroed; last and mate are then added back.
                    g.cells[k / 4][k % 4].count = 0;
                }
                g.cells[1][1].add(last);
                g.cells[2][2].add(mate);
                mate.column = 2;
                mate.face = 1;
                // mate sits one column to the right of last and one card height plus two cell gaps
                // lower.
                mate.x = last.x + g.columnWidth;
                mate.y = last.y + g.cardHeight + 2 * g.cellGap;
            }
        });
        Emulator.settle(g);
        // The 2 cards of the earlier pair plus the 28 moved here make 30.
        assertEquals(30, g.piles[0].count);
        int score = g.score;
        tap(1, 1);
        tap(2, 2);
        // Waits at most 100 × 50 ms for the end dialog (13).
        for (int i = 0; i < 100 && g.screen != 13; i++) {
            Emulator.sleep(50);
        }
        assertEquals(13, g.screen);
        assertEquals(score + 2, g.game.pref.scores[7][0]);
        assertEquals(0, g.timedMode); // the clock shows --:--
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE); // MAIN MENU
        assertEquals(5, g.screen);
    }

    @Test
    public void sameRankIgnoresSuitAndColour() {
        assertTrue(SolitaireCanvas.sameRank(new Card(7, 1), new Card(46, 1))); // 7 spades, 7 clubs
        assertTrue(SolitaireCanvas.sameRank(new Card(1, 1), new Card(14, 1))); // ace spades, ace hearts
        assertFalse(SolitaireCanvas.sameRank(new Card(7, 1), new Card(8, 1)));
        assertFalse(SolitaireCanvas.sameRank(new Card(13, 1), new Card(1, 1))); // K and A
    }

    /** The k-th of the 32 cards dealt two to a cell, null once it has left its cell. */
    static Card dealt(Game g, int k) {
        // Cards 2i and 2i + 1 belong to cell i, at cells[i / 4][i % 4]: k = 13 gives cell 6,
        // cells[1][2], card 1.
        Pile cell = g.cells[k / 8][k / 2 % 4];
        return k % 2 < cell.count ? cell.cards[k % 2] : null;
    }
}
