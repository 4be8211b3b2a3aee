/*
 * Shows three logo images in turn, each on its own background colour, then replaces the root page
 * with MusicPrompt. The constructor loads every image up front and wraps the first one in a
 * sprite. update switches to the next image once more than 2000 ms have passed. After the last
 * image it moves on to the menu. paint fills the screen with the current colour and centres the
 * sprite.
 */
package game.screen;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;

public class SplashScreen extends Page {
    private byte frameCount;
    private byte frameIndex;
    /**
     * frameIndex selects from both this colour array and the logo arrays, so each needs at least
     * frameCount entries.
     */
    private int[] backgroundColors = new int[]{16777215, 16777215, 0};
    private Image[] logoImages;
    private long now;
    private long lastFrameTime;
    private Sprite logoSprite;
    private String[] logoPaths = new String[]{"/img/logo/logo0.png", "/img/logo/logo1.png", "/img/logo/logo2.png"};

    public SplashScreen() {
        this.frameCount = 3;
        this.frameIndex = 0;

        this.frameIndex = 0;
        this.logoImages = new Image[this.frameCount];

        for (int i = 0; i < this.frameCount; i++) {
            this.logoImages[i] = this.loadImage(this.logoPaths[i]);
        }

        this.logoSprite = new Sprite(this.logoImages[0], 1, 1);
        this.lastFrameTime = System.currentTimeMillis();
    }

    private void goToMenu() {
        Navigator.setRootPage(new MusicPrompt());
    }

    private Image loadImage(String path) {
        Image image = null;

        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            System.out.println("Logo pic not found");
        }

        return image;
    }

    public void paint(Graphics g) {
        g.setColor(this.backgroundColors[this.frameIndex]);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.logoSprite.draw(g, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    }

    public void update() {
        this.now = System.currentTimeMillis();
        if (this.now - this.lastFrameTime > 2000L) {
            // The last index has now been shown for its 2000 ms, so control moves to the menu
            // instead of advancing.
            if (this.frameIndex >= this.frameCount - 1) {
                this.goToMenu();
            } else {
                this.frameIndex++;
                this.logoSprite = null;
                // Resetting the timestamp gives each new logo its own full 2000 ms.
                this.lastFrameTime = this.now;
                this.logoSprite = new Sprite(this.logoImages[this.frameIndex], 1, 1);
            }
        }
    }
}
