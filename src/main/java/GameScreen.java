/*
 * Draws every menu-side screen of the game on one Canvas and routes key presses between them, all
 * driven by the static TitansOfTheTrack.state number. paint picks what to draw from that state,
 * while keyPressed and handleSelect only change the state, menu indices and selections, so a
 * change shows on the next paint. Some states are one-shot actions rather than screens: their
 * paint branch loads images, hands the display to the race canvas, saves scores or exits, and then
 * sets a new state. loadImages clears the race canvas image fields before loading the menu images,
 * and releaseImages drops the menu images again. saveScore sorts the six scores and sends them as
 * one encoded record.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas
{

    /**
     * Owning MIDlet; it supplies screen size, text drawers, music, the display, the race canvas
     * and the forms, and nearly every branch below reads it.
     */
    TitansOfTheTrack game;
    
    
    /**
     * Highest unlocked track index. Tracks with a greater index show the lock and cannot be
     * started, LEFT wrapping from track 0 jumps to this value, and saveScore appends it to the
     * record.
     */
    int level;
    
    
    /**
     * Number of ten-line pages in the text last drawn by drawPagedText; it is recomputed on every
     * call.
     */
    private int pageCount;
    
    
    /**
     * Encoded high score record built by saveScore and passed to ScoreSender.send.
     */
    private String scoreData;
    

    // Values declared in these fields
    //
    private Image logoImage;
    
    
    /**
     * Loaded in the constructor and dropped on the first paint of state 2 or by releaseImages;
     * state 2 also uses its non-null value to skip drawing for one frame.
     */
    private Image introImage;
    
    
    /**
     * Button background for the highlighted menu entry and for screen titles. loadImages loads it,
     * so it stays null until then.
     */
    private Image selectedButtonImage;
    
    
    /**
     * Full-screen backdrop shared by all the menu and text screens.
     */
    Image menuBackground;
    
    
    /**
     * Button background for menu entries that are not highlighted.
     */
    private Image normalButtonImage;
    
    
    /**
     * Sound prompt picture drawn in state 101; it is loaded in the constructor.
     */
    private Image soundImage;
    
    
    /**
     * Eleven images from /s0.png to /s10.png. Indices 0 to 9 are looked up by digit value, and
     * index 10 is drawn between the minute and second digits, where its width sets the gap.
     */
    private Image[] digitImages;
    
    
    /**
     * Title image of the score card in state 9.
     */
    private Image scoreCardText;
    
    
    /**
     * Drawn over the track preview when the previewed index is above level.
     */
    private Image lockImage;
    

    /**
     * Label images drawn above the time and score rows of state 9.
     */
    private Image timeText;
    
    
    private Image scoreText;
    
    
    /**
     * Two frames each for the left and right track arrows, picked by arrowFrame.
     */
    private Image[] arrowLeftImages;
    
    
    private Image[] arrowRightImages;
    
    
    /**
     * Three track previews indexed by trackIndex; the size of the first one places the lock and
     * both arrows.
     */
    private Image[] trackImages;
    

    /**
     * Four racer images drawn as a 2x2 grid in state 20.
     */
    private Image[] playerImages;
    

    /**
     * One-based page shown by drawPagedText. handleSelect resets it to 0, and drawPagedText raises
     * anything below 1 to 1.
     */
    private int currentPage;
    
    
    /**
     * Kept in 0..1 by UP and DOWN in state 21, and reset to 0 whenever the main menu is drawn.
     */
    private int sliderValue;
    
  
    /**
     * Shared tick counter: in state 0 it is the progress bar width (plus 10 per paint, up to 160),
     * and in state 30 it is the arrow blink timer (counting 1 to 10).
     */
    private int frameCounter;
    
    
    /**
     * The thousands to units digits of the race score, recomputed on every paint of state 9.
     */
    private int thousandsDigit;
    
    
    private int hundredsDigit;
    
    
    private int tensDigit;
    
    
    private int unitsDigit;
    
    
    /**
     * Set when the player accepts the submit prompt; state 18 starts a ScoreSubmitter thread only
     * while this is true, then clears it.
     */
    private boolean submitPending;
    
    
    /**
     * Which of the two arrow frames is drawn; state 30 flips it every ten paints.
     */
    private int arrowFrame;
    
    
    // Strings Used 
    //
    
    String[] playerNames = new String[]
    {
        "A","B","C","D","E","F"
    };
    
    
    /**
     * Parallel to playerNames. Slots 0 to 4 are the shown top five, and slot 5 receives the latest
     * race score before sorting, so after saveScore it holds the lowest of the six.
     */
    int[] scores = new int[6];
    /**
     * Entries 0 and 2 are rewritten at run time: 0 switches between Start Game and Continue, and 2
     * between Sound On and Sound Off. handleSelect compares these exact strings, and entry n other
     * than 0 and 2 leads to state n + 20.
     */
    private String[] mainMenuItems = new String[]
    {
        "Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About", "Exit"
    };    
    
    
    /**
     * Only its length is read, as the track count for RIGHT wrapping, so it has to match the three
     * trackImages.
     */
    private String[] levelNames = new String[]
    {
        "Level 1", "Level 2", "Level 3"
    };
    
    
    /**
     * The order matches the pauseMenuIndex cases 0 to 3 in handleSelect.
     */
    private String[] pauseMenuItems = new String[]
    {
        "Continue", "New Game", "Main Menu","Exit"
    };    
    // Constatnts being declared
    int menuTop = 70; //Menu alignment constants
    
    
    /**
     * Button tops step by this value from menuTop: with seven entries the last button top is 70 +
     * 6 * 31 = 256.
     */
    private int menuSpacing = 31; //Menu spacing constant
    
    
    /**
     * Added to a button's top so its label sits inside the button.
     */
    private int textOffset = 9; //FOR TEXT ALIGNMENT
    
    
    int softkeyBarHeight = 22; //Value for Height of the softkey bar
    
    
    int softkeyMargin = 5; //margin from left for soft keys
    
    
    //Variable non-constants being declared 
    //
    private int mainMenuIndex;
    
    
    /**
     * Highlighted pause menu entry; it wraps at both ends like the main menu index.
     */
    private int pauseMenuIndex;
    
    
    /**
     * Set to 0 on returning to the menus, 2 when the race canvas takes the display and 3 before
     * the results form is shown. State 23 draws its table only while it is 0.
     */
    int returnMode;
    
    //Return flag
    //0=nothing 
    
    private int trackIndex; //The selected track for race
    
    
    /**
     * Copied once from the MIDlet in the constructor and used for every layout below.
     */
    private int screenWidth;
    
    
    private int screenHeight;
    
    
    /**
     * Chosen cell of the racer grid, judged by the draw positions: 0 top left, 1 top right, 2
     * bottom left, 3 bottom right.
     */
    private int playerIndex;
    
    
    /**
     * Text handed to drawPagedText; each paint of a text screen builds it again.
     */
    private String[] messageLines;
    /**
     * Caches the screen size and loads only the three images needed before the menus. A failed
     * load is printed and ends the block, leaving that image and any later one null.
     */
    public GameScreen(TitansOfTheTrack titansofthetrack)
    {
        //Construction Methods Of Parent Class
        super();
        game = titansofthetrack;
        screenWidth = game.screenWidth;
        screenHeight = game.screenHeight;
        try
        {
            introImage = Image.createImage("/intro.png");
            
            soundImage = Image.createImage("/sound.png");
            
            logoImage = Image.createImage("/fugulogo.png");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Drops the menu images so they can be collected; logoImage is kept. Any menu state drawn
     * afterwards needs loadImages first, as state 11112 does.
     */
    public final void releaseImages()
    {
        introImage = null;
        selectedButtonImage = null;
        normalButtonImage = null;
        soundImage = null;
        menuBackground = null;
        digitImages = null;
        scoreCardText = null;
        timeText = null;
        scoreText = null;
        arrowLeftImages = null;
        arrowRightImages = null;
        trackImages = null;
        lockImage = null;
        playerImages = null;
        // Asks for collection right away so the memory is free before the next large load.
        System.gc();
    }

    /**
     * Clears the race canvas image fields and then loads the menu images, so the two sets are not
     * held at the same time. It must run before a menu state paints, because those branches draw
     * these fields without null checks.
     */
    private void loadImages()
    {
        RaceCanvas racecanvas = game.raceCanvas;
        try
        {
            racecanvas.countdownFrames = null;
            racecanvas.positionDotImage = null;
            racecanvas.checkpointImage = null;
            racecanvas.topPanelImage = null;
            racecanvas.fuelBarFillImage = null;
            racecanvas.fuelBarImage = null;
            racecanvas.arrowImage = null;
            racecanvas.dashPanelImage = null;
            racecanvas.manFrames = null;
            racecanvas.skyImage = null;
            racecanvas.bgStripA = null;
            racecanvas.bgStripB = null;
            racecanvas.bgStripC = null;
            racecanvas.bgStripD = null;
            racecanvas.bgFarFrames = null;
            racecanvas.bgMidFrames = null;
            racecanvas.bgNearA = null;
            racecanvas.bgNearFrames = null;
            racecanvas.bgStripE = null;
            racecanvas.bgFrontFrames = null;
            racecanvas.bgTileFrames = null;
            racecanvas.bgStripF = null;
            racecanvas.bgStripG = null;
            racecanvas.bgStripH = null;
            racecanvas.bgLowFrames = null;
            racecanvas.bgLowA = null;
            racecanvas.bgLowB = null;
            racecanvas.bgFarFrames = null;
            racecanvas.bgLowC = null;
            racecanvas.obstacleFrames = null;
            racecanvas.brandImage = null;
            System.gc();
        }
        catch(Exception exception)
        {
            // A failure while clearing is only printed, and loading still goes ahead.
            System.out.println((new StringBuffer()).append("Error in image loading").append(exception).toString());
        }
        // A missing resource throws and ends this block, so every image after it stays null; the
        // trace is printed and painting continues.
        try
        {
            menuBackground = Image.createImage("/menu.png");
            selectedButtonImage = Image.createImage("/btn1.png");
            normalButtonImage = Image.createImage("/btn0.png");
            lockImage = Image.createImage("/lock.png");
            scoreCardText = Image.createImage("/txtscorecard.png");
            timeText = Image.createImage("/txttime.png");
            scoreText = Image.createImage("/txtscore.png");
            arrowLeftImages = new Image[2];
            arrowRightImages = new Image[2];
            trackImages = new Image[3];
            playerImages = new Image[4];
            // Racer paths are /man10.png to /man40.png: the number i + 1 is followed by a literal
            // 0.
            for(int i = 0; i < playerImages.length; i++)
                playerImages[i] = Image.createImage((new StringBuffer()).append("/man").append(i + 1).append("0.png").toString());

            Image.createImage("/wheel0.png");
            for(int j = 0; j < arrowLeftImages.length; j++)
            {
                // Arrow frames /arr_l0.png, /arr_l1.png and /arr_r0.png, /arr_r1.png are loaded in
                // pairs.
                arrowLeftImages[j] = Image.createImage((new StringBuffer()).append("/arr_l").append(j).append(".png").toString());
                arrowRightImages[j] = Image.createImage((new StringBuffer()).append("/arr_r").append(j).append(".png").toString());
            }

            // Track previews are /s_1.png to /s_3.png.
            for(int k = 0; k < trackImages.length; k++)
                trackImages[k] = Image.createImage((new StringBuffer()).append("/s_").append(k + 1).append(".png").toString());

            // Digit paths run from /s0.png to /s10.png.
            digitImages = new Image[11];
            for(int l = 0; l < digitImages.length; l++)
                digitImages[l] = Image.createImage((new StringBuffer()).append("/s").append(l).append(".png").toString());

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Nothing is restored on show; the paint branches start the music again when they draw.
     */
    @Override
    public final void showNotify()
    {
    }

    /**
     * Stops the music when the canvas is hidden while sound is on; any error from the player is
     * ignored.
     */
    public final void hideNotify()
    {
        if(game.soundOff == 0)
            try
            {
                game.music.stop();
            }
            catch(Exception exception)
            {
            }
    }

    /**
     * Acts as the step of the state machine: each call draws the screen for the current state, and
     * the action states also do their work and move the state on, so that work runs once per
     * paint.
     */
    public final void paint(Graphics g)
    {
        // Resets the clip to the whole screen before anything is drawn.
        g.setClip(0, 0, screenWidth, screenHeight);
        switch(TitansOfTheTrack.state)
        {
        case 0:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Anchor 3 is HCENTER|VCENTER, so the logo is centred on the screen.
            g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, 3);
            g.setColor(255, 255, 255);
            // The progress bar is 160 px wide and 10 px above the bottom: a white under-fill, a
            // red fill frameCounter wide, then a black outline. At 10 px per paint the splash ends
            // after 16 paints and moves to the sound prompt.
            g.fillRect(screenWidth / 2 - 80, screenHeight - 10, 160, 5);
            g.setColor(255, 0, 0);
            frameCounter += 10;
            g.fillRect(screenWidth / 2 - 80, screenHeight - 10, frameCounter, 5);
            g.setColor(0, 0, 0);
            g.drawRect(screenWidth / 2 - 80, screenHeight - 10, 160, 5);
            if(frameCounter >= 160)
            {
                frameCounter = 0;
                TitansOfTheTrack.state = 101;
            }
            break;

        case 1:
            // While sound is on, the music is started on every paint of this state; player errors
            // are ignored.
            if(game.soundOff == 0)
                try
                {
                    game.music.start();
                }
                catch(Exception exception) { }
            // Anchor 17 is HCENTER|TOP. FIRE or star moves on to state 11112 through handleSelect.
            g.drawImage(introImage, screenWidth / 2, 0, 17);
            game.highlightText.draw(g, "Press 5/joystick", screenWidth / 2, screenHeight - softkeyBarHeight, 17);
            break;

        // Sound prompt. Star goes through handleSelect to state 1 and leaves the sound on, while
        // pound sets Sound Off and soundOff 1 and then goes to state 1.
        case 101:
            g.drawImage(soundImage, screenWidth / 2, 0, 17);
            g.setColor(0, 0, 0);
            g.fillRect(0, screenHeight - softkeyBarHeight, screenWidth, softkeyBarHeight);
            // Anchor 20 is LEFT|TOP and 24 is RIGHT|TOP, so the two soft key labels hug opposite
            // edges.
            game.highlightText.draw(g, "Yes(*)", softkeyMargin, screenHeight - softkeyBarHeight, 20);
            game.highlightText.draw(g, "No(#)", screenWidth - softkeyMargin, screenHeight - softkeyBarHeight, 24);
            break;

        case 9:
            g.drawImage(menuBackground, 0, 0, 20);
            g.drawImage(selectedButtonImage, screenWidth / 2, menuTop, 17);
            g.drawImage(scoreCardText, screenWidth / 2, menuTop + textOffset, 17);
            g.drawImage(timeText, screenWidth / 2, 140, 17);
            g.drawImage(scoreText, screenWidth / 2, 200, 17);
            // Splits the race time into digits and writes them back to the race canvas. Minutes
            // and seconds each need to be 0 to 99, because every digit indexes digitImages.
            game.raceCanvas.minutesTens = game.raceCanvas.minutes / 10;
            game.raceCanvas.minutesOnes = game.raceCanvas.minutes % 10;
            game.raceCanvas.secondsTens = game.raceCanvas.seconds / 10;
            game.raceCanvas.secondsOnes = game.raceCanvas.seconds % 10;
            // Minute digits are right-anchored and end to the left of the separator image, 35 px
            // apart. Second digits are left-anchored and start to its right, and the separator
            // itself starts at the centre, 6 px lower.
            g.drawImage(digitImages[game.raceCanvas.minutesTens], screenWidth / 2 - digitImages[10].getWidth() / 2 - 35, 160, 24);
            g.drawImage(digitImages[game.raceCanvas.minutesOnes], screenWidth / 2 - digitImages[10].getWidth() / 2, 160, 24);
            g.drawImage(digitImages[10], screenWidth / 2, 166, 20);
            g.drawImage(digitImages[game.raceCanvas.secondsTens], screenWidth / 2 + digitImages[10].getWidth() / 2, 160, 20);
            g.drawImage(digitImages[game.raceCanvas.secondsOnes], screenWidth / 2 + digitImages[10].getWidth() / 2 + 35, 160, 20);
            // The score is split by subtraction. For example, 2745 gives 2, then (2745 - 2000) /
            // 100 = 7, then (745 - 700) / 10 = 4, then 745 - 700 - 40 = 5. The score has to stay
            // within 0 to 9999 for each digit to be a valid index.
            thousandsDigit = game.raceCanvas.score / 1000;
            hundredsDigit = (game.raceCanvas.score - thousandsDigit * 1000) / 100;
            tensDigit = (game.raceCanvas.score - thousandsDigit * 1000 - hundredsDigit * 100) / 10;
            unitsDigit = (game.raceCanvas.score - thousandsDigit * 1000 - hundredsDigit * 100) - tensDigit * 10;
            // Thousands and hundreds are right-anchored at centre - 35 and at the centre; tens and
            // units are left-anchored at the centre and at centre + 35.
            g.drawImage(digitImages[thousandsDigit], screenWidth / 2 - 35, 220, 24);
            g.drawImage(digitImages[hundredsDigit], screenWidth / 2, 220, 24);
            g.drawImage(digitImages[tensDigit], screenWidth / 2, 220, 20);
            g.drawImage(digitImages[unitsDigit], screenWidth / 2 + 35, 220, 20);
            g.setColor(0, 0, 0);
            g.fillRect(0, screenHeight - softkeyBarHeight, screenWidth, softkeyBarHeight);
            // Star goes through handleSelect to the submit prompt (state 10), and pound goes
            // straight to state 7778, which starts the race again.
            game.highlightText.draw(g, "Menu(*)", softkeyMargin, screenHeight - softkeyBarHeight, 20);
            game.highlightText.draw(g, "Play Again(#)", screenWidth - softkeyMargin, screenHeight - softkeyBarHeight, 24);
            break;

        // Submit prompt. Star sets submitPending and shows the name form, pound returns to the
        // main menu without submitting, and FIRE also returns to the menu through handleSelect.
        case 10:
            messageLines = new String[]
            {
                "Submit your score to compete ", "with gamers all round the ", "globe. (This feature will ", "depend on carrier networks ", "and handset compatibility.)"
            };
            g.drawImage(menuBackground, 0, 0, 20);
            // The five lines fit on the first page.
            drawPagedText(g, messageLines, menuTop + 10, 10, 16);
            g.setColor(0, 0, 0);
            g.fillRect(0, screenHeight - softkeyBarHeight, screenWidth, softkeyBarHeight);
            game.highlightText.draw(g, "Yes(*)", softkeyMargin, screenHeight - softkeyBarHeight, 20);
            game.highlightText.draw(g, "No(#)", screenWidth - softkeyMargin, screenHeight - softkeyBarHeight, 24);
            break;

        // Main menu.
        case 2:
            if(game.soundOff == 0)
                try
                {
                    game.music.start();
                }
                catch(Exception exception) { }
            // On the first paint after the intro, the intro image is dropped and the frame ends
            // without drawing, so the menu appears on the next paint.
            if(introImage != null)
            {
                introImage = null;
                System.gc();
                return;
            }
            if(sliderValue != 0)
                sliderValue = 0;
            g.drawImage(menuBackground, screenWidth / 2, 0, 17);
            // The highlighted entry gets the selected button and the highlight text, and the
            // others get the plain pair. Button i has its top at 70 + 31 * i.
            for(int i = 0; i < mainMenuItems.length; i++)
                if(i != mainMenuIndex)
                {
                    g.drawImage(normalButtonImage, screenWidth / 2, menuTop + i * menuSpacing, 17);
                    game.plainText.drawText(g, mainMenuItems[i], screenWidth / 2, menuTop + i * menuSpacing + textOffset, 17);
                }
                else
                {
                    g.drawImage(selectedButtonImage, screenWidth / 2, menuTop + i * menuSpacing, 17);
                    game.highlightText.draw(g, mainMenuItems[i], screenWidth / 2, menuTop + i * menuSpacing + textOffset, 17);
                }

            break;

        // Pause menu; it uses the same layout and highlight rule as the main menu.
        case 100:
            if(game.soundOff == 0)
                try
                {
                    game.music.start();
                }
                catch(Exception exception) { }
            g.drawImage(menuBackground, screenWidth / 2, 0, 17);
            for(int j = 0; j < pauseMenuItems.length; j++)
                if(j != pauseMenuIndex)
                {
                    g.drawImage(normalButtonImage, screenWidth / 2, menuTop + j * menuSpacing, 17);
                    game.plainText.drawText(g, pauseMenuItems[j], screenWidth / 2, menuTop + j * menuSpacing + textOffset, 17);
                }
                else
                {
                    g.drawImage(selectedButtonImage, screenWidth / 2, menuTop + j * menuSpacing, 17);
                    game.highlightText.draw(g, pauseMenuItems[j], screenWidth / 2, menuTop + j * menuSpacing + textOffset, 17);
                }

            break;

        case 23:
            // The table is drawn only while returnMode is 0; otherwise only the soft key bar is
            // painted.
            if(returnMode == 0)
            {
                if(game.soundOff == 0)
                    try
                    {
                        game.music.start();
                    }
                    catch(Exception exception) { }
                g.drawImage(menuBackground, screenWidth / 2, 0, 17);
                g.drawImage(selectedButtonImage, screenWidth / 2, menuTop, 17);
                game.highlightText.draw(g, mainMenuItems[3], screenWidth / 2, menuTop + textOffset, 17);
                game.plainText.drawText(g, "Top 5", 30, 125, 20);
                game.plainText.drawText(g, "Score", screenWidth / 2, 125, 20);
                // Only slots 0 to 4 are shown, which is scores.length - 1 = 5 rows. Row k has its
                // rule at y = 120 + 25(k + 1) and its text 5 px lower, so rank 1 has its line at
                // 145 and its text at 150.
                for(int k = 0; k < scores.length - 1; k++)
                {
                    g.setColor(0, 0, 0);
                    game.plainText.drawText(g, (new StringBuffer()).append(k + 1).toString(), 30, 120 + (k + 1) * 25 + 5, 20);
                    game.plainText.drawText(g, (new StringBuffer()).append(scores[k]).toString(), screenWidth / 2, 120 + (k + 1) * 25 + 5, 20);
                    g.drawLine(10, 120 + (k + 1) * 25, screenWidth - 10, 120 + (k + 1) * 25);
                }

            }
            g.setColor(0, 0, 0);
            g.fillRect(0, screenHeight - softkeyBarHeight, screenWidth, softkeyBarHeight);
            game.highlightText.draw(g, "Back(*)", softkeyMargin, screenHeight - softkeyBarHeight, 20);
            break;

        case 21:
        case 24:
            // State 21 shows the instructions and 24 the global scorecard notice. The title reuses
            // main menu entries 1 and 4, which match state = index + 20.
            if(TitansOfTheTrack.state == 21)
            {
                if(game.soundOff == 0)
                    try
                    {
                        game.music.start();
                    }
                    catch(Exception exception) { }
                messageLines = new String[]
                {
                    "Press key LEFT/4 and key ", "RIGHT/6 alternatively to ", "increase speed. Keep an ", "eye on the energy meter, ", "so that it does not get ", "over before you complete ", 
                    "the race. To win the game, ", "you need a good balance ", "between speed and ", "preserving your energy."
                };
            } else
            {
                if(game.soundOff == 0)
                    try
                    {
                        game.music.start();
                    }
                    catch(Exception exception) { }
                messageLines = new String[]
                {
                    "Retrieval of Global ", "Scorecard will depend on", "carrier networks and ", "handset compatibility"
                };
            }
            g.drawImage(menuBackground, screenWidth / 2, 0, 17);
            g.drawImage(selectedButtonImage, screenWidth / 2, menuTop, 17);
            game.highlightText.draw(g, mainMenuItems[TitansOfTheTrack.state == 21 ? 1 : 4], screenWidth / 2, menuTop + textOffset, 17);
            // The ten instruction lines fill exactly the first page.
            drawPagedText(g, messageLines, 110, 10, 16);
            g.setColor(0, 0, 0);
            g.fillRect(0, screenHeight - softkeyBarHeight, screenWidth, softkeyBarHeight);
            game.highlightText.draw(g, "Back(*)", softkeyMargin, screenHeight - softkeyBarHeight, 20);
            // Only state 24 adds Continue(#); pound there opens the results form.
            if(TitansOfTheTrack.state == 24)
            {
                game.highlightText.draw(g, "Continue(#)", game.screenWidth - softkeyMargin, game.screenHeight - softkeyBarHeight, 24);
                return;
            }
            break;

        // About screen; its title is main menu entry 5.
        case 25:
            if(game.soundOff == 0)
                try
                {
                    game.music.start();
                }
                catch(Exception exception) { }
            messageLines = new String[]
            {
                "Did you know that Fugu is ", "a fatal delicacy? Now ", "experience the same heart ", "pounding but yet deliciously ", "prepared menu of games ", "@www.gamestudio.example. What ", 
                "are you waiting for? Get ", "Hooked!"
            };
            g.drawImage(menuBackground, screenWidth / 2, 0, 17);
            g.drawImage(selectedButtonImage, screenWidth / 2, menuTop, 17);
            game.highlightText.draw(g, mainMenuItems[5], screenWidth / 2, menuTop + textOffset, 17);
            drawPagedText(g, messageLines, 110, 10, 16);
            g.setColor(0, 0, 0);
            g.fillRect(0, screenHeight - softkeyBarHeight, screenWidth, softkeyBarHeight);
            game.highlightText.draw(g, "Back(*)", softkeyMargin, screenHeight - softkeyBarHeight, 20);
            break;

        // Closes the player if sound is on, then ends the MIDlet. Both Exit entries lead here:
        // main menu index 6 + 20, and pause menu case 3.
        case 26:
            if(game.soundOff == 0)
                game.music.close();
            game.destroyApp(false);
            game.notifyDestroyed();
            break;

        // One-shot state: shows Loading, loads the menu images, then becomes the pause menu. It
        // puts Continue into main menu entry 0, so selecting that entry later resumes through
        // state 7780.
        case 15:
            drawLoading(g);
            loadImages();
            mainMenuItems[0] = "Continue";
            pauseMenuIndex = 0;
            TitansOfTheTrack.state = 100;
            returnMode = 0;
            // Makes this canvas current again, so the next paint draws the pause menu.
            game.display.setCurrent(game.gameScreen);
            break;

        // Same loading step, but it restores Start Game and lands on the main menu with the first
        // entry highlighted.
        case 16:
            drawLoading(g);
            loadImages();
            mainMenuItems[0] = "Start Game";
            mainMenuIndex = 0;
            TitansOfTheTrack.state = 2;
            returnMode = 0;
            game.display.setCurrent(game.gameScreen);
            break;

        // Same loading step, but it lands on the score card in state 9.
        case 17:
            drawLoading(g);
            loadImages();
            mainMenuItems[0] = "Start Game";
            returnMode = 0;
            TitansOfTheTrack.state = 9;
            game.display.setCurrent(game.gameScreen);
            break;

        // Puts the race score and the typed name into slot 5, the slot the sort can push out, and
        // saveScore then sorts and sends the record. If submitting was chosen, the state moves to
        // the menu and a ScoreSubmitter runs on its own thread, which keeps its work off the paint
        // call.
        case 18:
            drawLoading(g);
            game.gameScreen.scores[5] = game.raceCanvas.score;
            game.gameScreen.playerNames[5] = game.nameForm.name;
            saveScore();
            if(submitPending)
            {
                TitansOfTheTrack.state = 2;
                ScoreSubmitter submitter = new ScoreSubmitter(game);
                submitter.score = game.raceCanvas.score;
                submitter.name = game.nameForm.name;
                submitter.prepare();
                (new Thread(submitter)).start();
            }
            submitPending = false;
            break;

        case 20:
            if(game.soundOff == 0)
                try
                {
                    game.music.start();
                }
                catch(Exception exception) { }
            g.drawImage(menuBackground, screenWidth / 2, 0, 17);
            game.plainText.drawText(g, "Choos your player", screenWidth / 2, menuTop + textOffset, 17);
            // Racer grid around the centre. Anchors 40, 36, 24 and 20 are RIGHT|BOTTOM,
            // LEFT|BOTTOM, RIGHT|TOP and LEFT|TOP, so the four images meet 15 px either side of
            // the centre with a 15 px gap between rows.
            g.drawImage(playerImages[0], screenWidth / 2 - 15, screenHeight / 2 + 30, 40);
            g.drawImage(playerImages[1], screenWidth / 2 + 15, screenHeight / 2 + 30, 36);
            g.drawImage(playerImages[2], screenWidth / 2 - 15, screenHeight / 2 + 45, 24);
            g.drawImage(playerImages[3], screenWidth / 2 + 15, screenHeight / 2 + 45, 20);
            // The frame around the chosen cell always uses the size of image 0, so the four racer
            // images are assumed to share one size.
            switch(playerIndex)
            {
            case 0:
                // Top-left corner of the top-left image: x = centre - 15 - width, and y = (half
                // height + 30) - image height, because that image is bottom-anchored.
                drawHighlight(g, playerImages[0], screenWidth / 2 - 15 - playerImages[0].getWidth(), (screenHeight / 2 + 30) - playerImages[0].getHeight(), 3);
                break;

            case 1:
                drawHighlight(g, playerImages[0], screenWidth / 2 + 15, (screenHeight / 2 + 30) - playerImages[0].getHeight(), 3);
                break;

            case 2:
                drawHighlight(g, playerImages[0], screenWidth / 2 - 15 - playerImages[0].getWidth(), screenHeight / 2 + 45, 3);
                break;

            case 3:
                drawHighlight(g, playerImages[0], screenWidth / 2 + 15, screenHeight / 2 + 45, 3);
                break;
            }
            g.setColor(0, 0, 0);
            g.fillRect(0, screenHeight - softkeyBarHeight, screenWidth, softkeyBarHeight);
            game.highlightText.draw(g, "Back(*)", softkeyMargin, screenHeight - softkeyBarHeight, 20);
            game.highlightText.draw(g, "Next(#)", screenWidth - softkeyMargin, screenHeight - softkeyBarHeight, 24);
            break;

        case 30:
            if(game.soundOff == 0)
                try
                {
                    game.music.start();
                }
                catch(Exception exception) { }
            g.drawImage(menuBackground, screenWidth / 2, 0, 17);
            game.plainText.drawText(g, "Where do you want to race?", screenWidth / 2, menuTop + textOffset, 17);
            g.drawImage(trackImages[trackIndex], screenWidth / 2, 140, 17);
            // The lock is drawn centred on the preview when trackIndex is above level.
            if(trackIndex > level)
                g.drawImage(lockImage, screenWidth / 2, 140 + trackImages[0].getHeight() / 2, 3);
            // The arrows sit 10 px outside the preview's sides, centred on its height. Anchor 10
            // is RIGHT|VCENTER and 6 is LEFT|VCENTER, so each arrow grows outward.
            g.drawImage(arrowLeftImages[arrowFrame], (screenWidth / 2 - trackImages[0].getWidth() / 2) - 10, 140 + trackImages[0].getHeight() / 2, 10);
            g.drawImage(arrowRightImages[arrowFrame], screenWidth / 2 + trackImages[0].getWidth() / 2 + 10, 140 + trackImages[0].getHeight() / 2, 6);
            // frameCounter starts at 1 and climbs to 10; on the next paint it resets to 1 and the
            // arrow frame flips, so each frame stays up for ten paints.
            if(frameCounter < 10)
            {
                frameCounter++;
            } else
            {
                frameCounter = 1;
                if(arrowFrame == 0)
                    arrowFrame = 1;
                else
                    arrowFrame = 0;
            }
            g.setColor(0, 0, 0);
            g.fillRect(0, screenHeight - softkeyBarHeight, screenWidth, softkeyBarHeight);
            game.highlightText.draw(g, "Back(*)", softkeyMargin, screenHeight - softkeyBarHeight, 20);
            game.highlightText.draw(g, "Next(#)", screenWidth - softkeyMargin, screenHeight - softkeyBarHeight, 24);
            break;

        // Clears the race score, sets the race canvas to state 19 and gives it the display. It is
        // reached from Play Again and from confirming an unlocked track.
        case 7778:
            drawLoading(g);
            game.raceCanvas.score = 0;
            game.raceCanvas.state = 19;
            returnMode = 2;
            game.display.setCurrent(game.raceCanvas);
            break;

        // Hands over to the race canvas in its state 17 without touching the score; both Continue
        // entries lead here.
        case 7780:
            game.raceCanvas.state = 17;
            returnMode = 2;
            game.display.setCurrent(game.raceCanvas);
            break;

        // Reached from the intro by FIRE or star. releaseImages followed by loadImages drops the
        // intro and sound images, clears the race images and loads a fresh menu set before the
        // main menu.
        case 11112: 
            releaseImages();
            loadImages();
            TitansOfTheTrack.state = 2;
            break;
        }
    }

    /**
     * Draws three nested orange rectangles 5 to 7 px outside the image's box at (x, y), growing
     * one pixel per side each ring. For a 20x30 image at (100, 50), ring 0 is (95, 45, 30, 40) and
     * ring 2 is (93, 43, 34, 44).
     */
    private static void drawHighlight(Graphics g, Image image, int x, int y, int thickness)
    {
        g.setColor(255, 196, 10);
        for(int ring = 0; ring < 3; ring++)
        {
            g.drawRect((x - 5) - ring, (y - 5) - ring, 10 + image.getWidth() + (ring << 1), 10 + image.getHeight() + (ring << 1));
        }
    }

    /**
     * Number of swaps in the current bubble sort pass; zero means the array is sorted and ends the
     * sort early.
     */
    private int swapped;
    private int swapTemp;

    // Sorts the scores in descending order, each name moving with its score, then stores names,
    // scores and level as one encoded record
    public final void saveScore()
    {
        // Bubble sort by descending score, with names swapped alongside so playerNames[k] stays
        // with scores[k]. Equal scores are never swapped, so on a tie the older entry stays ahead
        // of the new score from slot 5.
        for(int i = 0; i < scores.length; i++)
        {
            swapped = 0;
            // After pass i the last i + 1 slots are final, so the inner bound shrinks each pass.
            for(int j = 0; j < scores.length - i - 1; j++)
            {
                if(scores[j] >= scores[j + 1])
                    continue;
                swapTemp = scores[j];
                scores[j] = scores[j + 1];
                scores[j + 1] = swapTemp;
                String nameTemp = playerNames[j];
                playerNames[j] = playerNames[j + 1];
                playerNames[j + 1] = nameTemp;
                swapped++;
            }

            if(swapped == 0)
                break;
        }

        // Each slot is written as name, separator and score, with its own separator characters.
        // For example, names A and B with scores 120 and 90 start the record as A@120/B*90~.
        scoreData = (new StringBuffer()).append(playerNames[0]).append("@").append(scores[0]).append("/").append(playerNames[1]).append("*").append(scores[1]).append("~").append(playerNames[2]).append("^").append(scores[2]).append("(").append(playerNames[3]).append(")").append(scores[3]).append("!").append(playerNames[4]).append("#").append(scores[4]).append("%").append(playerNames[5]).append("&").append(scores[5]).toString();
        // The level tag is kept on the MIDlet and appended after $, so level 1 ends the record
        // with $::::::lv1.
        game.scoreTag = (new StringBuffer()).append("::::::lv").append(level).toString();
        scoreData = (new StringBuffer()).append(scoreData).append("$").append(game.scoreTag).toString();
        ScoreSender.send(scoreData);
    }

    /**
     * Arrow keys and FIRE are matched through getGameAction. Keys without one of these actions
     * fall to default, where raw key codes are compared.
     */
    public final void keyPressed(int keyCode)
    {
        switch(getGameAction(keyCode))
        {
        case UP:
            if(TitansOfTheTrack.state == 2)
            {
                // UP wraps from the first entry to the last: 0 + (7 - 1) = 6.
                mainMenuIndex = mainMenuIndex <= 0 ? mainMenuIndex + (mainMenuItems.length - 1) : mainMenuIndex - 1;
                return;
            }
            if(TitansOfTheTrack.state == 21)
            {
                // The slider stays within 0 to 1.
                if(sliderValue > 0)
                    sliderValue--;
                return;
            }
            if(TitansOfTheTrack.state == 100)
            {
                pauseMenuIndex = pauseMenuIndex <= 0 ? pauseMenuIndex + (pauseMenuItems.length - 1) : pauseMenuIndex - 1;
                return;
            }
            if(TitansOfTheTrack.state == 20)
            {
                // UP and DOWN both swap rows in the grid: 0 with 2, and 1 with 3.
                switch(playerIndex)
                {
                case 0:
                    playerIndex = 2;
                    break;

                case 1:
                    playerIndex = 3;
                    break;

                case 2:
                    playerIndex = 0;
                    break;

                case 3:
                    playerIndex = 1;
                    break;
                }
                return;
            }
            break;

        case LEFT:
            if(TitansOfTheTrack.state == 30)
            {
                // LEFT wraps from track 0 to level, the highest unlocked track, rather than to the
                // last track: with level 1 it goes 0, 1, 0.
                trackIndex = trackIndex <= 0 ? trackIndex + level : trackIndex - 1;
                return;
            }
            if(TitansOfTheTrack.state == 20)
            {
                // LEFT and RIGHT both swap columns in the grid: 0 with 1, and 2 with 3.
                switch(playerIndex)
                {
                case 0:
                    playerIndex = 1;
                    break;

                case 1:
                    playerIndex = 0;
                    break;

                case 2:
                    playerIndex = 3;
                    break;

                case 3:
                    playerIndex = 2;
                    break;
                }
                return;
            }
            break;

        case RIGHT:
            if(TitansOfTheTrack.state == 30)
            {
                // RIGHT wraps after the last of levelNames.length tracks, so locked tracks can be
                // browsed but not started.
                trackIndex = trackIndex >= levelNames.length - 1 ? 0 : trackIndex + 1;
                return;
            }
            if(TitansOfTheTrack.state == 20)
            {
                switch(playerIndex)
                {
                case 0:
                    playerIndex = 1;
                    break;

                case 1:
                    playerIndex = 0;
                    break;

                case 2:
                    playerIndex = 3;
                    break;

                case 3:
                    playerIndex = 2;
                    break;
                }
                return;
            }
            break;

        case DOWN:
            if(TitansOfTheTrack.state == 2)
            {
                mainMenuIndex = mainMenuIndex >= mainMenuItems.length - 1 ? 0 : mainMenuIndex + 1;
                return;
            }
            if(TitansOfTheTrack.state == 21)
            {
                if(sliderValue < 1)
                    sliderValue++;
                return;
            }
            if(TitansOfTheTrack.state == 100)
            {
                pauseMenuIndex = pauseMenuIndex >= pauseMenuItems.length - 1 ? 0 : pauseMenuIndex + 1;
                return;
            }
            if(TitansOfTheTrack.state == 20)
            {
                switch(playerIndex)
                {
                case 0:
                    playerIndex = 2;
                    break;

                case 1:
                    playerIndex = 3;
                    break;

                case 2:
                    playerIndex = 0;
                    break;

                case 3:
                    playerIndex = 1;
                    break;
                }
                return;
            }
            break;

        case FIRE:
            handleSelect();
            return;

        default:
            // KEY_STAR matches the "(*)" labels. On the submit prompt, player
            // choice and track choice it acts as Yes or Back, and everywhere else it behaves like
            // select.
            if(keyCode == -21 || keyCode == KEY_STAR || keyCode == 21 || keyCode == -6)
            {
                // Track choice steps back to player choice, and player choice steps back to the
                // main menu. On the submit prompt the flag is set and the name form is shown,
                // while the state stays at 10.
                if(TitansOfTheTrack.state == 10 || TitansOfTheTrack.state == 20 || TitansOfTheTrack.state == 30)
                {
                    if(TitansOfTheTrack.state == 30)
                    {
                        playerIndex = 0;
                        TitansOfTheTrack.state = 20;
                    } else
                    if(TitansOfTheTrack.state == 20)
                    {
                        mainMenuIndex = 0;
                        TitansOfTheTrack.state = 2;
                    } else
                    if(TitansOfTheTrack.state == 10)
                    {
                        // Read by state 18, which starts the upload only when this is set.
                        submitPending = true;
                        game.display.setCurrent(game.nameForm);
                    }
                } else
                {
                    handleSelect();
                }
            }
            // KEY_POUND matches the "(#)" labels.
            if(keyCode == -22 || keyCode == KEY_POUND || keyCode == 22 || keyCode == -7)
            {
                // On the sound prompt pound means No: sound is turned off before the intro starts.
                if(TitansOfTheTrack.state == 101)
                {
                    mainMenuItems[2] = "Sound Off";
                    game.soundOff = 1;
                    TitansOfTheTrack.state = 1;
                } else
                if(TitansOfTheTrack.state == 9)
                    TitansOfTheTrack.state = 7778;
                else
                if(TitansOfTheTrack.state == 10)
                {
                    // Declining the submit returns to the menu and clears any earlier choice.
                    TitansOfTheTrack.state = 2;
                    submitPending = false;
                } else
                if(TitansOfTheTrack.state == 20)
                {
                    // Same as FIRE on the racer grid in handleSelect: the racer is stored and the
                    // track list starts at track 0.
                    game.raceCanvas.selectedRacer = playerIndex;
                    trackIndex = 0;
                    TitansOfTheTrack.state = 30;
                    return;
                } else
                if(TitansOfTheTrack.state == 30)
                {
                    // A locked track, one whose index is above level, ignores the key.
                    if(trackIndex <= level)
                    {
                        game.raceCanvas.level = trackIndex;
                        TitansOfTheTrack.state = 7778;
                    }
                } else
                if(TitansOfTheTrack.state == 24)
                {
                    // Sets the menu to return to, then shows the results form in its mode 1;
                    // returnMode 3 records that the form is current.
                    mainMenuIndex = 0;
                    TitansOfTheTrack.state = 2;
                    game.resultsForm.mode = 1;
                    returnMode = 3;
                    game.display.setCurrent(game.resultsForm);
                    return;
                }
            }
            break;
        }
    }

    /**
     * Shared by FIRE, and by star outside states 10, 20 and 30, to confirm or move on in each
     * state. It ends by resetting currentPage, so the next text screen opens on its first page.
     */
    private void handleSelect()
    {
        // Every text screen, the score table and the submit prompt return to the main menu with
        // the first entry highlighted.
        if(TitansOfTheTrack.state == 23 || TitansOfTheTrack.state == 21 || TitansOfTheTrack.state == 24 || TitansOfTheTrack.state == 25 || TitansOfTheTrack.state == 10)
        {
            mainMenuIndex = 0;
            TitansOfTheTrack.state = 2;
        } else
        if(TitansOfTheTrack.state == 9)
            TitansOfTheTrack.state = 10;
        else
        if(TitansOfTheTrack.state == 1)
            TitansOfTheTrack.state = 11112;
        else
        if(TitansOfTheTrack.state == 101)
            TitansOfTheTrack.state = 1;
        else
        if(TitansOfTheTrack.state == 2)
        {
            // Entry 0 reads Start Game or Continue, depending on which loading state ran last.
            // Continue resumes through 7780, and Start Game opens player choice with the arrow
            // blink reset.
            if(mainMenuIndex == 0)
            {
                if(mainMenuItems[0].equals("Start Game") && mainMenuIndex == 0)
                {
                    arrowFrame = 0;
                    frameCounter = 1;
                    playerIndex = 0;
                    TitansOfTheTrack.state = 20;
                } else
                if(mainMenuItems[0].equals("Continue") && mainMenuIndex == 0)
                {
                    TitansOfTheTrack.state = 7780;
                }
            } else
            if(mainMenuIndex == 2)
            {
                // The toggle compares the label text, so the label and soundOff have to change
                // together; music errors are ignored.
                if(mainMenuItems[2].equals("Sound On"))
                {
                    mainMenuItems[2] = "Sound Off";
                    game.soundOff = 1;
                    try
                    {
                        game.music.stop();
                    }
                    catch(Exception exception) { }
                } else
                if(mainMenuItems[2].equals("Sound Off"))
                {
                    mainMenuItems[2] = "Sound On";
                    game.soundOff = 0;
                    try
                    {
                        game.music.start();
                    }
                    catch(Exception exception) { }
                }
            } else
            {
                // The other entries map by adding 20: 1 to 21, 3 to 23, 4 to 24, 5 to 25 and 6 to
                // 26.
                TitansOfTheTrack.state = mainMenuIndex + 20;
            }
        } else
        if(TitansOfTheTrack.state == 100)
            switch(pauseMenuIndex)
            {
            // Continue resumes the race canvas without resetting the score.
            case 0:
                TitansOfTheTrack.state = 7780;
                break;

            // New Game goes to player choice just as Start Game does, and makes this canvas
            // current again.
            case 1:
                arrowFrame = 0;
                frameCounter = 1;
                playerIndex = 0;
                TitansOfTheTrack.state = 20;
                game.display.setCurrent(game.gameScreen);
                break;

            // Main Menu returns with the first entry highlighted.
            case 2:
                mainMenuIndex = 0;
                TitansOfTheTrack.state = 2;
                game.display.setCurrent(game.gameScreen);
                break;

            case 3:
                TitansOfTheTrack.state = 26;
                break;
            }
        else
        if(TitansOfTheTrack.state == 20)
        {
            // Stores the chosen racer on the race canvas and starts the track list at track 0.
            game.raceCanvas.selectedRacer = playerIndex;
            trackIndex = 0;
            TitansOfTheTrack.state = 30;
        } else
        if(TitansOfTheTrack.state == 30)
        {
            // Only a track at or below level starts the race; the race canvas receives the track
            // index as its level.
            if(trackIndex <= level)
            {
                game.raceCanvas.level = trackIndex;
                TitansOfTheTrack.state = 7778;
            }
        }
        // Set to 0, which drawPagedText raises to page 1.
        currentPage = 0;
    }

    /**
     * Black full screen with Loading... centred, painted by the one-shot states before they do
     * their work.
     */
    private void drawLoading(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        game.highlightText.draw(g, "Loading...", screenWidth / 2, screenHeight / 2, 17);
    }

    // Draws up to ten lines of the current page, stopping after the last line
    private void drawPagedText(Graphics g, String[] text, int y, int linesPerPage, int lineHeight)
    {
        // Lines are grouped in pages of ten, rounded up: 8 lines give 1 page and 23 give 3.
        if(text.length % 10 == 0)
            pageCount = text.length / 10;
        else
        if(text.length % 10 > 0)
            pageCount = text.length / 10 + 1;
        // Keeps currentPage within 1 to pageCount; a reset value of 0 lands on page 1.
        if(currentPage < 1)
            currentPage = 1;
        if(currentPage > pageCount)
            currentPage = pageCount;
        for(int l = currentPage * 10 - 10; l < currentPage * 10; l++)
        {
            game.plainText.drawText(g, text[l], screenWidth / 2, y + (l - currentPage * 10 + 10 << 4), 17);
            if(l == text.length - 1)
            {
                // Pushing l to 100 ends the loop after the last line, which works while a text has
                // no more than ten pages.
                l = 100;
            }
        }

    }
}
