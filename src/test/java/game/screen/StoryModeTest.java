package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import app.ui.Navigator;
import main.Emulator;
import main.Steps;

/** Jobs 7 and 11: the style menu turns and opens story mode, whose chapter 0 tells its story before play. */
public class StoryModeTest {
    /** The board under an overlay or on its own. */
    static GameBoard2 board() {
        Vector saved = (Vector) Emulator.get(Navigator.class, null, "savedPages");
        Object root = (saved != null ? saved : Emulator.pages()).elementAt(0);
        return root instanceof GameBoard2 ? (GameBoard2) root : null;
    }

    static PlayerState[] players() {
        return (PlayerState[]) Emulator.get(GameBoard2.class, board(), "players");
    }

    static String text(Object page) {
        return ((String[]) Emulator.get(TextPageScreen.class, page, "pages"))[0];
    }

    /** Turns the style wheel with the key and waits until it stands still. */
    static void turn(StyleMenu menu, int key) {
        Emulator.press(key);
        long end = System.currentTimeMillis() + 20000;
        while (((Boolean) Emulator.get(StyleMenu.class, menu, "spinning")).booleanValue() && System.currentTimeMillis() < end)
            Emulator.sleep(50);
    }

    @Test
    public void storyStartsAtChapterZeroWithItsPagesThenTwoPlayers() {
        Steps.toMenu();
        Emulator.press(Emulator.O);
        StyleMenu menu = (StyleMenu) Emulator.waitFor(StyleMenu.class, 10000);
        turn(menu, Emulator.DOWN);
        assertEquals(1, StyleMenu.selected);
        turn(menu, Emulator.LEFT);
        assertEquals(0, StyleMenu.selected);
        Emulator.press(Emulator.O);

        Object page = Emulator.waitFor(TextPageScreen.class, 30000);
        assertEquals(0, StoryText.chapter);
        assertTrue(text(page).startsWith("“大消息，政府最近规划了一块新的商业用地"));
        PlayerState[] players = players();
        assertEquals(2, players.length);
        assertEquals(2, PlayerState.deck.length);
        assertFalse(players[0].isVisible());
        assertTrue(players[1].isVisible());

        int presses = 0;
        while (Emulator.top() instanceof TextPageScreen && presses < 40) {
            Emulator.press(Emulator.O);
            presses++;
        }
        assertTrue("four pages, one o each at least", presses >= 4);
        long end = System.currentTimeMillis() + 20000;
        while (!(Emulator.top() instanceof GameBoard2 && players[0].getState() == 1) && System.currentTimeMillis() < end)
            Emulator.sleep(50);
        assertTrue("the human's turn to roll", Emulator.top() instanceof GameBoard2 && players[0].getState() == 1);
    }
}
