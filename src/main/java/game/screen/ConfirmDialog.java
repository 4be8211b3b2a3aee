/*
 * Modal dialog showing a message with optional OK and cancel buttons. Key presses animate the
 * buttons and, in autoNext mode, immediately replace the root page with nextScreen; without
 * autoNext, the key releases do the navigation. The first key release after construction is
 * ignored through the ready flag, so a release left over from the key that opened the dialog does
 * nothing.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;
import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;

/**
 * Confirmation dialog with OK and Cancel buttons.
 */
public class ConfirmDialog extends Page {
   private Page nextScreen;
   private ActionButton cancelButton;
   private ActionButton okButton;
   private boolean ready;
    private Sprite dialogBackground;
   private String message;
   private boolean autoNext;
   private boolean showCancel;
   private boolean showOk;

   public ConfirmDialog(String message, Page nextScreen, boolean showOk, boolean showCancel, boolean autoNext) {
      this.nextScreen = nextScreen;
      this.message = message;
      this.dialogBackground = new Sprite("/img/frame/stock/dialogbg.png");
      this.okButton = new ActionButton("o", 0);
      this.cancelButton = new ActionButton("x", 1);
      this.ready = false;
      this.showOk = showOk;
      this.showCancel = showCancel;
      this.autoNext = autoNext;
   }

   public void onKeyPressed(int keyCode) {
      switch (Keys.map(keyCode)) {
         case 10:
         case 17:
            this.okButton.press();
            // In autoNext mode, OK and cancel both switch the root page to nextScreen on press,
            // and their releases add no page of their own.
            if (this.autoNext) {
               Navigator.setRootPage(this.nextScreen);
            }
            break;
         case 18:
            this.cancelButton.press();
            if (this.autoNext) {
               Navigator.setRootPage(this.nextScreen);
            }
         default:
      }
   }

   public void onKeyReleased(int keyCode) {
      if (this.ready) {
         switch (Keys.map(keyCode)) {
            case 10:
            case 17:
               // With no next screen, OK only calls pushPage(null). Without autoNext, it calls
               // pushPage(null) and then pushes nextScreen, in that order.
               if (this.nextScreen == null) {
                  Navigator.pushPage((Page) null);
               } else if (!this.autoNext) {
                  Navigator.pushPage((Page) null);
                  Navigator.pushPage(this.nextScreen);
               }
               break;
            case 18:
               Navigator.pushPage((Page) null);
         }
      }

      this.ready = true;
   }

   public void paint(Graphics graphics) {
      this.dialogBackground.drawImageAt(graphics, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      Sprite.drawOutlinedText(graphics, this.message, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 20, 17, 16777215, 208761);
      // With both buttons shown, OK sits 80 pixels left of centre and cancel 15 pixels right of
      // it; OK shown alone moves to 30 pixels left of centre.
      if (this.showOk && this.showCancel) {
         this.okButton.paint(graphics, (GameCanvas.screenWidth >> 1) - 80, (GameCanvas.screenHeight >> 1) + 20);
      }

      if (this.showOk && !this.showCancel) {
         this.okButton.paint(graphics, (GameCanvas.screenWidth >> 1) - 30, (GameCanvas.screenHeight >> 1) + 20);
      }

      if (this.showCancel) {
         this.cancelButton.paint(graphics, (GameCanvas.screenWidth >> 1) + 15, (GameCanvas.screenHeight >> 1) + 20);
      }

   }
}
