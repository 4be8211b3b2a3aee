/*
 * Shows a slide-in contact page. The constructor builds one image, one numbered card and a text
 * panel filled from the two '|'-separated contact strings. While slideState is 1, update() moves
 * slideX from -240 toward 0 in steps of 25, and paint() adds slideX to every element so the whole
 * page moves together. Up and down keys change selectedIndex, reorder the card draw order through
 * sortOrder() and reload the panel text, and the soft key closes the page on release. update()
 * also replays the configured music whenever SoundScreen.musicRequested is set, clearing the flag
 * first.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;
import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;

/**
 * The "About" screen showing publisher and developer contact details.
 */
public class AboutScreen extends SpriteScreen {
    private Sprite[] images;
    private NumberBadge[] cards;
    /**
     * Card indices in drawing order; paint() walks the array front to back, so the last entry is
     * drawn on top of the others.
     */
    private byte[] order;
    private int count;
    private ActionButton softKey;
    /**
     * Horizontal offset added to every drawn element; 0 is the resting position and negative
     * values lie off to the left.
     */
    private int slideX;

   private byte selectedIndex;
   private byte scrollOffset;
   private TextBlock textPanel;
    /**
     * Number of panel lines shown at once, taken from a 190-pixel budget; with a 16-pixel font
     * this gives 11 lines.
     */
    private byte pageLines;
   /**
    * 1 slides in, 2 slides out and then closes, 3 becomes 2 on the next update, 4 and above count
    * down by one per update, and 0 is idle.
    */
   private byte slideState;
   private String publisherText;
   private String studioText;

   public AboutScreen(Sprite background) {
      super(background);
      this.publisherText = "示例公司独家发行|www.publisher.example|客服电话：|00000000|客服信箱：|service@publisher.example";
      this.studioText = "示例工作室|www.studio.example|客服电话|000-00000000|E-mail|contact@studio.example";
      // The studio text is appended after a '|' separator, so the first panel lists both contact
      // blocks as consecutive lines.
      this.publisherText = this.publisherText + "|" + this.studioText;
      this.scrollOffset = 0;
      this.pageLines = (byte) (190 / GameCanvas.fontHeight);
      this.count = 1;
      this.images = new Sprite[this.count];
      this.images[0] = new Sprite("/img/frame/helpAbout/2.png");
      this.cards = new NumberBadge[this.count];
      this.cards[0] = new NumberBadge(2);
      this.order = new byte[this.count];

      // Indices start reversed: a count of 3 would give {2, 1, 0}, and the current count of 1
      // gives {0}.
      for (int i = 0; i < this.order.length; ++i) {
         this.order[i] = (byte) (this.order.length - 1 - i);
      }

      this.softKey = new ActionButton("x", 9);
      this.slideX = -240;
      this.textPanel = new TextBlock(10, 140, 120);
      this.textPanel.splitText(this.publisherText, '|', false);
      this.slideState = 1;
   }

   private void drawPublisherPanel(Graphics graphics) {
      this.textPanel.setPosition(this.slideX - 15 + (GameCanvas.screenWidth >> 1), 75, 17);
      this.textPanel.drawLinesCount(graphics, -2, this.scrollOffset, this.pageLines);
   }

   private void drawTextPanel(Graphics graphics) {
      this.textPanel.setPosition(this.slideX - 15 + (GameCanvas.screenWidth >> 1), 75, 17);
      this.textPanel.drawLinesCount(graphics, -2, this.scrollOffset, this.pageLines);
   }

   private void drawExtra(Graphics graphics) {
   }

   private void closeScreen() {
      Navigator.pushPage((Page) null);
   }

   // Reorders the card drawing order around the selected index using XOR swaps.
   private void sortOrder() {
      // When the first card is selected, the two end entries are swapped with the XOR idiom (a ^=
      // b; b ^= a; a ^= b), and one bubble pass then moves larger indices ahead of smaller ones.
      if (this.selectedIndex == 0) {
         byte[] values = this.order;
         values[this.count - 1] = (byte) (values[this.count - 1] ^ this.order[0]);
         values = this.order;
         values[0] = (byte) (values[0] ^ this.order[this.count - 1]);
         values = this.order;
         values[this.count - 1] = (byte) (values[this.count - 1] ^ this.order[0]);

         for (int i = 1; i < this.count; ++i) {
            if (this.order[i - 1] < this.order[i]) {
               values = this.order;
               values[i - 1] = (byte) (values[i - 1] ^ this.order[i]);
               values = this.order;
               values[i] = (byte) (values[i] ^ this.order[i - 1]);
               values = this.order;
               values[i - 1] = (byte) (values[i - 1] ^ this.order[i]);
            }
         }
      } else if (this.selectedIndex == this.count - 1) {
         // When the last card is selected, the same end swap is followed by a pass that moves
         // smaller indices ahead of larger ones.
         byte[] values = this.order;
         values[this.count - 1] = (byte) (values[this.count - 1] ^ this.order[0]);
         values = this.order;
         values[0] = (byte) (values[0] ^ this.order[this.count - 1]);
         values = this.order;
         values[this.count - 1] = (byte) (values[this.count - 1] ^ this.order[0]);

         for (int i = 1; i < this.count; ++i) {
            if (this.order[i - 1] > this.order[i]) {
               values = this.order;
               values[i - 1] = (byte) (values[i - 1] ^ this.order[i]);
               values = this.order;
               values[i] = (byte) (values[i] ^ this.order[i - 1]);
               values = this.order;
               values[i - 1] = (byte) (values[i - 1] ^ this.order[i]);
            }
         }
      } else {
         // For a middle card, its entry is carried to the end of the array by adjacent swaps, so
         // it is drawn last and appears on top.
         for (int i = 0; i < this.count; ++i) {
            if (this.order[i] == this.selectedIndex) {
               for (int j = i; j + 1 < this.count; ++j) {
                  byte[] values = this.order;
                  values[j + 1] = (byte) (values[j + 1] ^ this.order[j]);
                  values = this.order;
                  values[j] = (byte) (values[j] ^ this.order[j + 1]);
                  values = this.order;
                  values[j + 1] = (byte) (values[j + 1] ^ this.order[j]);
               }
               break;
            }
         }
      }

   }

   private void refreshText() {
      // Only indices 0 and 1 have text: 0 loads the combined publisher and studio lines, 1 loads
      // the studio lines alone, and any other index leaves the panel unchanged.
      switch (this.selectedIndex) {
         case 0:
            this.textPanel.splitText(this.publisherText, '|', false);
            break;
         case 1:
            this.textPanel.splitText(this.studioText, '|', false);
      }

   }

   public void onKeyPressed(int keyCode) {
      switch (Keys.map(keyCode)) {
         case 2:
            // Stepping below 0 wraps to the last card; with count fixed at 1, both directions
            // always land back on 0.
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
               this.selectedIndex = (byte) (this.count - 1);
            }

            this.sortOrder();
            this.refreshText();
            return;
         case 8:
            ++this.selectedIndex;
            if (this.selectedIndex == this.count) {
               this.selectedIndex = 0;
            }

            this.sortOrder();
            this.refreshText();
            return;
         case 18:
            this.softKey.press();
         default:
      }
   }

   public void onKeyReleased(int keyCode) {
      switch (Keys.map(keyCode)) {
         // The page closes straight from the key release through Navigator.pushPage(null), the
         // same call closeScreen() makes, without the slide-out of slideState 2.
         case 18:
            this.softKey.release();
            Navigator.pushPage((Page) null);
         default:
      }
   }

   public void paint(Graphics graphics) {
      super.drawSprite(graphics, this.slideX + 5, 33, 20);
      this.images[this.selectedIndex].drawImageAt(graphics, this.slideX + 60, 50, 3);

      for (int i = 0; i < this.count; ++i) {
         // Card y comes from the card index (80 + index * 40), not from its place in order[], so
         // reordering only changes which card overlaps which.
         this.cards[this.order[i]].draw(graphics, this.slideX + 5 + super.getSpriteWidth(), 80 + this.order[i] * 40);
      }

      this.softKey.paint(graphics, this.slideX + GameCanvas.screenWidth - 104, GameCanvas.screenHeight - 74);
      graphics.setColor(16777215);
      // Text is drawn only while the first card is selected.
      switch (this.selectedIndex) {
         case 0:
            this.drawTextPanel(graphics);
            break;
         case 2:
            this.drawExtra(graphics);
      }

   }

   public void update() {
      if (SoundScreen.musicRequested) {
         SoundScreen.musicRequested = false;
         MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
      }

      if (this.slideState == 1) {
         // Steps run -240, -215, ..., -15, and the tenth step is clamped from 10 to 0. Because
         // increaseTo clamps, the equality test below is always reached, and the inherited
         // finished flag marks the end of the slide-in.
         this.slideX = super.increaseTo(this.slideX, 0, 25);
         if (this.slideX == 0) {
            this.finished = true;
            this.slideState = 0;
         }
      } else if (this.slideState == 2) {
         // Slides out by 25 per update to -265, which is 25 pixels past the starting -240, and
         // calls closeScreen() only once that value is reached.
         this.slideX = super.decreaseTo(this.slideX, -265, 25);
         if (this.slideX == -265) {
            this.slideState = 0;
            this.closeScreen();
         }
      } else if (this.slideState == 3) {
         this.slideState = 2;
      } else if (this.slideState >= 4) {
         --this.slideState;
      }

   }
}
