/*
 * Tests for saving, submitting and listing scores. toSubmitPrompt puts the game straight onto the
 * score card by setting the race score and state 9, and STAR brings up the submit prompt. submit
 * answers yes and fills in the name form, and one paint then saves and sends. Tests read the saved
 * scores through ScoreSender.read and through a new launch. They read the global list from a
 * loopback ScoreServer on port 18080, which one test starts as a separate java process and another
 * expects to find absent.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ScoreTest
{

    // The score card of a race that scored score, then Menu(*) for the submit prompt.
    private static TitansOfTheTrack toSubmitPrompt(int score)
    {
        TitansOfTheTrack game = Phone.start();
        Phone.menu();
        // Setting the score and the state directly skips a race, and the paint then draws the card
        // for that score.
        game.raceCanvas.score = score;
        TitansOfTheTrack.state = 9;
        Phone.paint();
        Phone.press(Phone.STAR);
        assertEquals(10, TitansOfTheTrack.state);
        Phone.paint();
        return game;
    }

    // Yes(*), the name and OK, then the paint that saves and submits.
    private static void submit(TitansOfTheTrack game, String name)
    {
        Phone.press(Phone.STAR);
        assertTrue(Phone.shown(game.nameForm));
        game.nameForm.nameField.setString(name);
        // A null command on the name form is taken as OK, and the form hands back to the game
        // screen in state 18.
        game.nameForm.commandAction(null, game.nameForm);
        assertEquals(18, TitansOfTheTrack.state);
        assertTrue(Phone.shown(game.gameScreen));
        Phone.paint();
        assertEquals(2, TitansOfTheTrack.state);
    }

    @Test
    public void submitPromptSavesOnlyOnYesAndANewStartReadsItBack()
    {
        TitansOfTheTrack game = toSubmitPrompt(350);
        // A full table of six ending in 0: 350 belongs third, so 300, 200 and 100 move down one
        // place, and the 0 and F drop off.
        game.gameScreen.scores = new int[] {500, 400, 300, 200, 100, 0};
        game.gameScreen.playerNames = new String[] {"A", "B", "C", "D", "R&B", "F"};
        game.gameScreen.level = 1;
        String stored = ScoreSender.read();
        // POUND answers no, so the saved record must read the same as before.
        Phone.press(Phone.POUND);
        assertEquals(2, TitansOfTheTrack.state);
        assertEquals(stored, ScoreSender.read());
        // Back to the score card by hand: STAR reopens the prompt, and the STAR in submit answers
        // yes.
        TitansOfTheTrack.state = 9;
        Phone.press(Phone.STAR);
        submit(game, "Ann");
        assertArrayEquals(new int[] {500, 400, 350, 300, 200, 100}, game.gameScreen.scores);
        // A new launch reads the table, the names and the level back from storage, and the name
        // with an ampersand must come back unchanged.
        game = Phone.launch();
        assertArrayEquals(new int[] {500, 400, 350, 300, 200, 100}, game.gameScreen.scores);
        assertArrayEquals(new String[] {"A", "B", "Ann", "C", "D", "R&B"}, game.gameScreen.playerNames);
        assertEquals(1, game.gameScreen.level);
        // The tag built at launch is expected to end in lv1 for level 1.
        assertEquals("::::::lv1", game.scoreTag);
    }

    @Test
    public void submissionReachesTheServerAndTheGlobalScorecardListsIt() throws Exception
    {
        // Runs the stub server as a single-file source program with the current JDK's java, on
        // port 18080, the port that scores() reads.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "18080").start();
        try
        {
            // The server prints its one line only after it has started listening, so reading that
            // line waits until a submission can connect.
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            TitansOfTheTrack game = toSubmitPrompt(4321);
            submit(game, "Zed");
            // The submission may land after submit returns, so scores() is polled up to 50 times,
            // 100 ms apart, for the new line.
            for(int i = 0; i < 50 && scores().indexOf("4321 Zed\n") == -1; i++)
                Phone.sleep(100);
            assertTrue(scores().indexOf("4321 Zed\n") != -1);
            String[] shown = globalScorecard(game);
            // The form shows one line per server line, each being a rank, ". ", the score, a
            // space, the name and a newline; the loop checks that scores never rise and that the
            // new entry is listed.
            assertEquals(scores().split("\n").length, shown.length);
            int last = Integer.MAX_VALUE;
            boolean listed = false;
            for(int i = 0; i < shown.length; i++)
            {
                String entry = shown[i].substring(shown[i].indexOf(". ") + 2);
                int score = Integer.parseInt(entry.substring(0, entry.indexOf(' ')));
                assertTrue(score <= last);
                last = score;
                listed |= entry.equals("4321 Zed\n");
            }
            assertTrue(listed);
            // A null command closes the results form and goes back to the game screen in state 2.
            game.resultsForm.commandAction(null, game.resultsForm);
            assertTrue(Phone.shown(game.gameScreen));
            Phone.paint();
            assertEquals(2, TitansOfTheTrack.state);
            // Three DOWN presses and FIRE pick a main menu entry whose screen is expected to show
            // 0x202020 at (12, 145).
            for(int i = 0; i < 3; i++)
                Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
            Phone.paint();
            assertEquals(0x202020, Phone.pixel(12, 145));
        }
        finally
        {
            // Stopping the server and waiting for it to end frees port 18080, which the
            // unreachable-server test expects to find empty.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void unreachableServerIsSaidInTheGlobalScorecard() throws Exception
    {
        TitansOfTheTrack game = Phone.start();
        Phone.menu();
        // No server listens on 18080 here, so the form's only line is the failure text.
        String[] shown = globalScorecard(game);
        assertEquals(1, shown.length);
        assertEquals("The score server can't be reached.", shown[0]);
    }

    // Global Scorecard and Continue(#) from the main menu. The MIDlet runs until the form has
    // fetched, and the lines it shows are returned.
    private static String[] globalScorecard(TitansOfTheTrack game) throws Exception
    {
        // Four DOWN presses and FIRE pick Global Scorecard, which is state 24.
        for(int i = 0; i < 4; i++)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(24, TitansOfTheTrack.state);
        Phone.paint();
        // An earlier test's list is cleared, so an empty form means the fetch has not ended.
        game.resultsForm.deleteAll();
        Phone.press(Phone.POUND);
        assertTrue(Phone.shown(game.resultsForm));
        MIDletBridge.getMIDletAccess(game).startApp();
        // The wait allows up to 50 sleeps of 100 ms, about five seconds; if the fetch has not
        // ended by then, the form stays empty and the caller's assertions fail.
        for(int i = 0; i < 50 && game.resultsForm.size() == 0; i++)
            Phone.sleep(100);
        MIDletBridge.getMIDletAccess(game).pauseApp();
        String[] shown = new String[game.resultsForm.size()];
        for(int i = 0; i < shown.length; i++)
            shown[i] = ((StringItem)game.resultsForm.get(i)).getText();
        return shown;
    }

    // What the stand-in server answers for the scorecard.
    private static String scores() throws Exception
    {
        // Reads the whole answer as UTF-8; if no server is listening, openStream throws and the
        // test fails.
        InputStream in = new URL("http://127.0.0.1:18080/scores").openStream();
        String answer = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return answer;
    }
}
