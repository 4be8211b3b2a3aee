/*
 * Sky backdrop that fills the whole screen with one colour on every draw, wiping the previous
 * frame, and then paints ten clouds on top. update() advances each cloud separately from drawing.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;
import app.ui.GameCanvas;

/**
 * Sky background: a solid color fill with ten animated sprites.
 */
public class SkyBackground {
   private Cloud[] clouds;
   private Sprite[] cloudImages;

   public SkyBackground() {
      this.cloudImages = new Sprite[3];
      this.cloudImages[0] = new Sprite("/img/sky/0.png");
      this.cloudImages[1] = new Sprite("/img/sky/1.png");
      this.cloudImages[2] = new Sprite("/img/sky/2.png");
      this.clouds = new Cloud[10];

      for (int i = 0; i < this.clouds.length; ++i) {
         // Images are shared round-robin by i % 3, so image 0 serves four clouds and images 1 and
         // 2 serve three each.
         this.clouds[i] = new Cloud(this.cloudImages[i % 3]);
      }

   }

   public void draw(Graphics graphics) {
      graphics.setColor(6340863);
      graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

      for (int i = 0; i < this.clouds.length; ++i) {
         this.clouds[i].paint(graphics);
      }

   }

   public void update() {
      for (int i = 0; i < this.clouds.length; ++i) {
         this.clouds[i].update();
      }

   }
}
