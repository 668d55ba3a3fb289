import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceCanvas extends Canvas
{

    TitansOfTheTrack game;
    
    
    int state;
    
    
    int score;
    
    
    int minutes;
    
    
    int seconds;
    
    
    int minutesTens;
    
    
    int minutesOnes;
    
    
    int secondsTens;
    
    
    int secondsOnes;
    
    
    int selectedRacer;
    
    
    int level;
    
    
    Image[] countdownFrames;
    Image positionDotImage;
    Image checkpointImage;
    Image topPanelImage;
    Image fuelBarFillImage;
    Image fuelBarImage;
    Image arrowImage;
    Image dashPanelImage;
    Image[] manFrames;
    Image skyImage;
    Image bgStripA;
    Image bgStripB;
    Image bgStripC;
    Image bgStripD;
    Image bgStripE;
    Image bgStripF;
    Image bgStripG;
    Image bgStripH;
    Image[] bgFarFrames;
    Image[] bgMidFrames;
    Image bgNearA;
    Image[] bgNearFrames;
    Image[] bgFrontFrames;
    Image[] bgTileFrames;
    Image[] bgLowFrames;
    Image bgLowA;
    Image bgLowB;
    Image bgLowC;
    Image[] obstacleFrames;
    Image brandImage;
    
    
    RaceCanvas(TitansOfTheTrack titansofthetrack)
    {
        game = titansofthetrack;
    }

    public final void paint(Graphics g)
    {
    }
}
