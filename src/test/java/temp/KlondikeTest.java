/*
 * Plays Klondike (game type 0) through the emulator and checks the deal, stock turns and
 * recycling, run moves, the empty-column and foundation rules, a save and resume, and the end
 * dialog with its high-score entry. The helpers lay and place build positions directly: they
 * replace the foundations, stock, waste and chosen columns, and then settle the game so any
 * automatic move can run. The helpers move and tapStock turn board positions into screen taps.
 * Cards are named by id, a suit offset (S, H, D, C) plus a rank from 1 to 13, which id() reads
 * back from a Card.
 */
package temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.Card;
import unnamed.Pile;
import unnamed.SolitaireCanvas;

public class KlondikeTest
{
    /**
     * Suit offsets for card ids: H + 7 is id 20, suit 1 with rank 7.
     */
    static final int S = 0, H = 13, D = 26, C = 39;

    @Test
    public void playsFromTheChoiceScreenWithTimerToTheWin() throws Exception {
        final Game g = Emulator.play(Emulator.startToMenu(), 0, true);
        assertDealt(g);
        Emulator.sleep(1200);
        assertFalse("the clock runs", "00:00".equals(g.timeText));
        int left = g.stockLeft;
        tapStock(g);
        // A stock tap turns three cards, so a stock of 24 goes down to 21.
        assertEquals(left - 3, g.stockLeft);
        // At three cards a tap, the 24-card stock is empty after seven more taps, which stops the
        // loop well inside its bound of 12.
        for (int i = 0; i < 12 && g.stockLeft > 0; i++) {
            tapStock(g);
        }
        // A tap on the empty stock turns the waste back: the waste (piles[1]) is left empty and
        // stockLeft is back at stockCount.
        tapStock(g);
        assertEquals(0, g.piles[1].count);
        assertEquals(g.stockCount, g.stockLeft);

        // a stock tap drops the whole selected run: 7H chosen after it goes onto 8C alone
        Emulator.serially(new Runnable() {
            public void run() {
                Emulator.column(g, 0, new int[] { H + 9, S + 8, H + 7 });
                Emulator.column(g, 1, new int[] { C + 8 });
            }
        });
        // cards[0] is the nine of hearts at the bottom of the column, so this tap chooses the run
        // that starts there, before the stock tap.
        Emulator.tapAndSettle(g, g.tableau[0].cards[0]);
        tapStock(g);
        // move taps column 0's top card (now the seven of hearts) and then the eight of clubs.
        move(g, 0, 1);
        assertEquals(2, g.tableau[0].count);
        assertFalse(g.tableau[0].cards[0].selected || g.tableau[0].cards[1].selected);
        assertEquals(H + 7, id(g.tableau[1].top()));

        // an ace alone goes up by itself; its emptied column then takes a king by two taps
        lay(g, new int[] { 0, 12, 13, 13 }, new int[][] { { S + 1 }, {}, { S + 13 }, {}, {}, {}, { H + 13 } });
        // piles[2] is the spades foundation (suit index 0), so it now holds the ace alone.
        assertEquals(1, g.piles[2].count);
        // saved and resumed, the emptied column still takes a tap
        Emulator.saveAndContinue(g);
        move(g, 2, 0);
        assertEquals(S + 13, id(g.tableau[0].top()));
        assertEquals(0, g.tableau[2].count);
        move(g, 0, 2);
        assertEquals(S + 13, id(g.tableau[2].top()));

        // The first pass also tries refused moves; FIRE on the end dialog deals a new game (screen
        // 12); the second pass skips the refusals, and DOWN then FIRE picks the main menu (5).
        lastMoves(g, true);
        Emulator.key(Emulator.FIRE);
        assertEquals(12, g.screen);
        assertDealt(g);
        lastMoves(g, false);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertEquals(5, g.screen);
    }

    /** Qs, Ks and Kh left in columns 0, 2 and 6, the rest on the foundations; plays them out to the end dialog. */
    static void lastMoves(Game g, boolean refusals) throws Exception {
        // Spades are founded up to the jack and hearts up to the queen, so only the queen of
        // spades and the two kings are left to play.
        lay(g, new int[] { 11, 12, 13, 13 }, new int[][] { { S + 12 }, {}, { S + 13 }, {}, {}, {}, { H + 13 } });
        int score = g.score;
        if (refusals) {
            move(g, 0, 2); // same colour
            move(g, 0, 3); // only a king goes on an empty column
            assertEquals(score, g.score);
            assertEquals(1, g.tableau[0].count);
            assertEquals(1, g.tableau[2].count);
            assertEquals(0, g.tableau[3].count);
        }
        move(g, 0, 6);
        assertEquals(0, g.tableau[0].count);
        assertEquals(S + 12, id(g.tableau[6].top()));
        move(g, 2, 0); // a king on the emptied column
        assertEquals(S + 13, id(g.tableau[0].top()));
        // The two accepted moves, the queen onto the king of hearts and then the king of spades
        // into column 0, add 2 between them.
        assertEquals(score + 2, g.score);
        // Each foundation move takes two taps, first the card and then the foundation's top card:
        // the queen of spades goes onto the jack, then the king onto the queen, which completes
        // spades.
        Emulator.tapAndSettle(g, g.tableau[6].top());
        Emulator.tapAndSettle(g, g.piles[2].top());
        Emulator.tapAndSettle(g, g.tableau[0].top());
        Emulator.tapAndSettle(g, g.piles[2].top());
        assertEquals(13, g.piles[2].count);
        // A saved-game record is written just before the winning move, so the check at the end
        // shows that the win removes it.
        markSaved(2);
        assertTrue(g.hasSavedGame());
        // The king of hearts goes onto the heart queen (piles[3]) as the last card: the end dialog
        // (13) opens, and the score is three more than after the king move.
        Emulator.tapAndSettle(g, g.tableau[6].top());
        Emulator.tapAndSettle(g, g.piles[3].top());
        assertEquals(13, g.screen);
        assertEquals(score + 5, g.score);
        // The win fills the first row of game type 0's scores and times.
        assertEquals(g.score, g.game.pref.scores[0][0]);
        assertEquals(g.finalTime, g.game.pref.times[0][0]);
        assertFalse("00:00".equals(g.finalTime));
        assertFalse(g.hasSavedGame());
    }

    static void assertDealt(Game g) {
        Emulator.settle(g);
        // Counts the stock and the foundations (piles 2..5) plus all seven columns, but not the
        // waste, so a total of 52 also proves that the waste is empty after the deal.
        int cards = g.piles[0].count;
        for (int i = 2; i < 6; i++) {
            cards += g.piles[i].count;
        }
        for (int c = 0; c < 7; c++) {
            Pile p = g.tableau[c];
            cards += p.count;
            if (p.count > 0) {
                assertTrue(p.top().isFaceUp());
                // Columns fan by 10 pixels per card: a column of 7 has its top card at tableauY +
                // 60.
                assertEquals(g.tableauY + 10 * (p.count - 1), p.top().y);
            }
            for (int i = 0; i < p.count - 1; i++) {
                // Every card below the top one carries face 2; only the top card is required to be
                // face up.
                assertEquals(2, p.cards[i].face);
            }
        }
        assertEquals(52, cards);
        assertEquals(24, g.piles[0].count);
    }

    @Test
    public void canStackOnTableauNeedsOtherColourOneRankLower() {
        assertTrue(SolitaireCanvas.canStack(card(H + 5), card(C + 6), true));
        assertTrue(SolitaireCanvas.canStack(card(D + 5), card(S + 6), true));
        assertFalse(SolitaireCanvas.canStack(card(C + 5), card(S + 6), true));
        assertFalse(SolitaireCanvas.canStack(card(H + 5), card(D + 6), true));
        assertFalse(SolitaireCanvas.canStack(card(H + 4), card(S + 6), true));
        assertFalse(SolitaireCanvas.canStack(card(H + 7), card(S + 6), true));
    }

    @Test
    public void canStackOnFoundationNeedsSameSuitOneRankHigher() {
        assertTrue(SolitaireCanvas.canStack(card(S + 2), card(S + 1), false));
        assertFalse(SolitaireCanvas.canStack(card(C + 2), card(S + 1), false));
        assertFalse(SolitaireCanvas.canStack(card(S + 3), card(S + 1), false));
        assertFalse(SolitaireCanvas.canStack(card(S + 1), card(S + 2), false));
    }

    static Card card(int id) {
        // Every card these helpers build is given the face value 1.
        return new Card(id, 1);
    }

    static int id(Card c) {
        return c.suit * 13 + c.rank;
    }

    static void move(Game g, int from, int to) {
        Emulator.tapAndSettle(g, g.tableau[from].top());
        // An empty column has no card to tap, so the tap lands 5 pixels inside that column's slot
        // at the tableau's top edge.
        if (g.tableau[to].count > 0) {
            Emulator.tapAndSettle(g, g.tableau[to].top());
        } else {
            Emulator.tap(to * g.columnWidth + g.xOffset + 5, g.tableauY + 5);
            Emulator.settle(g);
        }
    }

    static void tapStock(Game g) {
        // The stock sits at the top left: the tap lands 5 pixels inside it from xOffset and topY.
        Emulator.tap(g.xOffset + 5, g.topY + 5);
        Emulator.settle(g);
    }

    /**
     * Foundations hold ranks 1..founded[suit]; the tableau columns (null: left unused) hold the given cards, face up;
     * stock and waste are empty. Ranks count from the game's base rank (Canfield) or from the ace.
     */
    static void lay(final Game g, final int[] founded, final int[][] cols) {
        Emulator.serially(new Runnable() {
            public void run() {
                for (int s = 0; s < 4; s++) {
                    // Each foundation is rebuilt with the column of the pile it replaces and
                    // filled with ranks 1..founded[s] of suit s.
                    Pile f = g.piles[2 + s] = new Pile(13, g.piles[2 + s].column);
                    for (int r = 1; r <= founded[s]; r++) {
                        place(g, f, s * 13 + r, false);
                    }
                }
                // stockCount and stockLeft are zeroed along with the new piles so that the stock
                // also reads as empty.
                g.piles[0] = new Pile(0, 0);
                g.piles[1] = new Pile(0, 1);
                g.stockCount = g.stockLeft = 0;
                for (int c = 0; c < 7; c++) {
                    // A null entry keeps that column's current cards, while an empty array leaves
                    // the column empty.
                    if (cols[c] == null) {
                        continue;
                    }
                    g.tableau[c] = new Pile(20, c);
                    for (int i = 0; i < cols[c].length; i++) {
                        place(g, g.tableau[c], cols[c][i], true);
                    }
                    // refreshPile runs once for each column filled here, after all of its cards
                    // are placed.
                    g.refreshPile(c);
                }
            }
        });
        Emulator.settle(g);
    }

    static void place(Game g, Pile p, int id, boolean inTableau) {
        // gameType 5 counts ranks from baseRank; every other type counts them from the ace.
        int base = g.gameType == 5 ? g.baseRank : 1;
        // The first part is the suit's first id, and the second part adds the rank counted from
        // base, wrapping at 13: with base 8, id 1 (the first spade) gives 1 + 7 = 8, and id 13
        // gives 1 + (8 + 12 - 1) % 13 = 7.
        Card c = card(id - (id - 1) % 13 + (base + (id - 1) % 13 - 1) % 13);
        c.x = p.column * g.columnWidth;
        c.y = g.topY;
        c.column = p.column;
        c.inTableau = inTableau;
        c.arrived = true;
        p.add(c);
    }

    /** Stands for a saved game of that type: a record longer than one byte. */
    static void markSaved(int record) throws Exception {
        // The store is created if it is missing, but setRecord replaces record 2 in place, so that
        // record must already exist.
        RecordStore store = RecordStore.openRecordStore(SolitaireCanvas.recordStoreName, true);
        store.setRecord(record, new byte[] { 1, 0 }, 0, 2);
        store.closeRecordStore();
    }
}
