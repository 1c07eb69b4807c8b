/*
 * Board, clock and end-of-game animation for a 12×9 Minesweeper grid. main() loads the images,
 * lays the mines and precomputes neighbour counts. keyPressed moves the cursor, opens or flags
 * cells, and sets bombed when a mine is hit, while paint draws everything from the shared arrays.
 * A thread started by start() ticks the clock once a second and checks for a win; once Finished is
 * set, it steps the explosion or win frames until it returns to the menu. stop() ends that thread
 * by clearing timer1.
 */
package dortemex;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MinesweeperCanvas extends FullCanvas implements Runnable{
    // 1 = Free & 2 = Flaged
    int mode = 1;
    /**
     * Height in pixels of the black "Game Over" banner; run() adds one on each loss frame past 14.
     */
    int GameOver_amimation = 0;
    /**
     * Animation step, starting at 1. run() raises it after each finished-state repaint, and paint
     * chooses what to draw from its value.
     */
    int explosion_frame = 1;
    /**
     * State per [column][row]: 1 is a covered cell, 4 is a covered mine, 2 is an opened cell.
     */
    int Carre_attribute[][] = new int[12][9];
    /**
     * 1 where the player placed a flag, else 0. Flags are kept apart from Carre_attribute so that
     * a flagged cell keeps its mine value.
     */
    int Carre_isFlaged[][] = new int[12][9];
    /**
     * Number of mines in the 3×3 block around each cell, filled once by main().
     */
    int Carre_mines[][] = new int[12][9];
    int tempx[] = new int[20];int tempy[] = new int[20];
    int temp_index = 0;
    /**
     * Cursor column and row; they also mark the cell that exploded once bombed is set.
     */
    int Ccarrex = 0;int Ccarrey = 0;
    int minutes = 0;
    int secondes = 0;// Incrementation secondes +1
    private final MinesweeperMIDlet parent;
    int imageindex = 0;
    Random randx = new Random();
    Random randy = new Random();
    Image images[],timer_font[],mine_num[],explosion[];
    /**
     * Thread that runs run(). The loop continues only while this field still refers to that
     * thread, so clearing it ends the loop.
     */
    private Thread timer1 = null;
    /**
     * Set by paint when a mine has been hit, or by run() when check_winning succeeds. After that,
     * any key returns to the menu.
     */
    boolean Finished = false;
    boolean Won = false;
    /**
     * Set when the player opens a mine. The next play-mode paint reveals every mine and sets
     * Finished.
     */
    boolean bombed;
    
    /**
     * Builds a fresh board and is called from the constructor. It reads Settings.nbr_mines at that
     * moment, so a changed setting affects only boards created afterwards.
     */
    public void main() {
        images = new Image[10];
        timer_font = new Image[10];
        mine_num = new Image[10];
        explosion = new Image[15];
        try {
            images[0] = Image.createImage("/dortemex/res/carre.png");
            images[1] = Image.createImage("/dortemex/res/timer.png");
            images[2] = Image.createImage("/dortemex/res/flag.png");
            images[3] = Image.createImage("/dortemex/res/mine.png");
            for(int i = 0; i <= 9; i++) {
                timer_font[i] = Image.createImage("/dortemex/res/timer_font/"+i+".png");
            }
            // Only counts 1 to 8 have images; opened cells with a count of zero are drawn with
            // lines instead.
            for(int i = 1; i < 9; i++) {
                mine_num[i] = Image.createImage("/dortemex/res/mine_"+i+".png");
            }
            // Frames 1 to 13 are loaded, and paint only indexes explosion within that range.
            for(int i = 1; i < 14; i++) {
                explosion[i] = Image.createImage("/dortemex/res/explosion/exp_"+i+".png");
            }
	}
	catch (IOException e) {}
        // Carre_attribute setting
        for(int y = 0; y < 9; y++) {
            for(int x = 0; x < 12; x++)
                Carre_attribute[x][y] = 1;
        }
        // Mines placing (Random)
        // Seeded once per board from the clock, columns and rows with different seeds, so every
        // mine and every retry draws a fresh position.
        randx.setSeed(System.currentTimeMillis());
        randy.setSeed(System.currentTimeMillis()+10);
        // A draw that lands on an existing mine steps i back and draws again, so exactly nbr_mines
        // distinct cells end up holding 4. This needs fewer than 108 mines, which the Settings
        // gauge maximum of 40 provides.
        for(int i = 0; i < Settings.nbr_mines; i++) {
            // Taking the absolute value of the remainder keeps x in 0..11 and y in 0..8; for
            // example, -25 % 12 is -1, which gives x = 1.
            int x = Math.abs(randx.nextInt()%12);
            int y = Math.abs(randy.nextInt()%9);
            //Recalcule si random pareil
            if(Carre_attribute[x][y] == 4) 
                i--;
            Carre_attribute[x][y] = 4;// 4 pour mine
        }
        // Mines numbers around
        for(int y = 0; y < 9; y++) {
            // Mine cells get a count too, but paint shows counts only for opened cells.
            for(int x = 0; x < 12; x++)
                Carre_mines[x][y] = mineAround(x,y);
        }
    }
    
    public MinesweeperCanvas(MinesweeperMIDlet parent) {
        main();
	this.parent = parent;
    }
    
    /**
     * While the game runs, each pass sleeps one second, advances the clock and checks for a win.
     * After Finished is set, each pass instead advances one animation frame.
     */
    public void run() {
        Thread currentThread = Thread.currentThread();
        while(currentThread == timer1) {
             if(Finished) {
                 // Past frame 70, the MIDlet returns to the menu with Finished true, so no
                 // Continue row is added. pauseApp then calls stop(), which ends this loop.
                 if(explosion_frame > 70)
                    parent.pause(true);// Back to menu
                 try {
                     // A win steps every 200 ms. A loss holds frames 1 to 3 for 600 ms each, then
                     // steps every 200 ms.
                     if(Won)
                         Thread.sleep(200);
                     else if(explosion_frame < 4)
                         Thread.sleep(600);
                     else {
                         Thread.sleep(200);
                         // On the pass where explosion_frame is 15 the banner becomes 1 pixel
                         // high, and by frame 28 it is 14, the same full height as the win banner.
                         if(explosion_frame > 14)GameOver_amimation++;}
                 }
                 catch(Exception e) {}
                 repaint();
                 // Forces paint to run with the current frame number before the increment below,
                 // so each frame is drawn.
                 serviceRepaints();
                 explosion_frame++;
             }
             else {
                 try {
                     Thread.sleep(1000);
                 }
                 catch(Exception e) {}
                 // At 59 seconds the clock rolls over to 0 and adds a minute, e.g. 0:59 becomes
                 // 1:00.
                 if(secondes == 59) {minutes++; secondes = 0;}
                 else secondes++;
                 repaint();
                 // The win check runs once per tick, so a win is noticed up to a second after the
                 // last cell is opened.
                 if(check_winning()) {
                     Finished = true;
                     Won = true;
                 }
             }
        }
    }

    /**
     * Each call makes a new thread and points timer1 at it. Any older thread sees the mismatch
     * after its current sleep and leaves its loop.
     */
    synchronized void start () {
        timer1 = new Thread (this);
        timer1.start ();
    }
    
    synchronized void stop () {
        timer1 = null;
    }

    public void paint(Graphics g) {
        // Finished or not
        if(Finished) {
            // DirectUtils (exemple .png)
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            // The finished branch draws only the piece for the current frame and fills no
            // background first.
            if(Won) {
                // Won
                if(explosion_frame < 15) {
                    g.setColor(0, 0, 0);
                    // The win banner grows one pixel per frame up to 14 pixels; "You" appears at
                    // frame 16 and "Won" at frame 18.
                    g.fillRect(21, 25, 65, explosion_frame);}
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.setColor(255,255,255);
                if(explosion_frame == 16)
                    g.drawString("You",30,28, 0);
                if(explosion_frame == 18)
                    g.drawString("Won",56,28, 0);
            }
            else {
                // Explosion amimation
                if(explosion_frame <= 4)
                    dg.drawImage(explosion[explosion_frame], 12+Ccarrex*7, 1+Ccarrey*7, Graphics.TOP | Graphics.LEFT, 0);
                // Larger explosion frames are drawn a few pixels further up and left of the cell.
                if(explosion_frame == 5)
                    dg.drawImage(explosion[explosion_frame], 12+Ccarrex*7-2, 1+Ccarrey*7-3, Graphics.TOP | Graphics.LEFT, 0);
                if(explosion_frame == 6)
                    dg.drawImage(explosion[explosion_frame], 12+Ccarrex*7-3, 1+Ccarrey*7-3, Graphics.TOP | Graphics.LEFT, 0);
                if(explosion_frame == 7)
                    dg.drawImage(explosion[explosion_frame], 12+Ccarrex*7-3, 1+Ccarrey*7-4, Graphics.TOP | Graphics.LEFT, 0);
                if(explosion_frame == 8)
                    dg.drawImage(explosion[explosion_frame], 12+Ccarrex*7-3, 1+Ccarrey*7-4, Graphics.TOP | Graphics.LEFT, 0);
                // Frames 9 to 13 are shifted 5 pixels up and left; for cell (2,3) they are drawn
                // at (21,17).
                if(explosion_frame > 8 && explosion_frame < 14)
                    dg.drawImage(explosion[explosion_frame], 12+Ccarrex*7-5, 1+Ccarrey*7-5, Graphics.TOP | Graphics.LEFT, 0);
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                // The loss banner takes its height from GameOver_amimation, which runs from 1 to
                // 14 over these frames.
                if(explosion_frame > 14 && explosion_frame < 29) {
                    g.setColor(0, 0, 0);
                    g.fillRect(21, 25, 65, GameOver_amimation);}
                g.setColor(255,255,255);
                // Each word is drawn on one exact frame only.
                if(explosion_frame == 29)
                    g.drawString("Game",25,28, 0);
                if(explosion_frame == 31)
                    g.drawString("Over",56,28, 0);
            }
        }
        else {
            // During play the whole background is repainted before the board is drawn.
            g.setColor(233, 233, 233);
            g.fillRect(0, 0, 400, 300);

            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            dg.drawImage(images[1], 1, 3, Graphics.TOP | Graphics.LEFT, 0);
            // Mode indicator
            switch(mode) {
                case 1:
                    g.setColor(0,0,0);
                    g.drawRect(1,54,8,8);
                    dg.drawImage(images[0], 2, 55, Graphics.TOP | Graphics.LEFT, 0);
                    break;
                case 2:
                    g.setColor(0,0,0);
                    g.drawRect(1,54,8,8);
                    dg.drawImage(images[0], 2, 55, Graphics.TOP | Graphics.LEFT, 0);
                    dg.drawImage(images[2], 2, 55, Graphics.TOP | Graphics.LEFT, 0);
                    break;
            }
            // Drawing Carre_attribute{}
            for(int y = 0; y < 9; y++) {
                for(int x = 0; x < 12; x++) {
                    // Covered cells and mines look the same until bombed is set; then every mine
                    // is drawn with the first explosion image on white.
                    if(Carre_attribute[x][y] == 1 || Carre_attribute[x][y] == 4) {
                        // Cell (x,y) sits at pixel (12+7x, 1+7y) on a 7-pixel pitch, e.g. (11,8)
                        // is at (89,57).
                        dg.drawImage(images[0], 12+x*7, 1+y*7, Graphics.TOP | Graphics.LEFT, 0);
                        if(bombed)if(Carre_attribute[x][y] == 4) {
                            g.setColor(255,255,255);
                            g.fillRect(12+x*7, 1+y*7, 7, 7);
                            dg.drawImage(explosion[1], 12+x*7, 1+y*7, Graphics.TOP | Graphics.LEFT, 0);
                        }
                    }
                    else if(Carre_attribute[x][y] == 2){
                        // An opened zero cell is drawn as a sunken square, with two darker edges
                        // at the top and left and two lighter edges at the bottom and right.
                        if(Carre_mines[x][y] == 0) {
                            g.setColor(167,167,167);
                            g.drawLine(12+x*7,1+y*7,12+x*7+5,1+y*7);
                            g.drawLine(12+x*7,1+y*7,12+x*7,1+y*7+6);
                            g.setColor(210,210,210);
                            g.drawLine(12+x*7+1,1+y*7+6,12+x*7+6,1+y*7+6);
                            g.drawLine(12+x*7+6,1+y*7,12+x*7+6,1+y*7+6);
                        }
                        else {
                            dg.drawImage(mine_num[Carre_mines[x][y]], 12+x*7, 1+y*7, Graphics.TOP | Graphics.LEFT, 0);
                        }
                    }
                    
                    // Flags are drawn over whatever is beneath them.
                    if(Carre_isFlaged[x][y] == 1) {
                        dg.drawImage(images[2], 12+x*7, 1+y*7, Graphics.TOP | Graphics.LEFT, 0);
                    }
                }
            }
            // The hit cell is drawn red. Finished is set here, so run() begins the explosion
            // frames on its next pass.
            if(bombed) {
                g.setColor(255,0,0);
                g.fillRect(12+Ccarrex*7, 1+Ccarrey*7, 7, 7);
                dg.drawImage(explosion[1], 12+Ccarrex*7, 1+Ccarrey*7, Graphics.TOP | Graphics.LEFT, 0);
                Finished = true;
            }
            else {
                g.setColor(0,0,0);
                g.drawRect(12+Ccarrex*7, 1+Ccarrey*7, 6, 6);
            }
            // Timer
            String minutes_text = Integer.toString(minutes);
            // The clock always shows two digits per field, with a leading zero below 10.
            if(minutes <= 9) {
                dg.drawImage(timer_font[0], 1, 15, Graphics.TOP | Graphics.LEFT, 0);
                dg.drawImage(timer_font[minutes], 5, 15, Graphics.TOP | Graphics.LEFT, 0);
            }
            else {
                // Values of 10 or more are split through their decimal text, e.g. 42 gives the
                // digits 4 and 2.
                int chiffre1 = Integer.parseInt(minutes_text.substring(0, 1));
                int chiffre2 = Integer.parseInt(minutes_text.substring(1));
                dg.drawImage(timer_font[chiffre1], 1, 15, Graphics.TOP | Graphics.LEFT, 0);
                dg.drawImage(timer_font[chiffre2], 5, 15, Graphics.TOP | Graphics.LEFT, 0);
            }
            g.drawLine(9, 15, 9, 16);

            String secondes_text = Integer.toString(secondes);
            if(secondes <= 9) {
                dg.drawImage(timer_font[0], 1, 25, Graphics.TOP | Graphics.LEFT, 0);
                dg.drawImage(timer_font[secondes], 5, 25, Graphics.TOP | Graphics.LEFT, 0);
            }
            else {
                int chiffre1 = Integer.parseInt(secondes_text.substring(0, 1));
                int chiffre2 = Integer.parseInt(secondes_text.substring(1));
                dg.drawImage(timer_font[chiffre1], 1, 25, Graphics.TOP | Graphics.LEFT, 0);
                dg.drawImage(timer_font[chiffre2], 5, 25, Graphics.TOP | Graphics.LEFT, 0);
            }
            g.drawLine(9, 25, 9, 26);
            g.drawLine(11, 25, 11, 26);
        }
    }

    /**
     * The odd loop visits i = 0..2 for each j = 0..2, resetting i when it reaches 3 and stopping
     * when j passes 2. That covers the full 3×3 block including the cell itself. For the corner
     * (0,0), only 4 of the 9 positions are in range.
     */
    public int mineAround(int x,int y) {
        int mines = 0;
        for(int j = 0, i = 0; i < 4; i++) {
            if(i == 3){j++;i=0;}
            if(j > 2)break;
            if(verify_xy(x+i-1, y+j-1))
                if(Carre_attribute[x+i-1][y+j-1] == 4)mines++;
        }
        return mines;
    }
    
    /**
     * Opens every in-range cell of the 3×3 block, including the centre, and clears any flag on it.
     * It then recurses from each newly opened cell whose count is zero. Cells that are already 2
     * are skipped, so each cell is expanded at most once and the flood ends.
     */
    public void Around(int x,int y) {
        for(int j = 0, i = 0; i < 4; i++) {
            if(i == 3){j++;i=0;}
            if(j > 2)break;
            if(verify_xy(x+i-1, y+j-1)) {
                if(Carre_attribute[x+i-1][y+j-1] != 2) {
                    Carre_attribute[x+i-1][y+j-1] = 2;
                    Carre_isFlaged[x+i-1][y+j-1] = 0;
                    if(Carre_mines[x+i-1][y+j-1] == 0 && Carre_attribute[x+i-1][y+j-1] != 4)
                        Around(x+i-1,y+j-1);
                }
            }
        }
    }
    
    /**
     * Valid columns are 0 to 11 and valid rows are 0 to 8, matching the array sizes.
     */
    public boolean verify_xy(int x,int y) {
        if(x >= 0 && x <= 11 && y >= 0 && y <= 8)
            return true;
        else
            return false;
    }
    
    /**
     * The game is won once no cell is left at 1, meaning every non-mine cell has been opened.
     * Flags play no part in this check.
     */
    public boolean check_winning() {
        for(int y = 0; y < 9; y++) {
            for(int x = 0; x < 12; x++) {
                if(Carre_attribute[x][y] != 4 && Carre_attribute[x][y] != 2)return false;
            }
        }
        return true;
    }
    
    public void keyPressed(int keyCode) {
        // Once the game is finished, any key returns to the menu without adding a Continue row.
        if(!Finished) {
            switch(keyCode)
            {
                case KEY_NUM8 :
                    if(verify_xy(Ccarrex, Ccarrey+1)) {
                        Ccarrey++;
                        repaint();
                    }
                    break;
                case KEY_NUM2 :
                    if(verify_xy(Ccarrex, Ccarrey - 1)) {
                        Ccarrey--;
                        repaint();
                    }
                    break;
                case KEY_NUM4 :
                    if(verify_xy(Ccarrex - 1, Ccarrey)) {
                        Ccarrex--;
                        repaint();
                    }
                    break;
                case KEY_NUM6 :
                    if(verify_xy(Ccarrex + 1, Ccarrey)) {
                        Ccarrex++;
                        repaint();
                    }
                    break;
                case -7 ://Right soft key
                    // Finished is false at this point, so the menu gains a Continue row and the
                    // game can be resumed.
                    parent.pause(Finished);
                    break;
                case -6 ://Left soft key
                    if( mode == 1 ) mode = 2;
                    else mode = 1;
                    repaint();
                    break;
                case KEY_NUM5 ://Action key
                    switch(mode) {
                        case 1://free
                            // In free mode, flagged or already opened cells are ignored, so a flag
                            // protects a cell from being opened.
                            if(Carre_isFlaged[Ccarrex][Ccarrey] == 1 || Carre_attribute[Ccarrex][Ccarrey] == 2)
                                break;
                            if(Carre_attribute[Ccarrex][Ccarrey] == 4) {// Mine
                                bombed = true;
                                repaint();
                                break;
                            }
                            // A cell with no neighbouring mines floods outward through Around; any
                            // other cell opens alone.
                            if(Carre_mines[Ccarrex][Ccarrey] == 0)
                                Around(Ccarrex,Ccarrey);
                            else
                                Carre_attribute[Ccarrex][Ccarrey] = 2;
                            break;
                        case 2:// flag
                            // Opened cells cannot be flagged; on any other cell, this toggles the
                            // flag.
                            if(Carre_attribute[Ccarrex][Ccarrey] == 2)
                                break;
                            if(Carre_isFlaged[Ccarrex][Ccarrey] == 1)
                                Carre_isFlaged[Ccarrex][Ccarrey] = 0;
                            else
                                Carre_isFlaged[Ccarrex][Ccarrey] = 1;
                            break;
                    }
                    repaint();
                    break;
            }
        }
        else parent.pause(Finished);
    }
}
