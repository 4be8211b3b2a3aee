/*
 * Shows one cell's rent table and lets the player mortgage or redeem the cell, send it to auction,
 * or close. Whether the player is the computer and whether the cell is pledged decide the option
 * count and which icon Buttons exist. Key presses move selection, and updateIcons mirrors it onto
 * the icons. Releases act on the selection. They either open a confirmation dialog, whose confirm
 * flips pledged and swaps the icon set, or set phase 4 so update slides the panel out. After the
 * slide-out, update opens an auction scene or returns to the land screen. Input works in
 * press-then-release pairs gated by finished.
 */
package game.screen;

import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;
import javax.microedition.lcdui.Graphics;

// 地产抵押/赎回/拍卖界面
public class MortgageScreen extends SpriteScreen {
    private byte selection;
    /**
     * Option count is 1 for the computer, whose panel draws only the close icon, 2 when pledged
     * (redeem and close), and 3 otherwise (mortgage, auction, close).
     */
    private byte optionCount;
    private byte phase;
    private boolean dialogOpen;
    /**
     * True when Market.ownerOf returns -1 for the cell at construction; after that only a
     * confirmed dialog flips it.
     */
    private boolean pledged;
    /**
     * Set only when the auction option is taken; at the end of the slide-out update reads it to
     * choose between AuctionScene and the land screen.
     */
    private boolean auctionChosen;

    // 对话框按钮
    private ActionButton cancelButton; // 取消
    private ActionButton okButton;     // 确定

    LandSelectScreen landScreen;   // 地产选择状态（调用者）

    private int slideX;
    private int houseIndex;

    // 图标按钮
    private Button auctionIcon;   // 拍卖选项图标
    private Button closeIcon;  // 关闭图标
    private Button mortgageIcon;   // 抵押选项图标
    private Button redeemIcon; // 赎回选项图标

    // 精灵图片
    private Sprite dialogBg;     // 对话框背景
    private Sprite pledgeImage;  // 抵押图标
    private Sprite hotelText;    // "酒店"文字
    private Sprite[] houseImages; // 房屋等级小图
    private Sprite[] floorImages; // 楼层图标
    private Sprite houseText;    // "房屋"文字
    private Sprite rentImage;    // 租金标签
    private Sprite selectFrame;  // 选中框
    private Sprite titleImage;   // 标题图片
    private Sprite[] coinImages; // 金额单位图片

    private TextBlock dialogBox;
    private PlayerState player;

    private Sprite backdrop;

    public MortgageScreen(Sprite bg, LandSelectScreen landState, PlayerState p) {
        super(bg);

        backdrop = bg;
        // This cell index is used for Market.cellNames, rents, prices, houseCost and getLevel
        // throughout.
        houseIndex = landState.selectedCell();
        finished = false;
        pledged = Market.ownerOf(houseIndex) == -1;
        landScreen = landState;
        player = p;

        if (player.isComputer())
            optionCount = 1;
        else if (pledged)
            optionCount = 2;
        else
            optionCount = 3;

        dialogOpen = false;
        selection = -1;
        slideX = -240;
        phase = 1;

        // 加载精灵图片
        titleImage = new Sprite("/img/frame/qiyue/title.png");
        selectFrame = new Sprite("/img/frame/qiyue/select.png");
        houseImages = new Sprite[3];
        houseImages[0] = new Sprite("/img/frame/qiyue/house0.png");
        houseImages[1] = new Sprite("/img/frame/qiyue/house1.png");
        houseImages[2] = new Sprite("/img/frame/qiyue/house2.png");

        floorImages = new Sprite[4];
        for (int i = 0; i < floorImages.length; i++) {
            floorImages[i] = new Sprite("/img/frame/qiyue/0" + (i + 1) + ".png");
        }

        coinImages = new Sprite[2];
        coinImages[0] = new Sprite("/img/frame/qiyue/yuan0.png");
        coinImages[1] = new Sprite("/img/frame/qiyue/yuan1.png");

        rentImage = new Sprite("/img/frame/qiyue/rent.png");
        houseText = new Sprite("/img/frame/qiyue/housetxt.png");
        hotelText = new Sprite("/img/frame/qiyue/hoteltxt.png");

        closeIcon = new Button("x", 3);

        // pledged decides which Buttons are created: redeemIcon when pledged, auctionIcon and
        // mortgageIcon otherwise. A confirm swaps these sets later, so the code checks the icons
        // for null.
        if (pledged) {
            redeemIcon = new Button("1", 8);
            pledgeImage = new Sprite("/img/frame/qiyue/diya.png");
        } else {
            auctionIcon = new Button("4", 1);
            mortgageIcon = new Button("1", 5);
        }
    }

    /**
     * Presses the icon matching selection and releases the rest. For a pledged cell, 0 is redeem
     * and 1 is close. Otherwise, for a human 0 is mortgage, 1 auction and 2 close, and for the
     * computer 0 is close. At -1 every existing icon is released.
     */
    private void updateIcons() {
        switch (selection) {
            case -1:
                if (pledged) {
                    redeemIcon.release();
                    closeIcon.release();
                } else if (!player.isComputer()) {
                    if (mortgageIcon != null) {
                        mortgageIcon.release();
                        auctionIcon.release();
                    }
                    closeIcon.release();
                } else {
                    closeIcon.release();
                }
                break;

            case 0:
                if (pledged) {
                    redeemIcon.press();
                    closeIcon.release();
                } else if (!player.isComputer()) {
                    if (mortgageIcon != null) {
                        mortgageIcon.press();
                        auctionIcon.release();
                    }
                    closeIcon.release();
                } else {
                    closeIcon.press();
                }
                break;

            case 1:
                if (pledged) {
                    redeemIcon.release();
                    closeIcon.press();
                } else if (!player.isComputer()) {
                    if (mortgageIcon != null) {
                        mortgageIcon.release();
                        auctionIcon.press();
                    }
                    closeIcon.release();
                }
                break;

            case 2:
                if (!player.isComputer()) {
                    if (mortgageIcon != null) {
                        mortgageIcon.release();
                        auctionIcon.release();
                    }
                    closeIcon.press();
                }
                break;
        }
    }

    public void onKeyPressed(int key) {
        // A press is taken only while finished is set, and it clears the flag. onKeyReleased acts
        // only while the flag is clear and sets it again at the end, so each release is handled
        // once and only after a press.
        if (finished) {
            finished = false;

            if (dialogOpen) {
                switch (Keys.map(key)) {
                    case 10:
                    case 17:
                        okButton.press();
                        break;
                    case 18:
                        cancelButton.press();
                        break;
                }
            } else {
                switch (Keys.map(key)) {
                    case 1:
                        if (!player.isComputer())
                            selection = 0;
                        break;
                    case 2:
                    case 11:
                        // Moving back below -1 wraps to the last option; with 3 options, -1
                        // becomes -2 and then 2.
                        selection--;
                        if (selection < -1) {
                            selection = (byte) (optionCount - 1);
                        }
                        break;
                    case 4:
                        selection = 1;
                        break;
                    case 8:
                    case 12:
                        selection++;
                        // Moving forward past the last option wraps to -1, so with 2 options the
                        // cycle is -1, 0, 1, -1.
                        if (selection >= optionCount) {
                            selection = -1;
                        }
                        break;
                    case 18:
                        // Jumps to slot 2 in any mode; activateSelection always treats 2 as close.
                        selection = 2;
                        break;
                }
                updateIcons();
            }
        }
    }

    public void onKeyReleased(int key) {
        if (finished || phase != 0)
            return;

        if (dialogOpen) {
            switch (Keys.map(key)) {
                case 10:
                case 17:
                    // 确定抵押/赎回
                    PlayerState.frozen = false;
                    okButton.release();
                    finished = false;
                    dialogOpen = false;

                    // Only selection 0 opens the dialog in activateSelection, so it is the only
                    // case handled here.
                    switch (selection) {
                        case 0:
                            // Both branches clear dialogBg. paint rebuilds the dialog lines only
                            // while dialogBg is null, so a later dialog shows wording for the new
                            // pledged state instead of the old one.
                            if (pledged) {
                                // 赎回操作
                                dialogBg = null;
                                redeemIcon = null;
                                // The mode switches in place: redeem brings back the three
                                // unpledged options and their icons. Mortgage, below, leaves two
                                // options, the redeem icon and the pledge overlay.
                                auctionIcon = new Button("4", 1);
                                mortgageIcon = new Button("1", 5);
                                pledgeImage = null;
                                pledged = false;
                                Market.currentCell = (byte) houseIndex;
                                optionCount = 3;
                                player.setState((byte) 12);
                            } else {
                                // 抵押操作
                                dialogBg = null;
                                pledged = true;
                                redeemIcon = new Button("1", 8);
                                auctionIcon = null;
                                mortgageIcon = null;
                                optionCount = 2;
                                Market.currentCell = (byte) houseIndex;
                                pledgeImage = new Sprite("/img/frame/qiyue/diya.png");
                                player.setState((byte) 9);
                            }
                            break;
                    }
                    break;

                case 18:
                    // 取消对话框
                    dialogOpen = false;
                    // Clearing the selection makes updateIcons release every icon.
                    selection = -1;
                    cancelButton.release();
                    PlayerState.frozen = true;
                    updateIcons();
                    break;
            }
        } else {
            switch (Keys.map(key)) {
                // Only one of mortgageIcon and redeemIcon exists at a time, so the matching one is
                // released before the selection is acted on.
                case 1:
                    // 按钮释放
                    if (mortgageIcon != null) {
                        mortgageIcon.release();
                    } else if (redeemIcon != null) {
                        redeemIcon.release();
                    }
                    activateSelection();
                    break;

                case 4:
                    // Takes the auction at once without moving selection, but only for a human
                    // when auctionIcon exists, that is, for an unpledged cell.
                    if (auctionIcon != null && !player.isComputer()) {
                        auctionIcon.release();
                        phase = 4;
                        finished = false;
                        auctionChosen = true;
                    }
                    break;

                case 10:
                case 17:
                    // 释放所有图标并执行当前选项
                    releaseIcons();
                    activateSelection();
                    break;

                case 18:
                    // 释放关闭图标并执行当前选项
                    closeIcon.release();
                    activateSelection();
                    break;
            }
        }
        finished = true;
    }

    public void paint(Graphics g) {
        // 绘制标题
        super.drawSprite(g, slideX + 5, 43, 20);
        titleImage.drawImageAt(g, slideX + 15, 50, 20);

        // 绘制选择框
        selectFrame.drawImageAt(g, slideX + (GameCanvas.screenWidth >> 1) - 15, 75, 17);
        Sprite.drawOutlinedText(g, Market.cellNames[houseIndex], slideX + (GameCanvas.screenWidth >> 1) - 15, 75, 17, 16777215, 203090);

        // 绘制租金标签
        rentImage.drawImageAt(g, slideX + (GameCanvas.screenWidth >> 1) - 35, 100, 17);
        coinImages[0].drawImageAt(g, slideX + (GameCanvas.screenWidth >> 1) + 25, 100, 17);

        // 绘制房屋等级示意图（一房/两房/酒店）
        houseImages[0].drawImageAt(g, slideX + 40, 140, 3);
        houseImages[1].drawImageAt(g, slideX + 40, 160, 3);
        houseImages[0].drawImageAt(g, slideX + 30, 180, 3);
        houseImages[1].drawImageAt(g, slideX + 50, 180, 3);
        houseImages[1].drawImageAt(g, slideX + 30, 200, 3);
        houseImages[1].drawImageAt(g, slideX + 50, 200, 3);
        houseImages[2].drawImageAt(g, slideX + 40, 220, 3);

        // 绘制酒店相关
        hotelText.drawImageAt(g, slideX + 100, 220, 3);
        coinImages[1].drawImageAt(g, slideX + GameCanvas.screenWidth - 70, 220, 3);

        // 绘制楼层和租金
        for (int i = 0; i < floorImages.length; i++) {
            // Rows sit 20 pixels apart from y 140, so i = 3 draws at y 200 and the hotel row
            // follows at y 220.
            floorImages[i].drawImageAt(g, slideX + 70, 140 + i * 20, 3);
            houseText.drawImageAt(g, slideX + 100, 140 + i * 20, 3);
            coinImages[1].drawImageAt(g, slideX + GameCanvas.screenWidth - 70, 140 + i * 20, 3);
            // Six entries of the cell's rent row are shown: entry 0 beside the rent label at the
            // top, entries 1 to 4 on the four floor rows, and entry 5 on the hotel row.
            Sprite.drawNumber(g, CashBar.numberImage.getImage(), Market.rents[houseIndex][i + 1],
                    slideX + GameCanvas.screenWidth - 90, 133 + i * 20, 7, 10);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

        Sprite.drawNumber(g, CashBar.numberImage.getImage(), Market.rents[houseIndex][0],
                slideX + (GameCanvas.screenWidth >> 1) + 5, 103, 7, 10);
        Sprite.drawNumber(g, CashBar.numberImage.getImage(), Market.rents[houseIndex][5],
                slideX + GameCanvas.screenWidth - 90, 217, 7, 10);

        // 绘制按钮图标
        if (player.isComputer()) {
            // Each icon is drawn after setting the same 25-pixel strip clip to the right of the
            // panel, stacked in option order at y 80, 144 and 208.
            g.setClip(slideX + 5 + super.getSpriteWidth(), 43, 25, super.getSpriteHeight());
            closeIcon.paint(g, slideX + super.getSpriteWidth(), 80);
        } else if (pledged) {
            g.setClip(slideX + 5 + super.getSpriteWidth(), 43, 25, super.getSpriteHeight());
            redeemIcon.paint(g, slideX + super.getSpriteWidth(), 80);
            g.setClip(slideX + 5 + super.getSpriteWidth(), 43, 25, super.getSpriteHeight());
            closeIcon.paint(g, slideX + super.getSpriteWidth(), 144);
        } else {
            g.setClip(slideX + 5 + super.getSpriteWidth(), 43, 25, super.getSpriteHeight());
            mortgageIcon.paint(g, slideX + super.getSpriteWidth(), 80);
            g.setClip(slideX + 5 + super.getSpriteWidth(), 43, 25, super.getSpriteHeight());
            auctionIcon.paint(g, slideX + super.getSpriteWidth(), 144);
            g.setClip(slideX + 5 + super.getSpriteWidth(), 43, 25, super.getSpriteHeight());
            closeIcon.paint(g, slideX + super.getSpriteWidth(), 208);
        }

        // pledgeImage exists only while the cell is pledged and is drawn as an overlay centred on
        // the panel.
        if (pledgeImage != null) {
            pledgeImage.drawImageAt(g, slideX + (GameCanvas.screenWidth >> 1), GameCanvas.screenHeight >> 1, 3);
        }

        // 绘制对话框（抵押/赎回确认）
        if (dialogOpen) {
            String[] lines = null;
            if (!pledged) {
                // The mortgage amount is the negated price shifted right by one, plus half of
                // level times house cost. The shift rounds toward negative infinity, so a price of
                // 201 contributes -101; level 2 with a house cost of 50 adds 50.
                int refund = (-Market.prices[houseIndex] >> 1) +
                        (Market.getLevel(houseIndex) * Market.houseCost[houseIndex] >> 1);
                lines = new String[]{"抵押后可获得" + refund + "元现金", "确定抵押？"};
            } else {
                // The redeem amount is the negated 60 percent of the price, and integer division
                // truncates, so a price of 205 gives -123.
                int cost = -(Market.prices[houseIndex] * 60 / 100);
                lines = new String[]{"赎回将付出" + cost + "元现金", "确定赎回？"};
            }

            // Built on the first paint with the dialog open, and again after a confirm clears
            // dialogBg. The ok and cancel buttons use codes 0 and 1, so their icons come from
            // txt/0.png and txt/1.png.
            if (dialogBg == null) {
                dialogBg = new Sprite("/img/frame/stock/dialogbg.png");
                dialogBox = new TextBlock(2, GameCanvas.screenWidth - 60, 60);
                dialogBox.setLines(lines);
                dialogBox.setPosition(GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 30, 17);
                okButton = new ActionButton("o", 0);
                cancelButton = new ActionButton("x", 1);
            }
            dialogBg.drawImageAt(g, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            dialogBox.drawAllLines(g, -2);
            okButton.paint(g, 35, (GameCanvas.screenHeight >> 1) + 13);
            cancelButton.paint(g, GameCanvas.screenWidth - 98, (GameCanvas.screenHeight >> 1) + 13);
        }
    }

    /**
     * Leaves at once, without the slide-out, using the same reset and navigation as the
     * non-auction exit in update.
     */
    public void exitToMap() {
        landScreen.reset();
        Navigator.pushPage(null);
    }

    public void update() {
        if (SoundScreen.musicRequested) {
            SoundScreen.musicRequested = false;
            MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
        }

        if (phase == 1) {
            slideX = super.increaseTo(slideX, 0, 25);
            if (slideX == 0) {
                finished = true;
                phase = 0;
            }
        } else if (phase == 2) {
            slideX = super.decreaseTo(slideX, -240, 25);
            if (slideX == -240) {
                phase = 0;
                // The auction scene receives the saved backdrop, this screen, the land screen's
                // players and the cell.
                if (auctionChosen) {
                    Navigator.pushPage(new AuctionScene(backdrop, this, landScreen.getPlayers(), houseIndex));
                } else {
                    landScreen.reset();
                    Navigator.pushPage(null);
                }
            }
        } else if (phase == 3) {
            phase = 2;
        } else if (phase >= 4) {
            phase--;
        }
    }

    /**
     * Option 0 opens the confirmation dialog when the cell is pledged or the player is human, and
     * closes otherwise. Option 1 closes when the cell is pledged; for a human with an unpledged
     * cell it also marks the auction. Option 2 always closes, and -1 does nothing. Closing means
     * phase 4, so update waits two frames and then slides out.
     */
    private void activateSelection() {
        switch (selection) {
            case 0:
                if (pledged) {
                    dialogOpen = true;
                } else if (!player.isComputer()) {
                    dialogOpen = true;
                } else {
                    phase = 4;
                }
                break;
            case 1:
                if (pledged) {
                    phase = 4;
                } else if (!player.isComputer()) {
                    phase = 4;
                    auctionChosen = true;
                }
                break;
            case 2:
                phase = 4;
                break;
        }
    }

    private void releaseIcons() {
        if (redeemIcon != null)
            redeemIcon.release();
        if (closeIcon != null)
            closeIcon.release();
        if (auctionIcon != null)
            auctionIcon.release();
        if (mortgageIcon != null)
            mortgageIcon.release();
    }
}
