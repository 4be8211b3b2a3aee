/*
 * Draws a framed panel with an optional header icon and title, filled with either a label-value
 * table or a wrapped message depending on whether paintInfo gets values. setLabels or setMessage
 * must be called first for the branch in use.
 */
package game.screen;

import app.ui.Page;
import javax.microedition.lcdui.Graphics;

public class InfoPanel extends Page {

    private Sprite background = new Sprite("/img/frame/bg1.png");
    private TextBlock messageBox;
    private String[] labels;

    public void paintInfo(Graphics g, Sprite headerIcon, String title, int[] values, int cx, int cy) {
        background.drawImageAt(g, cx, cy, 20);
        if (headerIcon != null) {
            headerIcon.drawImageAt(g, cx - 15, cy - 27, 20);
        }
        Sprite.drawOutlinedText(g, title, cx + 96, cy - 16, 20, 16777215, 16522871);
        g.setColor(0);
        if (values != null) {
            for (int i = 0; i < this.labels.length; i++) {
                // Rows are 19 pixels apart, so row 2 sits at cy + 45. values must hold at least as
                // many entries as labels.
                g.drawString(this.labels[i], cx + 56, (i * 19) + cy + 7, 20);
                g.drawString("" + values[i], cx + 137, (i * 19) + cy + 7, 20);
            }
            return;
        }
        // The message box keeps the fixed position set in setMessage and ignores cx and cy.
        this.messageBox.drawAllLines(g, -2);
    }

    public void setMessage(String text) {
        this.messageBox = new TextBlock(3, 80, 60);
        this.messageBox.setText(text);
        this.messageBox.setPosition(100, 220, 20);
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }
}
