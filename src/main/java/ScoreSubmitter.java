/*
 * Posts a plain-text score to the server. The name and score fields are set first, prepare builds
 * the body from them and the MIDlet's score tag, and run then sends it on whatever thread runs it.
 * prepare has to come first, because run sends only what request already holds.
 */
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends a score to the score server on its own thread. The server's address is the MIDlet
 * property Score-Server.
 */
public final class ScoreSubmitter implements Runnable
{

    TitansOfTheTrack game;
    
    
    String name;
    
    
    int score;
    
    
    private String request;
    
    
    ScoreSubmitter(TitansOfTheTrack titansofthetrack)
    {
        game = titansofthetrack;
    }

    // The request body holds the name, the score and the level tag, one a line.
    final void prepare()
    {
        // Example: name Ace and score 5000 give "Ace\n5000\n" followed by the tag.
        request = (new StringBuffer()).append(name).append("\n").append(score).append("\n").append(game.scoreTag).toString();
    }

    public final void run()
    {
        HttpConnection connection = null;
        try
        {
            connection = (HttpConnection)Connector.open((new StringBuffer()).append(game.getAppProperty("Score-Server")).append("/submit").toString());
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = connection.openOutputStream();
            out.write(request.getBytes("UTF-8"));
            out.close();
            // Waits for the server's answer, whose code is not checked.
            connection.getResponseCode();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Closing has its own try, so a failure there is ignored.
        try
        {
            if(connection != null)
                connection.close();
        }
        catch(Exception exception) { }
    }
}
