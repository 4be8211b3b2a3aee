/*
 * Shows a string drawn with digit images that floats upward from just up-left of screen centre for
 * a fixed number of paints, then closes itself through Navigator; show starts a run and isFinished
 * reports when it has ended.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;

public class AmountPopup extends Page {
	private byte timer;
	private int rise;
	private Sprite digitImage;
	private String message = "";

	public AmountPopup() {
		this.rise = 0;
		this.digitImage = new Sprite("/img/frame/loading/num.png");
		this.timer = (byte)-1;
	}

	public boolean isFinished() {
		return this.timer == -1;
	}

	public void paint(Graphics g) {
		// After show sets 20, paints with timer 19 down to 1 draw the text, so it rises 19 pixels;
		// the 20th paint reaches 0, resets to -1 and pushes a null page.
		this.timer = (byte)(this.timer - 1);
		if (this.timer > 0) {
			++this.rise;
			Sprite.drawNumericString(g, this.digitImage.getImage(), this.message, (GameCanvas.screenWidth >> 1) - 30, (GameCanvas.screenHeight >> 1) - 30 - this.rise, 16, 15);
		} else {
			this.timer = (byte)-1;
			Navigator.pushPage((Page)null);
		}

	}

	public void show(String amountText) {
		this.timer = (byte)20;
		this.rise = 0;
		this.message = amountText;
	}
}
