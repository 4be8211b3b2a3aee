/*
 * Vertical scrollbar drawn from eight frame images: a tiled track, end caps that change while up
 * or down is held, and a thumb. setup() derives trackLength as each item's share of the length,
 * scaled by 100, and every position change recomputes thumbOffset from it. A key press marks a cap
 * as held; the release clears it and moves the position by one, wrapping at both ends. draw()
 * paints nothing unless there are more items than visible rows or scrollable is set.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;
import app.ui.Page;

/**
 * A vertical scrollbar widget.
 */
public class ScrollBar extends Page {
    private Sprite[] images;
   private int position;
   private int itemCount;
   private int visibleCount;
   /**
    * Pixels per item times 100, which keeps the fraction through the later division. Example: a
    * length of 100 with 3 items gives 3333, so item 2 has a thumbOffset of 66.
    */
   private int trackLength;
   private int tileCount;
   private int barLength;
   private int thumbOffset;
    private boolean scrollable;
   private byte upHeld;
   private byte downHeld;
   private int unused;

   public ScrollBar(int itemCount, int visibleCount, int length, boolean scrollable) {
      this.scrollable = scrollable;
      this.setup(itemCount, visibleCount, length);
      this.images = new Sprite[8];

      for (int i = 0; i < this.images.length; ++i) {
         this.images[i] = new Sprite("/img/frame/" + i + ".png");
      }

      this.upHeld = 0;
      this.downHeld = 0;
   }

   public int getPosition() {
      return this.position;
   }

   public boolean isScrollable() {
      return this.scrollable;
   }

   public int getVisibleCount() {
      return this.visibleCount;
   }

   public int getBarLength() {
      return this.barLength;
   }

   public int getMaxPosition() {
      return this.itemCount - 1;
   }

   public int getItemCount() {
      return this.itemCount;
   }

   public void onKeyPressed(int key) {
      // Compares the key argument directly with 11 and 12, without passing it through Keys.map.
      switch (key) {
         case 11:
            this.upHeld = 1;
            break;
         case 12:
            this.downHeld = 1;
      }

   }

   public void onKeyReleased(int key) {
      switch (key) {
         case 11:
            this.upHeld = 0;
            --this.position;
            // Moving up from 0 wraps to the last item, and moving down past the last item wraps to
            // 0.
            if (this.position < 0) {
               this.position = this.itemCount - 1;
            }

            this.thumbOffset = this.position * this.trackLength / 100;
            break;
         case 12:
            this.downHeld = 0;
            ++this.position;
            if (this.position >= this.itemCount) {
               this.position = 0;
            }

            this.thumbOffset = this.position * this.trackLength / 100;
      }

   }

   public void draw(Graphics graphics, int x, int y) {
      this.tileCount = 0;
      int offset = 0;
      // Track tiles are repeated, at least once, until they cover barLength, inside a
      // 12-pixel-wide clip that also extends one cap height above and below.
      if (this.itemCount > this.visibleCount || this.scrollable) {
         int capHeight = this.images[3].getImage().getHeight();
         graphics.setClip(x - 6, y - capHeight, 12, this.barLength + (capHeight << 1));

         while (true) {
            this.images[1].drawImageAt(graphics, x, y + offset, 17);
            ++this.tileCount;
            offset = this.tileCount * this.images[1].getImage().getHeight();
            if (this.barLength <= offset) {
               // Held states swap the cap images: 3 and 2 while held, 5 and 4 otherwise. The top
               // cap hangs above y and the bottom cap starts at y + barLength.
               if (this.upHeld == 1) {
                  this.images[3].drawImageAt(graphics, x, y, 33);
               } else {
                  this.images[5].drawImageAt(graphics, x, y, 33);
               }

               if (this.downHeld == 1) {
                  this.images[2].drawImageAt(graphics, x, y + this.barLength, 17);
               } else {
                  this.images[4].drawImageAt(graphics, x, y + this.barLength, 17);
               }

               offset = y + this.thumbOffset;
               this.images[6].drawImageAt(graphics, x, offset, 17);
               // The thumb body is one item's share of the track, for example 33 pixels for the
               // 3333 above. It starts 4 pixels below the thumb head and is tiled when it is
               // longer than one body image.
               int thumbLength = this.trackLength / 100;
               graphics.setClip(x - 6, offset + 4, 12, thumbLength);
               if (thumbLength > this.images[0].getImage().getHeight()) {
                  int tileOffset = 0;

                  this.tileCount = 0;
                  while (true) {
                     this.images[0].drawImageAt(graphics, x, offset + 4 + tileOffset, 17);
                     ++this.tileCount;
                     tileOffset = this.tileCount * this.images[0].getImage().getHeight();
                     if (thumbLength <= tileOffset) {
                        break;
                     }
                  }
               } else {
                  this.images[0].drawImageAt(graphics, x, offset + 4, 17);
               }

               // The thumb foot follows right after the body in its own 4-pixel clip.
               graphics.setClip(x - 6, offset + 4 + thumbLength, 12, 4);
               this.images[7].drawImageAt(graphics, x, offset + 4 + thumbLength, 17);
               break;
            }
         }
      }

   }

   public void setPosition(int position, int fromEnd) {
      this.position = position;
      // Values at or past itemCount go to 0. A negative value wraps to itemCount - fromEnd, so 10
      // items with fromEnd 1 give 9.
      if (this.position >= this.itemCount) {
         this.position = 0;
      }

      if (this.position < 0) {
         this.position = this.itemCount - fromEnd;
      }

      this.thumbOffset = this.position * this.trackLength / 100;
   }

   public void setScrollable(boolean scrollable) {
      this.scrollable = scrollable;
   }

   public void setup(int itemCount, int visibleCount, int length) {
      // The item count is clamped to at least 1 so the division below never divides by zero;
      // barLength adds 4 pixels to the requested length.
      this.itemCount = itemCount < 1 ? 1 : itemCount;
      this.visibleCount = visibleCount;
      this.barLength = length + 4;
      this.tileCount = 0;
      this.position = 0;
      this.trackLength = length * 100 / this.itemCount;
      this.thumbOffset = this.position * this.trackLength / 100;
   }
}
