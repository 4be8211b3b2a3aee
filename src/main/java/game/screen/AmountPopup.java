package game.screen;

import javax.microedition.lcdui.Graphics;

import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;

public class AmountPopup extends Page {
	private byte timer;
	private int bounce;
	private Sprite spinnerImage;
	private String message = "";

	public AmountPopup() {
		this.bounce = 0;
		this.spinnerImage = new Sprite("/img/frame/loading/num.png");
		this.timer = (byte)-1;
	}

	public boolean isFinished() {
		return this.timer == -1;
	}

	public void paint(Graphics g) {
		this.timer = (byte)(this.timer - 1);
		if (this.timer > 0) {
			++this.bounce;
			Sprite.drawNumericString(g, this.spinnerImage.getImage(), this.message, (GameCanvas.screenWidth >> 1) - 30, (GameCanvas.screenHeight >> 1) - 30 - this.bounce, 16, 15);
		} else {
			this.timer = (byte)-1;
			Navigator.pushPage((Page)null);
		}

	}

	public void show(String loadingMessage) {
		this.timer = (byte)20;
		this.bounce = 0;
		this.message = loadingMessage;
	}
}
