/*
 * Keeps a single name field and an OK command; the only command handler copies the typed text into
 * name, sets the MIDlet's shared static state and shows GameScreen again, so GameScreen's next
 * paint acts on the new state.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks the player's name for the score. OK keeps it in name and hands back to GameScreen, whose
 * state 18 saves and submits the score.
 */
public final class NameForm extends Form implements CommandListener
{

    TitansOfTheTrack game;
    
    
    String name;
    
    
    /**
     * Holds at most 12 characters, with any input allowed.
     */
    TextField nameField = new TextField("Your name", "", 12, TextField.ANY);
    
    
    NameForm(TitansOfTheTrack titansofthetrack)
    {
        super("Submit Score");
        game = titansofthetrack;
        append(nameField);
        addCommand(new Command("OK", Command.OK, 1));
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // The name is stored before the state changes, so it is already in place when GameScreen
        // acts on state 18.
        name = nameField.getString();
        TitansOfTheTrack.state = 18;
        game.display.setCurrent(game.gameScreen);
    }
}
