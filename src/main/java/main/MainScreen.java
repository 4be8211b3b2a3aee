/*
 * Root navigator that starts on the splash screen; going to the background releases the music
 * player and overlays a pause screen, and returning sets SoundScreen.musicRequested.
 */
package main;

import app.data.MusicPlayer;
import app.ui.Navigator;

import game.screen.PauseScreen;
import game.screen.SplashScreen;
import game.screen.SoundScreen;

public class MainScreen extends Navigator {
    public static final short screenWidth = 320;
    public static final short screenHeight = 240;

    public MainScreen() {
        super(new SplashScreen());
    }

    public void onHide() {
        MusicPlayer.release();
        Navigator.setOverlay(new PauseScreen());
    }

    public void onShow() {
        SoundScreen.musicRequested = true;
    }
}
