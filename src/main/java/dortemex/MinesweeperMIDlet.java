/*
 * Controls the app lifecycle and which screen is shown. startApp shows the Logo, which hands over
 * to the main menu. Menu actions create, resume or leave a MinesweeperCanvas. pause and pauseApp
 * stop the canvas thread and show the menu, and pause adds Continue only when the game is not
 * finished.
 */
package dortemex;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MinesweeperMIDlet extends MIDlet {
    private MinesweeperCanvas canvas;
    private final MainMenu mainMenu = new MainMenu(this);
    private Settings settings = new Settings(this);
    
    public void startApp() {
        // Only the first start shows the logo; after a pause, the menu is already current and
        // stays in place.
        if(Display.getDisplay(this).getCurrent() == null) {
            Logo logo = new Logo(this, mainMenu);
            Display.getDisplay(this).setCurrent(logo);
            logo.start();
        }
    }
    
    public void pause(boolean Finished) {
        // An unfinished game leaves a Continue row so that it can be resumed.
        if(!Finished)mainMenu.addContinue();
        pauseApp();
    }
    
    public void pauseApp() {
        if(canvas != null) canvas.stop();
        Display.getDisplay(this).setCurrent(mainMenu);
    }

    public void back() {
        Display.getDisplay(this).setCurrent(mainMenu);
    }

    public void continueApp() {
        mainMenu.delContinue();
        // Uses the canvas created by mainMenuNewGame. Continue is only added from a game in
        // progress, so that canvas exists when this runs.
        canvas.start();
        Display.getDisplay(this).setCurrent(canvas);
    }
    
    public void destroyApp(boolean unconditional) {}
    
    void Settings() {
        Display.getDisplay(this).setCurrent(settings);
    }
    
    void mainMenuNewGame() {
        mainMenu.delContinue();
        // Each new game builds a fresh board with the current mine count and drops the previous
        // board.
        canvas = new MinesweeperCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }
    
    void mainMenuExit() {
        destroyApp(false);
        notifyDestroyed();
    }

    void LogoDone(Displayable next) {
        Display.getDisplay(this).setCurrent(next);
    }
}
