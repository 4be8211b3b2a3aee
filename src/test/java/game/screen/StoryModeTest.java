/*
 * Drives the running game by keys from the main menu into the style menu, picks entry 0, and
 * checks that chapter 0 opens on its first story page with one human and one computer player. It
 * then presses o through the pages until the human's turn begins. The board() and text() helpers
 * read private fields by reflection, and the tutorial test reuses them.
 */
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
    static BoardScreen board() {
        // When the navigator holds a saved page stack, that stack is used instead of the live one.
        // Element 0 of the chosen stack is taken as the root, and null comes back if that root is
        // not a board.
        Vector saved = (Vector) Emulator.get(Navigator.class, null, "savedPages");
        Object root = (saved != null ? saved : Emulator.pages()).elementAt(0);
        return root instanceof BoardScreen ? (BoardScreen) root : null;
    }

    static String text(Object page) {
        return ((String[]) Emulator.get(TextPageScreen.class, page, "pages"))[0];
    }

    @Test
    public void storyStartsAtChapterZeroWithItsPagesThenTwoPlayers() {
        Steps.toMenu();
        Emulator.press(Emulator.O);
        StyleMenu menu = (StyleMenu) Emulator.waitFor(StyleMenu.class, 10000);
        // DOWN moves the selection from 0 to 1 and LEFT brings it back to 0, so both keys turn the
        // menu.
        Steps.turn(menu, Emulator.DOWN);
        assertEquals(1, StyleMenu.selected);
        Steps.turn(menu, Emulator.LEFT);
        assertEquals(0, StyleMenu.selected);
        Emulator.press(Emulator.O);

        Object page = Emulator.waitFor(TextPageScreen.class, 30000);
        assertEquals(0, StoryText.chapter);
        assertTrue(text(page).startsWith("“大消息，政府最近规划了一块新的商业用地"));
        PlayerState[] players = Steps.players(board());
        assertEquals(2, players.length);
        assertEquals(2, PlayerState.deck.length);
        assertFalse(players[0].isComputer());
        assertTrue(players[1].isComputer());

        int presses = 0;
        // The 40-press cap ends the loop even if a page never closes. The assertion below then
        // needs at least four presses.
        while (Emulator.top() instanceof TextPageScreen && presses < 40) {
            Emulator.press(Emulator.O);
            presses++;
        }
        assertTrue("four pages, one o each at least", presses >= 4);
        Steps.myTurn(board());
        assertEquals(0, PlayerState.nextDeckCard());
    }
}
