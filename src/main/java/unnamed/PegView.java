/*
 * Draws the cursor peg over one of three columns chosen by selectedPeg, scaled from a 240x274
 * reference space. When disks holds exactly one disk, the held-peg image is used and that disk is
 * drawn at a fixed top-centre point.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PegView {
    public Vector disks = new Vector();
    private Image pegImage;
    private Image heldPegImage;
    /**
     * Values 1 to 3 map to cursor x 40, 120 or 200; any other value keeps the previous cursorX.
     */
    public byte selectedPeg = 1;
    /**
     * Only cursorY gets 95 here; cursorX stays 0 until updateCursor runs.
     */
    private int cursorX, cursorY = 95;

    public PegView() {
        try {
            pegImage = Image.createImage("/Resource/gar1.gif");
            heldPegImage = Image.createImage("/Resource/gar2.gif");
        }
        catch(IOException e) {
        }
    }

    private void updateCursor() {
        switch(selectedPeg) {
            case 1:
                cursorX = 40;
                break;
            case 2:
                cursorX = 120;
                break;
            case 3:
                cursorX = 200;
        }
        // The layout is rebuilt on every frame so that the disk's in-place scaling in paint starts
        // from reference values again.
        if(disks.size() == 1) {
            Disk disk = (Disk)disks.elementAt(0);
            disk.centerX = 120;
            disk.centerY = 20;
            disk.updateLayout();
        }
    }

    public final void paint(Graphics g, int scrWidth, int scrHeight) {
        updateCursor();
        if(disks.size() == 1) {
            // For cursorX 200 on a 176-wide screen, x is 146 less half the image width, which
            // centres the image.
            g.drawImage(heldPegImage, cursorX*scrWidth/240 - heldPegImage.getWidth() / 2,
                        cursorY*scrHeight/274 - heldPegImage.getHeight() / 2, 0);
            Disk disk = (Disk)disks.elementAt(0);
            disk.paint(g, scrWidth, scrHeight);
        }
        else {
            g.drawImage(pegImage, cursorX*scrWidth/240 - pegImage.getWidth() / 2,
                        cursorY*scrHeight/274 - pegImage.getHeight() / 2, 0);
        }
    }
}
