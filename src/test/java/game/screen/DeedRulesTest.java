package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import app.ui.Navigator;
import main.Emulator;

/**
 * Rules of job 13 behind the control bar's screens: mortgage, redeem, a mortgaged land bought
 * by another player, the auction, and the figures the lands, houses and assets screens show.
 * Each test plays on its own quick-game board (players 0 human, 1 and 2 computer; 3 not seated)
 * driven from the test thread; the MIDlet runs only so that images load.
 */
public class DeedRulesTest {
    private Sprite bg;
    private BoardScreen board;
    private PlayerState[] p;

    @Before
    public void quickGameOfThree() {
        Emulator.start();
        bg = new Sprite("/img/frame/bg.png");
        StyleMenu.selected = 2;
        PlayerState.setDeck(new byte[] {0, 1, 2});
        PlayerState.playerCount = 3;
        board = new BoardScreen(bg, false);
        // This spins until the board has finished loading, because it is driven from the test
        // thread.
        while (board.isLoading()) {
        }
        p = (PlayerState[]) Emulator.get(BoardScreen.class, board, "players");
    }

    /** Gives a land to a player as bought, then builds it up to the level. */
    private void own(int player, int cell, int level) {
        p[player].addProperty((byte) cell, player);
        Market.setDeedHolder(cell, player);
        // Starting at -1 gives level + 1 raises. Level 0 is one raise (bought, bare); level 2 is
        // three raises.
        for (int i = -1; i < level; i++) Market.raiseLevel(cell);
    }

    /** The player buys the bank's land it stands on, through the board's buy state. */
    private void buy(int player, int cell) {
        PlayerState.index = (byte) player;
        PlayerState.frozen = false;
        p[player].setCellIndex((byte) cell);
        // State 4 is the board's buy state, so board.update() performs the purchase.
        p[player].setState((byte) 4);
        board.update();
        Navigator.pushPage(null); // the "-price" page the buy opens
        Emulator.set(BoardScreen.class, board, "showingMessage", Boolean.FALSE);
        // The turn goes back to player 0, the human, for the checks that follow.
        PlayerState.index = 0;
    }

    private static SpriteScreen open(SpriteScreen s) {
        // At most 20 updates are run; a screen that has not finished by then is returned as it is.
        for (int i = 0; i < 20 && !s.finished; i++) s.update();
        return s;
    }

    /**
     * A press followed by a release, since some screens act only on the release.
     */
    private static void key(app.ui.Page page, int k) {
        page.onKeyPressed(k);
        page.onKeyReleased(k);
    }

    /** Opens the deed's confirmation (key 1) and returns its first line. */
    private static String confirmLine(MortgageScreen m) {
        key(m, 1);
        // The dialog is painted before its lines are read, so the box already holds its text.
        m.paint(Image.createImage(240, 320).getGraphics());
        TextBlock box = (TextBlock) Emulator.get(MortgageScreen.class, m, "dialogBox");
        return ((String[]) Emulator.get(TextBlock.class, box, "lines"))[0];
    }

    @Test
    public void mortgageRedeemAndABuyAfterTheMortgage() {
        own(0, 1, 0);
        own(0, 39, 2);
        LandSelectScreen lands = (LandSelectScreen) open(new LandSelectScreen(bg, p, 0));
        key(lands, 12); // second row: 海滨, price 400, two houses of 200
        MortgageScreen deed = (MortgageScreen) open(new MortgageScreen(bg, lands, p[0]));
        // 400 = half of the 400 price (200) plus half of two houses of 200 (200).
        assertEquals("抵押后可获得400元现金", confirmLine(deed));
        key(deed, 17);
        board.update();
        // 5000 + 400 = 5400.
        assertEquals(5400, p[0].getCash());
        assertEquals(-1, Market.ownerOf(39)); // the bank's for landing
        assertEquals(0, Market.getDeedHolder(39)); // still in the owner's list
        // The mortgaged land keeps its place in the list, at index 1.
        assertEquals(39, p[0].getItem(1));
        assertEquals(-1, Market.getLevel(39));

        key(lands, 12); // back to 地中海大道, price 60, bare
        deed = (MortgageScreen) open(new MortgageScreen(bg, lands, p[0]));
        // 30 = half of the 60 price, with no houses.
        assertEquals("抵押后可获得30元现金", confirmLine(deed));
        key(deed, 17);
        board.update();
        assertEquals(5430, p[0].getCash());

        key(lands, 12);
        deed = (MortgageScreen) open(new MortgageScreen(bg, lands, p[0]));
        // 5430 - 240 = 5190 is checked below.
        assertEquals("赎回将付出240元现金", confirmLine(deed));
        key(deed, 17);
        board.update();
        assertEquals(5190, p[0].getCash());
        assertEquals(0, Market.ownerOf(39));
        // A redeemed land comes back bare: level 0, without the houses it had.
        assertEquals(0, Market.getLevel(39));

        buy(1, 1); // a computer player lands on the mortgaged 地中海大道 and buys it
        // The buyer pays the full price: 5000 - 60 = 4940.
        assertEquals(4940, p[1].getCash());
        assertEquals(1, Market.ownerOf(1));
        assertEquals(1, Market.getDeedHolder(1));
        assertEquals(0, Market.getLevel(1));
        // The land leaves player 0's list, and 39 moves up to index 0.
        assertEquals(1, p[0].getItemCount());
        assertEquals(39, p[0].getItem(0));
        assertEquals(1, p[1].getItem(0));
    }

    private static String runAuction(AuctionScene a) {
        for (int i = 0; i < 100 && !((Boolean) Emulator.get(AuctionScene.class, a, "auctionOver")).booleanValue(); i++) {
            // Setting lastTickMillis to 0 makes every update count as a due tick. There are at
            // most 100 updates.
            Emulator.set(AuctionScene.class, a, "lastTickMillis", Long.valueOf(0));
            a.update();
        }
        // One more update after auctionOver produces the closing dialog text.
        a.update();
        return (String) Emulator.get(AuctionScene.class, a, "dialogText");
    }

    @Test
    public void auctionPaysTheSellerAndHandsOverTheLand() {
        own(0, 3, 1); // floor: half of 60 and half of one house of 50
        own(0, 6, 0);
        p[1].setCash(100000000); // rich enough to always raise
        p[2].setCash(10); // cannot pay, always passes
        LandSelectScreen lands = (LandSelectScreen) open(new LandSelectScreen(bg, p, 0));
        MortgageScreen deed = (MortgageScreen) open(new MortgageScreen(bg, lands, p[0]));
        assertEquals("恭喜" + PlayerState.nicknames[1] + "拍得此地", runAuction(new AuctionScene(bg, deed, p, 3)));
        // The seller receives the winning bid of 155: 5000 + 155.
        assertEquals(5155, p[0].getCash());
        assertEquals(100000000 - 155, p[1].getCash());
        assertEquals(1, Market.ownerOf(3)); // rent goes to the bidder
        assertEquals(1, Market.getDeedHolder(3));
        assertEquals(1, p[0].getItemCount());
        assertEquals(6, p[0].getItem(0));
        assertEquals(3, p[1].getItem(0));
        MortgageScreen cpuDeed = (MortgageScreen) open(new MortgageScreen(bg, new LandSelectScreen(bg, p, 1), p[1]));
        key(cpuDeed, 4); // a computer player's deed offers no auction
        assertFalse(((Boolean) Emulator.get(MortgageScreen.class, cpuDeed, "auctionChosen")).booleanValue());

        // With nobody able to pay, the second auction gets no bid at all.
        p[1].setCash(10);
        assertEquals("没人竟拍", runAuction(new AuctionScene(bg, deed, p, 6)));
        assertEquals(5155, p[0].getCash());
        // An unsold land stays with the seller.
        assertEquals(0, Market.ownerOf(6));
        assertEquals(1, p[0].getItemCount());
    }

    @Test
    public void screensShowCountsCostsAndRanks() {
        // Player 0 buys a land (1), a railway (5) and a utility (12); player 2 buys two railways.
        buy(0, 1);
        buy(0, 5);
        buy(0, 12);
        buy(2, 15);
        buy(2, 25);
        own(0, 39, 2);
        LandSelectScreen lands = (LandSelectScreen) open(new LandSelectScreen(bg, p, 0));
        int[] shown = (int[]) Emulator.get(LandSelectScreen.class, lands, "detailValues");
        // Two lands: cell 1 bought, and 39 given by own().
        assertEquals("lands", 2, shown[0]);
        assertEquals("utilities", 1, shown[1]);
        assertEquals("railways", 1, shown[2]);
        // Left from player 0 wraps round, skipping seat 3, to player 2.
        key(lands, 13); // left skips player 3, who is not seated
        assertEquals(2, ((Byte) Emulator.get(LandSelectScreen.class, lands, "index")).intValue());
        shown = (int[]) Emulator.get(LandSelectScreen.class, lands, "detailValues");
        assertEquals(0, shown[0]);
        assertEquals(2, shown[2]);

        HouseListScreen houses = (HouseListScreen) open(new HouseListScreen(bg, p, 0));
        key(houses, 12); // 海滨 with two houses: the third costs 3 x 200
        shown = (int[]) Emulator.get(HouseListScreen.class, houses, "infoValues");
        assertEquals(2, shown[0]);
        assertEquals(600, shown[1]);

        p[0].setCash(100);
        p[1].setCash(300);
        p[2].setCash(200);
        new RankScreen(bg, p, 0);
        // ranks[player][0] is the cash rank: 300 first, 200 second, 100 third.
        assertEquals(3, PlayerState.ranks[0][0]);
        assertEquals(1, PlayerState.ranks[1][0]);
        assertEquals(2, PlayerState.ranks[2][0]);
        assertEquals("property 410", 1, PlayerState.ranks[0][2]);
        // Player 2's 400 comes from two railways of 200.
        assertEquals("property 400", 2, PlayerState.ranks[2][2]);
        assertEquals("no property", 3, PlayerState.ranks[1][2]);
    }
}
