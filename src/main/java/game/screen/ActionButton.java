/*
 * Draws one dialog button from three images: a background chosen by the pressed flag, a label
 * string rendered as glyphs from a number sheet, and an icon picked by the constructor's code.
 * press and release only flip that flag, and paint reads it to swap the background and shift the
 * label and icon one pixel right and down. Callers therefore pair press and release with key
 * events and repaint to show the change.
 */
package game.screen;

import app.ui.Page;
import javax.microedition.lcdui.Graphics;

// 对话框操作按钮
public class ActionButton extends Page {
    // 按钮码
    public static final byte ACTION_CODE_4 = 4;
    public static final byte ACTION_CODE_9 = 9;
    public static final byte ACTION_CODE_3 = 3;
    public static final byte ACTION_CODE_2 = 2;
    public static final byte ACTION_CODE_1 = 1;
    public static final byte ACTION_CODE_10 = 10;
    public static final byte ACTION_CODE_5 = 5;
    public static final byte ACTION_CODE_8 = 8;
    public static final byte ACTION_CODE_7 = 7;
    public static final byte ACTION_CODE_6 = 6;
    public static final byte ACTION_CODE_12 = 12;
    public static final byte ACTION_CODE_0 = 0;
    public static final byte ACTION_CODE_11 = 11;

    private boolean pressed;

    private Sprite numberImage;  // 数字/字母图
    private Sprite iconImage;    // 图标
    private Sprite[] backgrounds; // 背景图（正常/按下）

    private String label;

    public ActionButton(String s, int code) {
        label = s;
        backgrounds = new Sprite[2];
        backgrounds[0] = new Sprite("/img/frame/txtbg1.png");
        backgrounds[1] = new Sprite("/img/frame/txtbg.png");
        numberImage = new Sprite("/img/frame/txt/num.png");
        // The code is appended in decimal to the file name, so code 0 loads txt/0.png and code 12
        // loads txt/12.png.
        iconImage = new Sprite("/img/frame/txt/" + code + ".png");
        pressed = false;
    }

    public void press() {
        pressed = true;
    }

    public void release() {
        pressed = false;
    }

    public void paint(Graphics g, int x, int y) {
        drawBackground(g, x, y, 20);

        if (pressed) {
            // 按下状态：整体偏移
            drawLabel(g, label, x + 5, y + 5);
            drawIcon(g, x + 21, y + 3, 20);
        } else {
            // 正常状态
            drawLabel(g, label, x + 4, y + 4);
            drawIcon(g, x + 20, y + 2, 20);
        }
    }

    private void drawLabel(Graphics g, String str, int x, int y) {
        Sprite.drawGlyphString(g, numberImage.getImage(), str, x, y, 11, 11);
    }

    private void drawIcon(Graphics g, int x, int y, int anchor) {
        // The extra 2 puts the icon at x+22, y+2 when the button is up and at x+23, y+3 when
        // pressed, relative to the paint origin.
        iconImage.drawImageAt(g, x + 2, y, anchor);
    }

    private void drawBackground(Graphics g, int x, int y, int anchor) {
        if (pressed) {
            backgrounds[1].drawImageAt(g, x, y, anchor);
        } else {
            backgrounds[0].drawImageAt(g, x, y, anchor);
        }
    }
}
