/*
 * Moves a cloud image one pixel at a time toward the left edge and respawns it after a random
 * lifetime. update() must be called repeatedly. Each call compares wall-clock time against the
 * birth time and the last move time, then either respawns the cloud with a new lifetime, position
 * and speed, or advances it one step.
 */
package game.screen;

import app.ui.GameCanvas;
import javax.microedition.lcdui.Graphics;

public class Cloud {
    private int x;
    private int y;
    private int moveDelay;
    private int maxLife;
    private long birthTime;
    private long lastMove;
    private Sprite image;

    public Cloud(Sprite image) {
        this.image = image;
        this.resetLifetime();
        this.resetPosition();
        this.resetSpeed();
    }

    public void paint(Graphics graphics) {
        this.image.drawImageAt(graphics, this.x, this.y, 20);
    }

    public void resetLifetime() {
        // The lifetime is drawn between 10000 and 50000 milliseconds and is measured from the new
        // birth time.
        this.maxLife = RandomUtil.randomBetween(10000, 50000);
        this.birthTime = System.currentTimeMillis();
    }

    public void resetSpeed() {
        // This is the delay in milliseconds before each one-pixel step, drawn below 80; a smaller
        // value makes a faster cloud.
        this.moveDelay = RandomUtil.randomBelow(80);
        this.lastMove = System.currentTimeMillis();
    }

    public void resetPosition() {
        // The cloud spawns at x equal to the screen width, at the right edge, with y kept at least
        // 40 pixels clear of the bottom.
        this.x = GameCanvas.screenWidth;
        this.y = RandomUtil.randomBelow(GameCanvas.screenHeight - 40);
    }

    public void update() {
        long now = System.currentTimeMillis();
        if (now - this.birthTime > this.maxLife) {
            this.resetLifetime();
            this.resetPosition();
            this.resetSpeed();
        } else if (now - this.lastMove > this.moveDelay) {
            // The cloud moves at most one pixel per update call, however much time has passed, so
            // its speed also depends on how often update runs.
            --this.x;
            this.lastMove = System.currentTimeMillis();
        }

    }
}
