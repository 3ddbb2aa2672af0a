/*
 * Draws one disk as two overlapping brown bars centred on centerX/centerY in a 240x274 reference
 * space, narrower as size grows. updateLayout must run before each paint, since paint overwrites
 * the bars with screen-scaled values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Disk {
    public int size, centerX, centerY;
    private Rect topBar = new Rect();
    private Rect bottomBar = new Rect();

    public Disk() {
        topBar.color = 0x804000;
        bottomBar.color = 0x804000;
    }

    public final void updateLayout() {
        // For size 2 the top bar is 63 wide and the bottom 61, so the top is 2 wider but 2
        // shorter.
        topBar.width = 75 - size * 6;
        topBar.height = 4;
        topBar.posX = centerX - topBar.width / 2;
        topBar.posY = centerY - topBar.height / 2;

        bottomBar.width = 73 - size * 6;
        bottomBar.height = 6;
        bottomBar.posX = centerX - bottomBar.width / 2;
        bottomBar.posY = centerY - bottomBar.height / 2;
    }

    /**
     * After integer scaling both bars can land on the same x or y; nudging one by a pixel keeps
     * their edges apart.
     */
    private void separateBars() {
        if (topBar.posX == bottomBar.posX)
            bottomBar.posX++;
        if (topBar.posY == bottomBar.posY)
            topBar.posY++;
    }

    public final void paint(Graphics g,
                            int scrWidth, int scrHeight) {
        // Integer scaling, e.g. posX 10 on a 120-wide screen becomes 5.
        topBar.posX = topBar.posX*scrWidth/240;
        topBar.posY = topBar.posY*scrHeight/274;
        topBar.width = topBar.width*scrWidth/240;
        topBar.height = topBar.height*scrHeight/274;

        bottomBar.posX = bottomBar.posX*scrWidth/240;
        bottomBar.posY = bottomBar.posY*scrHeight/274;
        bottomBar.width = bottomBar.width*scrWidth/240;
        bottomBar.height = bottomBar.height*scrHeight/274;

        separateBars();
        topBar.paint(g);
        bottomBar.paint(g);
    }

}
