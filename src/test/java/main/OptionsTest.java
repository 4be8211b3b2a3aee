/*
 * Drives the options screen opened from a quick game's control bar. It checks that up and down
 * wrap the selection, opens the first five entries by digit key and returns from each with x. It
 * then resumes with key 6, checks that it is the same board with cash, cell and turn index
 * unchanged, and finally leaves to the main menu.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import game.screen.DialogScreen;
import game.screen.BoardScreen;
import game.screen.HelpScreen;
import game.screen.ModeSelectScreen;
import game.screen.PlayerState;
import game.screen.SaveDialog;
import game.screen.SoundScreen;

/** Job 13 options (jobs 2, 3, 5 from there): digits and arrows choose, x comes back to the options, 6 resumes the board as it was. */
public class OptionsTest {
    /**
     * Reads the private selectedIndex byte by reflection.
     */
    private static int selected(ModeSelectScreen m) {
        return ((Byte) Emulator.get(ModeSelectScreen.class, m, "selectedIndex")).byteValue();
    }

    @Test
    public void optionsOpenEachEntryAndComeBackResumeAndMainMenu() {
        Steps.toMenu();
        BoardScreen board = Steps.quickGame();
        PlayerState[] p = Steps.players(board);
        // Snapshot compared after resuming, to prove the options round trip changed no game state.
        String before = p[0].getCash() + " " + p[0].getCellIndex() + " " + p[1].getCash() + " " + PlayerState.index;
        ModeSelectScreen m = Steps.options(board);
        Emulator.press(Emulator.UP);
        // Up from the first entry wraps to the last, 5; two downs then wrap past 0 to 1.
        assertEquals(5, selected(m));
        Emulator.press(Emulator.DOWN, 2);
        assertEquals(1, selected(m));

        Class[] opened = {SoundScreen.class, HelpScreen.class, SaveDialog.class, DialogScreen.class, DialogScreen.class};
        String[] asks = {null, null, null, "确定回主菜单", "确定退出游戏"};
        for (int i = 0; i < opened.length; i++) {
            // 49 + i is the key code of digits '1' to '5', so entry i + 1 should open opened[i].
            Emulator.press(49 + i);
            Steps.open(opened[i]);
            if (asks[i] != null) assertEquals(asks[i], Emulator.get(DialogScreen.class, Emulator.top(), "message"));
            Emulator.press(Emulator.X);
            // Waits for the options screen to return before pressing the next digit.
            m = (ModeSelectScreen) Emulator.waitFor(ModeSelectScreen.class, 20000);
        }
        // 54 is the key code of '6', the resume entry.
        Emulator.press(54);
        assertSame(board, Emulator.waitFor(BoardScreen.class, 10000));
        // Steps.options also reads phase 2 as the control bar being shown.
        assertEquals("the control bar still open", 2, ((Byte) Emulator.get(BoardScreen.class, board, "phase")).byteValue());
        assertEquals(before, p[0].getCash() + " " + p[0].getCellIndex() + " " + p[1].getCash() + " " + PlayerState.index);

        Steps.mainMenu(board);
    }
}
