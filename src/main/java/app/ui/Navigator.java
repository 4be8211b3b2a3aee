/*
 * Implements GameListener as a stack of Page objects kept in static fields, so every Navigator
 * shares one stack. Key and pointer input goes only to the top page, while update and paint reach
 * every page from bottom to top. Adding a page starts a loading phase: each frame polls that
 * page's isLoading, input is dropped, and at most the loading page is drawn, its progress advanced
 * from the new page's progress. setOverlay swaps in a temporary stack and later restores the saved
 * one, and paint can draw through an off-screen image.
 */
package app.ui;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Navigator implements GameListener
{
  private static Vector pages = null;
  private static Vector savedPages = null;
  private static Image backBuffer = null;
  private static DataInputStream inputStream = null;

  private static Page loadingPage = null;
  private static boolean loading = false;
  private static Page currentPage = null;
  private static ImageDrawer bufferRenderer = null;

  public static final void setRootPage(Page pageInstance)
  {
    if (pageInstance == null)
    {
      return;
    }

    // Every page is released before the stack is rebuilt, and any saved overlay stack is discarded
    // as well.
    while (!pages.isEmpty())
    {
      Page temp = (Page)pages.firstElement();
      temp.release();
      pages.removeElement(temp);
    }

    pages = null;
    savedPages = null;

    System.gc();

    pages = new Vector();
    pages.addElement(pageInstance);

    currentPage = pageInstance;
    loading = true;
  }

  private final void drawCurrent(Graphics g)
  {
    if (!loading)
    {
      Enumeration enumObj = pages.elements();
      while (enumObj.hasMoreElements())
      {
        ((Page)enumObj.nextElement()).paint(g);
      }

      return;
    }
    else
    {
      if (loadingPage != null)
      {
        // With progress 0 the loading page is never advanced, so nothing is drawn during the load.
        if (currentPage.progress == 0)
        {
          return;
        }

        loadingPage.paint(g);
      }

      return;
    }
  }

  public static final void setOverlay(Page pageInstance)
  {
    // Only two combinations act: non-null while nothing is saved starts an overlay, and null while
    // a stack is saved restores it; any other call changes nothing.
    if (pageInstance == null && savedPages != null)
    {
      while (!pages.isEmpty())
      {
        Page temp = (Page)pages.firstElement();
        temp.release();
        pages.removeElement(temp);
      }

      pages = savedPages;
      savedPages = null;
      System.gc();
    }
    else if (pageInstance != null && savedPages == null)
    {
      savedPages = pages;

      pages = new Vector();
      pages.addElement(pageInstance);

      currentPage = pageInstance;
      loading = true;
    }
  }

  public abstract void onHide();

  public final void onKeyPressed(int keyCode)
  {
    if (!loading)
    {
      ((Page)pages.lastElement()).onKeyPressed(keyCode);
      return;
    }
  }

  public final void onKeyReleased(int keyCode)
  {
    if (!loading)
    {
      ((Page)pages.lastElement()).onKeyReleased(keyCode);
      return;
    }
  }

  public static final void pushPage(Page pageInstance)
  {
    if (pageInstance != null)
    {
      pages.addElement(pageInstance);
      // If a load is already running, this thread waits until the new page's isLoading returns
      // false instead of starting a second loading phase.
      if (loading)
      {
        while (pageInstance.isLoading());
      }
      else
      {
        currentPage = pageInstance;
        loading = true;
      }
    }
    else if (pages.size() > 1)
    {
      ((Page)pages.lastElement()).release();
      // Removes the page just released; the bottom page is never popped this way.
      pages.removeElementAt(pages.lastIndexOf(pages.lastElement()));
      System.gc();
    }
  }

  public final void paint(Graphics g)
  {
    if (backBuffer == null)
    {
      drawCurrent(g);
    }
    else
    {
      drawCurrent(backBuffer.getGraphics());

      if (bufferRenderer != null)
      {
        bufferRenderer.draw(g, backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      else
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
  }

  public final void onPointerDragged(int x, int y)
  {
    if (!loading)
    {
      ((Page)pages.lastElement()).onPointerDragged(x, y);
      return;
    }
  }

  public final void onPointerPressed(int x, int y)
  {
    if (!loading)
    {
      ((Page)pages.lastElement()).onPointerPressed(x, y);
      return;
    }
  }

  public final void onPointerReleased(int x, int y)
  {
    if (!loading)
    {
      ((Page)pages.lastElement()).onPointerReleased(x, y);
      return;
    }
  }

  public final void update()
  {
    if (!loading)
    {
      if (inputStream != null)
        try
        {
          // Each byte goes to every page along with the stream, so a page may read further bytes
          // itself; any exception drops the stream until setInputStream installs another.
          while (inputStream.available() > 0)
          {
            byte readByte = inputStream.readByte();
            Enumeration enumObj = pages.elements();
            while (enumObj.hasMoreElements())
              ((Page)enumObj.nextElement()).onStreamByte(inputStream, readByte);
          }
        }
        catch (Exception e)
        {
          inputStream = null;
        }
      Enumeration enumObj = pages.elements();
      while (enumObj.hasMoreElements())
      {
        ((Page)enumObj.nextElement()).update();
      }

      return;
    }
    else
    {
      // Example: with currentPage.progress 4, each frame adds 100 / 4 = 25, so the loading page
      // reaches 100 after four frames. A sum above 100, or one wrapped below 0 in the byte, is set
      // to 100.
      loading = currentPage.isLoading();

      if (loadingPage != null && currentPage.progress != 0)
      {
        loadingPage.update();
        loadingPage.progress = (byte)(loadingPage.progress + 100 / currentPage.progress);

        if (loadingPage.progress > 100 || loadingPage.progress < 0)
        {
          loadingPage.progress = 100;
        }
      }

      if (!loading)
      {
        // When loading ends, the loading page's progress returns to 0, it is released, and
        // currentPage is cleared.
        if (loadingPage != null)
        {
          loadingPage.progress = 0;
          loadingPage.release();
        }

        currentPage = null;
      }

      return;
    }
  }

  public abstract void onShow();

  public static final void enableImageBuffer(boolean enable, ImageDrawer bufferDrawer)
  {
    if (enable)
    {
      // Sized from GameCanvas's fixed screen dimensions; paint draws the pages into this image and
      // then copies it out through bufferRenderer or drawImage.
      backBuffer = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
      bufferRenderer = bufferDrawer;
    }
    else
    {
      backBuffer = null;
      bufferRenderer = null;
      System.gc();
    }
  }

  public static final void setLoadingPage(Page pageInstance)
  {
    loadingPage = pageInstance;
    System.gc();
  }

  /**
   * A null stream resets the stack to the given page instead of clearing the stream.
   */
  public static final void setInputStream(Page pageInstance, DataInputStream streamReader)
  {
    if (streamReader != null)
    {
      inputStream = streamReader;
    }
    else
      setRootPage(pageInstance);
  }

  /**
   * Because pages is static, constructing a Navigator replaces any existing stack and starts a
   * loading phase for startPage.
   */
  public Navigator(Page startPage)
  {
    pages = new Vector();

    pages.addElement(startPage);

    currentPage = startPage;
    loading = true;
  }
}
