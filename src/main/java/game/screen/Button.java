/*
 * Draws a labelled button from three parts: a background, a badge image centred on it, and the
 * label rendered from a glyph sheet. press() and release() only toggle a flag, and while it is set
 * the whole drawing shifts 4 pixels to the right.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

public class Button {
    public static final byte NORMAL = 1;
    public static final byte FOCUS = 2;
    public static final byte BORDER = 3;
    public static final byte SHADOW = 4;
    public static final byte TEXT = 5;
    public static final byte ON = 6;
    public static final byte PRESSED = 7;
    public static final byte HIGHLIGHT = 8;

    private String label;
    private boolean pressed;
    private Sprite textImage;   // "num.png" character glyphs
    private Sprite background;  // "00.png" button background
    private Sprite badge;       // "Label2/0N.png" type icon

    public Button(String label, int badgeIndex) {
        this.label = label;
        this.textImage = new Sprite("/img/frame/txt/num.png");
        this.background = new Sprite("/img/frame/Label2/00.png");
        // The badge path is built as "0" plus the index, so badgeIndex 3 gives "Label2/03.png" and
        // an index of 10 gives "Label2/010.png".
        this.badge = new Sprite("/img/frame/Label2/0" + badgeIndex + ".png");
        this.pressed = false;
    }

    public void press() {
        this.pressed = true;
    }

    public void release() {
        this.pressed = false;
    }

    public void paint(Graphics graphics, int x, int y) {
        if (this.pressed) {
            this.background.drawImageAt(graphics, x + 4, y, 20);
            // The badge x is the background's left edge plus half its width plus 2; here that is
            // 6, because 4 of it is the press shift. The badge y is half the background height
            // below y.
            this.badge.drawImageAt(graphics, x + 6 + (this.background.getImage().getWidth() >> 1), y + (this.background.getImage().getHeight() >> 1), 3);
            // When pressed, the label starts 11 pixels in, which is the usual 7 plus the 4-pixel
            // press shift, and 4 pixels down.
            Sprite.drawGlyphString(graphics, this.textImage.getImage(), this.label, x + 11, y + 4, 11, 11);
        } else {
            this.background.drawImageAt(graphics, x, y, 20);
            this.badge.drawImageAt(graphics, x + 2 + (this.background.getImage().getWidth() >> 1), y + (this.background.getImage().getHeight() >> 1), 3);
            Sprite.drawGlyphString(graphics, this.textImage.getImage(), this.label, x + 7, y + 4, 11, 11);
        }
    }

}
