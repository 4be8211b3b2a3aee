/*
 * Pause overlay that shows a paused caption and a resume button. Any key press dismisses it by
 * clearing the Navigator overlay, and when the sound setting is 1 the music is resumed first.
 */
package game.screen;

import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;
import javax.microedition.lcdui.Graphics;

public class PauseScreen extends Page {
    private Sprite dialogBg;
    private ActionButton resumeButton;

    public PauseScreen() {
        this.dialogBg = new Sprite("/img/frame/stock/dialogbg.png");
        this.resumeButton = new ActionButton("o", 0);
    }

    public void onKeyPressed(int keyCode) {
        // A pending music request is dropped here rather than played; playback below depends only
        // on the sound setting.
        if (SoundScreen.musicRequested) {
            SoundScreen.musicRequested = false;
        }

        if (SoundScreen.soundModeSetting == 1) {
            // Only setting 1 restarts the saved mode's track; any other value skips playback here.
            MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
        }

        Navigator.setOverlay(null);
    }

    public void paint(Graphics graphics) {
        this.dialogBg.drawImageAt(graphics, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        Sprite.drawOutlinedText(graphics, "暂停中···", GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 20, 17, 16777215, 208761);
        this.resumeButton.paint(graphics, (GameCanvas.screenWidth >> 1) - 30, (GameCanvas.screenHeight >> 1) + 20);
    }

}
