/*
 * Draws a number image centred inside a shared frame image, both loaded from the Label1 folder.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

public class NumberBadge {
	public static final byte BADGE_5 = 5;
	public static final byte BADGE_3 = 3;
	public static final byte BADGE_7 = 7;
	public static final byte BADGE_4 = 4;
	public static final byte BADGE_6 = 6;
	public static final byte BADGE_1 = 1;
	public static final byte BADGE_2 = 2;
	private Sprite frameImage;
	private Sprite numberImage;
	
	public NumberBadge(int number) {
		this.frameImage = new Sprite("/img/frame/Label1/00.png");
		// The file name is 0 followed by the number, so 5 loads 05.png.
		this.numberImage = new Sprite("/img/frame/Label1/0" + number + ".png");
	}
	
	public void draw(Graphics graphics, int x, int y) {
		this.frameImage.drawImageAt(graphics, x, y, 20);
		// The frame is anchored top-left, and the number is centred 8 pixels right of x and 8
		// pixels above the frame's vertical middle.
		this.numberImage.drawImageAt(graphics, x + 8, y + (this.frameImage.getImage().getHeight() >> 1) - 8, 3);
	}
}
