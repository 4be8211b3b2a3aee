/*
 * Draws a full-screen list of those among the first 14 Market cells whose land level is above 1,
 * each with a ground image and its name, beside a scroll bar. A centred dialog with a stop image
 * and a close button is drawn over the list. Releasing the key that maps to 18 pushes null onto
 * Navigator.
 */
package game.screen;

import app.ui.GameCanvas;
import app.ui.Navigator;
import javax.microedition.lcdui.Graphics;

public class StockDialog extends SpriteScreen {

    private Sprite stopImage;
    private Sprite dialogBackground;
    private ScrollBar scrollBar;
    private ActionButton closeButton;
    private Sprite[] groundImages;
    private Sprite titleImage;
    private byte slotCount;
    private byte unusedByte;

    public StockDialog(Sprite background) {
        super(background);
        this.titleImage = new Sprite("/img/frame/stock/title.png");
        this.dialogBackground = new Sprite("/img/frame/stock/dialogbg.png");
        this.stopImage = new Sprite("/img/frame/stock/stop.png");
        this.groundImages = new Sprite[8];
        // File i+1 goes to index i, so index 2 loads 3.png and index 0 stays empty. paint reads
        // index level - 1 only for levels above 1, so index 0 is never read and levels must not
        // exceed 8.
        for (int i = 1; i < this.groundImages.length; i++) {
            this.groundImages[i] = new Sprite("/img/frame/ground/" + (i + 1) + ".png");
        }
        this.closeButton = new ActionButton("x", 1);
        // Sets both the number of Market entries scanned in paint and the count given to the
        // scroll bar.
        this.slotCount = (byte) 14;
        this.scrollBar = new ScrollBar(40, this.slotCount, 130, false);
    }

    public void onKeyPressed(int keyCode) {
        switch (Keys.map(keyCode)) {
            case 18:
                this.closeButton.press();
                break;
        }
    }

    public void onKeyReleased(int keyCode) {
        switch (Keys.map(keyCode)) {
            case 18:
                this.closeButton.release();
                Navigator.pushPage(null);
                break;
        }
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        super.paint(g);
        this.titleImage.drawImageAt(g, 50, 50, 20);
        int row = 0;
        g.setColor(0);
        for (int i = 0; i < this.slotCount; i++) {
            // Only entries above level 1 take a row, so rows pack together: if only entries 3 and
            // 7 qualify, they land on rows 0 and 1.
            if (Market.landLevels[i] > 1) {
                this.groundImages[Market.landLevels[i] - 1].drawImageAt(g, 30, 85 + (row * GameCanvas.fontHeight), 20);
                g.drawString(Market.cellNames[i], 75, 80 + (row * GameCanvas.fontHeight), 20);
                row++;
            }
        }
        this.scrollBar.draw(g, (GameCanvas.screenWidth >> 1) + 60, 80);
        // The full-screen clip is set again after the scroll bar, so the dialog layers are not
        // limited by any clip that call leaves.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.dialogBackground.drawImageAt(g, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.stopImage.drawImageAt(g, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.closeButton.paint(g, (GameCanvas.screenWidth >> 1) + 20, GameCanvas.screenHeight - 80);
    }
}
