/*
 * Starts the MIDlet on a 360 × 640 screen and steps through language, then sound, then the main
 * menu.
 */
package temp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void firstStartAsksLanguageThenSoundThenShowsMainMenu() {
        Game game = Emulator.start();
        assertEquals(360, game.getWidth());
        assertEquals(640, game.getHeight());
        while (game.screen < 3) {
            Emulator.key(Emulator.FIRE);
        }
        assertEquals(3, game.screen);
        // DOWN picks language 1, after which text 3 reads "NON".
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertEquals(1, TemplatePrefClass.language);
        assertEquals("NON", game.game.font.texts[3]);
        assertEquals(4, game.screen);
        Emulator.key(Emulator.FIRE);
        assertEquals(5, game.screen);
        assertEquals(73, game.game.font.texts.length);
    }
}
