/*
 * JUnit tests that drive the game through Phone key presses and paints, following the race from
 * its countdown to its end. toRace starts the MIDlet, goes from the main menu to a chosen track,
 * and paints until the race canvas reaches state 2. run then presses keys at a fixed rhythm until
 * the display leaves the race for the game screen. The tests check fields of the game, its race
 * canvas and the static TitansOfTheTrack.state, and only the order of presses and paints moves
 * those values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest
{

    // From the main menu: Start Game, the first runner, then the track, and the countdown.
    private static TitansOfTheTrack toRace(int track)
    {
        TitansOfTheTrack game = Phone.start();
        Phone.menu();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // track is the number of RIGHT presses made before FIRE confirms the choice, so track 0
        // takes none.
        for(int i = 0; i < track; i++)
            Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.paint();
        assertTrue(Phone.shown(game.raceCanvas));
        // Paints at most 50 times for the countdown to bring the canvas to state 2, and the
        // assertion after it fails the test if it has not got there.
        for(int i = 0; i < 50 && game.raceCanvas.state != 2; i++)
            Phone.paint();
        assertEquals(2, game.raceCanvas.state);
        return game;
    }

    // Runs until the race hands back, pressing LEFT and RIGHT in turn on the first presses of
    // every paints paints.
    private static void run(TitansOfTheTrack game, int presses, int every)
    {
        int pressed = 0;
        // At most 1000 rounds, stopping once the display shows anything but the race canvas, so a
        // race that never hands back fails the assertion below instead of hanging.
        for(int i = 0; i < 1000 && game.display.getCurrent() == game.raceCanvas; i++)
        {
            // A press falls on the first presses rounds of every every: run(game, 1, 2) presses on
            // rounds 0, 2, 4 and so on, run(game, 2, 3) on 0, 1, 3, 4 and so on, and run(game, 1,
            // 1) on every round. The presses alternate LEFT with key code 54.
            if(i % every < presses)
                Phone.press(pressed++ % 2 == 0 ? Phone.LEFT : 54);
            Phone.paint();
        }
        assertTrue(Phone.shown(game.gameScreen));
        // One more paint lets the game screen draw once before the caller checks the state.
        Phone.paint();
    }

    @Test
    public void wonRaceShowsScoreCardThenPlayAgainOrMenu()
    {
        TitansOfTheTrack game = toRace(0);
        run(game, 1, 2);
        assertEquals(9, TitansOfTheTrack.state);
        RaceCanvas race = game.raceCanvas;
        // A won race is expected to leave distance[0] at 10000 or more.
        assertTrue(race.distance[0] >= 10000);
        // seconds is ticks divided by 10, rounded down: 437 ticks give 43.
        assertEquals(race.ticks / 10, race.seconds);
        // The expected score is 9000 less 10 per tick: a race of 400 ticks scores 3 * 2000 + 3000
        // - 4000 = 5000.
        assertEquals(3 * 2000 + 3000 - race.ticks * 10, race.score);
        Phone.paint();
        assertEquals(0xf0c040, Phone.pixel(120, 81));
        // POUND on the score card starts the race again, and the canvas comes back with state 1
        // and with distance and score at 0.
        Phone.press(Phone.POUND);
        Phone.paint();
        assertTrue(Phone.shown(race));
        Phone.paint();
        assertEquals(1, race.state);
        assertEquals(0, race.distance[0]);
        assertEquals(0, race.score);
        run(game, 1, 2);
        // After a second win, STAR leaves the score card for state 10.
        Phone.press(Phone.STAR);
        assertEquals(10, TitansOfTheTrack.state);
    }

    @Test
    public void sameKeyTwiceAddsNoSpeedAndEnergyRunsOut()
    {
        TitansOfTheTrack game = toRace(0);
        // LEFT and then key code 52 leave speed at 12, and key code 54 after RIGHT leaves it at
        // 24, so each of those second presses adds nothing.
        Phone.press(Phone.LEFT);
        Phone.press(52);
        assertEquals(12, game.raceCanvas.speed);
        Phone.press(Phone.RIGHT);
        assertEquals(24, game.raceCanvas.speed);
        Phone.press(54);
        assertEquals(24, game.raceCanvas.speed);
        // With a press on every paint, the race ends with distance under 10000, energy at or below
        // 0, and state 2.
        run(game, 1, 1);
        assertTrue(game.raceCanvas.distance[0] < 10000);
        assertTrue(game.raceCanvas.energy <= 0);
        assertEquals(2, TitansOfTheTrack.state);
    }

    @Test
    public void pauseMenuContinuesStartsAnewGoesToMenuOrExits()
    {
        TitansOfTheTrack game = toRace(0);
        RaceCanvas race = game.raceCanvas;
        // Twenty alternating presses get the runner moving, so that each resume can be checked by
        // growth in distance[0].
        for(int i = 0; i < 20; i++)
        {
            Phone.press(i % 2 == 0 ? Phone.LEFT : Phone.RIGHT);
            Phone.paint();
        }
        int run = race.distance[0];
        int ticks = race.ticks;
        int[] pauseMenu = {0, 1, 2, 3};
        // item is the number of DOWN presses, which picks the pause menu entry: 0 for the first
        // and 3 for the last.
        for(int item = 0; item < pauseMenu.length; item++)
        {
            // Key code -6 pauses, giving state 15 with the game screen shown, and the next paint
            // moves the state to 100.
            Phone.press(-6);
            assertEquals(15, TitansOfTheTrack.state);
            assertTrue(Phone.shown(game.gameScreen));
            Phone.paint();
            assertEquals(100, TitansOfTheTrack.state);
            for(int i = 0; i < item; i++)
                Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
            // Entry 1 first leads to state 20, which STAR leaves.
            if(item == 1)
            {
                assertEquals(20, TitansOfTheTrack.state);
                Phone.press(Phone.STAR);
            }
            if(item == 3)
                break;
            // Main Menu and the menu after New Game start with "Continue", which resumes the race.
            if(item > 0)
            {
                assertEquals(2, TitansOfTheTrack.state);
                Phone.paint();
                Phone.press(Phone.FIRE);
            }
            // Every resume passes through state 7780 before the race canvas is shown again.
            assertEquals(7780, TitansOfTheTrack.state);
            Phone.paint();
            assertTrue(Phone.shown(race));
            Phone.paint();
            assertEquals(2, race.state);
            // The display's own paint of the race on its return may add one.
            assertTrue(race.ticks == ticks + 1 || race.ticks == ticks + 2);
            assertTrue(race.distance[0] > run);
            run = race.distance[0];
            ticks = race.ticks;
        }
        // The last entry leaves state 26, and after its paint the emulator's current MIDlet is
        // expected to be another than game.
        assertEquals(26, TitansOfTheTrack.state);
        Phone.paint();
        assertNotSame(game, org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void winOnHighestOpenTrackOpensTheNext()
    {
        TitansOfTheTrack game = Phone.start();
        // With level 0, a win on track 0 raises it to 1; track 1 is then run with a press on two
        // of every three paints and raises it to 2.
        game.gameScreen.level = 0;
        run(toRace(0), 1, 2);
        assertEquals(1, game.gameScreen.level);
        // A win on a lower track opens nothing more.
        run(toRace(0), 1, 2);
        assertEquals(1, game.gameScreen.level);
        run(toRace(1), 2, 3);
        assertEquals(2, game.gameScreen.level);
    }
}
