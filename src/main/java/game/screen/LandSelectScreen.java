/*
 * Slide-in panel that lists the land cells owned by one player, with an info panel of that
 * player's counts and savings, page arrows and open/close buttons. The page arrows step only among
 * players who are in the game and alive. update() runs a stage machine: stage 1 slides the panel
 * in from x -240 and then sets finished so keys are accepted. Releasing confirm or close sets
 * stage 4, which counts down to 2 and slides the panel out. The panel then either pushes a
 * MortgageScreen for the shown player or closes with pushPage(null).
 */
package game.screen;

import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;
import javax.microedition.lcdui.Graphics;

public class LandSelectScreen extends SpriteScreen {
    /**
     * Only indexes 1 to 7 are loaded, from files 2.png to 8.png. paint indexes this array by land
     * level minus 1, so a level must be 2 to 8 to find a loaded icon.
     */
    private Sprite[] gradeIcons;          // land level icons, slot 0 unused
    private Sprite selectFrame;
    private byte selectedRow;             // focused button: -1 none, 0 openButton, 1 closeButton
    private Arrows pageArrows;
    private Button openButton;
    private Button closeButton;
    /**
     * Stage values: 0 idle, 1 sliding in, 2 sliding out, and 4 and 3 a countdown before the
     * slide-out starts.
     */
    private byte stage;
    /**
     * Set only when confirm is released with the open button focused (or nothing focused) and the
     * player owns items. It decides whether the slide-out opens the mortgage screen or just
     * closes.
     */
    private boolean confirmed;
    private Sprite titleImage;
    private InfoPanel infoPanel;
    /**
     * Added to every drawn x. -240 puts the panel fully off the left edge and 0 puts it in place.
     */
    private int slideX;
    private PlayerState[] players;
    /**
     * Four values for the info panel: item count, utility count, railway count and savings. They
     * are refreshed by reset() and on every player change.
     */
    private int[] detailValues;
    private ScrollBar listView;
    /**
     * scrollOffset is the highlight's row within the visible window; scrollBase is the list index
     * of the first visible row. Together they give the highlighted item as scrollBase +
     * scrollOffset.
     */
    private byte scrollOffset;
    private byte scrollBase;
    /**
     * Index into players of the player being shown.
     */
    private byte index;
    private Sprite backdrop;

    public LandSelectScreen(Sprite backdrop, PlayerState[] players, int index) {
        super(backdrop);
        this.backdrop = backdrop;
        this.players = players;
        this.slideX = -240;
        this.index = (byte) index;
        this.titleImage = new Sprite("/img/frame/ground/title.png");
        this.selectFrame = new Sprite("/img/frame/qiyue/select.png");
        this.gradeIcons = new Sprite[8];

        for (int i = 1; i < this.gradeIcons.length; ++i) {
            this.gradeIcons[i] = new Sprite("/img/frame/ground/" + (i + 1) + ".png");
        }

        this.pageArrows = new Arrows();
        this.openButton = new Button("o", 2);
        this.closeButton = new Button("x", 3);
        this.infoPanel = new InfoPanel();
        this.infoPanel.setLabels(new String[]{"拥有地产", "公共事业", "铁路车站"});
        // The list must exist before reset() runs, because reset() calls setup on it.
        this.listView = new ScrollBar(this.players[this.index].getItemCount(), 5, 80, false);
        this.reset();
    }

    private void updateButtons() {
        // Mirrors focus onto the buttons. Focus -1 releases both, so neither appears pressed.
        switch (this.selectedRow) {
            case -1:
                this.openButton.release();
                this.closeButton.release();
                break;
            case 0:
                this.openButton.press();
                this.closeButton.release();
                break;
            case 1:
                this.openButton.release();
                this.closeButton.press();
        }

    }

    public PlayerState[] getPlayers() {
        return this.players;
    }

    public byte selectedCell() {
        return this.players[this.index].getItem(this.listView.getPosition());
    }

    public void onKeyPressed(int keyCode) {
        // finished becomes true only when the slide-in reaches 0, so keys are ignored during both
        // animations.
        if (this.finished) {
            switch (Keys.map(keyCode)) {
                case 10:
                case 17:
                    // With no focus (-1) a confirm press shows the open button pressed, the same
                    // as focus 0.
                    switch (this.selectedRow) {
                        case -1:
                            this.openButton.press();
                            return;
                        case 0:
                            this.openButton.press();
                            return;
                        case 1:
                            this.closeButton.press();
                            return;
                        default:
                            return;
                    }
                case 2:
                    // Code 2 moves focus backward and wraps: from -1 it becomes -2, which wraps to
                    // 1.
                    --this.selectedRow;
                    if (this.selectedRow < -1) {
                        this.selectedRow = 1;
                    }

                    this.updateButtons();
                    return;
                case 8:
                    // Code 8 moves focus forward and wraps: from 1 it becomes 2, which wraps to
                    // -1.
                    ++this.selectedRow;
                    if (this.selectedRow >= 2) {
                        this.selectedRow = -1;
                    }

                    this.updateButtons();
                    return;
                case 11:
                    this.listView.onKeyPressed(11);
                    return;
                case 12:
                    this.listView.onKeyPressed(12);
                    return;
                case 13:
                    this.pageArrows.press(13);
                    return;
                case 14:
                    this.pageArrows.press(14);
                    return;
                case 18:
                    // The soft right key presses close directly, whatever the focus is, and falls
                    // through into the empty default.
                    this.openButton.release();
                    this.closeButton.press();
                default:
            }
        }
    }

    public void onKeyReleased(int keyCode) {
        if (this.finished) {
            switch (Keys.map(keyCode)) {
                case 10:
                case 17:
                    switch (this.selectedRow) {
                        case -1:
                            if (this.players[this.index].hasItems()) {
                                this.confirmed = true;
                            }

                            this.openButton.release();
                            break;
                        case 0:
                            if (this.players[this.index].hasItems()) {
                                this.confirmed = true;
                            }

                            this.openButton.release();
                            break;
                        case 1:
                            this.closeButton.release();
                    }

                    // Every confirm release starts the exit countdown, including on the close
                    // button. There confirmed stays unchanged, so the slide-out just closes the
                    // page.
                    this.stage = 4;
                    this.finished = false;
                    break;
                case 11:
                    this.listView.onKeyReleased(11);
                    // This runs after the ScrollBar has already moved up. If the new position is
                    // in the first half-window, or the highlight is below the middle row, the
                    // highlight moves up a row; otherwise the window moves up.
                    if (this.listView.getPosition() < this.listView.getVisibleCount() / 2 || this.scrollOffset > this.listView.getVisibleCount() / 2) {
                        --this.scrollOffset;
                    } else {
                        --this.scrollBase;
                    }

                    // wrapped around to the last entry
                    if (this.listView.getPosition() == this.listView.getMaxPosition()) {
                        // After wrapping to the last entry, the highlight goes to the bottom
                        // visible row, or to the last item when the rows are not full. For
                        // example, with max position 7 and 5 visible rows, offset becomes 4 and
                        // base 7-5+1 = 3, so rows 3 to 7 show with the highlight on 7.
                        if (this.listView.getItemCount() >= this.listView.getVisibleCount()) {
                            this.scrollOffset = (byte) (this.listView.getVisibleCount() - 1);
                        } else {
                            this.scrollOffset = (byte) this.listView.getMaxPosition();
                        }

                        this.scrollBase = (byte) (this.listView.getMaxPosition() - this.listView.getVisibleCount() + 1);
                        if (this.scrollBase < 0) {
                            this.scrollBase = 0;
                        }
                    }
                    break;
                case 12:
                    this.listView.onKeyReleased(12);
                    // With an odd visible count, the highlight moves down while it is above the
                    // middle row or the position is in the last half-window; otherwise the window
                    // scrolls. With 5 rows and max 9, positions 1 and 2 move the highlight to row
                    // 2, positions 3 to 7 raise the base to 5, and positions 8 and 9 move the
                    // highlight to row 4.
                    if (this.listView.getVisibleCount() % 2 != 0) {
                        if (this.scrollOffset < this.listView.getVisibleCount() / 2 || this.listView.getPosition() > this.listView.getMaxPosition() - this.listView.getVisibleCount() / 2) {
                            ++this.scrollOffset;
                        } else {
                            ++this.scrollBase;
                        }
                    } else if (this.listView.getPosition() >= this.listView.getVisibleCount() / 2 && this.listView.getPosition() <= this.listView.getMaxPosition() - this.listView.getVisibleCount() / 2) {
                        ++this.scrollBase;
                    } else {
                        ++this.scrollOffset;
                    }

                    // wrapped around to the first entry
                    if (this.listView.getPosition() == 0) {
                        this.scrollOffset = 0;
                        this.scrollBase = 0;
                    }
                    break;
                case 13:
                    this.pageArrows.release(13);
                    // Previous player, wrapping from index 0 to the last one. The list position is
                    // reset to the top before the search.
                    --this.index;
                    this.scrollOffset = 0;
                    this.scrollBase = 0;
                    if (this.index < 0) {
                        this.index = (byte) (this.players.length - 1);
                    }

                    // Skips players who are out of the game or not alive. At least one player must
                    // be both for this loop to end; the inner break and the loop condition test
                    // the same thing.
                    do {
                        if (this.players[this.index].isInGame() && this.players[this.index].isAlive()) {
                            break;
                        }

                        --this.index;
                        if (this.index < 0) {
                            this.index = (byte) (this.players.length - 1);
                        }
                    } while (!this.players[this.index].isInGame() || !this.players[this.index].isAlive());

                    this.scrollOffset = 0;
                    // A new ScrollBar is built for the new player's item count, and the info
                    // values are reloaded to match.
                    this.listView = new ScrollBar(this.players[this.index].getItemCount(), 5, 80, false);
                    this.detailValues[0] = this.players[this.index].getItemCount();
                    this.detailValues[1] = this.players[this.index].getUtilityCount();
                    this.detailValues[2] = this.players[this.index].getRailwayCount();
                    this.detailValues[3] = this.players[this.index].getSavings();
                    break;
                case 14:
                    this.pageArrows.release(14);
                    // Same search in the forward direction, wrapping at players.length back to 0.
                    // With 4 players, index 3 and player 0 out, the index goes 3 → 0, skips 0, and
                    // stops at 1.
                    ++this.index;
                    this.scrollOffset = 0;
                    this.scrollBase = 0;
                    if (this.index == this.players.length) {
                        this.index = 0;
                    }

                    do {
                        if (this.players[this.index].isInGame() && this.players[this.index].isAlive()) {
                            break;
                        }

                        ++this.index;
                        if (this.index == this.players.length) {
                            this.index = 0;
                        }
                    } while (!this.players[this.index].isInGame() || !this.players[this.index].isAlive());

                    this.scrollOffset = 0;
                    this.listView = new ScrollBar(this.players[this.index].getItemCount(), 5, 80, false);
                    this.detailValues[0] = this.players[this.index].getItemCount();
                    this.detailValues[1] = this.players[this.index].getUtilityCount();
                    this.detailValues[2] = this.players[this.index].getRailwayCount();
                    this.detailValues[3] = this.players[this.index].getSavings();
                    break;
                case 18:
                    // Closes without touching confirmed, using the same countdown as a confirm
                    // release.
                    this.closeButton.release();
                    this.stage = 4;
                    this.finished = false;
                    break;
                default:
                    break;
            }
        }

    }

    public void paint(Graphics graphics) {
        // Drawing is clipped to a fixed 240x320 area for the list panel; the clip is set to the
        // full screen size further down.
        graphics.setClip(0, 0, 240, 320);
        this.drawSprite(graphics, this.slideX + 5, 43, 20);
        this.titleImage.drawImageAt(graphics, this.slideX + 15, 50, 20);
        graphics.setColor(203090);
        if (this.players[this.index].hasItems()) {
            // The highlight frame sits one fontHeight per row below y 83, at the row given by
            // scrollOffset.
            this.selectFrame.drawImageAt(graphics, this.slideX + 15, 83 + this.scrollOffset * GameCanvas.fontHeight, 20);

            // Draws from scrollBase and stops after the visible count of rows or at the item
            // count, whichever comes first. For example, base 3 with 5 rows and 6 items draws
            // items 3 to 5.
            for (int row = this.scrollBase; row - this.scrollBase < this.listView.getVisibleCount() && row < this.players[this.index].getItemCount(); ++row) {
                // The icon is chosen by the land level of the cell id stored in that row, minus 1,
                // which matches the 1 to 7 range loaded into gradeIcons.
                this.gradeIcons[Market.landLevels[this.players[this.index].getItem(row)] - 1].drawImageAt(graphics, this.slideX + 20, 85 + (row - this.scrollBase) * GameCanvas.fontHeight, 20);
                graphics.drawString(Market.cellNames[this.players[this.index].getItem(row)], this.slideX + 65, 80 + (row - this.scrollBase) * GameCanvas.fontHeight, 20);
            }

            this.listView.draw(graphics, this.slideX + 120 + 60, 85);
        } else {
            // Graphics anchor 33 is BOTTOM|HCENTER, so this message is centred on x and sits above
            // y 150.
            graphics.drawString("目前您没有任何地产", this.slideX + 120 - 20, 150, 33);
        }

        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.infoPanel.paintInfo(graphics, this.players[this.index].getSprite(), this.players[this.index].getNickname(this.index), this.detailValues, this.slideX + 28, (GameCanvas.screenHeight >> 1) + 40);
        this.pageArrows.paint(graphics, 20 + this.slideX, GameCanvas.screenHeight - 85, GameCanvas.screenWidth - 45 + this.slideX, GameCanvas.screenHeight - 85, true, true);
        if (this.players[this.index].hasItems()) {
            // Each button is clipped to a 25-pixel-wide strip that starts just right of the panel
            // sprite. When the player owns items, open is drawn at y 80 and close at 144;
            // otherwise close takes the slot at y 80.
            graphics.setClip(this.slideX + 5 + this.getSpriteWidth(), 43, 25, this.getSpriteHeight());
            this.openButton.paint(graphics, this.slideX + this.getSpriteWidth(), 80);
            graphics.setClip(this.slideX + 5 + this.getSpriteWidth(), 43, 25, this.getSpriteHeight());
            this.closeButton.paint(graphics, this.slideX + this.getSpriteWidth(), 144);
        } else {
            graphics.setClip(this.slideX + 5 + this.getSpriteWidth(), 43, 25, this.getSpriteHeight());
            this.closeButton.paint(graphics, this.slideX + this.getSpriteWidth(), 80);
        }

    }

    /**
     * Restarts the slide-in and clears focus, highlight row and confirmation. It then reloads the
     * info values and list size for the current player.
     */
    public void reset() {
        this.stage = 1;
        this.selectedRow = -1;
        this.scrollOffset = 0;
        this.confirmed = false;
        this.detailValues = new int[4];
        this.detailValues[0] = this.players[this.index].getItemCount();
        this.detailValues[1] = this.players[this.index].getUtilityCount();
        this.detailValues[2] = this.players[this.index].getRailwayCount();
        this.detailValues[3] = this.players[this.index].getSavings();
        this.listView.setup(this.players[this.index].getItemCount(), 5, 80);
    }

    public void update() {
        // A pending music request is consumed here once, and it plays the track for the saved
        // sound mode.
        if (SoundScreen.musicRequested) {
            SoundScreen.musicRequested = false;
            MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
        }

        if (this.stage == 1) {
            // Moves slideX toward 0 with a step argument of 25. Keys are enabled only when it
            // reaches 0 exactly.
            this.slideX = this.increaseTo(this.slideX, 0, 25);
            if (this.slideX == 0) {
                this.stage = 0;
                this.finished = true;
            }
        } else if (this.stage == 2) {
            this.slideX = this.decreaseTo(this.slideX, -240, 25);
            if (this.slideX == -240) {
                this.stage = 0;
                if (this.confirmed) {
                    // On exit, MortgageScreen receives the backdrop, this screen and the player
                    // being shown.
                    Navigator.pushPage(new MortgageScreen(this.backdrop, this, this.players[this.index]));
                } else {
                    Navigator.pushPage(null);
                }
            }
        } else if (this.stage == 3) {
            // Stages 4 and 3 act as a short delay: 4 becomes 3 and then 2, so the slide-out starts
            // on the third update after exit is requested.
            this.stage = 2;
        } else if (this.stage >= 4) {
            --this.stage;
        }

    }


}
