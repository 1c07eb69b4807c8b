/*
 * Starts a fresh headless MIDlet before each test and reaches each game feature through the real
 * key and command path. The press and shows helpers make each test wait for the emulator's event
 * thread instead of racing it. The lay and count helpers read and write the canvas's 12 by 9 cell
 * arrays directly, with attribute 1 for a covered safe cell, 2 for a revealed cell and 4 for a
 * mine. Tests mix direct edits of those arrays with key presses, so each result can be checked
 * against a known board.
 */
package dortemex;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game's features, each driven through MinesweeperMIDlet as MicroEmulator hosts it
 * without a window: keys and commands go in through the display, the screen is read back from it.
 */
public class MinesweeperMIDletTest {
    /**
     * Key codes as keyPressed receives them: the number pad for movement and reveal, and -6 and -7
     * for the soft keys that the full-screen canvas passes through.
     */
    static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
            RIGHT = Canvas.KEY_NUM6, ACTION = Canvas.KEY_NUM5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    MinesweeperMIDlet midlet;
    DisplayAccess display;

    @Before
    public void launch() {
        // Settings.nbr_mines is static and outlives each test, so it is reset to 10 here; the
        // settings test relies on that value being the gauge's start.
        System.setProperty("java.awt.headless", "true");
        Settings.nbr_mines = 10;
        Headless.main(new String[] {"--appclassloader", "system", "dortemex.MinesweeperMIDlet"});
        // The cast only holds if the MIDlet was loaded by the test's own class loader, which the
        // system appclassloader argument asks for.
        midlet = (MinesweeperMIDlet) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Polls at most 250 times, 20 ms apart, which is about five seconds. The final check runs once
     * more, so a timeout fails the test and a late success still passes.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    /** Sends the keys and waits until the display's event queue has handled them. */
    void press(int... keys) throws InterruptedException {
        for (int key : keys) display.keyPressed(key);
        // callSerially queues behind the key events on the same event thread, so the latch opening
        // shows that all keys sent above have been handled.
        CountDownLatch handled = new CountDownLatch(1);
        display.getDisplay().callSerially(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
    }

    <T> T shows(Class<T> screen) throws InterruptedException {
        // Screen changes happen on the event thread, so the display has to be polled until the
        // expected type appears.
        until(() -> screen.isInstance(display.getCurrent()));
        return screen.cast(display.getCurrent());
    }

    MainMenu menu() throws InterruptedException {
        shows(Logo.class);
        press(ACTION);
        return shows(MainMenu.class);
    }

    /**
     * If more than one entry matches, the last one stays selected; if none matches, SELECT_COMMAND
     * acts on whatever was already selected.
     */
    void choose(MainMenu menu, String entry) {
        for (int i = 0; i < menu.size(); i++)
            if (menu.getString(i).equals(entry)) menu.setSelectedIndex(i, true);
        display.commandAction(List.SELECT_COMMAND, menu);
    }

    MinesweeperCanvas newGame() throws InterruptedException {
        choose(menu(), "New Game");
        return shows(MinesweeperCanvas.class);
    }

    /** Lays a known board, mines at the given x, y pairs, counted as New Game counts them. */
    static void lay(MinesweeperCanvas c, int... mines) {
        for (int x = 0; x < 12; x++)
            for (int y = 0; y < 9; y++) {
                c.Carre_attribute[x][y] = 1;
                c.Carre_isFlaged[x][y] = 0;
            }
        for (int i = 0; i < mines.length; i += 2) c.Carre_attribute[mines[i]][mines[i + 1]] = 4;
        for (int x = 0; x < 12; x++)
            for (int y = 0; y < 9; y++) c.Carre_mines[x][y] = c.mineAround(x, y);
    }

    static int count(MinesweeperCanvas c, int attribute) {
        int n = 0;
        for (int x = 0; x < 12; x++)
            for (int y = 0; y < 9; y++) if (c.Carre_attribute[x][y] == attribute) n++;
        return n;
    }

    /** Paints every end-of-game frame, as the animation does, into a screen-sized image. */
    static void paintEnd(MinesweeperCanvas c) {
        // 96 by 65 is the screen size; painting frames 1 to 71 checks that no frame of the
        // animation throws.
        Image screen = Image.createImage(96, 65);
        for (int frame = 1; frame <= 71; frame++) {
            c.explosion_frame = frame;
            c.paint(screen.getGraphics());
        }
    }

    @Test
    public void splashHandsOverOnAKeyOrAfterFourSeconds() throws Exception {
        shows(Logo.class);
        // At 3.5 s the splash must still show; the until inside shows then allows up to five more
        // seconds for the timed handover.
        Thread.sleep(3500);
        assertTrue(display.getCurrent() instanceof Logo);
        shows(MainMenu.class);
        // A fresh launch tests the other path, where ACTION skips the splash.
        launch();
        menu();
    }

    @Test
    public void menuOffersNewGameAndSettings() throws Exception {
        MainMenu menu = menu();
        assertEquals("MineSweeper", menu.getTitle());
        assertEquals(2, menu.size());
        assertEquals("New Game", menu.getString(0));
        assertEquals("Settings", menu.getString(1));
        // Pausing and restarting the app must bring back the same menu instance, not a rebuilt
        // one.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(menu, shows(MainMenu.class));
    }

    @Test
    public void newGameLaysDistinctMinesWithTheirCountsAndDropsThePausedGame() throws Exception {
        MinesweeperCanvas paused = newGame();
        // The right soft key pauses the game, which puts Continue into the menu.
        press(RIGHT_SOFT);
        MainMenu menu = shows(MainMenu.class);
        Settings.nbr_mines = 40;
        choose(menu, "New Game");
        MinesweeperCanvas c = shows(MinesweeperCanvas.class);
        assertNotSame(paused, c);
        assertEquals(2, menu.size());
        assertEquals(40, count(c, 4));
        // 108 cells minus 40 mines leaves 68 covered safe cells.
        assertEquals(108 - 40, count(c, 1));
        for (int x = 0; x < 12; x++)
            for (int y = 0; y < 9; y++) {
                int mines = 0;
                // Counts mines in the 3 by 3 block around the cell, clipped at the board edges and
                // including the cell itself.
                for (int i = Math.max(0, x - 1); i <= Math.min(11, x + 1); i++)
                    for (int j = Math.max(0, y - 1); j <= Math.min(8, y + 1); j++)
                        if (c.Carre_attribute[i][j] == 4) mines++;
                assertEquals(mines, c.Carre_mines[x][y]);
            }
        int emptyColumns = 0;
        // Twenty boards give 240 columns; with Settings.nbr_mines still 40, fewer than 20 of those
        // columns may be free of mines.
        for (int game = 0; game < 20; game++) {
            Thread.sleep(2);
            MinesweeperCanvas board = new MinesweeperCanvas(midlet);
            for (int x = 0; x < 12; x++) {
                int mines = 0;
                for (int y = 0; y < 9; y++) if (board.Carre_attribute[x][y] == 4) mines++;
                if (mines == 0) emptyColumns++;
            }
        }
        assertTrue(emptyColumns < 20);
    }

    @Test
    public void cursorMovesAndStopsAtTheEdges() throws Exception {
        MinesweeperCanvas c = newGame();
        press(UP, LEFT);
        assertEquals(0, c.Ccarrex);
        assertEquals(0, c.Ccarrey);
        // Twelve steps in each direction overshoot the last column (11) and the last row (8),
        // which shows the cursor clamps there.
        for (int i = 0; i < 12; i++) press(RIGHT, DOWN);
        assertEquals(11, c.Ccarrex);
        assertEquals(8, c.Ccarrey);
        press(UP, LEFT);
        assertEquals(10, c.Ccarrex);
        assertEquals(7, c.Ccarrey);
    }

    @Test
    public void revealFloodsZeroCellsUpToNumbersAndSkipsFlaggedCells() throws Exception {
        MinesweeperCanvas c = newGame();
        // Column 3 is all mines, so columns 0 and 1 have zero counts and column 2 holds numbers. A
        // reveal from the start cell (0,0) floods exactly columns 0 to 2, which is 27 cells.
        lay(c, 3, 0, 3, 1, 3, 2, 3, 3, 3, 4, 3, 5, 3, 6, 3, 7, 3, 8);
        c.Carre_isFlaged[1][4] = 1;
        c.Carre_isFlaged[2][4] = 1;
        c.Carre_isFlaged[3][4] = 1;
        press(ACTION);
        assertEquals(27, count(c, 2));
        for (int y = 0; y < 9; y++) assertEquals(2, c.Carre_attribute[2][y]);
        // Flags on cells the flood reaches are cleared. The flagged mine at (3,4) is never
        // revealed, because the numbered column 2 stops the flood.
        assertEquals(0, c.Carre_isFlaged[1][4] + c.Carre_isFlaged[2][4]);
        assertEquals(1, c.Carre_attribute[4][0]);
        // Column 4 sits beyond the mines and stays covered until it is revealed alone, which adds
        // one cell.
        press(RIGHT, RIGHT, RIGHT, RIGHT, ACTION);
        assertEquals(2, c.Carre_attribute[4][0]);
        assertEquals(28, count(c, 2));
        // Moves to the flagged mine at (3,4); revealing it must do nothing while the flag is
        // there.
        press(LEFT, DOWN, DOWN, DOWN, DOWN, ACTION);
        assertFalse(c.bombed);
        assertEquals(4, c.Carre_attribute[3][4]);
    }

    @Test
    public void flagModeTogglesFlagsOnCoveredCellsOnly() throws Exception {
        MinesweeperCanvas c = newGame();
        lay(c, 5, 5);
        Image screen = Image.createImage(96, 65);
        int[] indicator = new int[1];
        press(LEFT_SOFT);
        assertEquals(2, c.mode);
        c.paint(screen.getGraphics());
        // Reads the single pixel at (4,57) and masks off alpha to compare with the flag-mode
        // indicator colour.
        screen.getRGB(indicator, 0, 1, 4, 57, 1, 1);
        assertEquals(0xDC2828, indicator[0] & 0xFFFFFF);
        press(ACTION);
        assertEquals(1, c.Carre_isFlaged[0][0]);
        press(ACTION);
        assertEquals(0, c.Carre_isFlaged[0][0]);
        // Once the cell is revealed (attribute 2), flag mode must leave it unflagged.
        c.Carre_attribute[0][0] = 2;
        press(ACTION);
        assertEquals(0, c.Carre_isFlaged[0][0]);
        press(LEFT_SOFT);
        assertEquals(1, c.mode);
    }

    @Test
    public void mineEndsTheGameAndAnyKeyReturnsToTheMenu() throws Exception {
        MinesweeperCanvas c = newGame();
        lay(c, 1, 0);
        // The mine sits at (1,0), one step right of the start cell.
        press(RIGHT, ACTION);
        until(() -> c.Finished);
        assertTrue(c.bombed);
        // Any key after the game ends returns to a menu with no Continue entry.
        press(DOWN);
        assertFalse(shows(MainMenu.class).isContinue);
        paintEnd(c);
    }

    @Test
    public void revealingTheLastSafeCellWinsWhateverTheFlags() throws Exception {
        MinesweeperCanvas c = newGame();
        lay(c, 0, 0);
        for (int x = 0; x < 12; x++)
            for (int y = 0; y < 9; y++) if (x + y > 0) c.Carre_attribute[x][y] = 2;
        c.Carre_attribute[11][8] = 1;
        c.Carre_isFlaged[11][8] = 1;
        c.Carre_isFlaged[0][0] = 1;
        c.Carre_isFlaged[5][5] = 1;
        // Flags on the mine, on a revealed cell and on the last safe cell do not count toward a
        // win while that cell stays covered.
        assertFalse(c.check_winning());
        c.Carre_isFlaged[11][8] = 0;
        c.Ccarrex = 11;
        c.Ccarrey = 8;
        press(ACTION);
        until(() -> c.Won);
        assertTrue(c.Finished);
        // Jumps the end animation to frame 70 of the 71 that paintEnd draws.
        c.explosion_frame = 70;
        assertFalse(shows(MainMenu.class).isContinue);
        paintEnd(c);
    }

    @Test
    public void clockTicksAndRollsSecondsIntoMinutes() throws Exception {
        MinesweeperCanvas c = newGame();
        // The next tick after 59 must roll over to 1 minute and 0 seconds.
        c.secondes = 59;
        until(() -> c.secondes != 59);
        assertEquals(1, c.minutes);
        assertEquals(0, c.secondes);
        // A two-digit time is painted only to check that drawing it does not throw.
        c.minutes = 42;
        c.secondes = 17;
        c.paint(Image.createImage(96, 65).getGraphics());
    }

    @Test
    public void pauseStopsTheClockAndContinueResumesTheSameGame() throws Exception {
        MinesweeperCanvas c = newGame();
        press(RIGHT_SOFT);
        MainMenu menu = shows(MainMenu.class);
        assertEquals("Continue", menu.getString(0));
        // Each window is longer than one tick, so an unchanged count shows the clock is stopped.
        Thread.sleep(1100);
        int secondes = c.secondes;
        Thread.sleep(1100);
        assertEquals(secondes, c.secondes);
        choose(menu, "Continue");
        assertSame(c, shows(MinesweeperCanvas.class));
        // Resuming turns the first entry back into New Game.
        assertEquals("New Game", menu.getString(0));
        until(() -> c.secondes > secondes);
    }

    @Test
    public void settingsGaugeSetsTheNextGamesMines() throws Exception {
        choose(menu(), "Settings");
        Settings settings = shows(Settings.class);
        assertEquals("Mines :", settings.mines.getLabel());
        assertEquals(40, settings.mines.getMaxValue());
        assertEquals(10, settings.mines.getValue());
        assertTrue(settings.mines.isInteractive());
        settings.mines.setValue(0);
        // A new Back command with the same label and type goes through the display; the gauge's
        // value of 0 must carry over to the next New Game.
        display.commandAction(new Command("Back", Command.BACK, 1), settings);
        choose(shows(MainMenu.class), "New Game");
        assertEquals(0, count(shows(MinesweeperCanvas.class), 4));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        display.commandAction(new Command("Exit", Command.EXIT, 1), menu());
        // The bridge's current MIDlet changes once the Exit command has destroyed this one.
        until(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
