/*
 * Lets the player turn music on or off and pick a volume of 1 to 6 steps, previewing changes live
 * before committing or undoing them. Keys mapped to 11 and 12 switch selectedRow between the mode
 * row (-1) and the volume row (1); releases of 13 and 14 change the mode or the step. Step changes
 * made while sound is on are flagged and applied in update. OK stores the choice in the static
 * settings, back restores the player's state at entry, and both leave through returnToGame.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;

public class SoundScreen extends SpriteScreen {
	private final byte defaultSelection;
	public static byte savedSoundMode;
	public final static byte SOUND_OFF = 0;
	public final static byte SOUND_ON = 1;
	/**
	 * Committed mode, read when the screen opens and written only on OK.
	 */
	public static byte soundModeSetting;
	private final byte noSelection;
	/**
	 * Committed volume step; also the fallback when the player's volume is below one step.
	 */
	private static byte savedVolume = 4;
	private Arrows volumeSlider;
	/**
	 * Player volume units per step, so step 6 sets 96.
	 */
	private byte volumeStep;
	/**
	 * Player volume at entry, restored when back is chosen with sound on.
	 */
	private byte initialVolume;
	private byte selectedRow;
	private byte volume;
	private byte soundMode;
	/**
	 * Set by volume-row releases while sound is on; update applies the new level once and clears
	 * it.
	 */
	private boolean volumeDirty;
	private boolean fromGame;
	public static boolean musicRequested;
	public static final String[] MUSIC_FILES = { "/mid/fengmian.mid",
			"/mid/gaming1.mid", "/mid/gaming2.mid", "/mid/gaming3.mid",
			"/mid/gaming4.mid", "/mid/win.mid", "/mid/lose.mid",
			"/mid/gamemenu.mid" };
	private ActionButton backButton;
	private ActionButton okButton;
	private Sprite backgroundImage;
	private Sprite[] soundIcons;
	private Sprite[] volumeBars;
	private Sprite titleImage;
	private Sprite display;
	private Sprite[] textImages;
	private PlayerState[] players;

	public SoundScreen(Sprite modal, boolean fromGame, PlayerState[] players) {
		super(modal);
		this.noSelection = -1;
		this.defaultSelection = 1;
		this.volumeStep = 16;
		this.display = modal;
		// Used as a press/release gate: true means a new press may be taken.
		this.finished = true;
		this.players = players;
		this.fromGame = fromGame;
		this.soundMode = soundModeSetting;
		// Converts the player volume to steps, e.g. 64 / 16 = 4; a result of 0, such as after
		// sound is turned off (which sets the volume to 0), falls back to savedVolume.
		this.volume = (byte) (MusicPlayer.getVolume() / this.volumeStep) == 0 ? savedVolume
				: (byte) (MusicPlayer.getVolume() / this.volumeStep);
		this.initialVolume = MusicPlayer.getVolume();
		this.selectedRow = -1;
		this.backgroundImage = new Sprite("/img/frame/sound/bg1.png");
		this.titleImage = new Sprite("/img/frame/sound/title.png");
		this.textImages = new Sprite[2];
		this.textImages[0] = new Sprite("/img/frame/sound/txt1.png");
		this.textImages[1] = new Sprite("/img/frame/sound/txt0.png");
		this.volumeBars = new Sprite[6];

		for (int i = 0; i < this.volumeBars.length; ++i) {
			this.volumeBars[i] = new Sprite("/img/frame/sound/" + i + ".png");
		}

		this.soundIcons = new Sprite[4];

		for (int i = 0; i < this.soundIcons.length; ++i) {
			this.soundIcons[i] = new Sprite("/img/frame/sound/icon" + i
					+ ".png");
		}

		this.volumeSlider = new Arrows();
		this.okButton = new ActionButton("o", 0);
		this.backButton = new ActionButton("x", 1);
	}

	private void returnToGame() {
		if (this.fromGame) {
			// Both paths call pushPage(null); coming from the game also reopens ModeSelectScreen
			// as an overlay.
			Navigator.pushPage(null);
			Navigator.setOverlay(new ModeSelectScreen(this.display, this.players));
		} else {
			Navigator.pushPage(null);
		}

	}

	public void onKeyPressed(int k) {
		if (this.finished) {
			// Cleared so each press is handled once, until its release sets it back.
			this.finished = false;
			switch (Keys.map(k)) {
			case 10:
			case 17:
				this.okButton.press();
				break;
			case 11:
				// Both 11 and 12 flip between the only two rows, -1 and 1.
				this.selectedRow = (byte) (this.selectedRow == -1 ? 1 : -1);
				break;
			case 12:
				this.selectedRow = (byte) (this.selectedRow == 1 ? -1 : 1);
				break;
			case 13:
				this.volumeSlider.press(13);
				break;
			case 14:
				this.volumeSlider.press(14);
				break;
			case 18:
				this.backButton.press();
			}
			return;
		}

	}

	public void onKeyReleased(int i) {

		if (!this.finished) {
			switch (Keys.map(i)) {
			case 10:
			case 17:
				// Only OK writes the statics; turning sound on or off already took effect when
				// toggled.
				soundModeSetting = this.soundMode;
				savedVolume = this.volume;
				this.okButton.release();
				this.returnToGame();
				break;
			default:
				break;
			case 13:
				this.volumeSlider.release(13);
				// On the mode row, key 13 turns sound on at the current step; on the volume row it
				// lowers the step, but not below 1.
				if (this.selectedRow == -1) {
					this.soundMode = SOUND_ON;
					MusicPlayer.setVolume(this.volume * this.volumeStep);
					MusicPlayer.start();
				} else if (this.volume > 1) {
					this.volume--;
					if (this.soundMode == 1) {
						this.volumeDirty = true;
					}
				}
				break;
			case 14:
				this.volumeSlider.release(14);
				// On the mode row, key 14 turns sound off; on the volume row it raises the step up
				// to volumeBars.length, which is 6.
				if (this.selectedRow == -1) {
					this.soundMode = SOUND_OFF;
					MusicPlayer.setVolume(0);
					MusicPlayer.stop();

				} else if (this.volume < this.volumeBars.length) {
					this.volume++;
					if (this.soundMode == 1) {
						this.volumeDirty = true;
					}
				}
				break;
			case 18:
				this.backButton.release();
				// Back undoes the preview: if the mode was toggled, the committed mode is
				// reapplied; if not and sound is on, initialVolume undoes any step changes. The
				// local soundMode and volume are discarded.
				if (this.soundMode != soundModeSetting) {
					if (soundModeSetting == 1) {
						MusicPlayer.setVolume(this.initialVolume);
						MusicPlayer.start();
					} else {
						MusicPlayer.setVolume(0);
						MusicPlayer.stop();
					}
				} else if (soundModeSetting == 1) {
					MusicPlayer.setVolume(this.initialVolume);
				}
				this.returnToGame();
			}

			this.finished = true;
		}

	}

	public void paint(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		super.paint(g);

		this.titleImage.drawImageAt(g, 30, 50, 20);
		this.backgroundImage.drawImageAt(g, GameCanvas.screenWidth >> 1,
				(GameCanvas.screenHeight >> 1) - 10, 33);
		this.backgroundImage.drawImageAt(g, GameCanvas.screenWidth >> 1,
				(GameCanvas.screenHeight >> 1) + 10, 17);
		this.textImages[0].drawImageAt(g, (GameCanvas.screenWidth >> 1) - 10,
				(GameCanvas.screenHeight >> 1) - 20, 33);
		this.textImages[1].drawImageAt(g, (GameCanvas.screenWidth >> 1) + 40,
				(GameCanvas.screenHeight >> 1) - 20, 33);
		// soundIcons[2] marks the active option, 30 pixels left of center for on and 20 right for
		// off.
		if (this.soundMode == 1) {
			this.soundIcons[2].drawImageAt(g,
					(GameCanvas.screenWidth >> 1) - 30,
					(GameCanvas.screenHeight >> 1) - 30, 3);
		}

		if (this.soundMode == 0) {
			this.soundIcons[2].drawImageAt(g,
					(GameCanvas.screenWidth >> 1) + 20,
					(GameCanvas.screenHeight >> 1) - 30, 3);
		}

		// Draws one bar per step, 10 pixels apart starting at center - 27; volume 4 draws bars 0
		// to 3.
		for (int i = 0; i < this.volume; ++i) {
			this.volumeBars[i]
					.drawImageAt(
							g,
							(GameCanvas.screenWidth >> 1) - 30 + 3 + i * 10,
							(GameCanvas.screenHeight >> 1) + 52, 33);
		}

		// The arrows sit 30 pixels above center for the mode row and 30 below for the volume row.
		this.volumeSlider.paint(g, 40, (GameCanvas.screenHeight >> 1) + this.selectedRow
				* 30, GameCanvas.screenWidth - 40, (GameCanvas.screenHeight >> 1)
				+ this.selectedRow * 30, true, true);
		this.okButton.paint(g, 32, GameCanvas.screenHeight - 74);
		this.backButton.paint(g, GameCanvas.screenWidth - 94,
				GameCanvas.screenHeight - 74);
	}

	/**
	 * Applies a deferred step change, as step times 16, on the next update after a release.
	 */
	public void update() {
		if (this.volumeDirty) {
			this.volumeDirty = false;
			MusicPlayer.setVolume(this.volume * this.volumeStep);
		}

	}
}
