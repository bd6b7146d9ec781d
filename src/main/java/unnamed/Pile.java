/*
 * A fixed-capacity stack of cards for one column or heap, with the range of its visible cards and
 * a byte record that nests each card's 29-byte record. add and removeTop work at the top; remove
 * takes a card out from anywhere.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Pile {

	public Card[] cards;
	/** -1 marks an unused column */
	public int count;
	public int column;
	/** index of the first visible card of a scrolled column */
	public int first;
	/** index of the lowest visible card, -1 when empty */
	public int last = -1;
	/** head of the same-suit run at the top of a Spider column */
	public Card runStart;

	public Pile() {
		this(0, 0);
	}

	public Pile(int capacity, int column) {
		cards = new Card[capacity];
		this.column = column;
	}

	public final Card top() {
		return count > 0 ? cards[count - 1] : null;
	}

	/**
	 * No capacity check: a full pile throws ArrayIndexOutOfBoundsException.
	 */
	public final void add(Card card) {
		cards[count++] = card;
	}

	/**
	 * Removes the first match by identity and shifts later cards down one; a card not in the pile
	 * changes nothing.
	 */
	public final void remove(Card card) {
		for (int i = 0; i < count; i++) {
			if (cards[i] == card) {
				System.arraycopy(cards, i + 1, cards, i, --count - i);
				return;
			}
		}
	}

	public final void removeTop() {
		// Only the count drops; the slot still holds the card.
		count--;
	}

	public final void draw(Graphics g) {
		for (int i = 0; i < count; i++)
			cards[i].draw(g, true);
	}

	public final void drawColumn(Graphics g) {
		// first is clamped to 0 and last to the top card, so last -1 draws nothing.
		for (int i = Math.max(first, 0); i <= Math.min(last, count - 1); i++)
			cards[i].draw(g, true);
	}

	public final byte[] toBytes() throws IOException {
		// 16 header bytes plus 29 per card.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(16 + 29 * count);
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(count);
		out.writeInt(column);
		out.writeInt(first);
		out.writeInt(last);
		for (int i = 0; i < count; i++)
			out.write(cards[i].toBytes());
		return bytes.toByteArray();
	}

	/**
	 * cards must already have count slots; each card is a new Card, and runStart is not restored.
	 */
	public final void fromBytes(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		count = in.readInt();
		column = in.readInt();
		first = in.readInt();
		last = in.readInt();
		for (int i = 0; i < count; i++) {
			cards[i] = new Card();
			cards[i].read(in);
		}
	}
}
