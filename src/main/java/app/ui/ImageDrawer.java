/*
 * Draws the finished back-buffer image to the screen for Navigator.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract interface ImageDrawer
{
  public abstract void draw(Graphics g, Image image, int posX, int posY, int alignment);
}
