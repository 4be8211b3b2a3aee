/*
 * Drives a quick game through the control bar with real key presses. It first gives the human the
 * land at cell 39. Then x switches the board to phase 2, o opens the lands screen on that land, o
 * opens its mortgage screen, and x backs out twice to the board. Right followed by o then opens
 * the houses screen and, next, the ranking screen, and x closes each one.
 */
package game.screen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import main.Emulator;
import main.Steps;

/** Job 13: in a quick game x shows the control bar; left/right and o open its screens (the options: OptionsTest). */
public class ControlBarTest {
    @Test
    public void controlBarOpensLandsDeedHousesAndAssets() {
        Steps.toMenu();
        final BoardScreen board = Steps.quickGame();
        assertEquals(2, StyleMenu.selected);
        final PlayerState[] p = Steps.players(board);
        final PlayerState me = p[PlayerState.nextDeckCard()];
        Emulator.onGameThread(() -> {
            me.addProperty((byte) 39, PlayerState.nextDeckCard());
            Market.setDeedHolder(39, PlayerState.nextDeckCard());
            // Raises the level from -1, which means no owner, to 0, a bare owned land.
            Market.raiseLevel(39);
        });

        Emulator.press(Emulator.X);
        assertEquals(2, ((Byte) Emulator.get(BoardScreen.class, board, "phase")).intValue());
        Emulator.press(Emulator.O);
        LandSelectScreen lands = (LandSelectScreen) Steps.open(LandSelectScreen.class);
        assertEquals(39, lands.selectedCell());
        Emulator.press(Emulator.O);
        Steps.open(MortgageScreen.class);
        Emulator.press(Emulator.X);
        Steps.open(LandSelectScreen.class);
        Emulator.press(Emulator.X);
        Emulator.waitFor(BoardScreen.class, 10000);

        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.O);
        Steps.open(HouseListScreen.class);
        Emulator.press(Emulator.X);
        Emulator.waitFor(BoardScreen.class, 10000);

        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.O);
        Steps.open(RankScreen.class);
        Emulator.press(Emulator.X);
        Emulator.waitFor(BoardScreen.class, 10000);
    }
}
