/*
 * A playing card with its place on the board, its face state and a fixed-point slide toward a
 * target, plus a 29-byte record of its state for saved games. advance steps the slide once per
 * frame; read sets the slide back to the stored position, so a restored card starts its next move
 * from where it was saved.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import temp.Solitaire8x1;

public class Card {

	public int rank;
	public int suit;
	/** 2 down; 0 down, turns up in its next move; 1 up; -1 up, turns down in its next move */
	public int face;
	public int x;
	public int y;
	public int fixedX;
	public int fixedY;
	public int targetX;
	public int targetY;
	public int stepX;
	public int stepY;
	public int steps;
	public int frame;
	public int column;
	public boolean inTableau;
	public boolean arrived;
	public boolean selected;
	public boolean moving;
	public boolean flipping;

	public Card() {
	}

	/**
	 * id runs 1 to 52 in blocks of 13 per suit: id 27 gives rank 1, suit 2.
	 */
	public Card(int id, int face) {
		rank = (id - 1) % 13 + 1;
		suit = (id - 1) / 13;
		this.face = face;
	}

	/**
	 * Only 1 counts; -1 is up but about to turn down.
	 */
	public final boolean isFaceUp() {
		return face == 1;
	}

	/**
	 * Suits 0 and 3 are one colour, 1 and 2 the other.
	 */
	public final boolean sameColor(Card other) {
		return (suit % 3 == 0) == (other.suit % 3 == 0);
	}

	/**
	 * Positions carry 8 fraction bits: stepX 384 moves 1.5 pixels a frame. Once frame reaches
	 * steps the card snaps to the target and true is returned.
	 */
	public final boolean advance() {
		frame++;
		fixedX += stepX;
		fixedY += stepY;
		x = fixedX >> 8;
		y = fixedY >> 8;
		if (frame >= steps) {
			x = targetX;
			y = targetY;
			return true;
		}
		return false;
	}

	public final void draw(Graphics g, boolean big) {
		if (moving)
			return;
		SolitaireCanvas canvas = Solitaire8x1.instance.canvas;
		if (face == 0 || face == 2)
			canvas.drawBack(g, x, y);
		else
			canvas.drawCard(g, this, big, false);
	}

	public final byte[] toBytes() throws IOException {
		// Six ints and five booleans make the 29 bytes.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(29);
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(rank);
		out.writeInt(suit);
		out.writeInt(face);
		out.writeInt(x);
		out.writeInt(y);
		out.writeInt(column);
		out.writeBoolean(inTableau);
		out.writeBoolean(arrived);
		out.writeBoolean(selected);
		out.writeBoolean(moving);
		out.writeBoolean(flipping);
		return bytes.toByteArray();
	}

	public final void fromBytes(byte[] data) throws IOException {
		read(new DataInputStream(new ByteArrayInputStream(data)));
	}

	final void read(DataInputStream in) throws IOException {
		rank = in.readInt();
		suit = in.readInt();
		face = in.readInt();
		x = in.readInt();
		y = in.readInt();
		column = in.readInt();
		inTableau = in.readBoolean();
		arrived = in.readBoolean();
		selected = in.readBoolean();
		moving = in.readBoolean();
		flipping = in.readBoolean();
		targetX = x;
		targetY = y;
		fixedX = x << 8;
		fixedY = y << 8;
	}
}
