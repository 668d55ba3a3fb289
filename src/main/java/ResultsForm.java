import javax.microedition.lcdui.Form;

public final class ResultsForm extends Form
{

    int mode;
    
    
    ResultsForm(TitansOfTheTrack titansofthetrack)
    {
        super("Global Scorecard");
    }

    final void fetch()
    {
        mode = 0;
    }
}
