/*
 * Shows a help screen with three tabs: intro text, key help and rules. The screen slides in from
 * the left and later slides out. The constructor builds the tab images, the badges and their draw
 * order, and it loads the intro text into a TextBlock and a ScrollBar. Key handlers change
 * selectedIndex, then call updateText to reload text and sortOrder to restack the badges. Scroll
 * keys go to the scroll bar, and its position is copied into scrollPos on release. update drives a
 * small state machine (1 sliding in, 0 idle, 4 and 3 delay, 2 sliding out), and paint draws
 * everything shifted by offsetX.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;

public class HelpScreen extends SpriteScreen {

	private byte selectedIndex; // trang trợ giúp đang được chọn
	/**
	 * Lines visible per text page, taken from a 190-pixel text height.
	 */
	private byte pageLines;
	/**
	 * 1 slides in, 0 idles, values of 4 and above count down to 3, 3 becomes 2, and 2 slides out
	 * and leaves.
	 */
	private byte state;
	private byte scrollPos = 0;
	/**
	 * Badge indices in draw order; later entries are painted over earlier ones.
	 */
	private byte[] order;
	private boolean fromGame;
	private ActionButton rightButton;
	private ActionButton leftButton;
	private int pageCount;
	private int offsetX;
	private NumberBadge[] icons;
	private Sprite numberImage;
	private Sprite[] frames;
	private Sprite backgroundImage;
	private TextBlock textBox;
	private PlayerState[] players;
	private ScrollBar scrollBar;
	private String ruleText;
	private String introText;

	public HelpScreen(Sprite bgImage, boolean fromGame, PlayerState[] players) {
		super(bgImage);
		this.pageLines = (byte)(190 / GameCanvas.fontHeight);
		this.introText = new String("        本作为一款老少皆宜的益智休闲游戏，买地皮、造房产、其乐无穷。其规则基于美国著名纸上游戏棋，拥有极佳的平衡性及游戏性。再加上独创的股票债券、故事剧情等，使得本游戏可玩性更胜一筹。教学模式中，您可以学习游戏的基本操控，让您能轻易上手。剧情模式中，您将扮演一位白手起家的商人，逐鹿各大城市。快速模式中，您可随意选择对手来上一盘，感受不一样的惬意。");
		this.ruleText = new String("操作规则:|游戏窗口右边的标签可用２、８键上下选择，中间键确认，亦可用标签上方提示的快捷键直接操作。|游戏规则:|1.玩家每经过起点一次，银行向玩家发放200游戏币，特定条件除外。|2.玩家根据所掷筛子数，按照先到先买原则向银行购买土地，非土地所有者踏上土地，按照土地契约书上的条件支付租金。|3.房屋的建造必须在玩家购买所有同色土地后方可向银行购买，且房屋必须在同色土地上平均建造。|4.如玩家走到“监狱”，表示参观无惩罚。若玩家走到“警察局”立即转到监狱，且不得收取薪水。|5.玩家急需现金时，可向银行以建设费的半价卖出房产并向银行抵押土地。抵押土地可自由购买，原土地拥有者可任何时候赎回土地，赎回价格为抵押加+10%利息。|6.玩家可自由拍卖土地，但买卖双方成交后都须向银行支付20%增值税。");
		this.backgroundImage = bgImage;
		this.players = players;
		this.state = 1;
		this.fromGame = fromGame;
		this.pageCount = 3;
		this.frames = new Sprite[this.pageCount];
		this.frames[0] = new Sprite("/img/frame/helpAbout/7.png");
		this.frames[1] = new Sprite("/img/frame/helpAbout/4.png");
		this.frames[2] = new Sprite("/img/frame/helpAbout/1.png");
		this.icons = new NumberBadge[this.pageCount];
		this.icons[0] = new NumberBadge(7);
		this.icons[1] = new NumberBadge(4);
		this.icons[2] = new NumberBadge(1);
		this.order = new byte[this.pageCount];
		for (int i = 0; i < this.order.length; i++) {
			// Starts as {2,1,0}, so badge 0, the initial tab, is drawn last.
			this.order[i] = (byte)(this.order.length - 1 - i);
		}

		this.rightButton = new ActionButton("x", 9);
		this.leftButton = new ActionButton("o", 12);
		// Starts one screen width off to the left; update slides it to 0.
		this.offsetX = -240;
		this.textBox = new TextBlock(10, 140, 120);
		this.textBox.setText(this.introText);
		// The first argument is lines minus visible lines plus one, the count of possible top
		// lines; for example, 20 lines with 10 visible gives 11.
		this.scrollBar = new ScrollBar(this.textBox.getLineCount() - this.pageLines + 1, this.pageLines, 140, true);
	}

	private void drawNumberKeysHelp(Graphics g) {
		// Loaded on first use, so the image is only created once the key-help tab is shown.
		if (this.numberImage == null) {
			this.numberImage = new Sprite("/img/frame/txt/num.png");
		}

		Sprite.drawGlyphString(g, this.numberImage.getImage(), "o", this.offsetX + 30, 83, 11, 11);
		Sprite.drawGlyphString(g, this.numberImage.getImage(), "x", this.offsetX + (GameCanvas.screenWidth >> 1), 80, 11, 11);
		g.drawString("左软键", this.offsetX + 70, 80, 17);
		g.drawString("右软键", (GameCanvas.screenWidth >> 1) + this.offsetX + 40, 80, 17);
		Sprite.drawGlyphString(g, this.numberImage.getImage(), "f", this.offsetX + 30, 113, 11, 11);
		Sprite.drawGlyphString(g, this.numberImage.getImage(), "#", this.offsetX + (GameCanvas.screenWidth >> 1), 113, 11, 11);
		g.drawString("确认键", this.offsetX + 70, 110, 17);
		g.drawString("‘#’键", this.offsetX + (GameCanvas.screenWidth >> 1) + 40, 110, 17);
		Sprite.drawGlyphString(g, this.numberImage.getImage(), "*", this.offsetX + 30, 143, 11, 11);
		g.drawString("‘*’键", this.offsetX + 70, 140, 17);
		Sprite.drawGlyphString(g, this.numberImage.getImage(), "0", this.offsetX + 30, 173, 11, 11);
		Sprite.drawGlyphString(g, this.numberImage.getImage(), "9", this.offsetX + 65, 173, 11, 11);
		g.drawString("～", this.offsetX + 55, 170, 17);
		g.drawString("数字键0～9", this.offsetX + 135, 170, 17);
	}

	/**
	 * Identical to drawIntroPage; what appears depends on which text updateText last loaded into
	 * textBox.
	 */
	private void drawRulesPage(Graphics g) {
		this.textBox.setPosition(this.offsetX + 25, 66, 20);
		this.textBox.drawLinesCount(g, -2, this.scrollPos, this.pageLines);
		this.scrollBar.draw(g, this.offsetX + 184, 75);
	}

	private void drawIntroPage(Graphics g) {
		this.textBox.setPosition(this.offsetX + 25, 66, 20);
		this.textBox.drawLinesCount(g, -2, this.scrollPos, this.pageLines);
		this.scrollBar.draw(g, this.offsetX + 184, 75);
	}

	/**
	 * Pushing a null page closes this screen; only when opened from a game is a ModeSelectScreen
	 * set as overlay.
	 */
	private void returnToGame() {
		Navigator.pushPage((Page)null);
		if (this.fromGame) {
			Navigator.setOverlay(new ModeSelectScreen(this.backgroundImage, this.players));
		}

	}

	public void onKeyPressed(int key) {
		// Mapped keys 2 and 8 step to the previous and next tab with wraparound, 11 and 12 go to
		// the scroll bar, and 17 and 18 only press the soft buttons; their actions happen on
		// release.
		switch(Keys.map(key)) {
		case 2:
			--this.selectedIndex;
			// selectedIndex is a byte, so 0 minus 1 gives -1 and wraps to the last tab.
			if (this.selectedIndex < 0) {
				this.selectedIndex = (byte)(this.pageCount - 1);
			}

			// updateText runs before sortOrder; both read the new selectedIndex.
			this.updateText();
			this.sortOrder();
			break;
		case 8:
			++this.selectedIndex;
			if (this.selectedIndex == this.pageCount) {
				this.selectedIndex = 0;
			}

			this.updateText();
			this.sortOrder();
			break;
		case 11:
			this.scrollBar.onKeyPressed(11);
			break;
		case 12:
			this.scrollBar.onKeyPressed(12);
			break;
		case 17:
			this.leftButton.press();
			break;
		case 18:
			this.rightButton.press();
		}
	}

	public void onKeyReleased(int key) {
		switch(Keys.map(key)) {
		case 11:
			this.scrollBar.onKeyReleased(11);
			// scrollPos is only refreshed on release, so the text moves when the key is let go.
			this.scrollPos = (byte)this.scrollBar.getPosition();
			break;
		case 12:
			this.scrollBar.onKeyReleased(12);
			this.scrollPos = (byte)this.scrollBar.getPosition();
			break;
		case 17:
			this.leftButton.release();
			// The left soft key advances tabs exactly like key 8.
			++this.selectedIndex;
			if (this.selectedIndex == this.pageCount) {
				this.selectedIndex = 0;
			}

			this.updateText();
			this.sortOrder();
			break;
		case 18:
			this.rightButton.release();
			// Setting 4 delays the slide-out: update turns 4 into 3, then 3 into 2, and only then
			// starts moving.
			this.state = 4;
		}
	}

	public void paint(Graphics g) {
		// Resets the clip to the full screen, since the text and bar drawing does not set one.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		super.drawSprite(g, this.offsetX + 5, 33, 20);
		this.frames[this.selectedIndex].drawImageAt(g, this.offsetX + 60, 50, 3);

		for (int i = 0; i < this.pageCount; i++) {
			// Each badge sits at a fixed height by its own index (80, 120, 160); order only
			// decides which overlaps which.
			this.icons[this.order[i]].draw(g, this.offsetX + 5 + super.getSpriteWidth(), 80 + this.order[i] * 40);
		}

		this.leftButton.paint(g, this.offsetX + 32, GameCanvas.screenHeight - 74);
		this.rightButton.paint(g, this.offsetX + GameCanvas.screenWidth - 104, GameCanvas.screenHeight - 74);
		g.setColor(16777215);
		// Tab 0 is the intro, 1 is key help and 2 is the rules.
		switch(this.selectedIndex) {
		case 0:
			this.drawIntroPage(g);
			break;
		case 1:
			this.drawNumberKeysHelp(g);
			break;
		case 2:
			this.drawRulesPage(g);
		}
	}

	public void update() {
		// The shared flag is cleared before playing, so a request starts the track once.
		if (SoundScreen.musicRequested) {
			SoundScreen.musicRequested = false;
			MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
		}

		if (this.state == 1) {
			// Moves right in steps of 25 and, on landing at 0, marks the screen finished and goes
			// idle.
			this.offsetX = super.increaseTo(this.offsetX, 0, 25);
			if (this.offsetX == 0) {
				this.finished = true;
				this.state = 0;
			}
		} else if (this.state == 2) {
			// Slides out to -265, past the starting -240, and only then closes the screen.
			this.offsetX = super.decreaseTo(this.offsetX, -265, 25);
			if (this.offsetX == -265) {
				this.state = 0;
				this.returnToGame();
			}
		} else if (this.state == 3) {
			this.state = 2;
		} else if (this.state >= 4) {
			--this.state;
		}

	}

	// reorders the tab icons so the selected one is drawn last (on top)
	private void sortOrder() {
		if (this.selectedIndex == 0) {
			// XOR-swaps the first and last entries, then one bubble pass moves larger indices left
			// so 0 ends last; for example, {2,0,1} becomes {1,0,2} and then {1,2,0}.
			this.order[this.pageCount - 1] = (byte)(this.order[this.pageCount - 1] ^ this.order[0]);
			this.order[0] = (byte)(this.order[0] ^ this.order[this.pageCount - 1]);
			this.order[this.pageCount - 1] = (byte)(this.order[this.pageCount - 1] ^ this.order[0]);

			for (int i = 1; i < this.pageCount; i++) {
				if (this.order[i - 1] < this.order[i]) {
					this.order[i - 1] = (byte)(this.order[i - 1] ^ this.order[i]);
					this.order[i] = (byte)(this.order[i] ^ this.order[i - 1]);
					this.order[i - 1] = (byte)(this.order[i - 1] ^ this.order[i]);
				}
			}
		} else if (this.selectedIndex == this.pageCount - 1) {
			// Mirror case for the last tab: swap the ends, then bubble smaller indices left; for
			// example, {2,0,1} becomes {1,0,2} and then {0,1,2}.
			this.order[this.pageCount - 1] = (byte)(this.order[this.pageCount - 1] ^ this.order[0]);
			this.order[0] = (byte)(this.order[0] ^ this.order[this.pageCount - 1]);
			this.order[this.pageCount - 1] = (byte)(this.order[this.pageCount - 1] ^ this.order[0]);

			for (int i = 1; i < this.pageCount; i++) {
				if (this.order[i - 1] > this.order[i]) {
					this.order[i - 1] = (byte)(this.order[i - 1] ^ this.order[i]);
					this.order[i] = (byte)(this.order[i] ^ this.order[i - 1]);
					this.order[i - 1] = (byte)(this.order[i - 1] ^ this.order[i]);
				}
			}
		} else {
			// A middle tab is found and bubbled to the end, shifting later entries left by one;
			// for example, {2,1,0} with tab 1 gives {2,0,1}.
			for (int i = 0; i < this.pageCount; i++) {
				if (this.order[i] == this.selectedIndex) {
					for (int j = i; j + 1 < this.pageCount; j++) {
						this.order[j + 1] = (byte)(this.order[j + 1] ^ this.order[j]);
						this.order[j] = (byte)(this.order[j] ^ this.order[j + 1]);
						this.order[j + 1] = (byte)(this.order[j + 1] ^ this.order[j]);
					}
					break;
				}
			}
		}

	}

	/**
	 * Only tabs 0 and 2 reload text and reset scrolling; tab 1 leaves textBox and the scroll bar
	 * as they were. Intro text is wrapped by width, rules are split at '|' and also wrapped.
	 */
	private void updateText() {
		if (this.selectedIndex == 0) {
			this.scrollPos = 0;
			this.textBox.setText(this.introText);
			this.scrollBar.setup(this.textBox.getLineCount() - this.pageLines + 1, this.pageLines, 120);
		} else if (this.selectedIndex == 2) {
			this.scrollPos = 0;
			this.textBox.splitText(this.ruleText, '|', false);
			this.scrollBar.setup(this.textBox.getLineCount() - this.pageLines + 1, this.pageLines, 120);
		}

	}
}
