/*
 * Splash screen shown full screen at startup. start() arms a one-shot timer that calls dismiss()
 * after 4000 ms, and any key press calls dismiss() sooner. dismiss() cancels the timer and asks
 * the MIDlet to show the screen passed in as next.
 */
package dortemex;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Logo extends FullCanvas {
    private final MinesweeperMIDlet midlet;
    private final Displayable next;
    private Image image;
    Timer timer = new Timer();
    
    /** Creates a new instance of Logo */
    Logo(MinesweeperMIDlet midlet, Displayable next) {
        this.midlet = midlet;
        this.next = next;
        try {image = Image.createImage("/dortemex/res/logo.png");}
	catch (IOException e) {
            image = null;
	}
    }
    
    /**
     * Any earlier timer is cancelled and a new one is made, because a cancelled java.util.Timer
     * cannot take new tasks.
     */
    void start() {
        if (timer != null) timer.cancel();
        timer = new Timer();
        TimerTask displayTitle = new TimerTask() {
            public void run() {
                if (timer != null) dismiss();
            }
        };
        timer.schedule(displayTitle, 4000);
    }
    
    /**
     * Shared by the timer task and by keyPressed, so whichever comes first hands control to the
     * MIDlet through LogoDone.
     */
    final void dismiss() {
        timer.cancel();
        midlet.LogoDone(next);
    }
    
    public void paint(Graphics g) {
	// Anchor 0 places the image's top-left corner at (10, 5).
	g.drawImage(image, 10, 5, 0);
    }
    
    public void keyPressed(int keyCode) {
        dismiss();
    }
}
