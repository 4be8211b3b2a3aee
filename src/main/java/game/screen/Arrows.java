/*
 * Tracks and draws a pair of left/right arrow indicators that light up while their key is held.
 * press() records which arrow is down from the mapped code (13 left, 14 right) and blocks further
 * presses until release() clears that arrow and enables input again. paint() picks a pressed or
 * idle image for each visible side.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

public class Arrows {
    /**
     * Loaded from 01.png to 04.png. As paint uses them, slots 0 and 1 are the pressed left and
     * right frames, and slots 2 and 3 are the idle ones.
     */
    private Sprite[] images;
    private byte leftState;
    private byte rightState;
    private boolean enabled;

    public Arrows() {
        this.enabled = true;
        this.leftState = 0;
        this.rightState = 0;
        this.images = new Sprite[4];

        for (int i = 0; i < this.images.length; ++i) {
            this.images[i] = new Sprite("/img/frame/0" + (i + 1) + ".png");
        }

    }

    public void press(int keyCode) {
        if (this.enabled) {
            // Input is disabled on any press, even one that maps to neither arrow, so every later
            // press is ignored until release() runs.
            this.enabled = false;
            switch (Keys.map(keyCode)) {
                case 13:
                    this.leftState = 1;
                    break;
                case 14:
                    this.rightState = 1;
            }

        }
    }

    public void release(int keyCode) {
        switch (Keys.map(keyCode)) {
            case 13:
                this.leftState = 0;
                break;
            case 14:
                this.rightState = 0;
                break;
            default:
                break;
        }

        // Input is enabled again on every release, whatever key it was.
        this.enabled = true;
    }

    public void paint(Graphics graphics, int leftX, int leftY, int rightX, int rightY, boolean showLeft, boolean showRight) {
        if (showLeft) {
            if (this.leftState == 1) {
                this.images[0].drawImageAt(graphics, leftX, leftY, 3);
            } else {
                this.images[2].drawImageAt(graphics, leftX, leftY, 3);
            }
        }

        if (showRight) {
            if (this.rightState == 1) {
                this.images[1].drawImageAt(graphics, rightX, rightY, 3);
            } else {
                this.images[3].drawImageAt(graphics, rightX, rightY, 3);
            }
        }

    }
}
