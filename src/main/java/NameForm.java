import javax.microedition.lcdui.Form;

public final class NameForm extends Form
{

    String name;
    
    
    NameForm(TitansOfTheTrack titansofthetrack)
    {
        super("Your name");
    }
}
