/*
 * Plays Canfield (game type 5) in the emulator: a deal is checked, a reserve card goes to a
 * foundation, a move is refused, and a final move wins and enters the score table. lastMove runs
 * twice, once with the refused move first and once after a new deal reached by FIRE on the win
 * screen. The last two tests check canStackCanfield's rules directly, cards given as a suit offset
 * plus a rank.
 */
package temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static temp.KlondikeTest.card;
import static unnamed.SolitaireCanvas.canStackCanfield;

import org.junit.Test;

import unnamed.Pile;

/** Plays through KlondikeTest's helpers (lay, move, card); ranks in lay count from the base rank. */
public class CanfieldTest
{
    /**
     * A card id is its suit offset plus its rank, so C + 2 is id 41.
     */
    static final int S = 0, H = 13, D = 26, C = 39;

    @Test
    public void playsFromTheChoiceScreenToTheWin() throws Exception {
        Game g = Emulator.play(Emulator.startToMenu(), 5);
        assertDealt(g);
        // After this lay the foundation piles[5] holds two cards, the lower one at the base rank.
        KlondikeTest.lay(g, new int[4], new int[][] { {}, null, null, { C + 2 }, { C + 1 }, {}, {} }); // base card first
        assertEquals(2, g.piles[5].count);
        assertEquals(g.baseRank, g.piles[5].cards[0].rank);

        // the reserve's top card goes up by two taps; the card under it turns up and is drawn
        KlondikeTest.lay(g, new int[] { 2, 0, 0, 0 }, new int[][] { { S + 5, S + 3 }, null, null, { H + 13 }, { D + 13 }, { C + 13 }, { H + 12 } });
        Pile reserve = g.tableau[0];
        // The reserve holds two cards; the lower one is turned face down here, so the checks below
        // see it turn up once it becomes the top.
        reserve.cards[0].face = 2;
        Emulator.tapAndSettle(g, reserve.top());
        Emulator.tapAndSettle(g, g.piles[2].top());
        assertEquals(3, g.piles[2].count);
        // last follows the new top card.
        assertEquals(reserve.count - 1, reserve.last);
        assertTrue(reserve.top().isFaceUp());
        Emulator.tapAndSettle(g, reserve.top());
        assertTrue(reserve.top().selected);
        Emulator.tapAndSettle(g, reserve.top()); // and put down again
        lastMove(g, true);
        Emulator.key(Emulator.FIRE);
        // Screen 12 is the board of a new deal.
        assertEquals(12, g.screen);
        assertDealt(g);
        lastMove(g, false);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        // DOWN then FIRE picks MAIN MENU on the win screen, back to screen 5.
        assertEquals(5, g.screen);
    }

    /** Spades up to 10, hearts up to 12 on the foundations; the reserve holds S13, column 3 S11 under S12, column 6 H13. */
    static void lastMove(Game g, boolean refusal) throws Exception {
        KlondikeTest.lay(g, new int[] { 10, 12, 13, 13 }, new int[][] { { S + 13 }, null, null, { S + 11, S + 12 }, {}, {}, { H + 13 } });
        assertEquals("the reserve fills the first empty column", 0, g.tableau[0].count);
        assertEquals(1, g.tableau[4].count);
        assertEquals(0, g.tableau[5].count);
        int score = g.score;
        if (refusal) {
            KlondikeTest.move(g, 3, 4); // S12 on S13: same colour
            assertEquals(2, g.tableau[3].count);
            assertEquals(1, g.tableau[4].count);
            assertEquals(score, g.score);
        }
        // A copy of Canfield's score row taken before the win, to find where the new score lands.
        int[] table = (int[]) g.game.pref.scores[5].clone();
        // A saved game is marked, so the win can be seen to clear it.
        KlondikeTest.markSaved(7);
        assertTrue(g.hasSavedGame());
        KlondikeTest.move(g, 3, 6); // S12 on H13, then S11, S12, H13, S13 go up by themselves
        assertEquals(13, g.screen);
        assertEquals("the move and four cards going up by themselves", score + 5, g.score);
        int row = 0; // lowest first, behind an equal score: the row insertScore gives this win
        // The first entry larger than the score: with {3, 7, 999, 999, 999} and score 7 the row is
        // 2.
        while (table[row] <= g.score) {
            row++;
        }
        assertEquals(g.score, g.game.pref.scores[5][row]);
        assertEquals(g.finalTime, g.game.pref.times[5][row]);
        assertFalse(g.hasSavedGame());
    }

    static void assertDealt(Game g) {
        Emulator.settle(g);
        Pile reserve = g.tableau[0];
        int cards = reserve.count + g.piles[0].count;
        for (int i = 2; i < 6; i++) {
            cards += g.piles[i].count;
        }
        assertEquals(35, g.piles[0].count);
        assertTrue(reserve.top().isFaceUp());
        assertEquals(2, reserve.cards[0].face);
        // Reserve cards step down 10 pixels each: with 13 cards the top sits 120 below tableauY.
        assertEquals(g.tableauY + 10 * (reserve.count - 1), reserve.top().y);
        for (int c = 3; c < 7; c++) {
            Pile p = g.tableau[c];
            cards += p.count;
            assertEquals(1, p.count);
            assertTrue(p.top().isFaceUp());
            assertEquals(g.tableauY, p.top().y);
            assertEquals(c * g.columnWidth, p.top().x);
        }
        // Stock, reserve, the piles[2] to piles[5] and columns 3 to 6 together account for all 52
        // cards.
        assertEquals(52, cards);
    }

    @Test
    public void onTableauOtherColourOneRankLowerAndKingOnAce() {
        // King on ace wraps on the tableau, but only between colours: S13 on C1 is refused.
        assertTrue(canStackCanfield(card(H + 5), card(C + 6), true));
        assertTrue(canStackCanfield(card(D + 13), card(S + 1), true));
        assertFalse(canStackCanfield(card(S + 13), card(C + 1), true));
        assertFalse(canStackCanfield(card(H + 5), card(D + 6), true));
        assertFalse(canStackCanfield(card(H + 4), card(C + 6), true));
        assertFalse(canStackCanfield(card(H + 1), card(C + 13), true));
        assertFalse(canStackCanfield(card(H + 12), card(C + 1), true));
    }

    @Test
    public void onFoundationSameSuitOneRankHigherAndAceOnKing() {
        // Foundations build by suit one rank up, with ace on king allowed.
        assertTrue(canStackCanfield(card(S + 2), card(S + 1), false));
        assertTrue(canStackCanfield(card(S + 1), card(S + 13), false));
        assertFalse(canStackCanfield(card(C + 1), card(S + 13), false));
        assertFalse(canStackCanfield(card(S + 13), card(S + 1), false));
        assertFalse(canStackCanfield(card(S + 3), card(S + 1), false));
    }
}
