package temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Card;
import unnamed.Pile;
import unnamed.SolitaireCanvas;

public class FreecellTest
{
    /**
     * Static so the helpers can reach the game; each test class runs in a JVM of its own.
     */
    static Game g;

    /** A free cell (columns 1..4) or foundation (5..8) of the top row, or an empty column below. */
    static void tapTop(int column) {
        // +10 lands inside the slot, drawn xOffset to the right.
        Emulator.tap(column * g.columnWidth + g.xOffset + 10, g.topY + 10);
    }

    /**
     * Every card gets the top row's y; setup refreshes the columns afterwards.
     */
    static void put(Pile p, Card c, boolean inTableau) {
        p.add(c);
        c.column = p.column;
        c.inTableau = inTableau;
        c.selected = false;
        c.x = p.column * g.columnWidth;
        c.y = g.topY;
    }

    /**
     * Clearing the slot makes sure each card is placed only once; a second take of the same id
     * returns null.
     */
    static Card take(Card[] byId, int id) {
        Card c = byId[id];
        byId[id] = null;
        return c;
    }

    /** Lays the 52 cards out again: foundation s up to rank found[s], free cell i holds id cells[i], column i + 1 ends with ids cols[i], the rest below on the other columns. */
    static void setup(final int[] found, final int[] cells, final int[][] cols) {
        Emulator.serially(new Runnable() {
            public void run() {
                // Indexed by suit * 13 + rank, which is the card id 1..52; slot 0 stays unused.
                Card[] byId = new Card[53];
                for (int i = 0; i < 16; i++) {
                    // i 0..7 are piles 0..7 (cells 0..3, foundations 4..7); i 8..15 are tableau
                    // columns 1..8.
                    Pile p = i < 8 ? g.piles[i] : g.tableau[i - 7];
                    for (int k = 0; k < p.count; k++) {
                        byId[p.cards[k].suit * 13 + p.cards[k].rank] = p.cards[k];
                    }
                    // Emptied by count only; setup lays every card again.
                    p.count = 0;
                }
                for (int i = 0; i < 4; i++) {
                    for (int r = 1; r <= found[i]; r++) {
                        // Foundation i takes ids i*13+1 to i*13+found[i]: suit i, from the ace up.
                        put(g.piles[4 + i], take(byId, i * 13 + r), false);
                    }
                    // 0 marks an empty cell, since ids start at 1.
                    if (cells[i] != 0) {
                        put(g.piles[i], take(byId, cells[i]), false);
                    }
                }
                // The end cards come out before the rest are dealt, so none of them is dealt
                // twice.
                Card[][] ends = new Card[cols.length][];
                for (int i = 0; i < cols.length; i++) {
                    ends[i] = new Card[cols[i].length];
                    for (int k = 0; k < cols[i].length; k++) {
                        ends[i][k] = take(byId, cols[i][k]);
                    }
                }
                for (int id = 1, n = 0; id <= 52; id++) {
                    if (byId[id] != null) {
                        // The other cards go round in turn on the columns after the fixed ones.
                        // With 5 fixed columns they go to 6, 7, 8, 6, and so on. cols must hold
                        // fewer than 8 columns, or the % divides by zero.
                        put(g.tableau[cols.length + 1 + n++ % (8 - cols.length)], byId[id], true);
                    }
                }
                // Laid last so they end up on top, the last id of each array on top.
                for (int i = 0; i < cols.length; i++) {
                    for (int k = 0; k < cols[i].length; k++) {
                        put(g.tableau[i + 1], ends[i][k], true);
                    }
                }
                for (int i = 1; i <= 8; i++) {
                    g.refreshPile(i);
                }
            }
        });
        Emulator.settle(g);
    }

    @Test
    public void freecellDealsMovesByTapsAndWins() {
        g = Emulator.play(Emulator.startToMenu(), 3, true); // TIMER : YES
        assertDealt();
        // Long enough for the clock to pass one second.
        Emulator.sleep(1100);
        assertFalse("the clock runs", "00:00".equals(g.timeText));

        // foundations: spades to 5, hearts to 2; A and 2 of diamonds on column 4 go up by themselves
        setup(new int[] { 5, 2, 0, 0 }, new int[] { 16, 0, 17, 0 }, new int[][] { { 21, 6 }, { 40, 48 }, { 35 }, { 28, 27 }, { 36 } });
        // Pile 6 is the diamonds foundation.
        assertEquals(2, g.piles[6].count);
        int score = g.score;
        // Column 1 holds only its two fixed cards, because the other cards went to columns 6..8.
        Card sixSpades = g.tableau[1].top(), eightHearts = g.tableau[1].cards[0], nineClubs = g.tableau[2].top();
        Emulator.tap(g, sixSpades);
        tapTop(5);
        Emulator.settle(g);
        assertSame(sixSpades, g.piles[4].top());
        Emulator.tap(g, eightHearts);
        Emulator.tap(g, g.tableau[3].top()); // 8 of hearts on the 9 of diamonds: same colour
        Emulator.settle(g);
        assertSame(eightHearts, g.tableau[1].top());
        assertEquals(1, g.tableau[3].count);
        Emulator.tap(g, eightHearts);
        tapTop(2);
        Emulator.settle(g);
        assertSame(eightHearts, g.piles[1].top());
        Emulator.tap(g, eightHearts);
        Emulator.tap(g, nineClubs);
        Emulator.settle(g);
        assertSame(eightHearts, g.tableau[2].top());
        tapTop(1);
        tapTop(1); // a double tap sends the 3 of hearts from its cell to the hearts
        Emulator.settle(g);
        assertEquals(3, g.piles[5].count);
        Card fourHearts = g.piles[2].top();
        Emulator.tap(g, fourHearts);
        tapTop(8); // not onto the empty foundation of clubs
        Emulator.settle(g);
        assertSame(fourHearts, g.piles[2].top());
        assertEquals(0, g.piles[7].count);
        Emulator.tap(g, fourHearts);
        tapTop(6); // the 4 of hearts from its cell to the hearts
        Emulator.settle(g);
        assertEquals(4, g.piles[5].count);
        Emulator.tap(g, nineClubs);
        // The run can move because every free cell is empty again by now.
        Emulator.tap(g, g.tableau[5].top()); // the 9-8 run onto the 10 of diamonds, then the ace of clubs goes up
        Emulator.settle(g);
        assertSame(eightHearts, g.tableau[5].top());
        assertSame(nineClubs, g.tableau[5].cards[g.tableau[5].count - 2]);
        assertEquals(0, g.tableau[2].count);
        assertEquals(40, g.piles[7].cards[0].suit * 13 + g.piles[7].cards[0].rank);
        assertTrue(g.score >= score + 7);

        // saved and left, played again as a new game: the win clears the saved game
        Emulator.saveAndLeave();
        assertEquals(5, g.screen);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        assertEquals(19, g.screen); // continue the saved game?
        // DOWN picks the second answer: a new game instead of the saved one.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.settle(g);
        // All 52 cards are placed: spades up to 10 and the other suits full. Column 1 holds the
        // jack under the king of spades, and column 2 holds the queen.
        setup(new int[] { 10, 13, 13, 13 }, new int[4], new int[][] { { 11, 13 }, { 12 } });
        score = g.score;
        Emulator.tap(g, g.tableau[1].top());
        tapTop(3); // the king to a free cell frees the jack, then jack, queen and king go up
        // Up to 100 × 50 ms = 5 s for the win screen.
        for (int i = 0; i < 100 && g.screen != 13; i++) {
            Emulator.sleep(50);
        }
        assertEquals(13, g.screen);
        assertEquals(score + 4, g.score);
        // The store is new in this JVM, so this score is the first in the table.
        assertEquals(g.score, g.game.pref.scores[3][0]);
        assertEquals(g.finalTime, g.game.pref.times[3][0]);
        assertFalse(g.hasSavedGame());
        Emulator.key(Emulator.FIRE); // NEW GAME
        Emulator.settle(g);
        assertDealt();
    }

    /** 52 cards dealt face up on the columns (or gone up to the foundations), the free cells empty. */
    static void assertDealt() {
        assertEquals(12, g.screen);
        int dealt = 0;
        for (int i = 0; i < 8; i++) {
            dealt += g.tableau[i + 1].count + g.piles[i].count;
            // Only the free cells must be empty; the foundations may already hold cards that went
            // up.
            assertEquals(0, i < 4 ? g.piles[i].count : 0);
            for (int k = 0; k < g.tableau[i + 1].count; k++) {
                assertTrue(g.tableau[i + 1].cards[k].arrived && g.tableau[i + 1].cards[k].isFaceUp());
            }
        }
        assertEquals(52, dealt);
    }

    @Test
    public void canStackOnTableauWantsOtherColourOneRankLower() {
        assertTrue(SolitaireCanvas.canStack(new Card(20, 1), new Card(8, 1), true)); // 7 hearts on 8 spades
        assertFalse(SolitaireCanvas.canStack(new Card(46, 1), new Card(8, 1), true)); // 7 clubs on 8 spades
        assertFalse(SolitaireCanvas.canStack(new Card(33, 1), new Card(21, 1), true)); // 7 diamonds on 8 hearts
        assertFalse(SolitaireCanvas.canStack(new Card(22, 1), new Card(8, 1), true)); // 9 hearts on 8 spades
        assertFalse(SolitaireCanvas.canStack(new Card(19, 1), new Card(8, 1), true)); // 6 hearts on 8 spades
    }

    @Test
    public void canStackOnFoundationWantsSameSuitOneRankHigher() {
        assertTrue(SolitaireCanvas.canStack(new Card(2, 1), new Card(1, 1), false));
        assertFalse(SolitaireCanvas.canStack(new Card(15, 1), new Card(1, 1), false)); // 2 hearts on ace of spades
        assertFalse(SolitaireCanvas.canStack(new Card(3, 1), new Card(1, 1), false));
        assertFalse(SolitaireCanvas.canStack(new Card(1, 1), new Card(13, 1), false)); // no K-A wrap
    }
}
