/*
 * Shows the end-of-game screen: a win or loss banner, one ranked row per player, and OK and quit
 * buttons. Releasing OK after a victory while StyleMenu.selected is 0 advances the chapter and the
 * title level. leaveResult then clears the overlay and opens the next board, a completion dialog
 * or the main menu.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;
import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;

public class ResultScene extends Page {
	private boolean inputReady;
	private boolean continueChosen;
	private boolean victory;
	private ActionButton quitButton;
	private ActionButton okButton;
	private Sprite background;
	private Sprite cupImage;
	private Sprite screenBackground;
	private Sprite[] rankTitles;
	private Sprite lossImage;
	private Sprite[] rankIcons;
	private Sprite winImage;
	/**
	 * Text for each rank row; it needs at least playerCount entries.
	 */
	String[] rankLabels;
	
	public ResultScene(Sprite screenBackground, boolean victory, String[] rankLabels) {
		this.screenBackground = screenBackground;
		this.inputReady = true;
		this.rankLabels = rankLabels;
		this.victory = victory;
		this.background = new Sprite("/img/frame/over/bg.png");
		// The win art is loaded only on victory and the loss art only otherwise; paint checks the
		// same flag before drawing either.
		if (this.victory) {
			this.winImage = new Sprite("/img/frame/over/win.png");
			this.cupImage = new Sprite("/img/frame/over/cup.png");
		} else {
			this.lossImage = new Sprite("/img/frame/over/loss.png");
		}
		this.rankIcons = new Sprite[4];
		this.rankTitles = new Sprite[4];
		for (int i = 0; i < this.rankIcons.length; i++) {
			this.rankIcons[i] = new Sprite("/img/frame/over/" + (i + 1) + ".png");
			this.rankTitles[i] = new Sprite("/img/frame/over/a" + (i + 1) + ".png");
		}
		this.okButton = new ActionButton("o", 6);
		this.quitButton = new ActionButton("x", 7);
	}
	
	public void onKeyPressed(int keyCode) {
		if (this.inputReady) {
			this.inputReady = false;
			switch (Keys.map(keyCode)) {
			case 10:
			case 17:
				this.okButton.press();
				break;
			case 18:
				this.quitButton.press();
				break;
			default:
				break;
			}
		}
	}
	
	public void onKeyReleased(int keyCode) {
		if (!this.inputReady) {
			switch (Keys.map(keyCode)) {
			case 10:
			case 17:
				this.okButton.release();
				// Progress is kept only on a win while StyleMenu.selected is 0; chapter stops at 5
				// and titleLevel stops at the last title.
				switch (StyleMenu.selected) {
				case 0:
					if (this.victory) {
						if (StoryText.chapter < 5)
							StoryText.chapter++;
						if (PlayerState.titleLevel < PlayerState.titles.length - 1)
							PlayerState.titleLevel++;
					}
					break;
				default:
					break;
				}
				this.continueChosen = true;
				break;
			case 18:
				this.quitButton.release();
				this.continueChosen = false;
				break;
			default:
				// Other keys return here without resetting inputReady or leaving the screen; a
				// later OK or quit release still acts, because only !inputReady is checked.
				return;
			}
			this.inputReady = true;
			leaveResult();
		}
	}
	
	private void leaveResult() {
		Navigator.setOverlay(null);
		if (this.continueChosen) {
			// A chapter above 4 means the last one was just cleared: winning at chapter 4 raises
			// it to 5, which shows the completion dialog leading to the main menu.
			if (StoryText.chapter > 4) {
				Navigator.setRootPage(new ConfirmDialog("恭喜您过关!", new MainMenuScreen(), true, false, true));
			} else {
				Navigator.setRootPage(new BoardScreen(this.screenBackground, false));
			}
		} else {
			Navigator.setRootPage(new MainMenuScreen());
		}
	}
	
	public void paint(Graphics graphics) {
		this.background.drawImageAt(graphics, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		if (this.victory) {
			this.cupImage.drawImageAt(graphics, 55, 40, 17);
			this.winImage.drawImageAt(graphics, 30 + (GameCanvas.screenWidth >> 1), 50, 17);
		} else {
			this.lossImage.drawImageAt(graphics, GameCanvas.screenWidth >> 1, 50, 17);
		}
		// One row per player, 30 pixels apart; there are sprites for four rows only.
		for (int i = 0; i < PlayerState.playerCount; i++) {
			this.rankTitles[i].drawImageAt(graphics, 40, i * 30 + 140, 36);
			this.rankIcons[i].drawImageAt(graphics, 90, i * 30 + 135, 36);
			graphics.setColor(14746628);
			graphics.drawString(this.rankLabels[i], 160, i * 30 + 135, 36);
		}
		this.okButton.paint(graphics, 30, GameCanvas.screenHeight - 70);
		this.quitButton.paint(graphics, GameCanvas.screenWidth - 95, GameCanvas.screenHeight - 70);
	}
	
	public void update() {
		if (SoundScreen.musicRequested) {
			SoundScreen.musicRequested = false;
			MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
		}
	}
}
