package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Rect {
    public int posX, posY, width, height;
    public int color;

    /**
     * Draws in raw screen pixels, so the fields must already be screen coordinates; use
     * paintScaled for reference-space values.
     */
    public final void paint(Graphics g) {
        g.setColor(color);
        g.fillRect(posX, posY, width, height);
    }

    // Coordinates are given in a 240x274 reference space and scaled to the screen
    public final void paintScaled(Graphics g, int scrWidth, int scrHeight) {
        g.setColor(color);
        // Multiplies before dividing to keep precision, e.g. posX 120 on a 480-wide screen gives
        // 240.
        g.fillRect(posX * scrWidth / 240, posY * scrHeight / 274,
                   width * scrWidth / 240, height * scrHeight / 274);
    }
}
