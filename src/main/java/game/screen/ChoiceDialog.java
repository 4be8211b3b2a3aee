/*
 * Shows the text of a drawn card in a frame centred on the screen and marks itself closed by
 * setting its state to 3. A human player closes it with the confirm keys: a press pushes the o
 * button down, and the release lifts it and closes the dialog. A computer player's dialog ignores
 * keys and closes from update() once more than 1.5 seconds have passed since it was built.
 */
package game.screen;

import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;
import javax.microedition.lcdui.Graphics;

/**
 * ChoiceDialog — shows the chance or community chest card just drawn.
 * The player closes it with o; a computer player's card closes by itself.
 */
public class ChoiceDialog extends Page {
    /** Deck of the last card shown: 0 community chest, 1 chance. */
    public static byte choiceMode;

    /**
     * Stays 0 until close() sets it to 3.
     */
    private byte state;
    /**
     * Taken at construction and used only by update() to time the automatic close for a computer
     * player.
     */
    private long startTime;
    private PlayerState player;
    private ActionButton okButton;
    private Sprite dialogBg;
    private TextBlock message;

    public ChoiceDialog(PlayerState player, byte deckType, String cardText) {
        // The field is static, so it keeps the deck of the most recent dialog even after this one
        // closes.
        choiceMode = deckType;
        this.player = player;
        this.dialogBg = new Sprite("/img/frame/stock/dialogbg.png");
        this.message = new TextBlock(3, GameCanvas.screenWidth - 60, 60);
        this.message.setText(cardText);
        // Anchor 17 is HCENTER | TOP, so the text starts 30 pixels above the middle of the screen.
        this.message.setPosition(GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 30, 17);
        this.okButton = new ActionButton("o", 0);
        this.startTime = System.currentTimeMillis();
    }

    /** Returns 3 once the card has been closed. */
    public byte getState() {
        return this.state;
    }

    public void onKeyPressed(int keyCode) {
        if (this.player.isComputer()) return;
        switch (Keys.map(keyCode)) {
            case 10:
            case 17:
                // With no break, the cases fall through to the empty default, which does nothing.
                this.okButton.press();
            default:
        }
    }

    public void onKeyReleased(int keyCode) {
        if (this.player.isComputer()) return;
        switch (Keys.map(keyCode)) {
            case 10:
            case 17:
                this.okButton.release();
                close();
            default:
        }
    }

    public void update() {
        // The state check keeps update() from calling close() again on every frame after the first
        // close.
        if (this.player.isComputer() && this.state != 3 && System.currentTimeMillis() - this.startTime > 1500L) {
            close();
        }
    }

    private void close() {
        // The state is set before navigation, so getState() already reports 3 when the page
        // changes.
        this.state = 3;
        Navigator.pushPage(null);
    }

    public void paint(Graphics graphics) {
        this.dialogBg.drawImageAt(graphics, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        graphics.setColor(16777215);
        this.message.drawAllLines(graphics, 2);
        if (!this.player.isComputer()) {
            // The button is drawn 40 pixels left of and 10 below the centre, and only for a human,
            // because a computer player never presses it.
            this.okButton.paint(graphics, (GameCanvas.screenWidth >> 1) - 40, (GameCanvas.screenHeight >> 1) + 10);
        }
    }
}
