/*
 * Sets up a two-player quick game with real key presses and checks the player count, the city and
 * the character on the login scene. It then checks which characters are seated and which of them
 * is the computer. Next it follows the human's first roll cell by cell to the sum of the dice,
 * answers every prompt the landing raises with o, and waits until the computer has taken its turn
 * with no key pressed.
 */
package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.Emulator;
import main.Steps;

/** Jobs 8 and 9: a quick game set up with the real keys, the human's first turn, then the computer's turn alone. */
public class QuickGameTest {
    /**
     * Login fields are bytes, so the reflected value is unboxed as a Byte.
     */
    static int field(LoginScene login, String name) {
        return ((Byte) Emulator.get(LoginScene.class, login, name)).intValue();
    }

    @Test
    public void setUpTwoPlayersAndPlayTheFirstRound() {
        Steps.toMenu();
        Emulator.press(Emulator.O);
        Steps.setup();
        Emulator.press(Emulator.X);
        LoginScene login = Steps.setup();
        assertEquals("quick game", 2, StyleMenu.selected);

        Emulator.press(Emulator.LEFT, 2);
        assertEquals(2, field(login, "slotsChosen"));
        // The count cycles within 2 to 4: left from 2 wraps to 4, and right from 4 wraps back to
        // 2.
        Emulator.press(Emulator.LEFT);
        assertEquals("2..4 players", 4, field(login, "slotsChosen"));
        Emulator.press(Emulator.RIGHT);
        assertEquals(2, field(login, "slotsChosen"));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        assertEquals("city", 1, field(login, "selectedOption"));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        assertEquals("character", 1, field(login, "selectedPlayer"));
        Emulator.press(Emulator.O);

        BoardScreen board = (BoardScreen) Emulator.waitFor(BoardScreen.class, 30000);
        PlayerState[] ps = (PlayerState[]) Emulator.get(BoardScreen.class, board, "players");
        assertEquals(2, PlayerState.deck.length);
        assertEquals(1, PlayerState.deck[0]);
        int cpu = PlayerState.deck[1];
        assertTrue("a different character", cpu != 1);
        // Of the four character slots, only the human's chosen character 1 and the computer's are
        // alive.
        for (int i = 0; i < 4; i++) assertEquals(i == 1 || i == cpu, ps[i].isAlive());
        assertFalse(ps[1].isComputer());
        assertTrue(ps[cpu].isComputer());

        // the human rolls with o; the piece walks the sum cell by cell
        Steps.until("the human's roll", 20000, () -> ps[1].getState() == 1 && (Boolean) Emulator.get(BoardScreen.class, board, "showPrompt"));
        Emulator.press(Emulator.O);
        Steps.until("the walk", 20000, () -> ps[1].getState() == 2);
        DiceScreen[] dice = (DiceScreen[]) Emulator.get(BoardScreen.class, board, "dice");
        // The walk length is the sum of the first value of each of the two dice.
        int sum = dice[0].getFirstDie() + dice[1].getFirstDie();
        int last = 0;
        while (ps[1].getState() == 2) {
            int c = ps[1].getCellIndex();
            // Polled every 20 ms, the cell either stays the same or moves forward by one, so the
            // piece never skips a cell.
            assertTrue("cell by cell: " + last + " -> " + c, c == last || c == last + 1);
            last = c;
            Emulator.sleep(20);
        }
        // The walk starts at cell 0 and two dice give at most 12, so the final cell equals the sum
        // with no wrap past cell 39.
        assertEquals(sum, ps[1].getCellIndex());

        // o answers whatever the landing asks (buy, card, message); then the computer plays alone
        while (PlayerState.nextDeckCard() == 1) {
            // o is pressed only when some page covers the board and nothing is loading, so no key
            // is lost on the board itself.
            if (Emulator.top() != board && !Emulator.loading()) Emulator.press(Emulator.O);
            Emulator.sleep(50);
        }
        Steps.until("the computer's turn, without any key", 60000,
                () -> PlayerState.nextDeckCard() == 1 && (ps[1].getState() == 1 || Emulator.top() instanceof TextPageScreen));
    }
}
