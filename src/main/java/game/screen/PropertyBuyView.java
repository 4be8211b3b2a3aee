/*
 * Shows a purchase offer for one board cell as an overlay and turns the player's choice into
 * navigation. The constructor loads the title and ground images, the info text and the two
 * buttons. paint draws the cell name, its price and the bank as owner. Key handling works in
 * pairs: a press only marks a button, and the release decides. Confirming closes the overlay when
 * the player has enough cash and opens NoMoneyDialog otherwise; declining always closes it. update
 * starts the saved music track once a request is flagged.
 */
package game.screen;

import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;
import javax.microedition.lcdui.Graphics;

/**
 * PropertyBuyView - overlay page offering the bank-owned property cell the
 * player just landed on for sale.
 */
public class PropertyBuyView extends SpriteScreen {

    /** "o" — confirms the purchase; opens NoMoneyDialog instead if broke. */
    private ActionButton confirmButton;
    /** "x" — declines the purchase. */
    private ActionButton cancelButton;
    /** Not used. */
    private ActionButton closeButton;
    private TextBlock    infoPanel;
    /** The player buying the property; read for the cash balance. */
    private PlayerState player;
    /** Index of the cell being offered for sale. */
    private int cellIndex;
    private Sprite groundImage;
    private Sprite titleImage;

    public PropertyBuyView(Sprite background, int cellIndex, PlayerState player) {
        super(background);
        this.player     = player;
        this.cellIndex = cellIndex;

        infoPanel = new TextBlock(3, 160, 60);
        infoPanel.setText("         如果拥有该颜色组的全部地产且不造房子，租金增加1倍。");

        titleImage  = new Sprite("/img/frame/buy/title.png");
        groundImage = new Sprite("/img/frame/buy/ground.png");

        confirmButton = new ActionButton("o", 2);
        cancelButton  = new ActionButton("x", 1);

        // Opens the key gate so the first press is accepted; press and release then toggle it in
        // turn.
        finished = true;
    }

    public void onKeyPressed(int key) {
        // A press is taken only after the previous release, so holding or repeating a key cannot
        // fire twice.
        if (finished) {
            finished = false;
            switch (Keys.map(key)) {
                case 10: case 17: confirmButton.press();    break;
                case 18:           cancelButton.press();     break;
            }
        }
    }

    public void onKeyReleased(int key) {
        if (!finished) {
            switch (Keys.map(key)) {
                case 10: case 17:
                    confirmButton.release();
                    // Prices are read negated, so the cost is -prices[cellIndex]; for example, a
                    // price of -300 with 250 cash fails the check and opens NoMoneyDialog.
                    if (player.getCash() >= -Market.prices[cellIndex]) {
                        PlayerState.frozen = false;
                        Navigator.setOverlay(null);
                    } else {
                        // Not enough cash for the purchase
                        Navigator.pushPage(new NoMoneyDialog());
                    }
                    break;
                case 18:
                    cancelButton.release();
                    // Declining sets frozen, while a successful confirm clears it.
                    PlayerState.frozen = true;
                    Navigator.setOverlay(null);
                    break;
            }
            finished = true;
        }
    }

    public void paint(Graphics graphics) {
        super.paint(graphics);

        titleImage.drawImageAt(graphics, 30, 50, Graphics.TOP | Graphics.LEFT);

        groundImage.drawImageAt(graphics, 28, 80, Graphics.TOP | Graphics.LEFT);

        int groundImageWidth = groundImage.getImage().getWidth();
        // Places the cell name just right of the ground image, starting at its width plus 28.
        Sprite.drawOutlinedText(graphics, Market.cellNames[cellIndex], groundImageWidth + 28, 80, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0x000000);

        graphics.setColor(0x000000);
        graphics.drawString("售价:" + (-Market.prices[cellIndex]), groundImageWidth + 30, 110, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("产权:银行", groundImageWidth + 30, 140, Graphics.TOP | Graphics.LEFT);

        // Shift binds looser than plus, so y is (20 + screenHeight) / 2; a 320 px screen gives
        // 170.
        infoPanel.setPosition(30, 20 + GameCanvas.screenHeight >> 1, Graphics.TOP | Graphics.LEFT);
        infoPanel.drawAllLines(graphics, 3);

        confirmButton.paint(graphics, 32, GameCanvas.screenHeight - 74);
        cancelButton.paint(graphics, GameCanvas.screenWidth - 94, GameCanvas.screenHeight - 74);
    }

    public void update() {
        if (SoundScreen.musicRequested) {
            SoundScreen.musicRequested = false;
            MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
        }
    }
}
