/*
 * Shows a centered message with an OK and an exit button, and acts on the key that is released.
 * Confirm either ends the MIDlet, when nextScreen is null, or makes nextScreen the root page; the
 * exit key calls Navigator.pushPage with null.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;
import main.mainMIDlet;

public class DialogScreen extends Page {
  private String message;
  private Page nextScreen;
  private ActionButton exitButton;
  private ActionButton okButton;
  private boolean initialized;
  private Sprite background;

  public DialogScreen(String message, Page nextScreen) {
    this.nextScreen = nextScreen;
    this.message = message;
    this.background = new Sprite("/img/frame/stock/dialogbg.png");
    this.okButton = new ActionButton("o", 0);
    this.exitButton = new ActionButton("x", 1);
    this.initialized = false;
  }

  public void onKeyPressed(int i) {
    // Presses only change the buttons' look; the action waits for the release.
    switch(Keys.map(i)) {
    case 10:
    case 17:
      this.okButton.press();
      break;
    case 18:
      this.exitButton.press();
    }

  }

  public void onKeyReleased(int i) {
    // The first release after construction is skipped, so a key already held when the dialog
    // opened does not answer it.
    if(this.initialized) {
      switch(Keys.map(i)) {
      case 10:
      case 17:
        if(this.nextScreen == null) {
          mainMIDlet.instance.notifyDestroyed();
        } else {
          Navigator.setRootPage(this.nextScreen);
        }
        break;
      case 18:
        Navigator.pushPage(null);
      }
    }

    this.initialized = true;
  }

  public void paint(Graphics graphics) {
    this.background.drawImageAt(graphics, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    // The message sits 20 pixels above center and the buttons 20 below; OK starts 80 left of
    // center and exit 15 right of it.
    Sprite.drawOutlinedText(graphics, this.message, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 20, 17, 16777215, 208761);
    this.okButton.paint(graphics, (GameCanvas.screenWidth >> 1) - 80, (GameCanvas.screenHeight >> 1) + 20);
    this.exitButton.paint(graphics, (GameCanvas.screenWidth >> 1) + 15, (GameCanvas.screenHeight >> 1) + 20);
  }
}
