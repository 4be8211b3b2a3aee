/*
 * Lets the player set up a new game on three rows chosen with up and down: player count from 2 to
 * 4, a city from CityList, and the human's character from 0 to 3. Left and right cycle the value
 * on the current row, with wraparound. Keys act on release, and inputReady lets one press through
 * until its release. Confirming stores the player count. update() then calls assignPlayers on each
 * frame: the first call gives the CPU seats distinct random characters and writes the deck, and
 * the tenth call opens the board.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;
import app.data.MusicPlayer;
import app.ui.Navigator;

public class LoginScene extends BackgroundScreen {
	/**
	 * Most seats, and also the number of selectable characters; minSlots is the fewest players
	 * allowed.
	 */
	private byte slotCount = 4;
	private byte minSlots = 2;
	private byte[] playerOrder;
	private byte slotsChosen;
	private byte selectedPlayer;
	private byte selectedOption;
	private byte cursorRow;
	/**
	 * Counts update calls after confirming; the board opens when it reaches 10.
	 */
	private byte loadStep;
	/**
	 * False between a handled press and its release, so a second key pressed meanwhile is ignored.
	 */
	private boolean inputReady;
	private boolean confirmed;
	private Arrows selector;
	private ActionButton cancelButton;
	private ActionButton okButton;
	private Sprite background;
	private Sprite[] frames;
	private Sprite[] playerIcons;
	private Sprite[] playerIconsSelected;
	private Sprite titleImage;
	private Sprite topTitle;
	private Sprite cpuLabel;
	private Sprite playerLabel;
	private Sprite numLabel;
	private Sprite sceneLabel;
	private Sprite questionIcon;
	private InfoPanel playerPreview;
	private CityList cityList;
	
	public LoginScene(Sprite background) {
		this.background = background;
		this.inputReady = true;
		this.cityList = new CityList();
		this.cursorRow = 0;
		this.topTitle = new Sprite("/img/frame/title0.png");
		this.titleImage = new Sprite("/img/frame/login/title.png");
		this.cpuLabel = new Sprite("/img/frame/login/txtCpu.png");
		this.playerLabel = new Sprite("/img/frame/login/txtPlayer.png");
		this.numLabel = new Sprite("/img/frame/login/txtNum.png");
		this.sceneLabel = new Sprite("/img/frame/login/txtScene.png");
		this.questionIcon = new Sprite("/img/frame/login/wenhao.png");
		this.frames = new Sprite[3];
		for (int i = 0; i < this.frames.length; i++)
			this.frames[i] = new Sprite("/img/frame/login/kuang" + (i + 1) + ".png");
		this.selectedPlayer = 0;
		this.playerPreview = new InfoPanel();
		this.playerPreview.setMessage(PlayerState.slogans[this.selectedPlayer]);
		this.playerIcons = new Sprite[4];
		this.playerIconsSelected = new Sprite[4];
		for (int i = 0; i < this.playerIcons.length; i++) {
			this.playerIcons[i] = new Sprite("/img/player/icon/0" + i + ".png");
			this.playerIconsSelected[i] = new Sprite("/img/player/icon/" + i + ".png");
		}
		this.selector = new Arrows();
		this.okButton = new ActionButton("o", 0);
		this.cancelButton = new ActionButton("x", 1);
		// Defaults to the full four seats.
		this.slotsChosen = this.slotCount;
	}
	
	public void onKeyPressed(int keyCode) {
		if (this.inputReady) {
			this.inputReady = false;
			// Up and down (11, 12) move the row cursor, wrapping between 0 and 2. Left and right
			// (13, 14) only animate the arrows here; the value changes on release.
			switch (Keys.map(keyCode)) {
			case 10:
			case 17:
				this.okButton.press();
				break;
			case 18:
				this.cancelButton.press();
				break;
			case 11:
				this.cursorRow = (byte) (this.cursorRow - 1);
				if (this.cursorRow < 0)
					this.cursorRow = 2;
				break;
			case 12:
				this.cursorRow = (byte) (this.cursorRow + 1);
				if (this.cursorRow > 2)
					this.cursorRow = 0;
				break;
			case 13:
				this.selector.press(13);
				break;
			case 14:
				this.selector.press(14);
				break;
			default:
				break;
			}
		}
	}
	
	public void onKeyReleased(int keyCode) {
		if (!this.inputReady && !this.confirmed) {
			switch (Keys.map(keyCode)) {
			case 10:
			case 17:
				this.okButton.release();
				// Stores the chosen count globally; confirmed then blocks further releases and
				// makes update start assignPlayers.
				PlayerState.playerCount = this.slotsChosen;
				this.confirmed = true;
				break;
			case 18:
				this.cancelButton.release();
				// Cancel returns to the style menu.
				Navigator.setRootPage(new StyleMenu(this.background));
				break;
			case 13:
				this.selector.release(13);
				moveBackward();
				break;
			case 14:
				this.selector.release(14);
				moveForward();
				break;
			default:
				break;
			}
			this.inputReady = true;
		}
	}
	
	public void paint(Graphics graphics) {
		super.paint(graphics);
		this.topTitle.drawImageAt(graphics, 10, 10, 20);
		this.titleImage.drawImageAt(graphics, 22, 14, 20);
		this.frames[2].drawImageAt(graphics, 120, 170, 3);
		// Seat 0 is the human with the chosen character; other seats show a question mark, and
		// after confirming each used seat also shows its CPU character.
		for (int i = 0; i < this.slotCount; i++) {
			this.frames[0].drawImageAt(graphics, 17 + i * this.frames[0].getImage().getWidth(), 50, 20);
			if (i == 0) {
				this.playerIcons[this.selectedPlayer].drawImageAt(graphics, 20, 53, 20);
				this.playerLabel.drawImageAt(graphics, 25, 50, 20);
			} else {
				this.questionIcon.drawImageAt(graphics, 25 + i * this.frames[0].getImage().getWidth(), 55, 20);
				if (this.confirmed && i < this.slotsChosen) {
					if (this.playerOrder != null)
						this.playerIcons[this.playerOrder[i]].drawImageAt(graphics, 20 + i * this.frames[0].getImage().getWidth(), 53, 20);
					this.cpuLabel.drawImageAt(graphics, 25 + i * this.frames[0].getImage().getWidth(), 50, 20);
				}
			}
		}
		// The arrow pair is drawn on the row selected by cursorRow.
		switch (this.cursorRow) {
		case 0:
			this.selector.paint(graphics, 30, 135, 210, 135, true, true);
			break;
		case 1:
			this.selector.paint(graphics, 30, 180, 210, 180, true, true);
			break;
		case 2:
			this.selector.paint(graphics, 30, 250, 210, 250, true, true);
			break;
		}
		this.frames[1].drawImageAt(graphics, 120, 150, 33);
		this.frames[1].drawImageAt(graphics, 120, 165, 17);
		this.numLabel.drawImageAt(graphics, 100, 142, 33);
		this.sceneLabel.drawImageAt(graphics, 100, 173, 17);
		graphics.drawString(this.slotsChosen + " 人", 150, 142, 33);
		graphics.drawString(this.cityList.getName(this.selectedOption), 150, 173, 17);
		this.playerPreview.paintInfo(graphics, this.playerIconsSelected[this.selectedPlayer], PlayerState.nicknames[this.selectedPlayer], null, 40, 210);
		this.okButton.paint(graphics, 20, 295);
		this.cancelButton.paint(graphics, 155, 295);
	}
	
	public void update() {
		if (SoundScreen.musicRequested) {
			SoundScreen.musicRequested = false;
			MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
		}
		super.update();
		// Runs on every frame after confirming until assignPlayers replaces the page.
		if (this.confirmed)
			assignPlayers();
	}
	
	private void assignPlayers() {
		if (this.loadStep == 0) {
			// Blocks input from here on, since the confirm release has just set inputReady back to
			// true.
			this.inputReady = false;
			byte[] order = new byte[this.slotsChosen];
			order[0] = this.selectedPlayer;
			// each CPU slot gets a character not used by an earlier slot; a duplicate is drawn again
			for (int i = 1; i < this.slotsChosen; i++) {
				order[i] = (byte) RandomUtil.randomBetween(0, 3);
				for (int j = i - 1; j >= 0; j--) {
					if (order[i] == order[j]) {
						// Stepping i back makes the outer loop redraw the same seat. With the
						// human on 2, if seat 1 draws 2 it matches order[0], i drops to 0, and the
						// loop raises it to 1 and draws again.
						i--;
						break;
					}
				}
			}
			// paint keeps its own copy of the order, and the same order becomes the deck.
			this.playerOrder = new byte[order.length];
			System.arraycopy(order, 0, this.playerOrder, 0, order.length);
			PlayerState.setDeck(order);
		}
		this.loadStep = (byte) (this.loadStep + 1);
		// Holds the screen for ten frames after the order is built, then starts the board.
		if (this.loadStep == 10)
			Navigator.setRootPage(new BoardScreen(this.background, false));
	}
	
	private void moveBackward() {
		switch (this.cursorRow) {
		case 0:
			// Player count wraps downward, so 2 goes back to 4.
			this.slotsChosen = (byte) (this.slotsChosen - 1);
			if (this.slotsChosen < this.minSlots)
				this.slotsChosen = this.slotCount;
			break;
		case 1:
			this.selectedOption = (byte) (this.selectedOption - 1);
			if (this.selectedOption < 0)
				this.selectedOption = (byte) (this.cityList.getCount() - 1);
			break;
		case 2:
			this.selectedPlayer = (byte) (this.selectedPlayer - 1);
			if (this.selectedPlayer < 0)
				this.selectedPlayer = (byte) (this.slotCount - 1);
			// The preview text follows the character being chosen.
			this.playerPreview.setMessage(PlayerState.slogans[this.selectedPlayer]);
			break;
		}
	}
	
	private void moveForward() {
		switch (this.cursorRow) {
		case 0:
			this.slotsChosen = (byte) (this.slotsChosen + 1);
			// Counting up goes 3, 4, then back to minSlots.
			if (this.slotsChosen > this.slotCount)
				this.slotsChosen = this.minSlots;
			break;
		case 1:
			this.selectedOption++;
			if (this.selectedOption >= this.cityList.getCount())
				this.selectedOption = 0;
			break;
		case 2:
			this.selectedPlayer = (byte) (this.selectedPlayer + 1);
			if (this.selectedPlayer >= this.slotCount)
				this.selectedPlayer = 0;
			this.playerPreview.setMessage(PlayerState.slogans[this.selectedPlayer]);
			break;
		}
	}
}
