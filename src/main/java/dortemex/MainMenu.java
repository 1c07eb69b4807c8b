/*
 * Implicit list that forms the main menu. Selecting a row calls the MIDlet method that matches the
 * row's label, and the Exit command quits. While a game is paused, a "Continue" row can be put at
 * the top, and isContinue records whether row 0 is that row.
 */
package dortemex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class MainMenu extends List implements CommandListener {
    private final MinesweeperMIDlet midlet;
    /**
     * True only while row 0 holds "Continue"; delContinue checks it so that it never deletes "New
     * Game".
     */
    boolean isContinue = false;
    
    void addContinue() {
        insert(0, "Continue", null);
        isContinue = true;
    }
    
    void delContinue() {
        if (isContinue) {
            delete(0);
            isContinue = false;
        }
    }
    
    MainMenu(MinesweeperMIDlet midlet) {
        super("MineSweeper", IMPLICIT);
        this.midlet = midlet;
        append("New Game", null);
        append("Settings", null);

        addCommand(new Command("Exit", Command.EXIT, 1));
        setCommandListener(this);
    }
    
    /**
     * The only other command on this list is Exit, so anything other than SELECT_COMMAND ends the
     * app.
     */
    public void commandAction(Command command, Displayable d) {
        if (command == SELECT_COMMAND) {
            // Rows are matched by their text rather than their index, because inserting "Continue"
            // shifts the other rows down by one.
            String selected = getString(getSelectedIndex());
            if (selected.equals("New Game")) midlet.mainMenuNewGame();
            else if (selected.equals("Continue")) midlet.continueApp();
            else if (selected.equals("Settings")) midlet.Settings();
        }
        else midlet.mainMenuExit();
    }
}
