public final class ScoreSubmitter implements Runnable
{

    String name;
    
    
    int score;
    
    
    ScoreSubmitter(TitansOfTheTrack titansofthetrack)
    {
    }

    final void prepare()
    {
    }

    public final void run()
    {
    }
}
