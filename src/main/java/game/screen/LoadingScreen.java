/*
 * Shows a loading dialog over the background inherited from BackgroundScreen. The dialog has a
 * backdrop, a player icon, the loading caption, and the progress number from getProgress() beside
 * a percent image. update() only defers to the parent.
 */
package game.screen;

import app.ui.GameCanvas;
import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends BackgroundScreen {
    private byte[] ramp = new byte[]{1, 2, 3};
    private Sprite dialogBg;
    private Sprite avatarIcon;
    private Sprite numImage;
    private Sprite percentImage;
    private Sprite loadingText = new Sprite("/img/frame/loading/txt_Load.png");

    public LoadingScreen() {
        this.dialogBg = new Sprite("/img/frame/stock/dialogbg.png");
        this.numImage = new Sprite("/img/frame/loading/num.png");
        this.percentImage = new Sprite("/img/frame/loading/percent.png");
        this.avatarIcon = new Sprite("/img/player/icon/1.png");
    }


    public void release() {
    }


    public void paint(Graphics graphics) {
        // The parent paints first so the dialog is drawn on top of its background.
        super.paint(graphics);
        this.dialogBg.drawImageAt(graphics, 120, 160, 3);
        this.avatarIcon.drawImageAt(graphics, 60, (GameCanvas.screenHeight >> 1) - 5, 3);
        this.percentImage.drawImageAt(graphics, 180, 145, 3);
        this.loadingText.drawImageAt(graphics, 160, 180, 3);
        // The progress value is drawn at 140,140 with the num.png glyph sheet, just left of the
        // percent image centred at 180.
        Sprite.drawNumber(graphics, this.numImage.getImage(), super.getProgress(), 140, 140, 16, 15);
    }

    public void update() {
        super.update();
    }
}
