/*
 * MIDlet entry point: it publishes itself as instance, fixes the canvas size at 240 by 320 before
 * building the canvas with MainScreen, and forwards start and pause to the canvas's showNotify and
 * hideNotify. startApp also sets musicRequested, and shutdown ends the MIDlet and clears instance.
 */
package main;

import app.ui.GameCanvas;
import app.ui.Navigator;

import game.screen.LoadingScreen;
import game.screen.MainMenuScreen;
import game.screen.SoundScreen;

import javax.microedition.midlet.MIDlet;

public class mainMIDlet extends MIDlet {
  private GameCanvas canvas;
  public static mainMIDlet instance;

  public mainMIDlet() {
    instance = this;
    // Set before the canvas and its first screen are constructed.
    GameCanvas.screenWidth = 240;
    GameCanvas.screenHeight = 320;
    this.canvas = new GameCanvas(this, new MainScreen());
    this.canvas.softLeftKey = -6;
    this.canvas.softRightKey = -7;
    this.canvas.setFullScreenMode(true);
    Navigator.setLoadingPage(new LoadingScreen());
  }

  public void destroyApp(boolean unconditional) {
  }

  public void pauseApp() {
    this.canvas.hideNotify();
  }

  public static void shutdown() {
    MainMenuScreen.firstRun = true;
    instance.destroyApp(true);
    instance.notifyDestroyed();
    // instance is null afterwards, so nothing should reach mainMIDlet.instance after shutdown.
    instance = null;
  }

  public void startApp() {
    this.canvas.showNotify();

    SoundScreen.musicRequested = true;
  }
}
