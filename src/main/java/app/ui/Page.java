/*
 * Base class for pages held by Navigator: every hook is an empty default, isLoading reports a
 * finished load at once, and progress sets how fast the loading page advances.
 */
package app.ui;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public abstract class Page
{
  /**
   * Navigator uses this as a divisor: a page with progress n moves the loading page by 100 / n per
   * frame, and 0 keeps the loading page hidden.
   */
  byte progress;

  public boolean isLoading()
  {
    return false;
  }

  public void release()
  {
  }

  public final byte getProgress()
  {
    return this.progress;
  }

  public void onKeyPressed(int keyCode)
  {
  }

  public void onKeyReleased(int keyCode)
  {
  }

  public void paint(Graphics g)
  {
  }

  public void onPointerDragged(int x, int y)
  {
  }

  public void onPointerPressed(int x, int y)
  {
  }

  public void onPointerReleased(int x, int y)
  {
  }

  public void onStreamByte(DataInputStream stream, byte value)
  {
  }

  public void loadRecord(String recordName, int recordId)
  {
  }

  public void update()
  {
  }

  public Page(int loadingProgress)
  {
    this.progress = (byte)loadingProgress;
  }

  public Page()
  {
  }
}
