/*
 * In-game menu of six entries in selectedIndex order: sound page, help page, save,
 * confirm-and-return to a new main menu, confirm-and-exit, and resume. Mapped codes 1 to 6 select
 * and activate an entry directly, codes 10 and 17 activate the current one, 11 and 12 move a
 * wrapping cursor, and 18 acts as entry 5. paint() stacks a badge, a label and a digit on each
 * row, with a pointer beside the selected row. The players array is passed unchanged to the pages
 * this menu opens.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;
import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;

/**
 * In-game system menu: sound, help, save, main menu, exit and resume.
 */
public class ModeSelectScreen extends SpriteScreen {
   private byte selectedIndex;
   private Sprite numberFont;
   private Sprite fingerImage;
   private Sprite titleImage;
   private Sprite backgroundImage;
    private Sprite[] labelImages;
    private Sprite[] numberBadges;

   /**
    * Handed unchanged to the sound, help and save pages opened from this menu.
    */
   private PlayerState[] players;

   public ModeSelectScreen(Sprite background, PlayerState[] players) {
      super(background);
      this.backgroundImage = background;
      this.players = players;
      this.selectedIndex = 0;
      this.numberFont = new Sprite("/img/frame/txt/num.png");
      this.labelImages = new Sprite[6];

      for (int i = 0; i < this.labelImages.length; ++i) {
         this.labelImages[i] = new Sprite("/img/frame/sys/txt" + i + ".png");
      }

      this.titleImage = new Sprite("/img/frame/sys/title.png");
      this.numberBadges = new Sprite[2];
      this.numberBadges[0] = new Sprite("/img/frame/sys/0.png");
      this.numberBadges[1] = new Sprite("/img/frame/sys/1.png");
      this.fingerImage = new Sprite("/img/control/finger.png");
   }

   public void onKeyPressed(int keyCode) {
      switch (Keys.map(keyCode)) {
         // Each code from 1 to 6 selects entry code - 1 and activates it at once.
         case 1:
            this.selectedIndex = 0;
            this.activateChoice();
            return;
         case 2:
            this.selectedIndex = 1;
            this.activateChoice();
            return;
         case 3:
            this.selectedIndex = 2;
            this.activateChoice();
            return;
         case 4:
            this.selectedIndex = 3;
            this.activateChoice();
            return;
         case 5:
            this.selectedIndex = 4;
            this.activateChoice();
            return;
         case 6:
            this.selectedIndex = 5;
            this.activateChoice();
            return;
         case 10:
         case 17:
            this.activateChoice();
            return;
         case 11:
            --this.selectedIndex;
            // The cursor wraps at both ends of the six labels.
            if (this.selectedIndex < 0) {
               this.selectedIndex = (byte) (this.labelImages.length - 1);
            }

            return;
         case 12:
            ++this.selectedIndex;
            if (this.selectedIndex >= this.labelImages.length) {
               this.selectedIndex = 0;
            }

            return;
         case 18:
            // Code 18 resumes, the same as choosing entry 5.
            this.selectedIndex = 5;
            this.activateChoice();
            return;
         default:
      }
   }

   public void paint(Graphics graphics) {
      super.paint(graphics);
      this.titleImage.drawImageAt(graphics, 30, 50, 20);

      for (int i = 0; i < this.labelImages.length; ++i) {
         if (i == this.selectedIndex) {
            // The selected row is drawn raised: a second badge sits beneath at y + 2, while the
            // top badge and label move 2 pixels left and 2 pixels up from the unselected position
            // (centre, 90).
            this.numberBadges[1].drawImageAt(graphics, GameCanvas.screenWidth >> 1, 92 + i * (this.numberBadges[0].getImage().getHeight() + 5), 3);
            this.numberBadges[0].drawImageAt(graphics, (GameCanvas.screenWidth >> 1) - 2, 88 + i * (this.numberBadges[0].getImage().getHeight() + 5), 3);
            this.labelImages[i].drawImageAt(graphics, (GameCanvas.screenWidth >> 1) - 2, 88 + i * (this.numberBadges[0].getImage().getHeight() + 5), 3);
            // Row numbers are shown 1-based. The row pitch is the badge height plus 5, so with
            // 30-pixel badges the third row sits 70 pixels below the first.
            Sprite.drawGlyphString(graphics, this.numberFont.getImage(), "" + (i + 1), (GameCanvas.screenWidth >> 1) - (this.numberBadges[0].getImage().getWidth() >> 1) + 3, 82 + i * (this.numberBadges[0].getImage().getHeight() + 5), 11, 11);
         } else {
            this.numberBadges[0].drawImageAt(graphics, GameCanvas.screenWidth >> 1, 90 + i * (this.numberBadges[0].getImage().getHeight() + 5), 3);
            this.labelImages[i].drawImageAt(graphics, GameCanvas.screenWidth >> 1, 90 + i * (this.numberBadges[0].getImage().getHeight() + 5), 3);
            Sprite.drawGlyphString(graphics, this.numberFont.getImage(), "" + (i + 1), (GameCanvas.screenWidth >> 1) - (this.numberBadges[0].getImage().getWidth() >> 1) + 5, 84 + i * (this.numberBadges[0].getImage().getHeight() + 5), 11, 11);
         }

         // The pointer is placed 30 pixels right of centre on the selected row.
         this.fingerImage.drawImageAt(graphics, (GameCanvas.screenWidth >> 1) + 30, 90 + this.selectedIndex * (this.numberBadges[0].getImage().getHeight() + 5), 20);
      }

   }

   public void update() {
      if (SoundScreen.musicRequested) {
         SoundScreen.musicRequested = false;
         MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
      }

   }

   private void activateChoice() {
      switch (this.selectedIndex) {
         case 0:
            // Sound and help first clear the overlay slot, then push their page with this
            // background and the players.
            Navigator.setOverlay((Page) null);
            Navigator.pushPage(new SoundScreen(this.backgroundImage, true, this.players));
            return;
         case 1:
            Navigator.setOverlay((Page) null);
            Navigator.pushPage(new HelpScreen(this.backgroundImage, true, this.players));
            return;
         case 2:
            // Saving is refused with an OK-only dialog while StyleMenu.selected is 1; otherwise a
            // SaveDialog receives the players.
            if (StyleMenu.selected != 1) {
               Navigator.pushPage(new SaveDialog(this.players));
            } else {
               Navigator.pushPage(new ConfirmDialog("教学模式不能保存！", (Page) null, true, false, false));
            }

            return;
         case 3:
            // The return confirmation carries a fresh MainMenuScreen as its next page, while the
            // exit confirmation carries null.
            Navigator.pushPage((Page) new DialogScreen("确定回主菜单", new MainMenuScreen()));
            return;
         case 4:
            Navigator.pushPage((Page) new DialogScreen("确定退出游戏", (Page) null));
            return;
         case 5:
            // Resuming clears the overlay, releases the music player and starts the configured
            // track again.
            Navigator.setOverlay((Page) null);
            MusicPlayer.release();
            MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
            return;
         default:
      }
   }
}
