package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.ui.Page;
import main.Emulator;

/** Job 13: in a quick game x shows the control bar; left/right and o open its four screens. */
public class ControlBarTest {
    private static void until(String what, long millis, java.util.function.BooleanSupplier ok) {
        long end = System.currentTimeMillis() + millis;
        while (!ok.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("waited for " + what);
            Emulator.sleep(50);
        }
    }

    /** Waits for the page and for its slide-in to end. */
    private static Page open(Class type) {
        final Page page = Emulator.waitFor(type, 20000);
        if (page instanceof SpriteScreen) until(type.getName() + " in place", 20000, () -> ((SpriteScreen) page).finished);
        return page;
    }

    @Test
    public void controlBarOpensLandsDeedHousesAssetsAndOptions() {
        Emulator.start();
        Emulator.waitFor(MusicPrompt.class, 20000);
        Emulator.press(Emulator.X);
        Emulator.waitFor(MainMenuScreen.class, 10000);
        Emulator.press(Emulator.O);
        final StyleMenu styles = (StyleMenu) Emulator.waitFor(StyleMenu.class, 10000);
        for (int i = 0; i < 2; i++) {
            Emulator.press(Emulator.RIGHT);
            until("the wheel", 10000, () -> styles.enabled);
        }
        assertEquals(2, StyleMenu.selected);
        Emulator.press(Emulator.O);
        Emulator.waitFor(LoginScene.class, 10000);
        Emulator.press(Emulator.O);
        final GameBoard2 board = (GameBoard2) Emulator.waitFor(GameBoard2.class, 30000);
        final PlayerState[] p = (PlayerState[]) Emulator.get(GameBoard2.class, board, "players");
        until("the human's turn", 60000, () -> Emulator.top() == board && !Emulator.loading()
                && !p[PlayerState.nextDeckCard()].isVisible() && p[PlayerState.nextDeckCard()].getState() == 1);
        final PlayerState me = p[PlayerState.nextDeckCard()];
        Emulator.onGameThread(() -> {
            me.addProperty((byte) 39, PlayerState.nextDeckCard());
            Market.setOwnerSlot(39, PlayerState.nextDeckCard());
            Market.enterCell(39);
        });

        Emulator.press(Emulator.X);
        assertEquals(2, ((Byte) Emulator.get(GameBoard2.class, board, "phase")).intValue());
        Emulator.press(Emulator.O);
        LandSelectScreen lands = (LandSelectScreen) open(LandSelectScreen.class);
        assertEquals(39, lands.currentIndex());
        Emulator.press(Emulator.O);
        open(MortgageScreen.class);
        Emulator.press(Emulator.X);
        open(LandSelectScreen.class);
        Emulator.press(Emulator.X);
        Emulator.waitFor(GameBoard2.class, 10000);

        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.O);
        open(HouseListScreen.class);
        Emulator.press(Emulator.X);
        Emulator.waitFor(GameBoard2.class, 10000);

        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.O);
        open(RankScreen.class);
        Emulator.press(Emulator.X);
        Emulator.waitFor(GameBoard2.class, 10000);

        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.O);
        assertTrue(Emulator.waitFor(ModeSelectScreen.class, 10000) instanceof ModeSelectScreen);
    }
}
