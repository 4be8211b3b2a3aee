/*
 * Plays single turns of a three-player quick game on the live board and checks cash, ownership and
 * turn order after each. Each test starts from a fresh board built in newQuickGame. land drops a
 * player on a chosen cell, turnEnds waits for the turn to pass and parks the next one, and card
 * overrides the drawn card while its dialog shows. Every write to game state goes through onGame,
 * so it runs on the game thread between loop steps. The static board and ps fields are shared by
 * the helpers and are read again whenever a new board is made.
 */
package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import app.ui.Navigator;
import main.Emulator;
import main.Steps;

/** Jobs 9 and 10: the turn rules of a quick game, played on the running board (human 0, computers 1 and 2). */
public class TurnRulesTest {
    /**
     * Read once from the main menu and reused for every board this class builds.
     */
    static Sprite background;
    static BoardScreen board;
    /**
     * The board's players indexed by seat: 0 is the human, 1 and 2 are computers.
     */
    static PlayerState[] ps;

    static void onGame(Runnable r) {
        Emulator.onGameThread(r);
    }

    static PlayerState cur() {
        return ps[PlayerState.nextDeckCard()];
    }

    /** Waits for the next turn to start and holds the board still (state 13 does nothing). */
    static void park() {
        // A one-element array lets the lambda run on the game thread report back to the waiting
        // condition.
        final boolean[] held = new boolean[1];
        Steps.until("a turn to start", 30000, () -> {
            onGame(() -> {
                // held stays false while a result scene is on top or the current player has not
                // reached state 1.
                if (Emulator.top() instanceof ResultScene || cur().getState() != 1) return;
                cur().setState((byte) 13);
                if (Emulator.top() instanceof TimedPopupScreen) Navigator.setOverlay(null);
                held[0] = true;
            });
            return held[0];
        });
    }

    /** Puts a player on a cell as if its piece had just arrived there. */
    static void land(final int who, final int cell) {
        onGame(() -> {
            PlayerState.index = (byte) who;
            PlayerState p = ps[who];
            p.setCellIndex((byte) cell);
            // The screen position comes from that seat's slot in the cell, so pieces sharing a
            // cell keep their own spots.
            p.setX(PlayerState.boardCells[cell][who][0]);
            p.setY(PlayerState.boardCells[cell][who][1]);
            // Direction follows the board side: cells 0-9 give 1, 10-19 give 2, 20-29 give 3 and
            // 30-39 give 4. For example, cell 29 gives 29 / 10 + 1 = 3, the value the walk test
            // sets by hand.
            p.setDirection(cell / 10 + 1);
            p.setState((byte) 3);
        });
    }

    /** Waits until the player's turn has passed on, then holds the board. */
    static void turnEnds(int who) {
        // A result scene also ends the wait, because the game can finish on this turn.
        Steps.until("end of the turn of " + who, 30000, () -> PlayerState.nextDeckCard() != who || Emulator.top() instanceof ResultScene);
        // park is skipped once a result shows, since its lambda never sets held while a result
        // scene is on top.
        if (!(Emulator.top() instanceof ResultScene)) park();
    }

    static void own(int owner, int cell, int level) {
        // own sets only the market's owner, deed holder and level. The tests set railway and
        // utility counts on the player themselves.
        Market.setOwner(cell, owner);
        Market.setDeedHolder(cell, owner);
        Market.houseLevels[cell] = (byte) level;
    }

    /** While the card drawn shows, makes it the given card of its deck. */
    static void card(final int index) {
        // The choice dialog showing means a card has been drawn. Its deck's eventIndex is then
        // overwritten on the game thread before the dialog is answered.
        Emulator.waitFor(ChoiceDialog.class, 20000);
        onGame(() -> Emulator.set(ChanceCard.class, Emulator.get(BoardScreen.class, board, "chanceDeck"), "eventIndex", Byte.valueOf((byte) index)));
    }

    static String message() {
        return ((String[]) Emulator.get(TextPageScreen.class, Emulator.get(BoardScreen.class, board, "logPanel"), "pages"))[0];
    }

    @Before
    public void newQuickGame() {
        // background is null only before the first test, so Steps.toMenu runs once for the class.
        if (background == null) {
            background = (Sprite) Emulator.get(MainMenuScreen.class, Steps.toMenu(), "frameBackground");
        }
        onGame(() -> {
            StyleMenu.selected = 2;
            PlayerState.playerCount = 3;
            PlayerState.setDeck(new byte[] {0, 1, 2});
            // Although index is set to 2 here, the assertion below requires the first turn to go
            // to seat 0.
            PlayerState.index = 2;
            Navigator.setRootPage(new BoardScreen(background, false));
        });
        board = (BoardScreen) Emulator.waitFor(BoardScreen.class, 30000);
        // ps is read from each new board, so the helpers never touch players from an earlier game.
        ps = (PlayerState[]) Emulator.get(BoardScreen.class, board, "players");
        park();
        assertEquals("a new game starts with the human", 0, PlayerState.nextDeckCard());
    }

    @Test
    public void walkPassesStartOnceAndDeclinedLandStaysWithTheBank() {
        onGame(() -> {
            PlayerState p = ps[0];
            // Twelve steps from cell 29 end on cell 1 (29 + 12 = 41, and 41 mod 40 = 1), passing
            // start once.
            p.setCellIndex((byte) 29);
            p.setX(PlayerState.boardCells[29][0][0]);
            p.setY(PlayerState.boardCells[29][0][1]);
            p.setDirection(3);
            p.setStepsLeft(12);
            p.setState((byte) 2);
        });
        int last = 29;
        // Each poll allows the cell to stay put or move one forward, with 39 going to 0, so a jump
        // over cells fails. Only the listed states are allowed during the walk.
        while (!(Emulator.top() instanceof PropertyBuyView)) {
            int c = ps[0].getCellIndex();
            assertTrue("cell by cell: " + last + " -> " + c, c == last || c == (last + 1) % 40);
            last = c;
            assertTrue("walk ends", ps[0].getState() == 2 || ps[0].getState() == 17 || ps[0].getState() == 3 || ps[0].getState() == 4);
            Emulator.sleep(20);
        }
        assertEquals(1, ps[0].getCellIndex());
        assertEquals("start passed once: +200", 5200, ps[0].getCash());
        Emulator.waitFor(PropertyBuyView.class, 5000);
        // x declines, which must leave cash, ownership and the item list unchanged.
        Emulator.press(Emulator.X);
        turnEnds(0);
        assertEquals(5200, ps[0].getCash());
        assertEquals(-1, Market.ownerOf(1));
        assertEquals(0, ps[0].getItemCount());
    }

    @Test
    public void buyingLandWithOAndTooLittleCash() {
        // Cell 39 costs 400 here: 5000 becomes 4600, seat 0 owns the cell and it is its first
        // item.
        land(0, 39);
        Emulator.waitFor(PropertyBuyView.class, 20000);
        Emulator.press(Emulator.O);
        Emulator.waitFor(TextPageScreen.class, 20000);
        Emulator.press(Emulator.O);
        turnEnds(0);
        assertEquals(5000 - 400, ps[0].getCash());
        assertEquals(0, Market.ownerOf(39));
        assertEquals(39, ps[0].getItem(0));
        assertEquals("bare land", 0, Market.getLevel(39));
        BoardCell row = ((BoardCell[]) Emulator.get(BoardScreen.class, board, "cells"))[39];
        // Once bought, the board cell shows the level-0 rent negated.
        assertEquals("the board shows the bare rent", -Market.rents[39][0], ((Short) Emulator.get(BoardCell.class, row, "value")).intValue());

        // With 100 cash, o on cell 37 opens the no-money dialog. o closes it back to the buy view,
        // and x then declines, leaving 100 cash and the bank as owner (-1).
        onGame(() -> ps[0].setCash(100));
        land(0, 37);
        Emulator.waitFor(PropertyBuyView.class, 20000);
        Emulator.press(Emulator.O);
        Emulator.waitFor(NoMoneyDialog.class, 5000);
        assertEquals("你没有足够的现金！", ((TextBlock) Emulator.get(NoMoneyDialog.class, Emulator.top(), "message")).getLines()[0]);
        Emulator.press(Emulator.O);
        Emulator.waitFor(PropertyBuyView.class, 5000);
        Emulator.press(Emulator.X);
        turnEnds(0);
        assertEquals(100, ps[0].getCash());
        assertEquals(-1, Market.ownerOf(37));

        // Computer 1 keeps its 5000 and buys cell 1 for 60. Computer 2, cut to 50, leaves cell 3
        // unbought and keeps its 50.
        onGame(() -> ps[2].setCash(50));
        land(1, 1);
        turnEnds(1);
        assertEquals("a computer buys what it can pay", 1, Market.ownerOf(1));
        assertEquals(5000 - 60, ps[1].getCash());
        land(2, 3);
        turnEnds(2);
        assertEquals(-1, Market.ownerOf(3));
        assertEquals(50, ps[2].getCash());
    }

    @Test
    public void rentGoesToTheOwnerByLevelRailwaysAndUtilities() {
        onGame(() -> {
            // Seat 1 gets cell 39 at level 2, railways 5 and 15, and utilities 12 and 28. The two
            // counts are set by hand because own writes only the market.
            own(1, 39, 2);
            own(1, 5, 0);
            own(1, 15, 0);
            ps[1].setRailwayCount(2);
            own(1, 12, 0);
            own(1, 28, 0);
            ps[1].setUtilityCount(2);
        });
        // Each pair is a cell and its payment: 600 for cell 39 at level 2, 50 for railway 15 with
        // two owned, and 70 for utility 28 with two owned.
        int[][] cases = {{39, 600}, {15, 50}, {28, 70}};
        for (int i = 0; i < cases.length; i++) {
            int owner = ps[1].getCash(), payer = ps[0].getCash();
            land(0, cases[i][0]);
            Emulator.waitFor(TextPageScreen.class, 20000);
            // The log's first page must hold the payer's nickname, the fixed text, the owner's
            // nickname and the amount together.
            assertTrue(message(), message().contains(ps[0].getNickname(0) + "付给" + ps[1].getNickname(1) + cases[i][1]));
            Emulator.press(Emulator.O);
            turnEnds(0);
            // Payer and owner move by the same amount, so the rent is a pure transfer.
            assertEquals("payer on " + cases[i][0], payer - cases[i][1], ps[0].getCash());
            assertEquals("owner of " + cases[i][0], owner + cases[i][1], ps[1].getCash());
        }
    }

    @Test
    public void buildingHousesUpToAHotel() {
        onGame(() -> own(0, 1, 0));
        int[] levels = {0, 4};
        for (int i = 0; i < levels.length; i++) {
            final int level = levels[i];
            // The level and house count are reset before each round, so the cost depends only on
            // the level being built.
            onGame(() -> { Market.houseLevels[1] = (byte) level; ps[0].setHouseCount(level); });
            int cash = ps[0].getCash();
            land(0, 1);
            Emulator.waitFor(HouseBuildScreen.class, 20000);
            Emulator.press(Emulator.O);
            Emulator.waitFor(TextPageScreen.class, 20000);
            Emulator.press(Emulator.O);
            turnEnds(0);
            assertEquals(level + 1, Market.getLevel(1));
            // Building from level n costs 50 × (n + 1): level 0 to 1 costs 50, and level 4 to 5
            // costs 250.
            assertEquals("house " + (level + 1) + " costs " + (level + 1) + " x 50", cash - 50 * (level + 1), ps[0].getCash());
            // At level 5 the four houses leave the house count and one hotel is counted.
            assertEquals("houses counted; a hotel replaces its four", level < 4 ? level + 1 : 0, ps[0].getHouseCount());
            assertEquals("hotels counted", level < 4 ? 0 : 1, ps[0].getHotelCount());
        }
        int cash = ps[0].getCash();
        // Landing on the hotel opens no build screen, so no key is pressed and the cash must stay
        // the same.
        land(0, 1);
        turnEnds(0);
        assertEquals("no building past a hotel", 5, Market.getLevel(1));
        assertEquals(cash, ps[0].getCash());
    }

    @Test
    public void taxesAndCards() {
        // Cell 4 takes 200 and cell 38 takes 75.
        int[][] taxes = {{4, 200}, {38, 75}};
        for (int i = 0; i < taxes.length; i++) {
            int cash = ps[0].getCash();
            land(0, taxes[i][0]);
            Emulator.waitFor(TextPageScreen.class, 20000);
            Emulator.press(Emulator.O);
            turnEnds(0);
            assertEquals("tax on " + taxes[i][0], cash - taxes[i][1], ps[0].getCash());
        }
        // money: chance 10 (+150) on cell 22, community chest 6 (+200) and 8 (service fee, +25) on cell 33, each applied once
        int[][] money = {{22, 10, 150, 1}, {33, 6, 200, 0}, {33, 8, 25, 0}};
        for (int i = 0; i < money.length; i++) {
            int cash = ps[0].getCash();
            land(0, money[i][0]);
            card(money[i][1]);
            Emulator.press(Emulator.O);
            turnEnds(0);
            // choiceMode records the deck of the card just drawn: 1 on cell 22 and 0 on cell 33.
            assertEquals("deck", money[i][3], ChoiceDialog.choiceMode);
            assertEquals("card money once", cash + money[i][2], ps[0].getCash());
        }
        // nearest railway pays double, nearest utility ten times, both to the owner
        onGame(() -> {
            own(1, 25, 0);
            ps[1].setRailwayCount(1);
            own(1, 12, 0);
            ps[1].setUtilityCount(1);
        });
        // Each row is start cell, card, end cell and payment. Card 3 from cell 22 goes to railway
        // 25 and pays 50. Card 12 from cell 7 goes to utility 12 and pays 280. The same amount
        // reaches seat 1.
        int[][] moves = {{22, 3, 25, 50}, {7, 12, 12, 280}};
        for (int i = 0; i < moves.length; i++) {
            int owner = ps[1].getCash(), cash = ps[0].getCash();
            land(0, moves[i][0]);
            card(moves[i][1]);
            Emulator.press(Emulator.O);
            Emulator.waitFor(TextPageScreen.class, 20000);
            Emulator.press(Emulator.O);
            turnEnds(0);
            assertEquals(moves[i][2], ps[0].getCellIndex());
            assertEquals(cash - moves[i][3], ps[0].getCash());
            assertEquals(owner + moves[i][3], ps[1].getCash());
        }
        // go to jail; the get-out-of-jail card
        land(0, 36);
        card(13);
        Emulator.press(Emulator.O);
        Emulator.waitFor(TextPageScreen.class, 20000);
        Emulator.press(Emulator.O);
        turnEnds(0);
        assertEquals(10, ps[0].getCellIndex());
        assertEquals(1, ps[0].getDetentionTurns());
        onGame(() -> ps[0].setDetentionTurns(0));
        // Card 14, drawn by computer 2 on cell 17, is kept under deck 0.
        land(2, 17);
        card(14);
        turnEnds(2);
        assertTrue(ps[2].hasKeptCard((byte) 0, 14));
    }

    @Test
    public void jailSkipsATurnOrTakesTheCard() {
        onGame(() -> ps[1].setCash(5000));
        land(1, 30);
        turnEnds(1);
        assertEquals(10, ps[1].getCellIndex());
        assertEquals(1, ps[1].getDetentionTurns());
        // its next turn is skipped
        onGame(() -> {
            // Making seat 0 current and putting it in state 14 hands the turn on without moving
            // the piece. turnEnds(0) waits for that.
            PlayerState.index = 0;
            cur().setState((byte) 14);
        });
        turnEnds(0);
        assertEquals("skipped: the turn goes on to player 2", 2, PlayerState.nextDeckCard());
        // Seat 1's detention is spent by the skip: it stays on cell 10 and its count drops from 1
        // to 0.
        assertEquals(10, ps[1].getCellIndex());
        assertEquals(0, ps[1].getDetentionTurns());
        // with a community chest card kept while the last card drawn was a chance card: the card is used and lost
        onGame(() -> {
            ps[1].addKeptCard((byte) 0, 14);
            ps[1].setDetentionTurns(1);
            // choiceMode 1 marks chance as the deck last drawn, while the kept card belongs to
            // deck 0. The deck-0 card is still spent.
            ChoiceDialog.choiceMode = 1;
            PlayerState.index = 0;
            cur().setState((byte) 14);
        });
        turnEnds(0);
        assertEquals("the card frees it for this turn", 1, PlayerState.nextDeckCard());
        assertEquals(0, ps[1].getDetentionTurns());
        assertFalse("card used", ps[1].hasKeptCard((byte) 0, 14));
        // each deck's cards are counted apart: a chance card used keeps the community chest card; five of one deck, then one of the other
        PlayerState p = new PlayerState(null);
        p.addKeptCard((byte) 1, 14);
        p.addKeptCard((byte) 0, 14);
        p.removeKeptCard((byte) 1, 14);
        assertTrue(p.hasKeptCard((byte) 0, 14));
        // Four more deck-0 cards make five, and a deck-1 card added after them must still be
        // found.
        for (int i = 0; i < 4; i++) p.addKeptCard((byte) 0, 14);
        p.addKeptCard((byte) 1, 14);
        assertTrue(p.hasKeptCard((byte) 1, 14));
    }

    @Test
    public void keysDoNothingOnAComputerTurnAndTheTurnSkipsPlayersOut() {
        onGame(() -> ps[2].setCash(1000));
        // Computer 2 buys cell 6 for 100 (1000 to 900) while o and x alternate. The presses leave
        // the human on cell 0 when its turn arrives.
        land(2, 6);
        for (int i = 0; i < 6; i++) {
            Emulator.press(i % 2 == 0 ? Emulator.O : Emulator.X);
        }
        turnEnds(2);
        assertEquals(2, Market.ownerOf(6));
        assertEquals(900, ps[2].getCash());
        assertEquals("the human's turn, untouched", 0, PlayerState.nextDeckCard());
        assertEquals(0, ps[0].getCellIndex());

        // computer 1 out with cash below 0: its lands, railway and utility go back to the bank; the turn skips it
        BoardCell freed = ((BoardCell[]) Emulator.get(BoardScreen.class, board, "cells"))[1];
        onGame(() -> {
            // Seat 1 gets cell 1 at level 1 with its cell showing that rent, railway 5, utility 12
            // and 100 cash. The 200 tax on cell 4 leaves 100 - 200 = -100, below 0.
            ps[1].addProperty((byte) 1, 1);
            own(1, 1, 1);
            freed.setValue(Market.rents[1][1]);
            own(1, 5, 0);
            ps[1].setRailwayCount(1);
            own(1, 12, 0);
            ps[1].setUtilityCount(1);
            ps[1].setCash(100);
        });
        land(1, 4);
        turnEnds(1);
        assertFalse(ps[1].isAlive());
        assertEquals(2, PlayerState.nextDeckCard());
        // c takes 1, then 12, and 23 ends the loop, so only cells 1 and 12 are checked.
        for (int c = 1; c <= 12; c += 11) assertEquals(-1, Market.ownerOf(c));
        assertEquals(-1, Market.ownerOf(5));
        assertEquals(-1, Market.getLevel(1));
        assertEquals("the freed land shows its price again", Market.prices[1], Emulator.get(BoardCell.class, freed, "value"));
        onGame(() -> {
            PlayerState.index = 0;
            cur().setState((byte) 14);
        });
        turnEnds(0);
        assertEquals("player 1 is skipped", 2, PlayerState.nextDeckCard());
        int cash = ps[2].getCash();
        land(2, 5);
        turnEnds(2);
        // The released railway costs computer 2 200.
        assertEquals("others can buy its railway", 2, Market.ownerOf(5));
        assertEquals(cash - 200, ps[2].getCash());
    }

    @Test
    public void gameWonWhenEveryComputerIsOutAndLostWhenTheHumanIs() {
        onGame(() -> {
            // Both computers at 100 go below 0 on cell 4's 200 tax in turn. When the second is
            // out, the human wins, ranked first.
            ps[1].setCash(100);
            ps[2].setCash(100);
            ps[0].setCash(3000);
        });
        land(1, 4);
        turnEnds(1);
        land(2, 4);
        ResultScene result = (ResultScene) Emulator.waitFor(ResultScene.class, 20000);
        assertTrue("won", (Boolean) Emulator.get(ResultScene.class, result, "victory"));
        String[] names = result.rankLabels;
        assertEquals(PlayerState.nicknames[0], names[0]);
        // A direction key keeps the result, and o builds a new game. board and ps are therefore
        // read again and the new first turn is parked.
        Emulator.press(Emulator.DOWN);
        assertTrue("a direction key leaves the result open", Emulator.top() == result);
        Emulator.press(Emulator.O);
        board = (BoardScreen) Emulator.waitFor(BoardScreen.class, 30000);
        ps = (PlayerState[]) Emulator.get(BoardScreen.class, board, "players");
        park();
        assertEquals("o starts again", 0, PlayerState.nextDeckCard());
        assertEquals(5000, ps[1].getCash());

        // The human at 100 pays the 200 tax and loses, ranked last of three. x then leads back to
        // the main menu.
        onGame(() -> ps[0].setCash(100));
        land(0, 4);
        Emulator.waitFor(TextPageScreen.class, 20000);
        Emulator.press(Emulator.O);
        result = (ResultScene) Emulator.waitFor(ResultScene.class, 20000);
        assertFalse("lost", (Boolean) Emulator.get(ResultScene.class, result, "victory"));
        assertEquals(PlayerState.nicknames[0], result.rankLabels[2]);
        Emulator.press(Emulator.X);
        Emulator.waitFor(MainMenuScreen.class, 20000);
    }
}
