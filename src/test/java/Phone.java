/*
 * Lets tests run the MIDlet one step at a time. launch starts it in MicroEmulator's headless
 * runner and pauses its loop; press and paint then run key handlers and paints on the emulator's
 * event thread through serially. pixel, row and selected read the off-screen image that paint
 * fills. game and screen are static and used by every helper, so a launch has to come before the
 * rest.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless runner, presses its keys and paints its
 * canvases into a 240x320 image, as the repaint loop would.
 */
final class Phone
{

    /**
     * 42 and 35 are Canvas.KEY_STAR and KEY_POUND, the character codes of * and #.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;

    static TitansOfTheTrack game;

    static Image screen;

    // The running MIDlet, started again after a test has ended it with Exit.
    static TitansOfTheTrack start()
    {
        if(game == null || MIDletBridge.getCurrentMIDlet() != game)
            launch();
        return game;
    }

    // A new start of the MIDlet, at state 0 as on a phone.
    static TitansOfTheTrack launch()
    {
        // The reset comes first because the static state outlives the previous MIDlet in the same
        // JVM.
        TitansOfTheTrack.state = 0;
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "--rms", "file", "--propertiesjad", "TitansOfTheTrack.jad", "TitansOfTheTrack"});
        game = (TitansOfTheTrack)MIDletBridge.getCurrentMIDlet();
        // Paused, the MIDlet's repaint loop stops and the test paints alone.
        MIDletBridge.getMIDletAccess(game).pauseApp();
        // The wait and the empty serially let the start-up work queued on the event thread finish
        // first.
        sleep(200);
        serially(new Runnable()
        {
            public void run() { }
        });
        // The image is the same size as the emulated device.
        screen = Image.createImage(240, 320);
        return game;
    }

    // The main menu with its first item selected, reached as the race's energy loss reaches it.
    // The second paint is the one that drops the intro image when the intro was skipped.
    static void menu()
    {
        start();
        // State 16 with GameScreen showing is what the race leaves when its energy runs out.
        TitansOfTheTrack.state = 16;
        game.display.setCurrent(game.gameScreen);
        shown(game.gameScreen);
        paint();
        paint();
    }

    static void sleep(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(InterruptedException exception) { }
    }

    // Whether the display shows d within a second: setCurrent takes effect on the event thread.
    static boolean shown(Displayable d)
    {
        for(int i = 0; i < 20 && game.display.getCurrent() != d; i++)
            sleep(50);
        return game.display.getCurrent() == d;
    }

    static void press(final int key)
    {
        serially(new Runnable()
        {
            public void run()
            {
                // Keys go straight to keyPressed of whichever canvas is current, skipping the
                // emulator's key mapping, so tests use the codes those handlers compare against.
                if(game.display.getCurrent() == game.raceCanvas)
                    game.raceCanvas.keyPressed(key);
                else
                    game.gameScreen.keyPressed(key);
            }
        });
    }

    // Paints the current canvas into the screen image.
    static void paint()
    {
        serially(new Runnable()
        {
            public void run()
            {
                Displayable current = game.display.getCurrent();
                if(current == game.gameScreen)
                    game.gameScreen.paint(screen.getGraphics());
                else
                    game.raceCanvas.paint(screen.getGraphics());
            }
        });
    }

    // Runs r on the emulator's event thread after the paints it has queued, as keys and paints
    // reach the canvas on a phone, and waits for it. What r throws is thrown here.
    static void serially(final Runnable r)
    {
        final Throwable[] thrown = new Throwable[1];
        final Object done = new Object();
        // Holding done from queueing until wait releases it means the notify can't arrive before
        // the wait begins.
        synchronized(done)
        {
            game.display.callSerially(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        r.run();
                    }
                    catch(Throwable throwable)
                    {
                        thrown[0] = throwable;
                    }
                    synchronized(done)
                    {
                        done.notify();
                    }
                }
            });
            try
            {
                // Waits at most five seconds, and after a timeout it returns without r having
                // finished.
                done.wait(5000);
            }
            catch(InterruptedException exception) { }
        }
        if(thrown[0] instanceof Error)
            throw (Error)thrown[0];
        // Runnable.run declares no checked exceptions, so anything left is a RuntimeException.
        if(thrown[0] != null)
            throw (RuntimeException)thrown[0];
    }

    static int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB, and dropping the alpha lets tests compare against 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    // The index of the highlighted button of the main or pause menu.
    static int selected()
    {
        // Seven buttons 31 pixels apart from y 72; the highlight colour at x 42 marks the chosen
        // one, and -1 means none is highlighted.
        for(int i = 0; i < 7; i++)
            if(pixel(42, 72 + i * 31) == 0x203060)
                return i;
        return -1;
    }

    static int[] row(int y)
    {
        // 20 rows of 240 pixels starting at y, for comparing a whole band of the screen at once.
        int[] rgb = new int[240 * 20];
        screen.getRGB(rgb, 0, 240, 0, y, 240, 20);
        return rgb;
    }
}
