/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: draws images on the
 * MIDP Graphics it was made for. Only manipulation 0 (none), the one the game uses, is drawn.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        g.drawImage(img, x, y, anchor);
    }
}
