/*
 * Wraps and draws the game's texts in one bold, medium, proportional system font, and loads each
 * language's texts from a resource file. The static wrap splits a text at spaces into lines no
 * wider than a given width. lineCount and drawWrapped both use wrap, so a counted height and the
 * drawn lines agree. Each draw sets the clip to the string's own box and the colour to black, so
 * these stay changed for the caller. setLanguage must run before texts is read.
 */
package temp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text font and its texts. No glyph sheet ships with the game, so
 * the text is drawn with the phone's system font. The texts of each language
 * are one UTF-8 file, one text per line, line n holding text id n.
 */
public class ImageFont
{
    /**
     * Indexed by the language number; the entry picks the file /texts/<entry>.txt.
     */
    private static final String[] FILES = { "en", "fr", "de", "es", "it" };
    private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static int height = font.getHeight();
    public static int margin = 4;
    public String[] texts;

    public static int stringWidth(String s) {
        return font.stringWidth(s);
    }

    public static int lineCount(int width, String text) {
        return wrap(width, text).size();
    }

    /**
     * Greedy fill: a word joins the current line unless the line is non-empty and the word would
     * push it past width, so a single word wider than width still gets a line of its own. Example:
     * with "a b" fitting and "a b c" not, "a b c" gives the lines "a b" and "c".
     */
    private static Vector wrap(int width, String text) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            start = end + 1;
            if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
        }
        // The last line is always added, so even an empty text gives one (empty) line.
        lines.addElement(line);
        return lines;
    }

    public final void drawString(Graphics g, int x, int y, String s) {
        g.setClip(x, y, font.stringWidth(s), height);
        g.setColor(0);
        g.setFont(font);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * x is the centre: a string 40 pixels wide at x 100 starts at 80.
     */
    public final void drawCentered(Graphics g, int x, int y, String s) {
        drawString(g, x - font.stringWidth(s) / 2, y, s);
    }

    /**
     * firstLine and lastLine count from 1 and stop at the wrapped line count; line firstLine is
     * drawn at y, each later one height lower.
     */
    public final void drawWrapped(Graphics g, int x, int y, int width, int firstLine, int lastLine, String text, boolean centered) {
        Vector lines = wrap(width, text);
        for (int i = firstLine; i <= lastLine && i <= lines.size(); i++) {
            String line = (String) lines.elementAt(i - 1);
            int lineY = y + (i - firstLine) * height;
            if (centered) {
                drawCentered(g, x, lineY, line);
            } else {
                drawString(g, x, lineY, line);
            }
        }
    }

    public final void setLanguage(int language) {
        try {
            InputStream in = getClass().getResourceAsStream("/texts/" + FILES[language] + ".txt");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            String all = new String(bytes.toByteArray(), "UTF-8");
            Vector lines = new Vector();
            int start = 0;
            int end;
            while ((end = all.indexOf('\n', start)) >= 0) {
                lines.addElement(all.substring(start, end));
                start = end + 1;
            }
            // Text after the last newline is kept; a trailing newline adds no empty line.
            if (start < all.length()) {
                lines.addElement(all.substring(start));
            }
            texts = new String[lines.size()];
            lines.copyInto(texts);
        } catch (Exception e) {
            // On a missing file or read failure the trace is printed and texts keeps its earlier
            // value.
            e.printStackTrace();
        }
    }
}
