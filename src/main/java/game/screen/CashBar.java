/*
 * Draws the player's cash over a background bar pinned to the top-right corner, 5 pixels in from
 * the right and top edges.
 */
package game.screen;

import app.ui.GameCanvas;
import app.ui.Page;
import javax.microedition.lcdui.Graphics;

public class CashBar extends Page {

    private Sprite background = new Sprite("/img/cash/bg.png");
    public static Sprite numberImage = new Sprite("/img/cash/num.png");

    public CashBar() {
    }

    public void paintCash(Graphics g, PlayerState player) {
        int barW = background.getImage().getWidth();
        int rightEdge = GameCanvas.screenWidth - barW - 5;
        // The clip stays set after return, so later drawing on g is limited to this bar's
        // rectangle until the caller resets it.
        g.setClip(rightEdge, 0, barW, background.getImage().getHeight() + 5);
        background.drawImageAt(g, GameCanvas.screenWidth - 5, 5, 24);
        Sprite.drawNumber(g, numberImage.getImage(), player.getCash(),
                GameCanvas.screenWidth - 15, 14, 7, 10);
    }
}
