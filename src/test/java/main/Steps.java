package main;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import app.ui.GameCanvas;
import app.ui.Page;
import game.screen.ControlScreen;
import game.screen.DialogScreen;
import game.screen.BoardScreen;
import game.screen.LoginScene;
import game.screen.MainMenuScreen;
import game.screen.ModeSelectScreen;
import game.screen.MusicPrompt;
import game.screen.PlayerState;
import game.screen.SpriteScreen;
import game.screen.StyleMenu;

/** Steps the job and rule tests share: reach the main menu, start a quick game, wait for a turn, open the options, restart. */
public class Steps {
    public interface Check {
        boolean ok();
    }

    /**
     * Polls every 50 ms until the check holds. On timeout, the error names the page on top,
     * showing where the flow stopped.
     */
    public static void until(String what, long millis, Check check) {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("waited for " + what + ", top page " + Emulator.top());
            Emulator.sleep(50);
        }
    }

    /** Waits for the page and, for a sliding screen, for its slide-in to end. */
    public static Page open(Class type) {
        // Keys are sent only after a sliding screen reports it has finished its slide-in.
        final Page page = Emulator.waitFor(type, 20000);
        if (page instanceof SpriteScreen) until(type.getName() + " in place", 20000, new Check() {
            public boolean ok() { return ((Boolean) Emulator.get(SpriteScreen.class, page, "finished")).booleanValue(); }
        });
        return page;
    }

    /** Answers the music prompt with o and waits for the main menu. */
    public static MainMenuScreen toMenu() {
        Emulator.start();
        Emulator.waitFor(MusicPrompt.class, 20000);
        Emulator.press(Emulator.O);
        return (MainMenuScreen) Emulator.waitFor(MainMenuScreen.class, 10000);
    }

    /** Moves the main menu's selection to the entry with up/down and opens it with fire. */
    public static void menu(int entry) {
        menu(entry, Emulator.FIRE);
    }

    /**
     * Only down is used, so entries above the current one are reached by wrapping past the last
     * entry.
     */
    public static void menu(int entry, int key) {
        MainMenuScreen m = (MainMenuScreen) Emulator.waitFor(MainMenuScreen.class, 10000);
        while (((Byte) Emulator.get(MainMenuScreen.class, m, "selected")).byteValue() != entry) Emulator.press(Emulator.DOWN);
        Emulator.press(key);
    }

    /** From the main menu: 新游戏, quick game, default setup; waits for the human's first turn. */
    public static BoardScreen quickGame() {
        menu(0);
        setup();
        Emulator.press(Emulator.O);
        return myTurn((BoardScreen) Emulator.waitFor(BoardScreen.class, 30000));
    }

    /** From the style menu: turns the wheel right twice, to the quick game, and opens its setup with o. */
    public static LoginScene setup() {
        StyleMenu styles = (StyleMenu) Emulator.waitFor(StyleMenu.class, 10000);
        // Two turns right reach the quick game. Each turn waits for the wheel to stand still
        // before the next key.
        for (int i = 0; i < 2; i++) turn(styles, Emulator.RIGHT);
        Emulator.press(Emulator.O);
        return (LoginScene) Emulator.waitFor(LoginScene.class, 10000);
    }

    /** Turns the style wheel with the key and waits until it stands still. */
    public static void turn(final StyleMenu styles, int key) {
        Emulator.press(key);
        // BackgroundScreen's enabled flag is what marks the wheel as still.
        until("the wheel", 10000, new Check() { public boolean ok() { return ((Boolean) Emulator.get(game.screen.BackgroundScreen.class, styles, "enabled")).booleanValue(); } });
    }

    /** Waits until the board waits for the human's keys. */
    public static BoardScreen myTurn(final BoardScreen board) {
        final PlayerState[] p = players(board);
        until("the human's turn", 60000, new Check() {
            public boolean ok() {
                // The player read through PlayerState.nextDeckCard() must be human and in state 1,
                // with the board on top and nothing loading.
                return Emulator.top() == board && !Emulator.loading() && !p[PlayerState.nextDeckCard()].isComputer() && p[PlayerState.nextDeckCard()].getState() == 1;
            }
        });
        return board;
    }

    public static PlayerState[] players(BoardScreen board) {
        return (PlayerState[]) Emulator.get(BoardScreen.class, board, "players");
    }

    /** x shows the control bar (unless it is shown), left goes to its fourth entry, o opens the options. */
    public static ModeSelectScreen options(BoardScreen board) {
        // x is pressed only when the phase is not 2, so a bar that is already shown stays open.
        if (((Byte) Emulator.get(BoardScreen.class, board, "phase")).byteValue() != 2) Emulator.press(Emulator.X);
        ControlScreen bar = (ControlScreen) Emulator.get(BoardScreen.class, board, "eventMenu");
        // At most four lefts, stopping as soon as item 4 is selected.
        for (int i = 0; i < 4 && bar.selectedItem != 4; i++) Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.O);
        return (ModeSelectScreen) Emulator.waitFor(ModeSelectScreen.class, 20000);
    }

    /** Options, 4 (回主菜单), o: back to the main menu. */
    public static MainMenuScreen mainMenu(BoardScreen board) {
        options(board);
        // Key 52 opens the return-to-menu dialog, and o confirms it.
        Emulator.press(52);
        Emulator.waitFor(DialogScreen.class, 10000);
        Emulator.press(Emulator.O);
        return (MainMenuScreen) Emulator.waitFor(MainMenuScreen.class, 10000);
    }

    /** Starts the MIDlet again in the same emulator (same record stores), as after a restart. */
    public static void restart() {
        // Kept so the new instance can be told apart from the old one.
        final mainMIDlet old = mainMIDlet.instance;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        until("a new MIDlet", 20000, new Check() {
            public boolean ok() {
                return mainMIDlet.instance != null && mainMIDlet.instance != old
                        && Display.getDisplay(mainMIDlet.instance).getCurrent() instanceof GameCanvas;
            }
        });
        // Points Emulator at the new canvas, so later key presses reach the new MIDlet.
        Emulator.set(Emulator.class, null, "canvas", Display.getDisplay(mainMIDlet.instance).getCurrent());
    }

    public static boolean destroyed(mainMIDlet m) {
        // Reads the private destroyed field that MIDlet holds.
        return ((Boolean) Emulator.get(javax.microedition.midlet.MIDlet.class, m, "destroyed")).booleanValue();
    }
}
