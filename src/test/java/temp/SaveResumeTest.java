package temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Card;
import unnamed.Pile;

/** Save-then-resume round trip for each of the eight game types, in one MIDlet, back to the main menu between them. */
public class SaveResumeTest
{
    /**
     * One MIDlet serves every test, so each test must end on the main menu (screen 5) for the next
     * one to start from.
     */
    static Game game;

    @BeforeClass
    public static void startMidlet() {
        game = Emulator.startToMenu();
    }

    /**
     * The position is part of the text, so a card restored to another place shows as a difference;
     * "*" marks the selected card.
     */
    static String card(Card c) {
        return c == null ? "-" : c.rank + "/" + c.suit + "/" + c.face + (c.selected ? "*" : "") + "@" + c.x + "," + c.y + " ";
    }

    static String pile(Pile p) {
        // A negative count marks a pile the game does not use, kept apart from null and from an
        // empty pile.
        if (p == null || p.count < 0) {
            return p == null ? "null\n" : "unused\n";
        }
        // Column, first and last go into the text too, so the pile's scroll and place must also
        // survive the resume.
        StringBuffer s = new StringBuffer(p.count + " " + p.column + " " + p.first + " " + p.last + ": ");
        for (int i = 0; i < p.count; i++) {
            s.append(card(p.cards[i]));
        }
        return s.append('\n').toString();
    }

    static String piles(String name, Pile[] ps) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; ps != null && i < ps.length; i++) {
            s.append(name + i + " " + pile(ps[i]));
        }
        return s.toString();
    }

    /** Every pile, cell, pyramid and waste card of the board as text, with the score, the timer mode and the layout. */
    static String snapshot() {
        StringBuffer s = new StringBuffer("score " + game.score + " timed " + game.timedMode + " selected " + card(game.selectedCard) + "\n");
        s.append("layout " + game.numCols + " " + game.columnWidth + " " + game.xOffset + " " + game.topY + " " + game.tableauY + " " + game.firstColumn + " " + game.foundationStart
                + " stock " + game.stockCount + " " + game.stockLeft + " " + game.wasteShown + " base " + game.baseRank + " done " + game.completedRuns + " " + game.peaksCleared + " " + game.selectedCellRow + "\n");
        for (int i = 0; game.pileColumns != null && i < game.pileColumns.length; i++) {
            s.append(game.pileColumns[i] + " ");
        }
        s.append('\n');
        s.append(piles("pile", game.piles)).append(piles("col", game.tableau));
        for (int i = 0; game.cells != null && i < game.cells.length; i++) {
            s.append(piles("cell" + i + ".", game.cells[i]));
        }
        for (int i = 0; game.pyramid != null && i < game.pyramid.length; i++) {
            s.append("peak" + i + " ");
            for (int j = 0; j < game.pyramid[i].length; j++) {
                s.append(card(game.pyramid[i][j]));
            }
            s.append('\n');
        }
        for (int i = 0; game.wasteCards != null && i < game.wasteCards.length; i++) {
            s.append("waste" + i + " " + card(game.wasteCards[i]) + "\n");
        }
        return s.toString();
    }

    /** The clock shown in timed mode, in seconds. */
    static int seconds() {
        // Reads "MM:SS" as seconds: "01:07" gives 1 * 60 + 7 = 67.
        return Integer.parseInt(game.timeText.substring(0, 2)) * 60 + Integer.parseInt(game.timeText.substring(3));
    }

    /** Back to the main menu (MAIN MENU > YES saves the board left). */
    @After
    public void toMenu() {
        // Screen 21 with selIndex 1 is the choice that DOWN reaches in roundTrip, so FIRE saves
        // and returns to screen 5.
        if (game.screen != 5) {
            game.setScreen(21);
            game.selIndex = 1;
            Emulator.key(Emulator.FIRE);
        }
    }

    /** From the main menu: PLAY, the timer on, the game chosen on the carousel, PLAY. */
    static void choose(int type) {
        Emulator.key(Emulator.FIRE);
        // Toggles only when timerChoice is 0, so a timer already on stays on.
        if (game.timerChoice == 0) {
            Emulator.key(Emulator.DOWN);
            Emulator.key(Emulator.RIGHT);
            Emulator.key(Emulator.UP);
        }
        while (game.gameChoice != type) {
            Emulator.key(Emulator.RIGHT);
        }
        Emulator.key(Emulator.FIRE);
    }

    /** Two of a kind: taps two top cards of the same rank, then one more (left selected). */
    static void tapPair() {
        // Sixteen cells as cells[i % 4][i / 4]: i = 5 is cells[1][1].
        for (int i = 0; i < 16; i++) {
            for (int j = i + 1; j < 16; j++) {
                Card a = game.cells[i % 4][i / 4].top(), b = game.cells[j % 4][j / 4].top();
                if (a != null && b != null && a.rank == b.rank) {
                    Emulator.tapAndSettle(game, a);
                    Emulator.tapAndSettle(game, b);
                    // This third tap leaves a card selected, so the restored selection is compared
                    // too.
                    Emulator.tapAndSettle(game, game.cells[0][0].top());
                    return;
                }
            }
        }
    }

    /**
     * A few taps, MAIN MENU > YES, more than 5 s in the menus (a longer gap is not play time),
     * the same game, CONTINUE: the same board, and the clock goes on from where it was left.
     */
    static void roundTrip(int type) {
        choose(type);
        Emulator.settle(game);
        // Type 3 also moves the top of column 1 by tapping the place of piles[0].
        if (type == 3) {
            Emulator.tapAndSettle(game, game.tableau[1].top());
            Emulator.tap(game.piles[0].column * game.columnWidth + game.xOffset + 5, game.topY + 5);
            Emulator.settle(game);
        }
        if (type == 7) {
            tapPair();
        }
        if (game.piles[0].count > 0) {
            Emulator.tapAndSettle(game, game.piles[0].top());
        }
        for (int i = 0; game.tableau != null && i < 3; i++) {
            if (game.tableau[i] != null && game.tableau[i].count > 0) {
                Emulator.tapAndSettle(game, game.tableau[i].top());
            }
        }
        // Board and clock are read on screen 18, the last point before saving.
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals(18, game.screen);
        String before = snapshot();
        int time = seconds();
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        assertEquals(21, game.screen);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertEquals(5, game.screen);
        // More than 5 s away, so a clock counting menu time would fail the 0 to 1 s check below.
        Emulator.sleep(5200);
        choose(type);
        // Screen 19 is reached only because a game of this type was saved.
        assertEquals(19, game.screen);
        Emulator.key(Emulator.FIRE);
        Emulator.settle(game);
        assertEquals(12, game.screen);
        assertEquals(before, snapshot());
        // One second of slack for a tick between reading and resuming.
        assertTrue(game.timeText, seconds() - time >= 0 && seconds() - time <= 1);
    }

    @Test public void klondike() { roundTrip(0); }
    @Test public void spider() { roundTrip(1); }
    @Test public void pyramid() { roundTrip(2); }
    @Test public void freecell() { roundTrip(3); }
    @Test public void golf() { roundTrip(4); }
    @Test public void canfield() { roundTrip(5); }
    @Test public void scorpion() { roundTrip(6); }
    @Test public void pairs() { roundTrip(7); }
}
