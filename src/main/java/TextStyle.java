/*
 * Pairs one colour with a single bold, proportional, medium font shared by all styles. Every draw
 * sets both on the Graphics before drawing, because the same Graphics is used for other drawing in
 * between.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in one colour with the bold medium font, for the soft key bar, the selected button
 * and the plain text on buttons and backgrounds.
 */
public final class TextStyle
{

    private int colour;
    
    
    private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    
    
    TextStyle(int rgb)
    {
        colour = rgb;
    }

    public final void draw(Graphics g, String s, int x, int y, int anchor)
    {
        g.setFont(font);
        g.setColor(colour);
        g.drawString(s, x, y, anchor);
    }

    public final void drawText(Graphics g, String s, int x, int y, int anchor)
    {
        // Identical to draw; both names do the same drawing.
        draw(g, s, x, y, anchor);
    }
}
