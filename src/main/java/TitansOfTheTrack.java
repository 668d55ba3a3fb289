/*
 * Builds the display, the two canvases, both forms, the text styles and the looping music once,
 * and loads saved scores into GameScreen. A background loop then repaints whichever canvas is
 * current, so the screens advance in paint. The static state is shared: GameScreen, RaceCanvas and
 * NameForm each set it before showing GameScreen. Pausing or destroying only stops the loop, and
 * starting again makes a new one.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class TitansOfTheTrack extends MIDlet implements Runnable
{

    /**
     * The screen GameScreen shows. 0 is the splash at start.
     */
    static int state;
    
    
    /**
     * Read from the full-screen race canvas, so the race and its layers get the whole screen's
     * size.
     */
    int screenWidth;
    
    
    int screenHeight;
    
    
    int soundOff; //0 = sound on
    
    
    /**
     * Set to loop without end, and left null if it couldn't be created.
     */
    Player music;
    
    
    TextStyle highlightText;
    
    
    TextStyle plainText;
    
    
    Display display;
    
    
    GameScreen gameScreen;
    
    
    RaceCanvas raceCanvas;
    
    
    NameForm nameForm;
    
    
    ResultsForm resultsForm;
    
    
    /**
     * Whatever follows the six score pairs in the stored record, ending in lv and the reached
     * level; ScoreSubmitter sends it with each score. It stays null while nothing is stored.
     */
    String scoreTag;
    
    
    /**
     * A loop runs only while this field holds its own thread. pauseApp clears it, startApp
     * replaces it, and an old loop stops at its next check.
     */
    private volatile Thread loop;
    
    
    public final void startApp()
    {
        // Everything is built once. startApp runs again after a pause and then only restarts the
        // repaint loop.
        if(display == null)
            build();
        loop = new Thread(this);
        loop.start();
    }

    private void build()
    {
        display = Display.getDisplay(this);
        raceCanvas = new RaceCanvas(this);
        raceCanvas.setFullScreenMode(true);
        screenWidth = raceCanvas.getWidth();
        screenHeight = raceCanvas.getHeight();
        highlightText = new TextStyle(0xffc40a);
        plainText = new TextStyle(0x202020);
        gameScreen = new GameScreen(this);
        gameScreen.setFullScreenMode(true);
        nameForm = new NameForm(this);
        resultsForm = new ResultsForm(this);
        // Scores load after GameScreen exists, since they are written into its fields.
        loadScores();
        try
        {
            music = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
            music.setLoopCount(-1);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        display.setCurrent(gameScreen);
    }

    // Reads the stored record back into the top scores and the reached level. Without a record the
    // defaults stand.
    private void loadScores()
    {
        String data = ScoreSender.read();
        if(data == null)
            return;
        // The pairs are name, separator, score, separator in the order saveScore writes them. A
        // name may hold its own separator, so the name ends at the one that a score follows.
        String separators = "@/*~^()!#%&$";
        int start = 0;
        for(int i = 0; i < 6; i++)
        {
            // Example: an entry written A@B@1200/ finds the '@' at index 1, skips it because B
            // follows, then takes the '@' at index 3 before the 1, which yields name A@B and score
            // 1200.
            int nameEnd = data.indexOf(separators.charAt(i * 2), start);
            while(!Character.isDigit(data.charAt(nameEnd + 1)))
                nameEnd = data.indexOf(separators.charAt(i * 2), nameEnd + 1);
            int scoreEnd = data.indexOf(separators.charAt(i * 2 + 1), nameEnd + 1);
            gameScreen.playerNames[i] = data.substring(start, nameEnd);
            gameScreen.scores[i] = Integer.parseInt(data.substring(nameEnd + 1, scoreEnd));
            start = scoreEnd + 1;
        }
        // The level is the number after the tag's lv, so the tag has to end in lv followed by
        // digits.
        scoreTag = data.substring(start);
        gameScreen.level = Integer.parseInt(scoreTag.substring(scoreTag.indexOf("lv") + 2));
    }

    // Repaints the current canvas ten times a second: GameScreen and the race advance in paint.
    // The results form, shown with mode 1, fetches the scorecard here.
    public final void run()
    {
        while(loop == Thread.currentThread())
        {
            Displayable current = display.getCurrent();
            // Forms are not canvases and are never repainted. The results form with mode 1 is
            // fetched on this thread, so repaints wait until fetch returns.
            if(current instanceof Canvas)
                ((Canvas)current).repaint();
            else
            if(current == resultsForm && resultsForm.mode == 1)
                resultsForm.fetch();
            try
            {
                // About a tenth of a second passes between rounds; repaint only requests a paint,
                // which happens later on the event thread.
                Thread.sleep(100);
            }
            catch(InterruptedException exception) { }
        }
    }

    public final void pauseApp()
    {
        loop = null;
    }

    public final void destroyApp(boolean unconditional)
    {
        loop = null;
    }
}
