/*
 * Holds a position and countdown for an animated money sprite loaded from /img/flyMoney/ and draws
 * it only while the countdown allows. Moving it and changing the count is left to callers through
 * the setters.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

public class FlyingMoney {

    private Sprite sprite = new Sprite();
    private int remaining = -1;
    private int posX;
    private int posY;

    public FlyingMoney() {
        this.sprite.loadFramesWithRenderer("/img/flyMoney/", 0, 3, 1, 1);
    }

    public int getRemaining() {
        return this.remaining;
    }

    public int getPosX() {
        return this.posX;
    }

    public int getPosY() {
        return this.posY;
    }

    public void paint(Graphics g, byte[] transMask) {
        // Draws while remaining is positive or still at its initial -1. A value of 0, or any other
        // negative, hides the sprite.
        if (this.remaining > 0 || this.remaining == -1) {
            this.sprite.drawAnimated(g, this.posX, this.posY, 20, transMask);
        }
    }

    public void update() {
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
}
