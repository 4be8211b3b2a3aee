/*
 * Modal message telling the player they lack cash, with one confirm button. Pressing code 10 or
 * soft left 17 shows the button pressed; releasing either one closes the dialog through
 * Navigator.pushPage(null).
 */
package game.screen;

import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;
import javax.microedition.lcdui.Graphics;

public class NoMoneyDialog extends Page {
    private ActionButton okButton;
    private Sprite dialogBg;
    private TextBlock message;

    public NoMoneyDialog() {
        this.dialogBg = new Sprite("/img/frame/stock/dialogbg.png");
        this.message = new TextBlock(3, GameCanvas.screenWidth - 60, 60);
        this.message.setText("你没有足够的现金！");
        // The message is placed at the horizontal centre of the screen, 30 pixels above the
        // middle.
        this.message.setPosition(GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 30, 17);
        this.okButton = new ActionButton("o", 0);
    }


    public void onKeyPressed(int keyCode) {
        switch (Keys.map(keyCode)) {
            case 10:
            // Both codes share this case; the fall-through into the empty default has no effect.
            case 17:
                this.okButton.press();
            default:
        }
    }

    public void onKeyReleased(int keyCode) {
        switch (Keys.map(keyCode)) {
            case 10:
            case 17:
                this.okButton.release();
                // Any matching release closes the dialog, even without a press before it.
                Navigator.pushPage(null);
            default:
        }
    }


    public void paint(Graphics graphics) {
        this.dialogBg.drawImageAt(graphics, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        graphics.setColor(16777215);
        this.message.drawAllLines(graphics, 2);
        this.okButton.paint(graphics, (GameCanvas.screenWidth >> 1) - 40, (GameCanvas.screenHeight >> 1) + 10);
    }


}
