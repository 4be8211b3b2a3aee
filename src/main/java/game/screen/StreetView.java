package game.screen;

import app.ui.Page;
import javax.microedition.lcdui.Graphics;

/**
 * StreetView — screen showing the player's current cell on the board.
 *
 * Displays a background with the cell label and the building sprite of the
 * cell the player stands on.
 *
 * Building sprite lookup
 * ----------------------
 * buildingImages[] is indexed directly by Market.buildings[cellIndex]:
 *
 *   0 → /img/street/null.png
 *   1 → /img/street/house.png
 *   2 → /img/street/prison.png
 */
public class StreetView extends Page {

    private Sprite   backgroundImage = new Sprite("/img/street/bg.png");
    /** Indexed by Market.buildings[cellIndex]. See class Javadoc for the mapping. */
    private Sprite[] buildingImages  = new Sprite[3];

    public StreetView() {
        buildingImages[0] = new Sprite("/img/street/null.png");
        buildingImages[1] = new Sprite("/img/street/house.png");
        buildingImages[2] = new Sprite("/img/street/prison.png");
    }

    public void drawScene(Graphics graphics, PlayerState player) {
        backgroundImage.drawImageAt(graphics, 5, 15, Graphics.TOP | Graphics.LEFT);
        Sprite.drawOutlinedText(graphics, Market.cellNames[player.getCellIndex()], 35, 5, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0x093793);
        // Market.buildings for this cell must be 0, 1 or 2; any other value is outside
        // buildingImages.
        buildingImages[Market.buildings[player.getCellIndex()]]
                .drawImageAt(graphics, 5, 0, Graphics.TOP | Graphics.LEFT);
    }
}
