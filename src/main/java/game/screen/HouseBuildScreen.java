/*
 * Offers to build a house on the player's current cell. onKeyPressed presses the build button for
 * mapped codes 10 or 17 and the cancel button for 18. onKeyReleased releases that button and acts
 * on it. The finished flag pairs each press with one release. Building closes the overlay if cash
 * covers the cell price, and otherwise pushes NoMoneyDialog. Cancelling sets PlayerState.frozen to
 * true and closes the overlay. paint lays out the cell name, house count and cost. update starts
 * music whenever SoundScreen requests it.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;

public class HouseBuildScreen extends SpriteScreen {
    private int houseCount;
    private TextBlock infoBox;
    private ActionButton buildButton;
    private ActionButton cancelButton;
    private Sprite houseImage;
    private Sprite titleImage;
    private PlayerState player;

    public HouseBuildScreen(Sprite sprite, PlayerState player, int houseCount) {
        super(sprite);
        this.player = player;
        this.infoBox = new TextBlock(3, 160, 60);
        this.infoBox.setText("        建造房屋后，该组地块租金将不会再翻倍");
        // Stores one more than the count passed in, so the screen shows the count after building.
        // Passing 2 displays 3 and a cost of three times houseCost.
        this.houseCount = houseCount + 1;
        this.titleImage = new Sprite("/img/frame/house/title.png");
        this.houseImage = new Sprite("/img/frame/house/house.png");
        this.buildButton = new ActionButton("o", 3);
        this.cancelButton = new ActionButton("x", 1);
        // Starts as true so the first key press is accepted.
        this.finished = true;
    }

    public void onKeyPressed(int keyCode) {
        if (this.finished) {
            // Cleared on press and set again at the end of the release, so a second press is
            // ignored until the key is released.
            this.finished = false;
            switch (Keys.map(keyCode)) {
                case 10:
                case 17:
                    this.buildButton.press();
                    break;
                case 18:
                    this.cancelButton.press();
            }

        }
    }

    public void onKeyReleased(int keyCode) {
        if (!this.finished) {
            switch (Keys.map(keyCode)) {
                case 10:
                case 17:
                    this.buildButton.release();
                    PlayerState.frozen = false;
                    // Compares cash with the negated price for the current cell. A price of -200
                    // needs at least 200 cash.
                    if (this.player.getCash() >= -Market.prices[this.player.getCellIndex()]) {
                        PlayerState.frozen = false;
                        Navigator.setOverlay(null);
                    } else {
                        Navigator.pushPage(new NoMoneyDialog());
                    }
                    break;
                case 18:
                    this.cancelButton.release();
                    // Cancel sets frozen to true, while build leaves it false.
                    PlayerState.frozen = true;
                    Navigator.setOverlay(null);
            }

            this.finished = true;
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        this.titleImage.drawImageAt(g, 30, 50, 20);
        this.houseImage.drawImageAt(g, 28, 80, 20);
        int imageWidth = this.houseImage.getImage().getWidth();
        Sprite.drawOutlinedText(g, Market.cellNames[this.player.getCellIndex()], 28 + imageWidth, 80, 20, 16777215, 0);
        g.setColor(0);
        g.drawString("房屋:" + this.houseCount, imageWidth + 30, 110, 20);
        // Cost is the cell's houseCost multiplied by the adjusted count. For example, 50 × 3 gives
        // 150.
        g.drawString("造价:" + Market.houseCost[this.player.getCellIndex()] * this.houseCount, imageWidth + 30, 140, 20);
        // Recomputed on every paint so it follows the screen height. A height of 320 gives y = (20
        // + 320) >> 1 = 170.
        this.infoBox.setPosition(30, (20 + GameCanvas.screenHeight) >> 1, 20);
        this.infoBox.drawAllLines(g, 3);
        this.buildButton.paint(g, 32, GameCanvas.screenHeight - 74);
        this.cancelButton.paint(g, GameCanvas.screenWidth - 94, GameCanvas.screenHeight - 74);
    }

    public void update() {
        if (SoundScreen.musicRequested) {
            // Clears the flag before playing so each request starts the track only once.
            SoundScreen.musicRequested = false;
            MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
        }
    }
}
