/*
 * Draws a bottom bar of four menu icons, lets the player step a finger pointer across them, and
 * opens the chosen one. Key presses move selectedItem (1 to 4, wrapping) or show the finger pushed
 * in. Releasing the confirm key starts loadTimer, which paint advances once per frame, so a
 * loading dialog is drawn before the chosen screen is pushed or set as an overlay. inputEnabled
 * pairs each press with its release, so a held key acts only once.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;

public class ControlScreen extends Page {
  public final byte frameNone;
  public final byte frameFirst;
  public final byte frameSecond;
  public final byte frameThird;
  public final byte frameFourth;
  /**
   * 1-based index of the chosen icon, kept in 1..iconImages.length by selectPrevious and
   * selectNext; numberedImages is indexed with selectedItem - 1.
   */
  public byte selectedItem;
  private Sprite fingerImage;
  private Sprite[] numberedImages;
  private Sprite textBackground;
  private Sprite[] iconImages;
  private Sprite dialogImage;
  private Sprite backgroundImage;
  private Sprite display;
  /**
   * Icon i is drawn at x = itemStartX + itemSpacing * i, giving 75, 119, 163 and 207 for the four
   * icons.
   */
  private int itemSpacing;
  private int itemStartX;
  private Sprite bankImage;
  /**
   * Five entries; clearFlags and setFlags touch only the first four, while resetFlags sets all
   * five.
   */
  private byte[] flags;
  /**
   * 0 when idle, 1 after a confirm release, 2 after one loading frame; paint opens the chosen
   * screen when it sees 2.
   */
  private byte loadTimer;
  /**
   * False between a handled press and its release, so a second press before the release is
   * ignored.
   */
  private boolean inputEnabled;
  /**
   * While confirm is held the finger moves by -1 and the label by +1, giving a pushed-in look; all
   * four are 0 otherwise.
   */
  private byte offsetX;
  private byte offsetY;
  private byte highlightX;
  private byte highlightY;
  private boolean visible;
  private PlayerState[] players;
  private PlayerPieces playerSet;

  public ControlScreen(Sprite display, PlayerPieces playerSet, PlayerState[] players) {
    this.frameNone = (byte)0;
    this.frameFirst = (byte)1;
    this.frameSecond = (byte)2;
    this.frameThird = (byte)3;
    this.frameFourth = (byte)4;
    this.selectedItem = (byte)1;
    this.itemSpacing = 44;
    this.itemStartX = 75;
    this.flags = new byte[]{(byte)1, (byte)1, (byte)1, (byte)1, (byte)1};
    this.display = display;
    this.offsetX = 0;
    this.offsetY = 0;
    this.highlightX = 0;
    this.highlightY = 0;
    this.playerSet = playerSet;
    this.players = players;
    this.visible = false;
    this.backgroundImage = new Sprite("/img/control/bg.png");
    this.fingerImage = new Sprite("/img/control/finger.png");
    this.textBackground = new Sprite("/img/control/txtbg.png");
    this.bankImage = new Sprite("/img/control/bank0.png");
    this.dialogImage = new Sprite("/img/frame/stock/dialogbg.png");
    this.loadTimer = (byte)0;
    this.numberedImages = new Sprite[4];
    this.iconImages = new Sprite[4];

    // One loop fills both arrays, so they must stay the same length; it loads icon files 0.png to
    // 3.png and label files 000.png to 003.png.
    for(int i = 0; i < this.numberedImages.length; ++i) {
      this.iconImages[i] = new Sprite(new StringBuffer().append("/img/control/").append(i).append(".png").toString());
      this.numberedImages[i] = new Sprite(new StringBuffer().append("/img/control/00").append(i).append(".png").toString());
    }

    this.inputEnabled = true;
  }

  public void onKeyPressed(int i) {
    if(this.inputEnabled) {
      // Cleared before the key is mapped, so any press, even one with no case, blocks input until
      // a release arrives.
      this.inputEnabled = false;
      switch(Keys.map(i)) {
      case 4:
      case 13:
        this.selectPrevious();
        break;
      case 6:
      case 14:
        this.selectNext();
        break;
      case 10:
      case 17:
        // Confirm only shifts the drawing; the screen opens on the release.
        this.offsetX = -1;
        this.offsetY = -1;
        this.highlightX = 1;
        this.highlightY = 1;
      }
    }

  }

  public void onKeyReleased(int i) {
    // Only a release that follows an accepted press is handled.
    if(!this.inputEnabled) {
      this.inputEnabled = true;
      switch(Keys.map(i)) {
      case 10:
      case 17:
        this.offsetX = 0;
        this.offsetY = 0;
        this.highlightX = 0;
        this.highlightY = 0;
        this.loadTimer = (byte)1;
      }
    }

  }

  private void selectPrevious() {
    --this.selectedItem;
    // Wraps from 1 back to 4, the icon count.
    if(this.selectedItem < 1) {
      this.selectedItem = (byte)this.iconImages.length;
    }

  }

  public void clearFlags() {
    // Stops before the last element, so flags[4] keeps its value.
    for(int i = 0; i < this.flags.length - 1; ++i) {
      this.flags[i] = (byte)0;
    }

  }

  public void setFlags() {
    for(int i = 0; i < this.flags.length - 1; ++i) {
      this.flags[i] = (byte)1;
    }

  }

  public void paint(Graphics graphics) {
    this.backgroundImage.drawImageAt(graphics, 0, GameCanvas.screenHeight, 36);

    int i;
    for(i = 0; i < this.iconImages.length; ++i) {
      this.iconImages[i].drawImageAt(graphics, this.itemSpacing * i + this.itemStartX, GameCanvas.screenHeight - 5, 36);
    }

    this.bankImage.drawImageAt(graphics, 2, GameCanvas.screenHeight - 3, 36);
    // Limits later drawing to the bottom 64 rows; this clip stays in place unless the loading
    // dialog resets it.
    graphics.setClip(0, GameCanvas.screenHeight - 64, GameCanvas.screenWidth, 64);
    if(this.visible && this.selectedItem > 0) {
      // With selectedItem 1 the finger's x is 75 + 44 - 5 = 114, and each step moves it 44 pixels.
      this.fingerImage.drawImageAt(graphics, this.offsetX + this.itemStartX + this.selectedItem * this.itemSpacing - 5, this.offsetY + GameCanvas.screenHeight, 40);
      this.textBackground.drawImageAt(graphics, this.highlightX + this.itemStartX + this.selectedItem * this.itemSpacing - 8, this.highlightY + GameCanvas.screenHeight - 64, 24);
      this.numberedImages[this.selectedItem - 1].drawImageAt(graphics, this.highlightX + this.itemStartX + this.selectedItem * this.itemSpacing - 15, this.highlightY + GameCanvas.screenHeight - 45, 40);
    }

    if(this.loadTimer > 0) {
      // Full-screen clip, so the centered dialog is not cut off by the strip clip above.
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      this.dialogImage.drawImageAt(graphics, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      Sprite.drawOutlinedText(graphics, "加载中···", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 17, 16711680, 16777215);
      // The first frame after a release only draws the dialog and moves the timer to 2; the next
      // frame draws it again, resets the timer and builds the chosen screen.
      if(this.loadTimer == 2) {
        this.loadTimer = 0;
        switch(this.selectedItem) {
        case 1: 	Navigator.pushPage(new LandSelectScreen(this.display, this.players, PlayerState.nextDeckCard())); break;
        case 2: 	Navigator.pushPage(new HouseListScreen(display, players, PlayerState.nextDeckCard())); break;
        case 3: 	Navigator.pushPage(new RankScreen(this.display, this.players, PlayerState.nextDeckCard())); break;
        // The fourth item is opened as an overlay instead of being pushed.
        case 4: Navigator.setOverlay(new ModeSelectScreen(this.display, this.players));
        }
      } else {
        ++this.loadTimer;
      }
    }

  }

  public void resetFlags() {
    for(int i = 0; i < this.flags.length; ++i) {
      this.flags[i] = (byte)1;
    }

  }

  public void resetSelection() {
    this.selectedItem = (byte)1;
  }

  private void selectNext() {
    ++this.selectedItem;
    if(this.selectedItem > this.iconImages.length) {
      this.selectedItem = (byte)1;
    }

  }

  /**
   * When false, paint skips the finger, the label background and the number image.
   */
  public void setVisible(boolean visible) {
    this.visible = visible;
  }
}
