/*
 * Drives the real MIDlet through Phone: each test presses keys, paints the current canvas into an
 * image, and checks the static state, the chosen menu item, the selected runner, the sound flag,
 * the music state or pixel colours. The MIDlet and its static state outlive a test, so later tests
 * reach the main menu through Phone.start and Phone.menu, or set the state directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest
{

    @Test
    public void startShowsSplashSoundPromptIntroAndMenu()
    {
        // launch rather than start, so the MIDlet begins at the splash, state 0.
        TitansOfTheTrack game = Phone.launch();
        assertTrue(Phone.shown(game.gameScreen));
        Phone.paint();
        assertEquals(0xe07020, Phone.pixel(120, 160));
        assertEquals(0xff0000, Phone.pixel(42, 312));
        // The splash leaves state 0 on its own within 16 paints and goes to 101, where FIRE moves
        // on to state 1 and starts the music.
        for(int i = 0; i < 16 && TitansOfTheTrack.state == 0; i++)
            Phone.paint();
        assertEquals(101, TitansOfTheTrack.state);
        Phone.paint();
        assertEquals(0x3b6e3b, Phone.pixel(120, 100));
        assertEquals(0, Phone.pixel(120, 318));
        Phone.press(Phone.FIRE);
        assertEquals(1, TitansOfTheTrack.state);
        Phone.paint();
        assertEquals(0x2a4d8f, Phone.pixel(120, 100));
        assertEquals(Player.STARTED, game.music.getState());
        Phone.press(Phone.FIRE);
        Phone.paint();
        Phone.paint();
        assertEquals(2, TitansOfTheTrack.state);
        assertEquals(0, Phone.selected());
        assertEquals(0x8899aa, Phone.pixel(42, 72 + 6 * 31));
    }

    @Test
    public void poundOnSoundPromptStartsSilentlyUntilSoundIsTurnedOn()
    {
        TitansOfTheTrack game = Phone.start();
        Phone.menu();
        // hideNotify leaves the music PREFETCHED, as the last menu test checks, so the prompt
        // starts with the music stopped.
        game.gameScreen.hideNotify();
        TitansOfTheTrack.state = 101;
        // On the prompt, POUND moves on like FIRE but sets soundOff, and the music stays
        // PREFETCHED in the menu.
        Phone.press(Phone.POUND);
        assertEquals(1, TitansOfTheTrack.state);
        assertEquals(1, game.soundOff);
        Phone.press(Phone.STAR);
        Phone.paint();
        Phone.paint();
        assertEquals(2, TitansOfTheTrack.state);
        assertEquals(Player.PREFETCHED, game.music.getState());
        // Menu item 2 switches the sound, and turning it on starts the music.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(0, game.soundOff);
        assertEquals(Player.STARTED, game.music.getState());
    }

    @Test
    public void menuMovesWrapsAndOpensItsScreens()
    {
        TitansOfTheTrack game = Phone.start();
        Phone.menu();
        // From item 0, UP wraps to item 6, and two DOWNs from 6 wrap through 0 to 1.
        Phone.press(Phone.UP);
        Phone.paint();
        assertEquals(6, Phone.selected());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.paint();
        assertEquals(1, Phone.selected());
        // Item 1 opens state 21, and STAR comes back to the menu with item 0 selected again.
        Phone.press(Phone.FIRE);
        assertEquals(21, TitansOfTheTrack.state);
        Phone.paint();
        Phone.press(Phone.STAR);
        assertEquals(2, TitansOfTheTrack.state);
        Phone.paint();
        assertEquals(0, Phone.selected());
        // The 20-pixel band of item 2 must look different while the sound is off and the same
        // again once it is back on.
        int[] soundOn = Phone.row(72 + 2 * 31);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1, game.soundOff);
        assertEquals(Player.PREFETCHED, game.music.getState());
        Phone.press(Phone.UP);
        Phone.paint();
        assertFalse(Arrays.equals(soundOn, Phone.row(72 + 2 * 31)));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(0, game.soundOff);
        Phone.press(Phone.UP);
        Phone.paint();
        assertArrayEquals(soundOn, Phone.row(72 + 2 * 31));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // From item 1, two DOWNs reach item 3, state 23, which shows five points 25 pixels apart
        // in the plain text colour and a sixth that is not.
        assertEquals(23, TitansOfTheTrack.state);
        Phone.paint();
        for(int k = 1; k <= 5; k++)
            assertEquals(0x202020, Phone.pixel(12, 120 + k * 25));
        assertEquals(0xc8d8e8, Phone.pixel(12, 120 + 6 * 25));
        Phone.press(Phone.STAR);
        // Five DOWNs from item 0 reach item 5, state 25, and FIRE there returns to the menu.
        for(int i = 0; i < 5; i++)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(25, TitansOfTheTrack.state);
        Phone.paint();
        Phone.press(Phone.FIRE);
        assertEquals(2, TitansOfTheTrack.state);
        game.gameScreen.hideNotify();
        assertEquals(Player.PREFETCHED, game.music.getState());
    }

    @Test
    public void exitEndsTheMidlet()
    {
        TitansOfTheTrack game = Phone.start();
        Phone.menu();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(26, TitansOfTheTrack.state);
        Phone.paint();
        // UP from item 0 wraps to item 6, state 26, and the paint in that state ends the MIDlet,
        // so the next test's start launches it anew.
        assertNotSame(game, org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void startGameChoosesPlayerThenAnOpenTrack()
    {
        TitansOfTheTrack game = Phone.start();
        Phone.menu();
        // Level 0 opens only the first track.
        game.gameScreen.level = 0;
        Phone.press(Phone.FIRE);
        assertEquals(20, TitansOfTheTrack.state);
        // Pairs of a key and the cell it should highlight; the grid is 0 1 above 2 3.
        int[] cells = {Phone.RIGHT, 1, Phone.DOWN, 3, Phone.LEFT, 2, Phone.UP, 0, Phone.RIGHT, 1};
        for(int i = 0; i < cells.length; i += 2)
        {
            Phone.press(cells[i]);
            Phone.paint();
            assertEquals(cells[i + 1], highlightedPlayer());
        }
        Phone.press(Phone.STAR);
        assertEquals(2, TitansOfTheTrack.state);
        // On entering again, RIGHT and POUND pick runner 1 and open the track choice, state 30.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.POUND);
        assertEquals(30, TitansOfTheTrack.state);
        assertEquals(1, game.raceCanvas.selectedRacer);
        Phone.paint();
        // The first track shows at both points. RIGHT moves to the second, which level 0 keeps
        // closed, so FIRE does not start it.
        assertEquals(0x50a050, Phone.pixel(120, 150));
        assertEquals(0x50a050, Phone.pixel(120, 190));
        Phone.press(Phone.RIGHT);
        Phone.paint();
        assertEquals(0xa05050, Phone.pixel(120, 150));
        assertEquals(0x404040, Phone.pixel(120, 190));
        Phone.press(Phone.FIRE);
        assertEquals(30, TitansOfTheTrack.state);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.paint();
        assertEquals(0x50a050, Phone.pixel(120, 150));
        Phone.press(Phone.STAR);
        assertEquals(20, TitansOfTheTrack.state);
        // POUND returns to the track choice, and FIRE on the first track gives state 7778 with
        // race level 0. The next paint shows the race, and the race's first paint starts the
        // countdown.
        Phone.press(Phone.POUND);
        Phone.press(Phone.FIRE);
        assertEquals(7778, TitansOfTheTrack.state);
        assertEquals(0, game.raceCanvas.level);
        Phone.paint();
        assertTrue(Phone.shown(game.raceCanvas));
        Phone.paint();
        assertEquals(1, game.raceCanvas.state);
    }

    // The grid cell framed by the highlight: its innermost frame corner is 5 pixels from the image.
    private static int highlightedPlayer()
    {
        // Corners in cell order, 0 to 3, of the 2 × 2 grid.
        int[][] corners = {{60, 129}, {130, 129}, {60, 200}, {130, 200}};
        for(int i = 0; i < corners.length; i++)
            if(Phone.pixel(corners[i][0], corners[i][1]) == 0xffc40a)
                return i;
        return -1;
    }
}
