package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.Emulator;
import main.Steps;

/** Jobs 7 and 12: x leaves the style menu; the tutorial opens with its first line and one player. */
public class TutorialModeTest {
    @Test
    public void tutorialShowsFirstLineWithOnePlayer() {
        Steps.toMenu();
        Emulator.press(Emulator.O);
        Emulator.waitFor(StyleMenu.class, 10000);
        Emulator.press(Emulator.X);
        Emulator.waitFor(MainMenuScreen.class, 10000);
        Emulator.press(Emulator.O);
        StyleMenu menu = (StyleMenu) Emulator.waitFor(StyleMenu.class, 10000);
        // RIGHT moves from entry 0 to 1, as DOWN does in the story test.
        Steps.turn(menu, Emulator.RIGHT);
        assertEquals(1, StyleMenu.selected);
        Emulator.press(Emulator.O);

        Object page = Emulator.waitFor(TextPageScreen.class, 30000);
        assertEquals(new TutorialText().getLine(0), StoryModeTest.text(page));
        PlayerState[] players = Steps.players(StoryModeTest.board());
        assertEquals(1, players.length);
        assertEquals(1, PlayerState.playerCount);
        assertFalse(players[0].isComputer());
        assertEquals(5000, players[0].getCash());
    }
}
