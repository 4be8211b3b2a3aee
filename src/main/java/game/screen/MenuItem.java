/*
 * Pairs an image at a movable position with a wrapped text block that stays where the constructor
 * placed it; draw and drawText render the two separately.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

public class MenuItem {
	private Sprite image;
	private String text;
	private int x;
	private int y;
	private int anchor;
	private int boxX;
	private int boxY;
	private int textAnchor;
	private TextBlock textBox;
	
	public MenuItem(String imagePath, String text, int x, int y, int anchor, int boxX, int boxY, int textAnchor) {
		this.image = new Sprite(imagePath);
		this.text = text;
		this.x = x;
		this.y = y;
		this.anchor = anchor;
		this.boxX = boxX;
		this.boxY = boxY;
		this.textAnchor = textAnchor;
		this.textBox = new TextBlock(4, 200, 60);
		this.textBox.setPosition(this.boxX, this.boxY, this.textAnchor);
		this.textBox.setText(this.text);
	}
	
	public int getX() {
		return this.x;
	}
	
	public int getY() {
		return this.y;
	}
	
	public void draw(Graphics graphics) {
		this.image.drawImageAt(graphics, this.x, this.y, this.anchor);
	}
	
	public void drawText(Graphics graphics) {
		this.textBox.drawAllLines(graphics, -3);
	}
	
	/**
	 * Moves only the image; the text block keeps its constructor position.
	 */
	public void setPosition(int x, int y, int anchor) {
		this.x = x;
		this.y = y;
		this.anchor = anchor;
	}
}
