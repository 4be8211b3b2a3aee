/*
 * Overlay that pages text through a framed panel. start(), showText() or showPages() loads the
 * pages, sizes the panel by whether a portrait is shown and resets to the first line. Each confirm
 * key advances by one screenful of lines, moves to the next page once the current one is used up,
 * and clears the overlay after the last page. paint() also alternates two indicator images on a
 * 21-frame cycle.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;
import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;

/**
 * Dialog/text reading screen with animation.
 */
public class TextPageScreen extends Page {
    private Sprite[] frameImages;
    private String[] pages;
    private TextBlock textPanel;
   private int pageIndex;
    private Sprite frameBackground;
   private Sprite portrait;
   private StoryText textSource;

   /**
    * firstLine is the first panel line shown. pageLines is how many lines fit a 60-pixel budget,
    * for example 3 with a 20-pixel font.
    */
   private byte firstLine;
   private byte pageLines;
   private byte frameIndex;

   public TextPageScreen() {
      this.frameImages = new Sprite[2];
      this.pageLines = (byte) (60 / GameCanvas.fontHeight);
      this.frameImages[0] = new Sprite("/img/frame/2.png");
      this.frameImages[1] = new Sprite("/img/frame/4.png");
      this.frameBackground = new Sprite("/img/frame/gameStyle/kuang.png");
   }

   public void start(Sprite portrait) {
      this.firstLine = 0;
      this.pageIndex = 0;
      this.textSource = new StoryText();
      if (portrait == null) {
         this.portrait = null;
         // The second TextBlock argument is 180 without a portrait and 130 when a portrait is
         // drawn beside the text.
         this.textPanel = new TextBlock(4, 180, this.frameBackground.getImage().getHeight());
      } else {
         this.portrait = portrait;
         this.textPanel = new TextBlock(4, 130, this.frameBackground.getImage().getHeight());
      }

      // getLines() must return at least one page, since the first page is read at once.
      this.pages = this.textSource.getLines();
      this.textPanel.setText(this.pages[this.pageIndex]);
      this.textPanel.setPosition(15, (GameCanvas.screenHeight >> 1) - 33, 20);
   }

   public void onKeyPressed(int keyCode) {
      switch (Keys.map(keyCode)) {
         case 10:
         case 17:
            // Example: with 7 panel lines and 3 per screen, firstLine goes 0, 3, 6, and then 9
            // either opens the next page or, after the last page, clears the overlay.
            this.firstLine += this.pageLines;
            if (this.firstLine >= this.textPanel.getLineCount()) {
               if (this.pageIndex < this.pages.length - 1) {
                  this.firstLine = 0;
                  ++this.pageIndex;
                  this.textPanel.setText(this.pages[this.pageIndex]);
                  break;
               }

               Navigator.setOverlay((Page) null);
            }
            break;
      }

   }

   public void paint(Graphics graphics) {
      this.frameBackground.drawImageAt(graphics, 120, 160, 3);
      if (this.portrait != null) {
         this.portrait.drawImageAt(graphics, 195, 143, 3);
      }

      byte nextFrame;
      // frameIndex counts 1 to 20 and then resets to 0, so values 0 to 9 show the first image and
      // 10 to 20 show the second.
      if (this.frameIndex >= 20) {
         nextFrame = 0;
      } else {
         nextFrame = this.frameIndex = (byte) (this.frameIndex + 1);
      }

      this.frameIndex = nextFrame;
      if (this.frameIndex < 10) {
         this.frameImages[0].drawImageAt(graphics, 170, 180, 3);
      } else if (this.frameIndex <= 20) {
         this.frameImages[1].drawImageAt(graphics, 170, 180, 3);
      }

      this.textPanel.drawLinesCount(graphics, 2, this.firstLine, this.pageLines);
   }

   public void update() {
      if (SoundScreen.musicRequested) {
         SoundScreen.musicRequested = false;
         MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
      }

   }

   public void showText(Sprite portrait, String text) {
      this.firstLine = 0;
      this.pageIndex = 0;
      this.pages = new String[1];
      this.pages[0] = text;
      if (portrait == null) {
         this.portrait = null;
         this.textPanel = new TextBlock(4, 180, this.frameBackground.getImage().getHeight());
      } else {
         this.portrait = portrait;
         this.textPanel = new TextBlock(4, 130, this.frameBackground.getImage().getHeight());
      }

      this.textPanel.setText(this.pages[this.pageIndex]);
      this.textPanel.setPosition(15, (GameCanvas.screenHeight >> 1) - 33, 20);
   }

   public void showPages(Sprite portrait, String[] pages) {
      this.firstLine = 0;
      this.pageIndex = 0;
      // pages must hold at least one entry, because the first entry is read immediately.
      this.pages = pages;
      if (portrait == null) {
         this.portrait = null;
         this.textPanel = new TextBlock(4, 180, this.frameBackground.getImage().getHeight());
      } else {
         this.portrait = portrait;
         this.textPanel = new TextBlock(4, 130, this.frameBackground.getImage().getHeight());
      }

      this.textPanel.setText(this.pages[this.pageIndex]);
      // Uses a fixed y of 127 instead of the centre-based y used by start() and showText().
      this.textPanel.setPosition(15, 127, 20);
   }
}
