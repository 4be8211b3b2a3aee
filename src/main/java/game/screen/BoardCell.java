/*
 * Draws one board cell from a shared MapTileset, reading its building level and price from the
 * Market tables for its kind when it is built. paintItem picks one of four fixed corner layouts by
 * kind (0, 10, 20 or 30) or one of four side layouts by side. Each layout stacks ground tiles, a
 * building, roads, trees, an owner or pay marker and an optional number. paintTopOverlay,
 * paintBottomOverlay and paintExtras add per-kind images and house stacks that follow
 * Market.getLevel at paint time. Between calls the cell keeps only its animation counter and the
 * value set through setValue.
 */
package game.screen;

import app.ui.Page;
import javax.microedition.lcdui.Graphics;

public class BoardCell extends Page {

    /**
     * Tileset shared with the caller; every image this class draws comes from it.
     */
    private MapTileset sheet;
    /**
     * Copied from Market.landLevels for this kind. Side layouts index buildingImages with
     * itemIndex - 1, so a non-corner cell needs a value of at least 1.
     */
    public byte itemIndex;
    /**
     * Market index for every lookup made at paint time, and the selector for the corner layout,
     * the overlays and the pay markers. It is stored as a byte, so the constructor's int argument
     * must fit in -128..127 for later lookups to hit the same entry.
     */
    public byte kind;
    /**
     * Starts as the Market price for this kind. paintItem draws a number only when this is
     * negative, so a positive starting price shows nothing until setValue negates it.
     */
    private short value;
    /**
     * Chooses the side layout in paintItem: 1 to 4. Any other value draws nothing for a non-corner
     * cell.
     */
    private byte side;
    /**
     * When true, paintItem draws only a corner layout chosen by kind and ignores side. A corner
     * cell whose kind is not 0, 10, 20 or 30 draws nothing.
     */
    private boolean corner;
    /**
     * Frame counter for the kind 0 corner marker. It advances only when that layout is painted, so
     * its speed follows the paint rate.
     */
    private byte animTick = 0;

    public BoardCell(MapTileset sheet, int kind, boolean corner, int side) {
        this.sheet = sheet;
        this.side = (byte) side;
        this.kind = (byte) kind;
        // Market tables are read once here, so later changes to landLevels or prices do not reach
        // itemIndex or value. Ownership and level are read fresh on every paint.
        this.itemIndex = Market.landLevels[kind];
        this.value = Market.prices[kind];
        this.corner = corner;
    }

    /**
     * Later draws cover earlier ones. Each layout therefore draws ground first, then the building,
     * roads and trees, and markers and numbers last; reordering changes which images overlap.
     */
    public void paintItem(Graphics g, int cx, int cy) {
        if (corner) {
            switch (kind) {
                case 0:
                    // Each corner case first moves cx and cy by its own amount, so every offset
                    // below is relative to the shifted point, not the point passed in.
                    cx -= 43;
                    cy -= 78;
                    sheet.tileImages[1].drawImageRegion(g, cx, cy, 20, 6);
                    sheet.roadRoundImage.drawImageRegion(g, cx + 29, cy + 66, 20, 6);
                    sheet.cornerBuildingImages[0].drawImageAt(g, cx + 71, cy + 24, 20);
                    // Start marker alternates between two positions, ten frames each
                    if (animTick < 10) {
                        sheet.startImage.drawImageAt(g, cx + 84, cy + 86, 20);
                        animTick++;
                    } else if (animTick <= 20) {
                        // Ticks 10 to 20 draw here and tick 20 wraps to 0, so this position lasts
                        // eleven paints against ten for the first, a 21-paint cycle.
                        sheet.startImage.drawImageAt(g, cx + 74, cy + 95, 20);
                        animTick = (byte) (animTick == 20 ? 0 : (animTick + 1));
                    }
                    sheet.passImage.drawImageAt(g, cx + 74, cy + 131, 20);
                    sheet.cornerBuildingVariants[0].drawImageAt(g, cx + 12, cy + 87, 20);
                    break;
                case 10:
                    // Unlike the other corners, this layout draws every image whole with
                    // drawImageAt. paintTopOverlay repeats the same -3 and -44 shift for this
                    // kind's extra building.
                    cx -= 3;
                    cy -= 44;
                    sheet.tileImages[1].drawImageAt(g, cx, cy, 20);
                    sheet.roadRoundImage.drawImageAt(g, cx + 65, cy + 29, 20);
                    sheet.cornerBuildingVariants[1].drawImageAt(g, cx + 86, cy + 12, 20);
                    break;
                case 20:
                    cx -= 38;
                    cy -= 4;
                    sheet.tileImages[1].drawImageRegion(g, cx, cy, 20, 5);
                    sheet.roadRoundImage.drawImageRegion(g, cx + 135, cy + 64, 20, 5);
                    sheet.cornerBuildingImages[2].drawImageAt(g, cx + 40, cy + 30, 20);
                    sheet.cornerBuildingVariants[2].drawImageAt(g, cx + 160, cy + 90, 20);
                    break;
                case 30:
                    cx -= 76;
                    cy -= 38;
                    sheet.tileImages[1].drawImageRegion(g, cx, cy, 20, 3);
                    sheet.roadRoundImage.drawImageRegion(g, cx + 63, cy + 134, 20, 3);
                    sheet.cornerBuildingImages[3].drawImageAt(g, cx + 50, cy + 10, 20);
                    sheet.cornerBuildingVariants[3].drawImageAt(g, cx + 87, cy + 162, 20);
                    break;
            }
            return;
        }
        // Sides 2, 3 and 4 draw many images through drawImageRegion with a trailing argument of 5,
        // 3 and 6 respectively, while side 1 draws every image whole. Each side branch returns
        // when done.
        switch (side) {
            case 1:
                sheet.tileImages[0].drawImageAt(g, cx, cy, 20);
                sheet.tileImages[2].drawImageAt(g, cx - 33, cy + 11, 20);
                sheet.tileImages[2].drawImageAt(g, cx - 11, cy - 11, 20);
                sheet.tileImages[2].drawImageAt(g, cx + 10, cy - 32, 20);
                // A land level of 1 picks buildingImages[0], and a level of 3 picks
                // buildingImages[2].
                sheet.buildingImages[itemIndex - 1].drawImageAt(g, cx - 30, cy - 30, 20);
                sheet.roadImage.drawImageAt(g, cx - 12, cy + 32, 20);
                sheet.roadImage.drawImageAt(g, cx + 10, cy + 10, 20);
                sheet.roadImage.drawImageAt(g, cx + 31, cy - 11, 20);
                sheet.treeImages[0].drawImageAt(g, cx - 15, cy + 37, 20);
                sheet.treeImages[0].drawImageAt(g, cx - 2, cy + 24, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 10, cy + 11, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 24, cy - 1, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 37, cy - 15, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 3, cy + 57, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 17, cy + 44, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 29, cy + 31, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 43, cy + 18, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 56, cy + 5, 20);
                // Kind 4 gets the pay image in place of an owner marker. Every other side-1 kind
                // shows a marker chosen by Market.ownerOf.
                if (kind != 4) {
                    // Owner codes: -3 or lower draws the player marker, -1 the sale image and 0 or
                    // higher the rent image. -2 draws no marker at all.
                    if (Market.ownerOf(kind) <= -3) {
                        sheet.playerMarker.drawImageAt(g, cx - 20, cy - 20, 20);
                    } else if (Market.ownerOf(kind) == -1) {
                        sheet.saleImage.drawImageAt(g, cx - 27, cy + 9, 20);
                    } else if (Market.ownerOf(kind) >= 0) {
                        sheet.rentImage.drawImageAt(g, cx - 27, cy + 9, 20);
                    }
                } else {
                    sheet.payImage.drawImageAt(g, cx - 27, cy + 9, 20);
                }
                if (value < 0) {
                    // Negating turns the stored negative back into the amount shown, so a stored
                    // -150 is drawn as the glyph string "150".
                    Sprite.drawGlyphStringOffset(g, sheet.numberImage.getImage(), "" + (-value), cx - 4, cy + 1, 15, 16, -5, -10);
                }
                return;
            case 2:
                sheet.tileImages[0].drawImageRegion(g, cx, cy, 20, 5);
                sheet.tileImages[2].drawImageRegion(g, cx + 78, cy - 34, 20, 5);
                sheet.tileImages[2].drawImageRegion(g, cx + 100, cy - 12, 20, 5);
                sheet.tileImages[2].drawImageRegion(g, cx + 121, cy + 10, 20, 5);
                sheet.buildingImages[itemIndex - 1].drawImageRegion(g, cx + 87, cy - 32, 20, 5);
                sheet.roadImage.drawImageRegion(g, cx + 65, cy - 13, 20, 5);
                sheet.roadImage.drawImageRegion(g, cx + 87, cy + 9, 20, 5);
                sheet.roadImage.drawImageRegion(g, cx + 108, cy + 30, 20, 5);
                sheet.treeImages[0].drawImageAt(g, cx + 84, cy - 15, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 97, cy - 2, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 110, cy + 11, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 123, cy + 24, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 136, cy + 37, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 62, cy + 5, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 75, cy + 18, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 88, cy + 31, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 101, cy + 44, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 114, cy + 57, 20);
                // Same owner-code rule as side 1, but no kind gets the pay image here.
                if (Market.ownerOf(kind) <= -3) {
                    sheet.playerMarker.drawImageRegion(g, cx + 100, cy - 20, 20, 5);
                } else if (Market.ownerOf(kind) == -1) {
                    sheet.saleImage.drawImageRegion(g, cx + 90, cy - 30, 20, 5);
                } else if (Market.ownerOf(kind) >= 0) {
                    sheet.rentImage.drawImageRegion(g, cx + 90, cy - 30, 20, 5);
                }
                if (value < 0) {
                    Sprite.drawGlyphStringWide(g, sheet.numberImage.getImage(), "" + (-value), cx + 112, cy - 9, 16, 15, 9, -5, 5);
                }
                return;
            case 3:
                sheet.tileImages[0].drawImageRegion(g, cx, cy, 20, 3);
                sheet.tileImages[2].drawImageAt(g, cx + 119, cy + 77, 20);
                sheet.tileImages[2].drawImageAt(g, cx + 98, cy + 98, 20);
                sheet.tileImages[2].drawImageAt(g, cx + 77, cy + 119, 20);
                sheet.buildingImages[itemIndex - 1].drawImageRegion(g, cx + 88, cy + 89, 20, 3);
                // Sides 3 and 4 draw their house stack before the roads and trees, so those
                // overlap it. Levels -1 and 1 to 5 pick images, and 0 or any other level draws no
                // house. Level 3 pairs houseImages[2] with houseImages[1], and level 4 draws
                // houseImages[2] twice at two offsets.
                switch (Market.getLevel(kind)) {
                    case -1:
                        sheet.houseImages[0].drawImageAt(g, cx + 60, cy + 60, 3);
                        break;
                    case 1:
                        sheet.houseImages[1].drawImageAt(g, cx + 60, cy + 60, 3);
                        break;
                    case 2:
                        sheet.houseImages[2].drawImageAt(g, cx + 60, cy + 60, 3);
                        break;
                    case 3:
                        sheet.houseImages[2].drawImageAt(g, cx + 50, cy + 60, 3);
                        sheet.houseImages[1].drawImageAt(g, cx + 70, cy + 70, 3);
                        break;
                    case 4:
                        sheet.houseImages[2].drawImageAt(g, cx + 50, cy + 60, 3);
                        sheet.houseImages[2].drawImageAt(g, cx + 70, cy + 70, 3);
                        break;
                    case 5:
                        sheet.houseImages[3].drawImageAt(g, cx + 60, cy + 60, 3);
                        break;
                }
                sheet.roadImage.drawImageRegion(g, cx + 107, cy + 64, 20, 3);
                sheet.roadImage.drawImageRegion(g, cx + 85, cy + 86, 20, 3);
                sheet.roadImage.drawImageRegion(g, cx + 64, cy + 107, 20, 3);
                sheet.treeImages[0].drawImageAt(g, cx + 131, cy + 82, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 120, cy + 95, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 107, cy + 108, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 94, cy + 121, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 81, cy + 134, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 111, cy + 60, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 98, cy + 73, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 85, cy + 86, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 72, cy + 99, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 59, cy + 112, 20);
                if (Market.ownerOf(kind) <= -3) {
                    sheet.playerMarker.drawImageAt(g, cx + 100, cy + 100, 20);
                } else if (Market.ownerOf(kind) == -1) {
                    sheet.saleImage.drawImageAt(g, cx + 89, cy + 129, 20);
                } else if (Market.ownerOf(kind) >= 0) {
                    sheet.rentImage.drawImageAt(g, cx + 89, cy + 129, 20);
                }
                if (value < 0) {
                    Sprite.drawGlyphStringOffset(g, sheet.numberImage.getImage(), "" + (-value), cx + 111, cy + 120, 15, 16, -5, -10);
                }
                return;
            case 4:
                sheet.tileImages[0].drawImageRegion(g, cx, cy, 20, 6);
                sheet.tileImages[2].drawImageRegion(g, cx - 33, cy + 76, 20, 6);
                sheet.tileImages[2].drawImageRegion(g, cx - 12, cy + 97, 20, 6);
                sheet.tileImages[2].drawImageRegion(g, cx + 10, cy + 118, 20, 6);
                sheet.buildingImages[itemIndex - 1].drawImageRegion(g, cx - 34, cy + 88, 20, 5);
                // Same level-to-house mapping and offsets as side 3.
                switch (Market.getLevel(kind)) {
                    case -1:
                        sheet.houseImages[0].drawImageAt(g, cx + 60, cy + 60, 3);
                        break;
                    case 1:
                        sheet.houseImages[1].drawImageAt(g, cx + 60, cy + 60, 3);
                        break;
                    case 2:
                        sheet.houseImages[2].drawImageAt(g, cx + 60, cy + 60, 3);
                        break;
                    case 3:
                        sheet.houseImages[2].drawImageAt(g, cx + 50, cy + 60, 3);
                        sheet.houseImages[1].drawImageAt(g, cx + 70, cy + 70, 3);
                        break;
                    case 4:
                        sheet.houseImages[2].drawImageAt(g, cx + 50, cy + 60, 3);
                        sheet.houseImages[2].drawImageAt(g, cx + 70, cy + 70, 3);
                        break;
                    case 5:
                        sheet.houseImages[3].drawImageAt(g, cx + 60, cy + 60, 3);
                        break;
                }
                sheet.roadImage.drawImageRegion(g, cx - 12, cy + 64, 20, 6);
                sheet.roadImage.drawImageRegion(g, cx + 10, cy + 86, 20, 6);
                sheet.roadImage.drawImageRegion(g, cx + 31, cy + 107, 20, 6);
                sheet.treeImages[0].drawImageAt(g, cx - 18, cy + 80, 20);
                sheet.treeImages[0].drawImageAt(g, cx - 6, cy + 92, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 6, cy + 104, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 18, cy + 116, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 30, cy + 128, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 4, cy + 58, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 16, cy + 70, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 28, cy + 82, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 40, cy + 94, 20);
                sheet.treeImages[0].drawImageAt(g, cx + 52, cy + 106, 20);
                // Kind 38 takes the pay image in place of the owner marker, as kind 4 does on side
                // 1.
                if (kind != 38) {
                    if (Market.ownerOf(kind) <= -3) {
                        sheet.playerMarker.drawImageRegion(g, cx - 32, cy + 90, 20, 5);
                    } else if (Market.ownerOf(kind) == -1) {
                        sheet.saleImage.drawImageRegion(g, cx - 32, cy + 90, 20, 5);
                    } else if (Market.ownerOf(kind) >= 0) {
                        sheet.rentImage.drawImageRegion(g, cx - 32, cy + 90, 20, 5);
                    }
                } else {
                    sheet.payImage.drawImageRegion(g, cx - 32, cy + 90, 20, 5);
                }
                if (value < 0) {
                    Sprite.drawGlyphStringWide(g, sheet.numberImage.getImage(), "" + (-value), cx - 7, cy + 114, 16, 15, 9, -5, 5);
                }
                return;
        }
    }

    /**
     * Draws an extra image on top for kinds 2, 4, 5, 7, 10, 12, 15 and 17; any other kind draws
     * nothing. Kind 4 uses publicImages[5], the same image paintBottomOverlay uses for kind 38.
     */
    public void paintTopOverlay(Graphics g, int cx, int cy) {
        switch (kind) {
            case 2:
                sheet.publicImages[0].drawImageAt(g, cx + 30, cy + 30, 20);
                break;
            case 4:
                sheet.publicImages[5].drawImageAt(g, cx + 30, cy + 30, 20);
                break;
            case 5:
                sheet.publicImages[1].drawImageAt(g, cx + 30, cy + 20, 20);
                break;
            case 7:
                sheet.publicImages[2].drawImageAt(g, cx + 30, cy + 0, 20);
                break;
            case 10:
                // Applies the kind 10 corner shift of -3 and -44 from paintItem before adding its
                // own 60 and 40, so it lines up with that layout when given the same cx and cy.
                sheet.cornerBuildingImages[1].drawImageAt(g, cx - 3 + 60, cy - 44 + 40, 20);
                break;
            case 12:
                sheet.publicImages[3].drawImageAt(g, cx + 30, cy - 5, 20);
                break;
            case 15:
                sheet.publicImages[1].drawImageAt(g, cx + 30, cy + 20, 20);
                break;
            case 17:
                sheet.publicImages[0].drawImageAt(g, cx + 30, cy + 20, 20);
                break;
        }
    }

    /**
     * Counterpart of paintTopOverlay for kinds 22, 25, 28, 33, 35, 36 and 38. Kind 28 is the only
     * one drawn with 3 as the last argument.
     */
    public void paintBottomOverlay(Graphics g, int cx, int cy) {
        switch (kind) {
            case 22:
                sheet.publicImages[2].drawImageAt(g, cx + 20, cy - 10, 20);
                break;
            case 25:
                sheet.publicImages[1].drawImageAt(g, cx + 30, cy + 10, 20);
                break;
            case 28:
                sheet.publicImages[4].drawImageAt(g, cx + 65, cy + 35, 3);
                break;
            case 33:
                sheet.publicImages[0].drawImageAt(g, cx + 30, cy + 20, 20);
                break;
            case 35:
                sheet.publicImages[1].drawImageAt(g, cx + 30, cy + 10, 20);
                break;
            case 36:
                sheet.publicImages[2].drawImageAt(g, cx + 30, cy - 10, 20);
                break;
            case 38:
                sheet.publicImages[5].drawImageAt(g, cx + 30, cy + 30, 20);
                break;
        }
    }

    /**
     * Adds house stacks by Market.getLevel, but only for kinds below 20; kind 20 and above draws
     * nothing. Kinds 0 to 9 and 10 to 19 use the same images with slightly different offsets. For
     * example, at level 3 the second house sits at +80,+80 for kinds below 10 and at +70,+70 for
     * kinds 10 to 19.
     */
    public void paintExtras(Graphics g, int cx, int cy) {
        if (kind < 10) {
            // Level -1 draws houseImages[0] and levels 1 to 5 build up to houseImages[3]; level 0
            // or any unlisted level draws no house.
            switch (Market.getLevel(kind)) {
                case -1:
                    sheet.houseImages[0].drawImageAt(g, cx + 60, cy + 60, 3);
                    break;
                case 1:
                    sheet.houseImages[1].drawImageAt(g, cx + 60, cy + 60, 3);
                    break;
                case 2:
                    sheet.houseImages[2].drawImageAt(g, cx + 60, cy + 60, 3);
                    break;
                case 3:
                    sheet.houseImages[2].drawImageAt(g, cx + 60, cy + 60, 3);
                    sheet.houseImages[1].drawImageAt(g, cx + 80, cy + 80, 3);
                    break;
                case 4:
                    sheet.houseImages[2].drawImageAt(g, cx + 60, cy + 60, 3);
                    sheet.houseImages[2].drawImageAt(g, cx + 70, cy + 70, 3);
                    break;
                case 5:
                    sheet.houseImages[3].drawImageAt(g, cx + 70, cy + 70, 3);
                    break;
            }
        } else if (kind < 20) {
            switch (Market.getLevel(kind)) {
                case -1:
                    sheet.houseImages[0].drawImageAt(g, cx + 60, cy + 60, 3);
                    break;
                case 1:
                    sheet.houseImages[1].drawImageAt(g, cx + 60, cy + 60, 3);
                    break;
                case 2:
                    sheet.houseImages[2].drawImageAt(g, cx + 60, cy + 60, 3);
                    break;
                case 3:
                    sheet.houseImages[2].drawImageAt(g, cx + 50, cy + 60, 3);
                    sheet.houseImages[1].drawImageAt(g, cx + 70, cy + 70, 3);
                    break;
                case 4:
                    sheet.houseImages[2].drawImageAt(g, cx + 50, cy + 60, 3);
                    sheet.houseImages[2].drawImageAt(g, cx + 70, cy + 70, 3);
                    break;
                case 5:
                    sheet.houseImages[3].drawImageAt(g, cx + 60, cy + 70, 3);
                    break;
            }
        } else if (kind < 30 || kind < 40) {
        }
    }

    // The value is always kept as a negative number
    public void setValue(short v) {
        // Positive input is negated, so 200 is stored as -200; zero and negative input are stored
        // unchanged. Negating a positive short stays in range, since -32767 fits.
        if (v > 0) {
            v = (short) (v * -1);
        }
        this.value = v;
    }
}
