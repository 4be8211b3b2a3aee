/*
 * Receives what GameCanvas forwards: visibility changes, mapped key codes 0 to 19, pointer
 * coordinates, and a per-frame update and paint.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public abstract interface GameListener
{
  public abstract void onHide();

  public abstract void onKeyPressed(int keyCode);

  public abstract void onKeyReleased(int keyCode);

  public abstract void paint(Graphics g);

  public abstract void onPointerDragged(int x, int y);

  public abstract void onPointerPressed(int x, int y);

  public abstract void onPointerReleased(int x, int y);

  public abstract void update();

  public abstract void onShow();
}
