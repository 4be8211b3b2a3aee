/*
 * Shows a yes/no dialog whose answer sets the music volume and the SoundScreen settings, then
 * switches to the main menu. A press only animates a button. The release records the choice and
 * sets loading, and the next paint draws a loading message and makes a new MainMenuScreen the root
 * page.
 */
package game.screen;

import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;
import javax.microedition.lcdui.Graphics;

public class MusicPrompt extends Page {

    private ActionButton noButton;
    private ActionButton yesButton;
    private Sprite background;
    /**
     * Set by either answer on key release. Once true, paint stops drawing the buttons and opens
     * the main menu on every paint.
     */
    private boolean loading;

    public MusicPrompt() {
        background = new Sprite("/img/frame/stock/dialogbg.png");
        yesButton = new ActionButton("o", 11);
        noButton = new ActionButton("x", 10);
    }

    private void openMainMenu() {
        Navigator.setRootPage(new MainMenuScreen());
    }

    public void onKeyPressed(int keyCode) {
        switch (Keys.map(keyCode)) {
            case 10:
            case 17:
                yesButton.press();
                break;
            case 18:
                noButton.press();
                break;
        }
    }

    public void onKeyReleased(int keyCode) {
        switch (Keys.map(keyCode)) {
            case 10:
            case 17:
                yesButton.release();
                // Yes sets volume 64 and soundModeSetting 1 and resets savedSoundMode to 0. The no
                // branch leaves savedSoundMode unchanged.
                SoundScreen.savedSoundMode = 0;
                SoundScreen.soundModeSetting = 1;
                MusicPlayer.setVolume(64);
                loading = true;
                break;
            case 18:
                noButton.release();
                MusicPlayer.setVolume(0);
                SoundScreen.soundModeSetting = 0;
                loading = true;
                break;
        }
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        background.drawImageAt(g, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);

        if (loading) {
            Sprite.drawOutlinedText(g, "\u52a0\u8f7d\u4e2d\u00b7\u00b7\u00b7", GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 30, 17, 16777215, 208761);
            // openMainMenu runs from paint rather than from the key handler, so the loading text
            // is drawn before the root page changes.
            openMainMenu();
        } else {
            Sprite.drawOutlinedText(g, "\u662f\u5426\u5f00\u542f\u97f3\u4e50?", GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 30, 17, 16777215, 208761);
            // Keys.layout 1 puts yes on the left; any other layout swaps the two buttons.
            if (Keys.layout == 1) {
                yesButton.paint(g, 35, (GameCanvas.screenHeight >> 1) + 20);
                noButton.paint(g, GameCanvas.screenWidth - 97, (GameCanvas.screenHeight >> 1) + 20);
            } else {
                noButton.paint(g, 35, (GameCanvas.screenHeight >> 1) + 20);
                yesButton.paint(g, GameCanvas.screenWidth - 87, (GameCanvas.screenHeight >> 1) + 20);
            }
        }
    }

    public void onPointerPressed(int x, int y) {
        // Taps split at the horizontal midpoint: a tap on the left sends 17 and one on the right
        // sends 18, while a tap exactly on the midpoint does nothing. Both values pass through
        // Keys.map like hardware key codes.
        if (x < GameCanvas.screenWidth >> 1) {
            onKeyPressed(17);
            return;
        }
        if (x > GameCanvas.screenWidth >> 1) {
            onKeyPressed(18);
        }
    }

    public void onPointerReleased(int x, int y) {
        if (x < GameCanvas.screenWidth >> 1) {
            onKeyReleased(17);
            return;
        }
        if (x > GameCanvas.screenWidth >> 1) {
            onKeyReleased(18);
        }
    }
}
