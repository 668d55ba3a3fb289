/*
 * Shows the server's scorecard in a form. The MIDlet's repaint loop calls fetch while mode is 1,
 * and fetch lists each line of the server's reply as a numbered item. Back returns to GameScreen.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The global scorecard. Shown with mode 1, the MIDlet's loop has it fetch the entries from the
 * score server, which answers them best first, one "score name" a line.
 */
public final class ResultsForm extends Form implements CommandListener
{

    TitansOfTheTrack game;
    
    
    /**
     * Setting 1 asks for a fetch, and fetch sets it back to 0 at once, so one showing fetches
     * once.
     */
    int mode;
    
    
    ResultsForm(TitansOfTheTrack titansofthetrack)
    {
        super("Global Scorecard");
        game = titansofthetrack;
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    final void fetch()
    {
        mode = 0;
        // Old entries are removed first, so a new fetch replaces the list instead of adding to it.
        deleteAll();
        HttpConnection connection = null;
        try
        {
            // The address is the Score-Server application property with /scores appended.
            connection = (HttpConnection)Connector.open((new StringBuffer()).append(game.getAppProperty("Score-Server")).append("/scores").toString());
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole reply is read byte by byte into memory before any line is shown.
            for(int c = in.read(); c != -1; c = in.read())
                bytes.write(c);
            in.close();
            String scores = new String(bytes.toByteArray(), "UTF-8");
            int rank = 1;
            // Only text that ends in a newline becomes an entry: "900 A\n700 B\n" gives "1. 900 A"
            // and "2. 700 B", and a last line without a newline is not shown.
            for(int start = 0, end; (end = scores.indexOf('\n', start)) != -1; start = end + 1)
                append((new StringBuffer()).append(rank++).append(". ").append(scores.substring(start, end)).append("\n").toString());

        }
        catch(Exception exception)
        {
            // Any failure in opening, reading or decoding adds this line after whatever entries
            // were already appended.
            append("The score server can't be reached.");
        }
        try
        {
            // Closing has its own try, so a failure there is ignored and the list stays as it is.
            if(connection != null)
                connection.close();
        }
        catch(Exception exception) { }
    }

    // Back returns to GameScreen, which lists its top scores only with returnMode 0.
    public final void commandAction(Command command, Displayable displayable)
    {
        game.gameScreen.returnMode = 0;
        game.display.setCurrent(game.gameScreen);
    }
}
