/*
 * Shows the cells owned by one player at a time, with a highlighted row, a level badge per cell,
 * and an info panel giving the selected cell's level and upgrade cost plus the player's house and
 * hotel counts. Key releases move listScroller's position, which picks the selected item. They
 * also move scrollTop and cursorRow, which decide which slice of the list is drawn and where the
 * frame sits, and they recompute infoValues after every move. The page arrows switch to another
 * in-game, alive player and rebuild the scroller. update slides the panel in from slideX -240,
 * then enables input through finished; after a close request it slides the panel back out and
 * leaves through Navigator.
 */
package game.screen;

import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;
import javax.microedition.lcdui.Graphics;

// 房屋列表界面 - 显示玩家拥有的地产列表
public class HouseListScreen extends SpriteScreen {
    private Arrows pageArrows;  // 页面箭头
    private byte cursorRow;
    /**
     * Phase 1 slides the panel in and 0 is idle. Phases 4 and 3 are one-frame waits that update
     * counts down, and phase 2 slides the panel out and leaves.
     */
    private byte phase;
    private byte houseIndex;
    /**
     * Index of the first drawn item; onKeyReleased adjusts it together with cursorRow so that
     * scrollTop + cursorRow follows listScroller's position.
     */
    private byte scrollTop;
    private InfoPanel infoPanel;
    private int slideX;

    /**
     * Slot 0 holds the selected cell's level and slot 1 the cost of its next upgrade; slots 2 and
     * 3 hold the player's house and hotel counts.
     */
    private int[] infoValues;  // 房屋信息值

    private Button closeIcon;  // 关闭按钮

    // 精灵图片
    private Sprite[] levelImages;  // 房屋等级小图
    private Sprite selectFrame;     // 选中框
    private Sprite titleImage;      // 标题

    private PlayerState[] houses;   // 所有玩家
    private ScrollBar listScroller;  // 滚动条

    public HouseListScreen(Sprite bg, PlayerState[] allPlayers, int selectedIndex) {
        super(bg);
        houses = allPlayers;
        phase = 1;
        slideX = -240;
        houseIndex = (byte) selectedIndex;
        cursorRow = 0;

        titleImage = new Sprite("/img/frame/house/title.png");
        selectFrame = new Sprite("/img/frame/qiyue/select.png");

        levelImages = new Sprite[3];
        for (int i = 0; i < levelImages.length; i++) {
            levelImages[i] = new Sprite("/img/frame/qiyue/house" + i + ".png");
        }

        pageArrows = new Arrows();

        closeIcon = new Button("x", 3);
        infoPanel = new InfoPanel();
        infoPanel.setLabels(new String[]{"房屋等级", "升级费用", "房屋总数"});

        infoValues = new int[4];
        infoValues[0] = Market.getLevel(houses[houseIndex].getItem(0));
        // The upgrade cost is (level + 1) times the cell's house cost while the level is below 5,
        // and 0 from level 5 up; level 2 with a house cost of 50 gives 150.
        infoValues[1] = (infoValues[0] < 5 ? infoValues[0] + 1 : 0) *
                Market.houseCost[houses[houseIndex].getItem(0)];
        infoValues[2] = houses[houseIndex].getHouseCount();
        infoValues[3] = houses[houseIndex].getHotelCount();

        listScroller = new ScrollBar(houses[houseIndex].getItemCount(), 5, 80, false);
    }

    public void onKeyPressed(int key) {
        // Keys are ignored until the slide-in sets finished, and again once a close request clears
        // it; list movement itself waits for the release.
        if (finished) {
            switch (Keys.map(key)) {
                case 11:
                    listScroller.onKeyPressed(11);
                    break;
                case 12:
                    listScroller.onKeyPressed(12);
                    break;
                case 13:
                    pageArrows.press(13);
                    break;
                case 14:
                    pageArrows.press(14);
                    break;
                case 18:
                    closeIcon.press();
                    break;
            }
        }
    }

    public void onKeyReleased(int key) {
        if (finished) {
            switch (Keys.map(key)) {
                // All three codes close the screen. Phase 4 leaves two idle frames before the
                // slide-out, and clearing finished blocks further keys meanwhile.
                case 10:
                case 17:
                case 18:
                    closeIcon.release();
                    phase = 4;
                    finished = false;
                    break;
                case 11:
                    listScroller.onKeyReleased(11);
                    // Moving up: the frame row moves while the new position is among the first
                    // half-page of items or the frame is below the middle row; otherwise the
                    // window scrolls up by one.
                    if (listScroller.getPosition() < listScroller.getVisibleCount() / 2 ||
                            cursorRow > listScroller.getVisibleCount() / 2) {
                        cursorRow--;
                    } else {
                        scrollTop--;
                    }

                    // 边界处理
                    if (listScroller.getPosition() == listScroller.getMaxPosition()) {
                        // Landing on the last position while moving up sends the frame to the last
                        // row and the window to the final page. With 8 items and 5 visible,
                        // scrollTop becomes 3 and cursorRow 4, which selects item 7. With 3 items,
                        // scrollTop computes to -2 and is clamped to 0, and cursorRow becomes 2.
                        if (listScroller.getItemCount() >= listScroller.getVisibleCount()) {
                            cursorRow = (byte) (listScroller.getVisibleCount() - 1);
                        } else {
                            cursorRow = (byte) listScroller.getMaxPosition();
                        }
                        scrollTop = (byte) (listScroller.getMaxPosition() - listScroller.getVisibleCount() + 1);
                        if (scrollTop < 0)
                            scrollTop = 0;
                    }

                    infoValues[0] = Market.getLevel(houses[houseIndex].getItem(listScroller.getPosition()));
                    infoValues[1] = (infoValues[0] < 5 ? infoValues[0] + 1 : 0) *
                            Market.houseCost[houses[houseIndex].getItem(listScroller.getPosition())];
                    infoValues[2] = houses[houseIndex].getHouseCount();
                    infoValues[3] = houses[houseIndex].getHotelCount();
                    break;
                case 12:
                    listScroller.onKeyReleased(12);
                    // Moving down: an even visible count tests the position for the top half,
                    // while an odd count tests the frame row. In both cases the frame moves near
                    // either end and the window scrolls in between. With 8 items and 5 visible,
                    // positions 1 and 2 move the frame, positions 3 to 5 raise scrollTop to 3, and
                    // positions 6 and 7 move the frame on to row 4.
                    if (listScroller.getVisibleCount() % 2 == 0) {
                        if (listScroller.getPosition() < listScroller.getVisibleCount() / 2 ||
                                listScroller.getPosition() > listScroller.getMaxPosition() - listScroller.getVisibleCount() / 2) {
                            cursorRow++;
                        } else {
                            scrollTop++;
                        }
                    } else {
                        if (cursorRow < listScroller.getVisibleCount() / 2 ||
                                listScroller.getPosition() > listScroller.getMaxPosition() - listScroller.getVisibleCount() / 2) {
                            cursorRow++;
                        } else {
                            scrollTop++;
                        }
                    }

                    // Position 0 after moving down means the scroller came round past the end, so
                    // the frame and the window go back to the top.
                    if (listScroller.getPosition() == 0) {
                        cursorRow = 0;
                        scrollTop = 0;
                    }

                    infoValues[0] = Market.getLevel(houses[houseIndex].getItem(listScroller.getPosition()));
                    infoValues[1] = (infoValues[0] < 5 ? infoValues[0] + 1 : 0) *
                            Market.houseCost[houses[houseIndex].getItem(listScroller.getPosition())];
                    infoValues[2] = houses[houseIndex].getHouseCount();
                    infoValues[3] = houses[houseIndex].getHotelCount();
                    break;
                case 13:
                    // 左翻页
                    pageArrows.release(13);
                    // Steps to the previous player, wrapping from 0 to the last index, and keeps
                    // stepping past anyone for whom isInGame or isAlive is false.
                    houseIndex--;
                    cursorRow = 0;
                    scrollTop = 0;
                    if (houseIndex < 0) {
                        houseIndex = (byte) (houses.length - 1);
                    }
                    while (!houses[houseIndex].isInGame() || !houses[houseIndex].isAlive()) {
                        houseIndex--;
                        if (houseIndex < 0) {
                            houseIndex = (byte) (houses.length - 1);
                        }
                    }
                    cursorRow = 0;
                    // The new player's fresh scroller starts at position 0, matching the reset
                    // cursorRow and scrollTop, so the panel shows their first item.
                    listScroller = new ScrollBar(houses[houseIndex].getItemCount(), 5, 80, false);

                    infoValues[0] = Market.getLevel(houses[houseIndex].getItem(0));
                    infoValues[1] = (infoValues[0] < 5 ? infoValues[0] + 1 : 0) *
                            Market.houseCost[houses[houseIndex].getItem(0)];
                    infoValues[2] = houses[houseIndex].getHouseCount();
                    infoValues[3] = houses[houseIndex].getHotelCount();
                    break;
                case 14:
                    // 右翻页
                    pageArrows.release(14);
                    houseIndex++;
                    cursorRow = 0;
                    scrollTop = 0;
                    // Runs the same search as the left arrow in the other direction, wrapping from
                    // the last index to 0.
                    if (houseIndex == houses.length) {
                        houseIndex = 0;
                    }
                    while (!houses[houseIndex].isInGame() || !houses[houseIndex].isAlive()) {
                        houseIndex++;
                        if (houseIndex == houses.length) {
                            houseIndex = 0;
                        }
                    }
                    cursorRow = 0;
                    listScroller = new ScrollBar(houses[houseIndex].getItemCount(), 5, 80, false);

                    infoValues[0] = Market.getLevel(houses[houseIndex].getItem(0));
                    infoValues[1] = (infoValues[0] < 5 ? infoValues[0] + 1 : 0) *
                            Market.houseCost[houses[houseIndex].getItem(0)];
                    infoValues[2] = houses[houseIndex].getHouseCount();
                    infoValues[3] = houses[houseIndex].getHotelCount();
                    break;
            }
        }
    }

    public void paint(Graphics g) {
        // The list is clipped to 240 by 320 while it slides, then the clip widens to the full
        // screen for the panel and arrows. The close icon finally gets a 25-pixel strip just right
        // of the background sprite.
        g.setClip(0, 0, 240, 320);

        // 绘制标题
        super.drawSprite(g, slideX + 5, 43, 20);
        titleImage.drawImageAt(g, slideX + 15, 50, 20);

        // 绘制房屋列表
        g.setColor(203090);
        if (houses[houseIndex].hasItems()) {
            // The frame's y follows cursorRow alone; the loop draws at most the visible count of
            // rows, starting from item scrollTop.
            selectFrame.drawImageAt(g, slideX + 15, 83 + cursorRow * GameCanvas.fontHeight, 20);
            for (int i = scrollTop; i - scrollTop < listScroller.getVisibleCount() &&
                    i < houses[houseIndex].getItemCount(); i++) {
                // The badge depends on the level: none at level 0, the first image at 1, the
                // second at 2 to 4, and the third at 5 and above.
                if (Market.getLevel(houses[houseIndex].getItem(i)) > 0) {
                    if (Market.getLevel(houses[houseIndex].getItem(i)) < 2) {
                        levelImages[0].drawImageAt(g, slideX + 20, 85 + (i - scrollTop) * GameCanvas.fontHeight, 20);
                    } else if (Market.getLevel(houses[houseIndex].getItem(i)) < 5) {
                        levelImages[1].drawImageAt(g, slideX + 20, 85 + (i - scrollTop) * GameCanvas.fontHeight, 20);
                    } else {
                        levelImages[2].drawImageAt(g, slideX + 20, 85 + (i - scrollTop) * GameCanvas.fontHeight, 20);
                    }
                }
                g.drawString(Market.cellNames[houses[houseIndex].getItem(i)],
                        slideX + 65, 81 + (i - scrollTop) * GameCanvas.fontHeight, 20);
            }
            listScroller.draw(g, slideX + 120 + 60, 85);
        } else {
            // Anchor 33 is Graphics.BOTTOM | HCENTER, so the message is centred on slideX + 100
            // with its bottom edge at y 150.
            g.drawString("目前您没有任何地产!", slideX + 120 - 20, 150, 33);
        }

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // 绘制信息面板
        infoPanel.paintInfo(g, houses[houseIndex].getSprite(),
                houses[houseIndex].getNickname(houseIndex), infoValues,
                slideX + 28, (GameCanvas.screenHeight >> 1) + 40);
        pageArrows.paint(g, 20 + slideX, GameCanvas.screenHeight - 85,
                GameCanvas.screenWidth - 45 + slideX, GameCanvas.screenHeight - 85, true, true);

        // 绘制关闭按钮
        g.setClip(slideX + 5 + super.getSpriteWidth(), 43, 25, super.getSpriteHeight());
        closeIcon.paint(g, slideX + super.getSpriteWidth(), 80);
    }

    public void update() {
        // The flag is cleared before playing so the track starts once per request, not on every
        // frame.
        if (SoundScreen.musicRequested) {
            SoundScreen.musicRequested = false;
            MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
        }

        // Input is enabled only when increaseTo has brought slideX to exactly 0.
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
                Navigator.pushPage(null);
            }
        } else if (phase == 3) {
            // Phase 4 becomes 3 and then 2 on successive updates, so two frames pass before the
            // slide-out begins.
            phase = 2;
        } else if (phase >= 4) {
            phase--;
        }
    }
}
