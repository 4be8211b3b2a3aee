/*
 * Runs a frame loop on a MIDP canvas and turns raw key, pointer and soft-key command events into
 * calls on one GameListener. Each run call waits out the rest of frameInterval, then fires
 * auto-repeat, calls update and repaint, and queues itself again through Display.callSerially, so
 * the loop runs on the event thread. Key codes are mapped to the 0 to 19 constants and tracked as
 * bits in heldKeys, and chord mode sends whole bitmasks instead of single keys. showNotify and
 * hideNotify suspend input until the next paint, and display and mainScreen are static, so the
 * last constructed canvas owns them.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable, CommandListener
{
  /**
   * Logical key codes returned by mapKey; each code k also names bit 1 << k in the held-key masks,
   * so KEY_FIRE 10 is bit 0x400.
   */
  public static final byte KEY_OTHER = 19;

  public static final byte KEY_DOWN = 12;

  public static final byte KEY_LEFT = 13;

  public static final byte KEY_FIRE = 10;

  public static final byte KEY_NUM0 = 0;

  public static final byte KEY_NUM1 = 1;

  public static final byte KEY_NUM2 = 2;

  public static final byte KEY_NUM3 = 3;

  public static final byte KEY_NUM4 = 4;

  public static final byte KEY_NUM5 = 5;

  public static final byte KEY_NUM6 = 6;

  public static final byte KEY_NUM7 = 7;

  public static final byte KEY_NUM8 = 8;

  public static final byte KEY_NUM9 = 9;

  public static final byte KEY_POUND = 16;

  public static final byte KEY_RIGHT = 14;

  public static final byte KEY_SOFT_LEFT = 17;

  public static final byte KEY_SOFT_RIGHT = 18;

  public static final byte KEY_STAR = 15;

  public static final byte KEY_UP = 11;

  /**
   * Target frame length in milliseconds used by run; 40 gives about 25 frames a second.
   */
  public short frameInterval = 40;

  private boolean commandsAttached;
  /**
   * Screen shown by showScreen(null); the constructor sets it to the canvas.
   */
  private static Displayable mainScreen;
  private GameListener inputListener;
  private long lastFrameTime;
  private static Display display;
  private long frameStart;
  private int lastKey;
  private int heldKeys;
  public static Font font;
  /**
   * While true, run re-sends the last key, or the chord mask, at most once every repeatDelay
   * milliseconds.
   */
  public static boolean keyHeld;
  public short repeatDelay = 100;
  /**
   * Blocks key input and dispatch; reset sets it and the next paint clears it.
   */
  public static boolean suspended;
  /**
   * Set by paint and cleared after each auto-repeat, so at most one repeat fires per painted
   * frame.
   */
  private boolean painted;
  private long lastRepeatTime;
  /**
   * Chord mode is entered here only through markChordKey and left only in reset; while it is on,
   * presses send every held key and repeats send chordMask.
   */
  public static boolean chordActive;
  private static int chordMask;
  /**
   * Raw key codes that mapKey treats as the left and right soft keys; commandAction also feeds
   * them into keyPressed.
   */
  public byte softLeftKey = -6;

  public byte softRightKey = -7;

  public static byte fontHeight;

  public static byte fontCharWidth;

  public static short screenHeight = 208;

  public static short screenWidth = 176;
  public static Command softLeftCommand;
  public static Command softRightCommand;

  /**
   * Calls onKeyPressed once per set bit, in the order 0 to 9, 15, 16, 11 to 14, 10, 17, 18, 19;
   * for example mask 0x401 sends key 0 and then key 10.
   */
  private final void dispatchKeys(int keyMask)
  {
    if (suspended)
    {
      return;
    }

    if ((keyMask & 0x1) != 0)
    {
      inputListener.onKeyPressed(0);
    }

    if ((keyMask & 0x2) != 0)
    {
      inputListener.onKeyPressed(1);
    }

    if ((keyMask & 0x4) != 0)
    {
      inputListener.onKeyPressed(2);
    }

    if ((keyMask & 0x8) != 0)
    {
      inputListener.onKeyPressed(3);
    }

    if ((keyMask & 0x10) != 0)
    {
      inputListener.onKeyPressed(4);
    }

    if ((keyMask & 0x20) != 0)
    {
      inputListener.onKeyPressed(5);
    }

    if ((keyMask & 0x40) != 0)
    {
      inputListener.onKeyPressed(6);
    }

    if ((keyMask & 0x80) != 0)
    {
      inputListener.onKeyPressed(7);
    }

    if ((keyMask & 0x100) != 0)
    {
      inputListener.onKeyPressed(8);
    }

    if ((keyMask & 0x200) != 0)
    {
      inputListener.onKeyPressed(9);
    }

    if ((keyMask & 0x8000) != 0)
    {
      inputListener.onKeyPressed(15);
    }

    if ((keyMask & 0x10000) != 0)
    {
      inputListener.onKeyPressed(16);
    }

    if ((keyMask & 0x800) != 0)
    {
      inputListener.onKeyPressed(11);
    }

    if ((keyMask & 0x1000) != 0)
    {
      inputListener.onKeyPressed(12);
    }

    if ((keyMask & 0x2000) != 0)
    {
      inputListener.onKeyPressed(13);
    }

    if ((keyMask & 0x4000) != 0)
    {
      inputListener.onKeyPressed(14);
    }

    if ((keyMask & 0x400) != 0)
    {
      inputListener.onKeyPressed(10);
    }

    if ((keyMask & 0x20000) != 0)
    {
      inputListener.onKeyPressed(17);
    }

    if ((keyMask & 0x40000) != 0)
    {
      inputListener.onKeyPressed(18);
    }

    if ((keyMask & 0x80000) != 0)
    {
      inputListener.onKeyPressed(19);
    }
  }

  /**
   * Soft-key commands are replayed as raw soft-key presses, so mapKey turns them into 17 or 18
   * like a real key press.
   */
  public final void commandAction(Command cmd, Displayable screen)
  {
    if (cmd == softLeftCommand)
      keyPressed(this.softLeftKey);
    else if (cmd == softRightCommand)
      keyPressed(this.softRightKey);
  }

  /**
   * Clears all key state and suspends input until paint runs again, so no key stays held across a
   * screen change.
   */
  public final void reset()
  {
    suspended = true;
    chordActive = false;
    keyHeld = false;
    chordMask = 0;
    lastKey = 0;
    heldKeys = 0;
  }

  /**
   * Checks the soft keys first, then the standard numeric, star and pound codes 48 to 57, 42 and
   * 35, then the Canvas game actions UP, DOWN, LEFT, RIGHT and FIRE; anything else becomes 19.
   */
  private final int mapKey(int realKey)
  {
    if (realKey == softLeftKey)
    {
      return 17;
    }
    if (realKey == softRightKey)
    {
      return 18;
    }
    switch (realKey)
    {
    case 48:
      return 0;
    case 49:
      return 1;
    case 50:
      return 2;
    case 51:
      return 3;
    case 52:
      return 4;
    case 53:
      return 5;
    case 54:
      return 6;
    case 55:
      return 7;
    case 56:
      return 8;
    case 57:
      return 9;
    case 42:
      return 15;
    case 35:
      return 16;
    }

    switch (getGameAction(realKey))
    {
    case 1:
      return 11;
    case 6:
      return 12;
    case 2:
      return 13;
    case 5:
      return 14;
    case 8:
      return 10;
    }

    return 19;
  }

  public final void hideNotify()
  {
    reset();

    if (inputListener != null)
    {
      inputListener.onHide();
    }
  }

  public final void keyPressed(int realKey)
  {
    if (suspended)
    {
      return;
    }

    lastKey = mapKey(realKey);
    heldKeys |= 1 << lastKey;

    if (inputListener != null)
    {
      // In chord mode every key still held is sent again, not only the new one.
      if (chordActive)
      {
        dispatchKeys(heldKeys);
      }
      else
      {
        inputListener.onKeyPressed(lastKey);
      }
    }
  }

  /**
   * Turns on chord mode and auto-repeat; for keyCode 12 this sets bit 0x1000 in chordMask.
   */
  public static final void markChordKey(int keyCode)
  {
    chordActive = true;
    keyHeld = true;
    chordMask |= 1 << keyCode;
  }

  public final void keyReleased(int realKey)
  {
    if (suspended)
    {
      return;
    }

    lastKey = mapKey(realKey);
    heldKeys &= ~(1 << lastKey);

    if (inputListener != null)
    {
      if (chordActive)
      {
        // Releasing a chord key only drops its bit; keyHeld turns off when a non-chord key is
        // released after every chord bit is gone, and chordActive stays on until reset.
        if ((chordMask & 1 << lastKey) != 0)
          chordMask ^= 1 << lastKey;
        else if (chordMask == 0)
        {
          keyHeld = false;
        }
      }
      else
      {
        // Outside chord mode each release ends auto-repeat.
        inputListener.onKeyReleased(lastKey);

        keyHeld = false;
      }
    }
  }

  public final void paint(Graphics g)
  {
    g.setFont(font);

    if (inputListener != null)
    {
      inputListener.paint(g);
    }

    // Marks a frame as drawn, which allows the next auto-repeat and resumes input after reset.
    painted = true;
    suspended = false;
  }

  public final void pointerDragged(int x, int y)
  {
    if (inputListener != null)
    {
      inputListener.onPointerDragged(x, y);
    }
  }

  public final void pointerPressed(int x, int y)
  {
    if (inputListener != null)
    {
      inputListener.onPointerPressed(x, y);
    }
  }

  public final void pointerReleased(int x, int y)
  {
    if (inputListener != null)
    {
      inputListener.onPointerReleased(x, y);
    }
  }

  public final void run()
  {
    frameStart = System.currentTimeMillis();

    // The test holds whenever lastFrameTime is above 0, so only the first frame skips the wait.
    // With frameInterval 40 and 15 ms elapsed it sleeps 25 ms; if the frame took longer than 40
    // ms, the negative argument makes Thread.sleep throw and the catch goes on without waiting.
    if (frameStart - lastFrameTime < frameStart) {
      try {
        Thread.sleep(frameInterval - (frameStart - lastFrameTime));
      }
      catch (Exception ignored) {
      }
    }
    lastFrameTime = System.currentTimeMillis();

    // auto-repeat for keys that are held down
    if ((keyHeld) && (lastRepeatTime + repeatDelay < System.currentTimeMillis()))
    {
      // The repeat timer restarts even when nothing was sent, so a repeat needs both a painted
      // frame and a full repeatDelay.
      if ((painted) && (inputListener != null))
      {
        if (chordActive)
          dispatchKeys(chordMask);
        else {
          inputListener.onKeyPressed(lastKey);
        }

      }

      painted = false;
      lastRepeatTime = System.currentTimeMillis();
    }

    if (inputListener != null)
    {
      inputListener.update();
    }
    repaint();
    // Queues this same Runnable again behind pending events, which keeps the loop going.
    display.callSerially(this);
  }

  /**
   * keyCode 17 names the left soft key and 18 the right. The first call for a key adds a blank
   * command and sets commandsAttached; each call then replaces that key's Command with a new one
   * carrying the text.
   */
  public final void setCommandLabel(String text, int keyCode)
  {
    if ((keyCode == 17) && (softLeftCommand == null))
    {
      softLeftCommand = new Command("", Command.OK, 2);

      addCommand(softLeftCommand);
      commandsAttached = true;
    }

    if ((keyCode == 18) && (softRightCommand == null))
    {
      softRightCommand = new Command("", Command.BACK, 1);

      addCommand(softRightCommand);
      commandsAttached = true;
    }

    if (keyCode == 17)
    {
      removeCommand(softLeftCommand);
      softLeftCommand = null;
      softLeftCommand = new Command(text, Command.OK, 2);
    }
    else if (keyCode == 18)
    {
      removeCommand(softRightCommand);
      softRightCommand = null;
      softRightCommand = new Command(text, Command.BACK, 1);
    }

    if (commandsAttached)
    {
      if (keyCode == 17)
        addCommand(softLeftCommand);
      else if (keyCode == 18)
        addCommand(softRightCommand);
      setCommandListener(this);
    }
  }

  public final void setListener(GameListener newListener)
  {
    inputListener = newListener;
  }

  /**
   * A null screen returns to mainScreen.
   */
  public static final void showScreen(Displayable screen)
  {
    if (screen == null)
      display.setCurrent(mainScreen);
    else
      display.setCurrent(screen);
  }

  public final void showNotify()
  {
    reset();

    if (inputListener != null)
      inputListener.onShow();
  }

  /**
   * The loop is queued before the listener is stored; run and paint check for a null listener, so
   * an early frame only skips the listener calls.
   */
  public GameCanvas(MIDlet owner, GameListener listener)
  {
    display = Display.getDisplay(owner);
    display.setCurrent(this);

    display.callSerially(this);

    inputListener = listener;
    mainScreen = this;
  }

  /**
   * The font and its metrics are set once when the class loads; paint applies that font to every
   * Graphics it receives.
   */
  static
  {
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    fontCharWidth = (byte)font.charWidth('一');

    fontHeight = (byte)font.getHeight();
  }
}
