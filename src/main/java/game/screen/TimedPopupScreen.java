/*
 * Overlay popup that shows one message, with an optional portrait, over a dialog image. It removes
 * itself two seconds after showMessage() or when a confirm key is pressed. showMessage() must run
 * before the popup is painted or updated, because it creates the text panel and sets the start
 * time.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;
import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;

/**
 * A timed popup screen that automatically closes after a set duration.
 */
public class TimedPopupScreen extends Page {
    private Sprite dialogBackground;
   private long startTime;
    private String[] messageLines;
    private Sprite portrait;
    private TextBlock textPanel;

    public void onKeyPressed(int keyCode) {
      switch (Keys.map(keyCode)) {
         case 10:
         case 17:
            Navigator.setOverlay((Page) null);
         default:
      }
   }

   public TimedPopupScreen() {
      this.dialogBackground = new Sprite("/img/frame/dialogbg.png");
   }

   public void paint(Graphics graphics) {
      this.dialogBackground.drawImageAt(graphics, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 30, 33);
      if (this.portrait != null) {
         this.portrait.drawImageAt(graphics, (GameCanvas.screenWidth >> 1) + 50, (GameCanvas.screenHeight >> 1) - 20, 3);
      }

      // Resets the clip to the full screen before the text is drawn.
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      graphics.setColor(0);
      this.textPanel.drawAllLines(graphics, -2);
   }

   public void update() {
      if (SoundScreen.musicRequested) {
         SoundScreen.musicRequested = false;
         MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
      }

      // Timed from the moment showMessage() was called. The check runs once per update, so the
      // popup closes on the first update after 2000 ms.
      if (System.currentTimeMillis() - this.startTime > 2000L) {
         Navigator.setOverlay((Page) null);
      }

   }

   public void showMessage(Sprite portrait, String message) {
      this.messageLines = new String[1];
      this.messageLines[0] = message;
      this.portrait = portrait;
      this.textPanel = new TextBlock(2, 80, 50);
      this.textPanel.setText(this.messageLines[0]);
      this.textPanel.setPosition((GameCanvas.screenWidth >> 1) - 44, (GameCanvas.screenHeight >> 1) - 98, 20);
      this.startTime = System.currentTimeMillis();
   }
}
