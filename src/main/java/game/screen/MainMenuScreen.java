/*
 * Main menu with six stacked image items. isLoading() starts the music and loads the images, the
 * up and down keys move a wrapping selection, and the confirm keys run activateSelected(). That
 * method either replaces the root page (new game, load) or pushes a page on top (sound, help,
 * about, exit confirmation). update() only replays the music when SoundScreen asks for it.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;
import app.data.MusicPlayer;
import app.data.RecordStoreUtil;
import app.ui.Navigator;
import app.ui.Page;

/**
 * The main menu screen of the game.
 */
public class MainMenuScreen extends Page {
   public static boolean firstRun = true;
   private Sprite background;
   private Sprite[] itemImages;
   private Sprite selector;
   private byte selected;
   private Sprite frameBackground;

    private void activateSelected() {
      switch (selected) {
         case 0:
            // A new game resets StoryText.chapter before the style menu opens.
            StoryText.chapter = 0;
            Navigator.setRootPage(new StyleMenu(frameBackground));
            return;
         case 1:
            // Loading needs records under this store name. Otherwise an OK-only dialog with no
            // next screen is pushed, its OK release calls pushPage(null), and the menu stays in
            // place.
            if (RecordStoreUtil.hasRecords("qiangshou"))
               SaveManager.saveKeyIndex = 1;
            else {
               Navigator.pushPage(new ConfirmDialog("没有记录", (Page) null, true, false, false));
               return;
            }
            Navigator.setRootPage(new BoardScreen(this.frameBackground, true));
            return;
         case 2:
            Navigator.pushPage(new SoundScreen(frameBackground, false, null));
            return;
         case 3:
            Navigator.pushPage(new HelpScreen(frameBackground, false, null));
            return;
         case 4:
            Navigator.pushPage(new AboutScreen(this.frameBackground));
            return;
         case 5:
            Navigator.pushPage((Page) new DialogScreen("确定退出游戏", (Page) null));
            return;
         default:
            return;
      }
   }

   /**
    * Loads everything synchronously and returns false. The six item images created here fix both
    * the wrap range in onKeyPressed and the cases handled by activateSelected.
    */
   public boolean isLoading() {
      MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
      this.frameBackground = new Sprite("/img/frame/bg.png");
      this.background = new Sprite("/img/mainmenu/bg.png");
      this.selector = new Sprite("/img/frame/qiyue/select.png");
      this.itemImages = new Sprite[6];

      for (int i = 0; i < this.itemImages.length; ++i) {
         this.itemImages[i] = new Sprite("/img/mainmenu/" + i + ".png");
      }

      if (firstRun) {
         firstRun = false;
      }

      return false;
   }

   public void onKeyPressed(int keyCode) {
      switch (Keys.map(keyCode)) {
         case 2:
         case 11:
            --this.selected;
            if (this.selected < 0) {
               this.selected = (byte) (this.itemImages.length - 1);
            }
            break;
         case 5:
         case 10:
         case 17:
            this.activateSelected();
            break;
         case 8:
         case 12:
            ++this.selected;
            if (this.selected == this.itemImages.length) {
               this.selected = 0;
            }
      }

   }

   public void paint(Graphics graphics) {
      this.background.drawImageAt(graphics, 120, 160, 3);

      for (int i = 0; i < this.itemImages.length; ++i) {
         if (this.selected == i) {
            // Rows step down from y 160 by the item height plus 5 pixels, so with 20-pixel items
            // row 2 sits at 210. The selector is drawn first, so the item image lies over it.
            this.selector.drawImageAt(graphics, 120, 160 + i * (this.itemImages[i].getImage().getHeight() + 5), 3);
         }

         this.itemImages[i].drawImageAt(graphics, 120, 160 + i * (this.itemImages[i].getImage().getHeight() + 5), 3);
      }

   }

   public void update() {
      if (SoundScreen.musicRequested) {
         SoundScreen.musicRequested = false;
         MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
      }

   }
}
