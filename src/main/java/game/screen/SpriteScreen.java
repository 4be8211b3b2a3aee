/*
 * Base page that holds one sprite and offers helpers that step a value toward a bound and clamp it
 * there, as AboutScreen uses for its slide animation.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;
import app.ui.GameCanvas;
import app.ui.Page;

public class SpriteScreen extends Page {
   private Sprite sprite;
   /**
    * Set by subclasses; AboutScreen sets it once its slide-in ends.
    */
   protected boolean finished;

   public SpriteScreen(Sprite sprite) {
      this.sprite = sprite;
   }

   public int getSpriteHeight() {
      return this.sprite.getImage().getHeight();
   }

   public int getSpriteWidth() {
      return this.sprite.getImage().getWidth();
   }

   public int decreaseTo(int value, int min, int step) {
      // Because of the clamp, callers can test for equality with the bound: decreaseTo(-250, -265,
      // 25) returns -265, not -275.
      value -= step;
      if (value > min) {
         return value;
      } else {
         return min;
      }
   }

   public int increaseTo(int value, int max, int step) {
      value += step;
      if (value < max) {
         return value;
      } else {
         return max;
      }
   }

   public void drawSprite(Graphics graphics, int x, int y, int anchor) {
      this.sprite.drawImageAt(graphics, x, y, anchor);
   }

   public void paint(Graphics graphics) {
      this.sprite.drawImageAt(graphics, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
   }
}
