/*
 * Runs one race against three paced runners. Each paint first sets up on an entry state, then
 * either counts down or steps the race, and then draws the whole scene. The player's speed rises
 * only from alternating left and right presses in keyPressed and falls every paint, while energy
 * drains with the square of the speed. The race ends by setting the MIDlet's static state and
 * showing GameScreen. A finish leaves the place score and the time in fields; running out of
 * energy leaves them unset, and a soft key hands over to GameScreen's pause.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The race. Like GameScreen it advances in paint, on the MIDlet's repaint loop, ten paints a
 * second.
 */
public final class RaceCanvas extends Canvas
{

    TitansOfTheTrack game;
    
    
    /**
     * 19 starts a fresh race and 17 resumes one. The race then counts down in 1, runs in 2 and is
     * over in 0.
     */
    int state;
    
    
    int score;
    
    
    int minutes;
    
    
    int seconds;
    
    
    int minutesTens;
    
    
    int minutesOnes;
    
    
    int secondsTens;
    
    
    int secondsOnes;
    
    
    int selectedRacer; //The player's runner, 0 to 3
    
    
    int level; //The track, 0 to 2
    
    
    // Values declared in these fields
    //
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
    
    
    // Constants being declared
    private int trackLength = 10000;
    
    
    /**
     * At top speed 100 a paint costs 10000, so a full bar lasts 90 paints, nine seconds, of
     * flat-out running.
     */
    private int fullEnergy = 900000;
    
    
    //Variable non-constants being declared 
    //
    int[] distance = new int[4]; //Each runner's distance, the player's at selectedRacer
    
    
    int speed; //The player's distance per paint, 0 to 100
    
    
    /**
     * Counts down from fullEnergy and can end below zero on the last paint; drawRace clamps it at
     * zero for the fuel bar.
     */
    int energy;
    
    
    int ticks; //Paints run, ten a second
    
    
    /**
     * Paints spent in the countdown, 1 to 40; drawRace shows frame countdown / 10.
     */
    private int countdown;
    
    
    private int lastKey; //1 LEFT, 2 RIGHT, 0 none yet
    
    
    RaceCanvas(TitansOfTheTrack titansofthetrack)
    {
        super();
        game = titansofthetrack;
    }

    private void loadImages()
    {
        // The menu images are released and collected first, so the two sets are never held in
        // memory together.
        game.gameScreen.releaseImages();
        try
        {
            countdownFrames = load("count", 4);
            positionDotImage = load("dot");
            checkpointImage = load("checkpoint");
            topPanelImage = load("toppanel");
            fuelBarFillImage = load("fuelfill");
            fuelBarImage = load("fuelbar");
            arrowImage = load("arrow");
            dashPanelImage = load("dash");
            manFrames = new Image[8];
            for(int i = 0; i < manFrames.length; i++)
                manFrames[i] = load((new StringBuffer()).append("man").append(i / 2 + 1).append(i % 2).toString());

            skyImage = load("sky");
            bgStripA = load("stripa");
            bgStripB = load("stripb");
            bgStripC = load("stripc");
            bgStripD = load("stripd");
            bgStripE = load("stripe");
            bgStripF = load("stripf");
            bgStripG = load("stripg");
            bgStripH = load("striph");
            bgFarFrames = load("far", 2);
            bgMidFrames = load("mid", 2);
            bgNearA = load("neara");
            bgNearFrames = load("near", 2);
            bgFrontFrames = load("front", 2);
            bgTileFrames = load("tile", 2);
            bgLowFrames = load("low", 2);
            bgLowA = load("lowa");
            bgLowB = load("lowb");
            bgLowC = load("lowc");
            obstacleFrames = load("obstacle", 2);
            brandImage = load("brand");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private static Image load(String name) throws IOException
    {
        // Images are classpath resources, so load("dot") reads /dot.png.
        return Image.createImage((new StringBuffer()).append("/").append(name).append(".png").toString());
    }

    private static Image[] load(String name, int count) throws IOException
    {
        Image[] frames = new Image[count];
        for(int i = 0; i < count; i++)
            frames[i] = load((new StringBuffer()).append(name).append(i).toString());
        return frames;
    }

    public final void paint(Graphics g)
    {
        // Both entry states reload the race images, but only 19 resets the race.
        if(state == 19 || state == 17)
        {
            loadImages();
            if(state == 19)
            {
                // A new array rather than zeroing in place; selectedRacer and level are not
                // touched here.
                distance = new int[4];
                speed = 0;
                energy = fullEnergy;
                ticks = 0;
                countdown = 0;
                lastKey = 0;
            }
            // A fresh race counts down first. A resumed one runs on with its distance and time.
            state = state == 19 ? 1 : 2;
        }
        // countdown runs from 1 to 40, and at 40 the race starts in that same paint, so drawRace
        // never asks for frame 4.
        if(state == 1)
        {
            // Each of the four countdown images shows for ten paints.
            if(++countdown >= countdownFrames.length * 10)
                state = 2;
        } else
        if(state == 2)
            run();
        // Drawing comes after the step, so each frame shows this paint's positions.
        drawRace(g);
    }

    private void run()
    {
        // Only running paints count, so the time leaves out the countdown.
        ticks++;
        // The other runners keep their pace, faster on each track.
        for(int i = 0; i < distance.length; i++)
            if(i != selectedRacer)
                distance[i] += 40 + level * 10 + i * 4;
        // The player gains the speed set by the last paint and any presses since. Among the
        // others, runner 3 on track 1 gains 40 + 10 + 12 = 62 a paint and reaches 10000 in 162
        // paints.
        distance[selectedRacer] += speed;
        // Energy goes with the square of the speed, so a fast race uses more of it per metre.
        energy -= speed * speed;
        // Each paint takes off a tenth of the speed, rounded down: 100 becomes 90, then 81, and
        // below 10 the tenth rounds to 0.
        if(speed > 0)
            speed -= speed / 10;
        // The finish is checked before energy, so crossing the line on the paint that empties the
        // bar still counts as a finish.
        if(distance[selectedRacer] >= trackLength)
        {
            // place grows by one for every other runner already past the line, ties included, so
            // it ranges from 1 to 4.
            int place = 1;
            for(int i = 0; i < distance.length; i++)
                if(i != selectedRacer && distance[i] >= trackLength)
                    place++;
            // Example: second place after 200 ticks scores 2 × 2000 + (3000 − 2000) = 5000, and
            // from 300 ticks on the time part is 0. The time for 750 ticks reads 750 / 600 = 1
            // minute and 75 % 60 = 15 seconds.
            minutes = Math.min(99, ticks / 600);
            seconds = ticks / 10 % 60;
            // 2000 for each runner beaten, plus up to 3000 for the time: the score stays within
            // 0 to 9000.
            score = (4 - place) * 2000 + Math.max(0, 3000 - ticks * 10);
            // A win on the highest open track opens the next one.
            if(place == 1 && level == game.gameScreen.level && level < 2)
                game.gameScreen.level++;
            // state 0 stops both the countdown and run until GameScreen sets 19 or 17 again.
            // GameScreen gets state 17 after a finish and 16 after the energy runs out.
            state = 0;
            TitansOfTheTrack.state = 17;
            game.display.setCurrent(game.gameScreen);
        } else
        if(energy <= 0)
        {
            state = 0;
            TitansOfTheTrack.state = 16;
            game.display.setCurrent(game.gameScreen);
        }
    }

    private void drawRace(Graphics g)
    {
        int width = game.screenWidth;
        // The camera follows the player, so every moving thing is placed relative to the player's
        // distance.
        int run = distance[selectedRacer];
        // Anchor 20 is TOP | LEFT, so each image's top-left corner sits at the given point; the
        // sky and the strips stand still.
        g.drawImage(skyImage, 0, 30, 20);
        g.drawImage(bgStripA, 0, 80, 20);
        g.drawImage(bgStripB, 0, 84, 20);
        g.drawImage(bgStripC, 0, 88, 20);
        g.drawImage(bgStripD, 0, 92, 20);
        g.drawImage(bgStripE, 0, 96, 20);
        g.drawImage(bgStripF, 0, 100, 20);
        g.drawImage(bgStripG, 0, 104, 20);
        g.drawImage(bgStripH, 0, 108, 20);
        // The layers scroll slower the further back they are: the track moves a pixel for four
        // units of distance.
        drawLayer(g, bgFarFrames, run / 32, 112);
        // The sign slides at the far layer's rate and wraps. With run 3200, a 240-wide screen and
        // a 60-pixel sign, x = 240 − 100 % 300 = 140, and it comes back at the right once x
        // reaches −60.
        g.drawImage(brandImage, width - run / 32 % (width + brandImage.getWidth()), 117, 20);
        drawLayer(g, bgMidFrames, run / 16, 142);
        g.drawImage(bgNearA, 0, 162, 20);
        drawLayer(g, bgNearFrames, run / 8, 166);
        // The tile layer, the markers and the runners all move at run / 4, so they stay fixed to
        // one another. The markers cover one screen of track, width × 4 units: with run 2500,
        // marker 2000 is drawn at x −65 and marker 3000 at x 185.
        drawLayer(g, bgTileFrames, run / 4, 178);
        // A marker stands at every 1000 units of the track.
        for(int m = (run / 1000) * 1000; m < run + width * 4; m += 1000)
            g.drawImage(obstacleFrames[m / 1000 % 2], 60 + (m - run) / 4, 180, 20);
        // The player runs at x 60, and each runner stands ahead or behind by its distance.
        for(int i = 0; i < distance.length; i++)
            g.drawImage(manFrames[i * 2 + distance[i] / 200 % 2], 60 + (distance[i] - run) / 4, 200 + i * 15, 36);

        // These layers are drawn after the runners so they pass in front of them, and the panels
        // go over everything.
        drawLayer(g, bgFrontFrames, run / 2, 250);
        drawLayer(g, bgLowFrames, run / 4, 258);
        g.drawImage(bgLowA, 0, 264, 20);
        g.drawImage(bgLowB, 0, 266, 20);
        g.drawImage(bgLowC, 0, 268, 20);
        // The top panel shows each runner's progress and the halfway checkpoint.
        g.drawImage(topPanelImage, 0, 0, 20);
        // Anchor 17 is TOP | HCENTER, and x 120 is where the dot scale puts 5000, half of
        // trackLength.
        g.drawImage(checkpointImage, 10 + 110, 0, 17);
        // A runner at 5000 is drawn at 10 + 5000 × 220 / 10000 = 120, under the checkpoint, and
        // min holds finished runners at 230. Each runner gets its own row, 7 pixels apart.
        for(int i = 0; i < distance.length; i++)
            g.drawImage(positionDotImage, 10 + Math.min(distance[i], trackLength) * 220 / trackLength, 3 + i * 7, 17);

        g.drawImage(dashPanelImage, 0, 270, 20);
        g.drawImage(fuelBarImage, 10, 280, 20);
        // The clip shows only as much fill as there is energy left: a 100-pixel bar at 450000
        // energy shows 50 pixels, and below zero it shows none.
        g.setClip(10, 280, fuelBarImage.getWidth() * Math.max(energy, 0) / fullEnergy, 12);
        g.drawImage(fuelBarFillImage, 10, 280, 20);
        // The clip goes back to the full screen so that later drawing, and the next paint, are not
        // cut to the bar.
        g.setClip(0, 0, width, game.screenHeight);
        // The arrow points to the key to press next.
        g.drawImage(arrowImage, lastKey == 1 ? 210 : 160, 290, 20);
        // Anchor 3 is HCENTER | VCENTER, which centres each countdown image on x width / 2, y 120.
        if(state == 1)
            g.drawImage(countdownFrames[countdown / 10], width / 2, 120, 3);
    }

    // Repeats a layer across the screen, shifted left by offset. Its two frames take turns every
    // screen width.
    private void drawLayer(Graphics g, Image[] frames, int offset, int y)
    {
        // The frame changes with each screen width of offset: on a 240 screen, offset 300 picks
        // frame 1 and offset 500 picks frame 0 again.
        Image image = frames[offset / game.screenWidth % frames.length];
        int w = image.getWidth();
        // Drawing starts left of the screen by the part of the image already scrolled past: offset
        // 250 with a 100-pixel image draws at −50, 50 and 150.
        for(int x = -(offset % w); x < game.screenWidth; x += w)
            g.drawImage(image, x, y, 20);
    }

    public final void keyPressed(int keyCode)
    {
        // The soft keys, as GameScreen's keyPressed knows them, pause the race. GameScreen shows
        // the pause menu, and its Continue comes back through state 17.
        if(keyCode == -21 || keyCode == KEY_STAR || keyCode == 21 || keyCode == -6 || keyCode == -22 || keyCode == KEY_POUND || keyCode == 22 || keyCode == -7)
        {
            // Pausing works in any race state, even the countdown, and leaves RaceCanvas.state
            // unchanged.
            TitansOfTheTrack.state = 15;
            game.display.setCurrent(game.gameScreen);
            return;
        }
        // Keypad 4 or the LEFT game action counts as 1 and keypad 6 or RIGHT counts as 2; any
        // other key is 0 and is ignored.
        int key = keyCode == KEY_NUM4 || getGameAction(keyCode) == LEFT ? 1 : keyCode == KEY_NUM6 || getGameAction(keyCode) == RIGHT ? 2 : 0;
        // Only the other key than the last one adds speed, so the keys must alternate.
        if(state == 2 && key != 0 && key != lastKey)
        {
            lastKey = key;
            // Each alternating press adds 12 up to the cap of 100, so nine presses from rest reach
            // it. Presses during the countdown change neither speed nor lastKey.
            speed = Math.min(100, speed + 12);
        }
    }
}
