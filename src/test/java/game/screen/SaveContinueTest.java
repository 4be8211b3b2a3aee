/*
 * Checks that saving and 继续 bring back every saved value. First, continuing with no save shows
 * 没有记录. Then a story game is saved, the board and mode are reset, and continuing must restore the
 * same world and players. After that, a quick game is loaded with distinct values, saved twice
 * with changes in between, and the MIDlet is destroyed. Before restarting, the statics are
 * overwritten, so matching values after 继续 can only have come from the save. The of and world
 * helpers turn player and global state into strings that one assertEquals can compare.
 */
package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import main.Emulator;
import main.Steps;
import main.mainMIDlet;

/** Job 14: save a quick game from the options, restart the MIDlet, 继续 brings back every saved value; a story game continues too. */
public class SaveContinueTest {
    private static BoardScreen board;

    /**
     * Flattens every saved player value, with booleans as 1 or 0, into one string, so a single
     * comparison shows any value that was lost or swapped.
     */
    static String of(PlayerState s) {
        return Arrays.toString(new int[] {s.isInGame() ? 1 : 0, s.isAlive() ? 1 : 0, s.isStartBonusDue() ? 1 : 0, s.getX(), s.getY(),
                s.getItemCount(), s.getHouseCount(), s.getHotelCount(), s.getUtilityCount(), s.getRailwayCount(), s.getCellIndex(),
                s.getDirection(), s.getDetentionTurns(), s.isComputer() ? 1 : 0, s.getStatus()}) + Arrays.toString(s.getStats()) + Arrays.toString(s.getItems());
    }

    /**
     * Joins the mode, chapter, seating, deck, the four saved Market arrays and the ranks.
     */
    static String world() {
        return StyleMenu.selected + " " + StoryText.chapter + " " + PlayerState.playerCount + " " + PlayerState.index + Arrays.toString(PlayerState.deck)
                + Arrays.toString(Market.owners) + Arrays.toString(Market.deedHolders) + Arrays.toString(Market.houseLevels)
                + Arrays.toString(Market.buildings) + Arrays.deepToString(PlayerState.ranks);
    }

    /** Options, 3 (save), o: "是否保存", "保存中···", "保存完毕"; o closes, 6 resumes. */
    static void save() {
        Steps.options(board);
        Emulator.press(51);
        SaveDialog d = (SaveDialog) Emulator.waitFor(SaveDialog.class, 10000);
        assertEquals("是否保存", Emulator.get(SaveDialog.class, d, "messageText"));
        Emulator.press(Emulator.O);
        // A short wait lets the save finish before the dialog's text is checked.
        Emulator.waitFor(SaveDialog.class, 1000);
        Emulator.sleep(300);
        assertEquals("保存完毕", Emulator.get(SaveDialog.class, d, "messageText"));
        Emulator.press(Emulator.O);
        Emulator.waitFor(ModeSelectScreen.class, 10000);
        // 54 is the key the javadoc calls 6, which resumes the board.
        Emulator.press(54);
        Emulator.waitFor(BoardScreen.class, 10000);
    }

    @Test
    public void storyGameContinuesAndAQuickGameSavedAfterBuyingBuildingMortgagingComesBackAfterRestart() {
        Steps.toMenu();
        Steps.menu(1, Emulator.O);
        ConfirmDialog none = (ConfirmDialog) Emulator.waitFor(ConfirmDialog.class, 10000);
        assertEquals("没有记录", Emulator.get(ConfirmDialog.class, none, "message"));
        Emulator.press(Emulator.O);
        Emulator.waitFor(MainMenuScreen.class, 10000);

        // a story game: saved from the options, 继续 brings it back
        Steps.menu(0);
        Emulator.waitFor(StyleMenu.class, 10000);
        Emulator.press(Emulator.O);
        Emulator.waitFor(TextPageScreen.class, 30000);
        while (Emulator.top() instanceof TextPageScreen) Emulator.press(Emulator.O);
        board = Steps.myTurn(StoryModeTest.board());
        save();
        String storyWorld = world();
        PlayerState[] story = Steps.players(board);
        String[] storyPlayers = new String[story.length];
        for (int i = 0; i < story.length; i++) storyPlayers[i] = of(story[i]);
        Steps.mainMenu(board);
        // Clearing the board and switching the mode to quick first means the story mode and world
        // seen after continuing must have been read from the save.
        Market.resetMarket();
        StyleMenu.selected = 2;
        Steps.menu(1, Emulator.O);
        BoardScreen continued = (BoardScreen) Emulator.waitFor(BoardScreen.class, 30000);
        assertNotSame(board, continued);
        assertEquals("story", 0, StyleMenu.selected);
        assertEquals(storyWorld, world());
        PlayerState[] r = Steps.players(continued);
        assertEquals(story.length, r.length);
        for (int i = 0; i < r.length; i++) assertEquals("story player " + i, storyPlayers[i], of(r[i]));
        Steps.mainMenu(Steps.myTurn(continued));

        board = Steps.quickGame();
        final PlayerState[] p = Steps.players(board);
        final int me = PlayerState.peekDeck(), cpu = PlayerState.deck[1];
        // Picks a character that is neither the human nor the computer, preferring 3, then 2, then
        // 1. For example, with me 1 and cpu 3 it gives 2.
        final int other = me != 3 && cpu != 3 ? 3 : me != 2 && cpu != 2 ? 2 : 1;
        Emulator.onGameThread(new Runnable() {
            public void run() {
                for (int i = 0; i < p.length; i++) {
                    PlayerState s = p[i];
                    // Values that differ for each player index make a field read back into the
                    // wrong player fail the comparison.
                    s.setCash(3000 + 111 * i);
                    s.setSavings(10 * i + 5);
                    s.setAssets(200 * i);
                    s.recomputeWorth();
                    s.setCellIndex((byte) (7 + i));
                    s.setX(500 + i);
                    s.setY(600 + i);
                    s.setDirection(1 + i % 4);
                    s.setHotelCount(i % 2);
                    s.setUtilityCount(i % 3);
                    s.setRailwayCount((i + 1) % 5);
                    s.setDetentionTurns(i == me ? 1 : 0);
                    s.setStatus(i + 1);
                    s.setStartBonusDue(i % 2 == 1);
                }
                // This makes inGame the opposite of alive for the unseated player, so the two
                // flags are checked apart.
                p[other].setInGame(!p[other].isAlive());
                int[] lands = {1, 3};
                for (int k = 0; k < lands.length; k++) {
                    p[me].addProperty((byte) lands[k], me);
                    Market.setDeedHolder(lands[k], me);
                    // Each land goes from level -1 to 0; cell 3 is raised again to 1, one house.
                    Market.raiseLevel(lands[k]);
                }
                Market.raiseLevel(3);
                p[me].setHouseCount(1);
                Market.setOwner(1, -1);
                // This mortgages cell 1: the owner becomes -1 and the level -1, while the deed
                // holder stays the human.
                Market.clearCell(1);
                p[cpu].addProperty((byte) 39, -1);
                Market.setOwner(39, cpu);
                Market.setDeedHolder(39, cpu);
                Market.raiseLevel(39);
            }
        });
        // Saving again after these changes checks that the later save replaces the earlier one,
        // not just the first.
        save();
        Emulator.onGameThread(new Runnable() {
            public void run() {
                p[cpu].setAlive(false);
                p[cpu].declareBankrupt();
                PlayerState.eliminatedCount++;
                p[me].setCash(2500);
            }
        });
        save();
        String world = world();
        String[] players = new String[p.length];
        for (int i = 0; i < p.length; i++) players[i] = of(p[i]);

        Steps.options(board);
        Emulator.press(53);
        Emulator.waitFor(DialogScreen.class, 10000);
        mainMIDlet old = mainMIDlet.instance;
        Emulator.press(Emulator.O);
        assertTrue(Steps.destroyed(old));
        // what a fresh JVM would hold
        Market.resetMarket();
        PlayerState.deck = new byte[] {0};
        PlayerState.index = 0;
        PlayerState.playerCount = 1;
        PlayerState.eliminatedCount = 0;
        // Each of these values differs from the saved one, so a match after the restart proves it
        // was loaded.
        StyleMenu.selected = 1;
        StoryText.chapter = 4;

        Steps.restart();
        Steps.toMenu();
        Steps.menu(1, Emulator.O);
        BoardScreen again = (BoardScreen) Emulator.waitFor(BoardScreen.class, 30000);
        assertNotSame(board, again);
        assertEquals(world, world());
        PlayerState[] q = Steps.players(again);
        assertEquals(p.length, q.length);
        for (int i = 0; i < q.length; i++) assertEquals("player " + i, players[i], of(q[i]));
        // The bankrupt computer player must count as out after loading.
        assertEquals("players out", 1, PlayerState.eliminatedCount);
    }
}
