/*
 * Form holding an interactive gauge from 0 to 40 for the mine count. The value is saved into the
 * static nbr_mines on leaving, and boards created later read it from there.
 */
package dortemex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

class Settings extends Form implements CommandListener {
    private final MinesweeperMIDlet midlet;
    public static int nbr_mines = 10;
    Gauge mines;
    
    Settings(MinesweeperMIDlet midlet) {
        super("Settings");
        this.midlet = midlet;
        mines = new Gauge("Mines :", true, 40, nbr_mines);
        append(mines);

        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }
    
    public void commandAction(Command command, Displayable d) {
        // Any command saves the gauge value, and Back is the only command on this form. A game
        // already in progress keeps its own mines.
        nbr_mines = mines.getValue();
        midlet.back();
    }
}
