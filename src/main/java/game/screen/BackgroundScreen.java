/*
 * Paints a tiled background image that drifts diagonally toward the top-left: update moves the
 * shared offsets by one pixel per call, and paint draws the tile grid at the current offsets.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

import app.ui.Page;

public class BackgroundScreen extends Page {
	private Sprite tile;

	private byte bgOffsetX = 0;
	private byte bgOffsetY = 0;
	protected boolean enabled;

	public BackgroundScreen() {
		this.tile = new Sprite("/img/frame/bgS.png");

	}

	public void paint(Graphics g) {
		int backWidth = this.tile.getImage().getWidth();
		int backHeight = this.tile.getImage().getHeight();

		// The extra column and row beyond 240/width and 320/height fill the right and bottom edges
		// while the grid is shifted up to 49 pixels left and up.
		for (int widthCount = 0; widthCount <= 240 / backWidth + 1; widthCount++) {
			for (int heightCount = 0; heightCount <= 320 / backHeight + 1; heightCount++) {
				// tile the image over a 240x320 area, shifted by the scroll offset
				this.tile.drawImageAt(g, widthCount * backWidth + this.bgOffsetX, heightCount * backHeight + this.bgOffsetY,
						20);
			}
		}

	}

	public void update() {
		// scroll diagonally, wrapping back after 50 pixels
		this.bgOffsetX--;
		this.bgOffsetY--;
		// X and Y always fall in step, so testing X alone decides when both reset.
		if (this.bgOffsetX <= -50) {
			this.bgOffsetX = 0;
			this.bgOffsetY = 0;
		}

	}
}
