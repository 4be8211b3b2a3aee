/*
 * Plays story and tutorial games through the emulator and checks the rules that differ by mode.
 * Two helpers set the mode, chapter and title fields on the game thread and replace the root page:
 * newGame starts a board and waits for its first text page, and result shows a ResultScene over
 * the main menu and answers it with one key. The tests then compare the seated players, the
 * chapter and title after a win or a loss, and the tutorial's lines, cash, detention and save
 * refusal.
 */
package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.Navigator;
import app.ui.Page;
import main.Emulator;
import main.Steps;

/** Rules of story and tutorial mode: seats per chapter, the step after a result, the tutorial's lines and save. */
public class ModeRulesTest {
    static Sprite background;

    @BeforeClass
    public static void toMainMenu() {
        Steps.toMenu();
        background = new Sprite("/img/frame/bg.png");
    }

    static void root(final Page page) {
        Emulator.onGameThread(new Runnable() {
            public void run() {
                Navigator.setRootPage(page);
            }
        });
    }

    /** Starts a new game of the mode as StyleMenu does and waits for its first text page. */
    static Object newGame(final int mode, final int chapter, final int title) {
        Emulator.onGameThread(new Runnable() {
            public void run() {
                StyleMenu.selected = (byte) mode;
                StoryText.chapter = (byte) chapter;
                PlayerState.titleLevel = (byte) title;
                // The statics are set before the BoardScreen is built, because the board reads
                // them while it is constructed.
                Navigator.setRootPage(new BoardScreen(background, false));
            }
        });
        return Emulator.waitFor(TextPageScreen.class, 30000);
    }

    /** Shows a story result screen over the main menu and answers it with the key. */
    static void result(final boolean won, int chapter, int title, int key) {
        root(new MainMenuScreen());
        Emulator.waitFor(MainMenuScreen.class, 10000);
        // These fields are written from the test thread while the main menu is idle, before the
        // result scene is shown.
        StyleMenu.selected = 0;
        StoryText.chapter = (byte) chapter;
        PlayerState.titleLevel = (byte) title;
        Emulator.onGameThread(new Runnable() {
            public void run() {
                Navigator.setOverlay(new ResultScene(background, won, new String[] {"a", "b", "c", "d"}));
            }
        });
        Emulator.waitFor(ResultScene.class, 10000);
        Emulator.press(key);
    }

    @Test
    public void chaptersOneToFourSeatTwoThreeThreeThreeWithTheHumanFirstAndTheTitleReached() {
        // The array is indexed by chapter. Index 0 is never checked because the loop starts at
        // chapter 1.
        int[] seats = {2, 2, 3, 3, 3};
        for (int c = 1; c < seats.length; c++) {
            Object page = newGame(0, c, c);
            PlayerState[] players = Steps.players(StoryModeTest.board());
            assertEquals("chapter " + c, seats[c], players.length);
            assertEquals("chapter " + c, seats[c], PlayerState.deck.length);
            assertFalse(players[0].isComputer());
            for (int i = 1; i < players.length; i++) assertTrue(players[i].isComputer());
            // Each game is started with the title equal to the chapter, so the human's status must
            // equal c.
            assertEquals(c, players[0].getStatus());
            assertEquals(new StoryText().getLines()[0], StoryModeTest.text(page));
        }
    }

    @Test
    public void aWinRaisesChapterAndTitleOnceALossReplaysAndTheLastChapterEnds() {
        // Winning chapter 0 with o moves the game to chapter 1 and title 1, and the next chapter's
        // text opens.
        result(true, 0, 0, Emulator.O);
        Object page = Emulator.waitFor(TextPageScreen.class, 30000);
        assertEquals(1, StoryText.chapter);
        assertEquals(1, PlayerState.titleLevel);
        assertTrue(StoryModeTest.text(page).startsWith("“您是我见过的最有魄力的老板了"));

        // A loss answered with o replays chapter 2 with the same title and again seats 3 players.
        result(false, 2, 2, Emulator.O);
        page = Emulator.waitFor(TextPageScreen.class, 30000);
        assertEquals(2, StoryText.chapter);
        assertEquals(2, PlayerState.titleLevel);
        assertEquals(3, Steps.players(StoryModeTest.board()).length);

        // A loss answered with x returns to the main menu instead.
        result(false, 2, 2, Emulator.X);
        Emulator.waitFor(MainMenuScreen.class, 10000);

        int last = PlayerState.titles.length - 1;
        // Winning chapter 4 moves the chapter to 5 and ends the story with a dialog. The title
        // level is already the last index, so it cannot rise any further.
        result(true, 4, last, Emulator.O);
        Page done = Emulator.waitFor(ConfirmDialog.class, 10000);
        assertEquals("恭喜您过关!", Emulator.get(ConfirmDialog.class, done, "message"));
        assertEquals(5, StoryText.chapter);
        assertEquals("the title stays within titles[]", last, PlayerState.titleLevel);
        Emulator.press(Emulator.O);
        Emulator.waitFor(MainMenuScreen.class, 10000);
    }

    @Test
    public void tutorialTenthLineGivesTenThousandOnceNoDetentionWhileLinesRemainAndNoSave() {
        Object page = newGame(1, 0, 0);
        final BoardScreen board = StoryModeTest.board();
        final PlayerState human = Steps.players(board)[0];
        Emulator.set(BoardScreen.class, board, "tutorialLine", Byte.valueOf((byte) 8));
        TutorialText lines = new TutorialText();
        while (lines.getLine(0).equals(StoryModeTest.text(page))) Emulator.press(Emulator.O);
        assertEquals(lines.getLine(8), StoryModeTest.text(Emulator.top()));
        assertEquals("nothing with the ninth line", 5000, human.getCash());
        while (Emulator.top() instanceof TextPageScreen) Emulator.press(Emulator.O);
        Steps.myTurn(board);

        Emulator.onGameThread(new Runnable() {
            public void run() {
                // Cell 30 is 进入拘留所 in Market's names. Setting the state on the game thread makes
                // the board handle that landing on its next update.
                human.setCellIndex((byte) 30);
                human.setState((byte) 11);
            }
        });
        page = Emulator.waitFor(TextPageScreen.class, 20000);
        assertEquals(30, human.getCellIndex());
        assertEquals("no detention while lines remain", 0, human.getDetentionTurns());
        assertEquals(lines.getLine(9), StoryModeTest.text(page));
        // 5000 plus the 10000 paid with the tenth line gives 15000.
        assertEquals(15000, human.getCash());
        while (Emulator.top() instanceof TextPageScreen) Emulator.press(Emulator.O);
        Steps.myTurn(board);
        // On the next turn the cash is still 15000, which shows the payment is made only once.
        assertEquals(15000, human.getCash());

        Emulator.press(Emulator.X);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.O);
        Emulator.waitFor(ModeSelectScreen.class, 10000);
        // 51 is the same key that SaveContinueTest.save presses to choose saving from the options.
        Emulator.press(51);
        Page refusal = Emulator.waitFor(ConfirmDialog.class, 10000);
        assertEquals("教学模式不能保存！", Emulator.get(ConfirmDialog.class, refusal, "message"));
    }
}
