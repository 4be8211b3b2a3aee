/*
 * Runs an automatic land auction. The panel slides in, then every two seconds the current bidder
 * either raises the price by 100 or drops out on a random roll, and the winner pays the seller and
 * takes the deed. Control moves through the phase field in update(): phase 1 slides the panel in,
 * and phase 0 runs the bidding while dialogOpen is set. After the result is confirmed, phase 4
 * counts down through 3 to 2, which slides the panel out and returns to the map. paint() creates
 * the result dialog and its button on first need, and the key handlers act only once that button
 * exists.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;
import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;

public class AuctionScene extends SpriteScreen {
	/**
	 * Counts passes over all rounds and is never reset by a raise; nextBidder compares it with the
	 * bidder count to decide when the auction ends.
	 */
	private byte passCount;
	/**
	 * Index into bidders of the highest bidder, not a player id; bidders[lastBidder] gives the
	 * player.
	 */
	private byte lastBidder;
	private byte bidderIndex;
	/**
	 * 1 slides in, 0 bids or idles, 2 slides out, and 3 and 4 are one-frame delay steps before
	 * sliding out.
	 */
	private byte phase;
	/**
	 * Player ids of every in-game player except the deed holder; an entry becomes -1 once that
	 * player passes.
	 */
	private byte[] bidders;
	private byte sellerIndex;
	private boolean hasBid;
	private boolean canBid;
	private boolean dialogOpen;
	private boolean auctionOver;
	private int panelX;
	/**
	 * Current asking price: it starts at the base price and each raise adds 100.
	 */
	private int price;
	/**
	 * Price of the most recent raise, shown on the panel and paid by the winner; it stays 0 if no
	 * one raises.
	 */
	private int lastBid;
	private int landIndex;
	private String bidText;
	private String outcomeText;
	private String dialogText;
	private long lastTickMillis;
	private Sprite slotFrame;
	private Sprite priceFrame;
	private Sprite dialogBg;
	private Sprite dialogImage;
	private Sprite chuziLabel;
	private Sprite maxPriceLabel;
	private Sprite titleImage;
	private Sprite numImage;
	private Sprite[] playerIcons;
	private Sprite background;
	private Button boardOne;
	private Button boardFour;
	private Button boardNone;
	private ActionButton dialogButton;
	private MortgageScreen parentPanel;
	private PlayerState[] players;
	
	public AuctionScene(Sprite background, MortgageScreen parentPanel, PlayerState[] players, int landIndex) {
		super(background);
		this.background = background;
		this.auctionOver = false;
		this.hasBid = false;
		this.dialogOpen = false;
		this.parentPanel = parentPanel;
		this.players = players;
		this.lastBid = 0;
		this.landIndex = landIndex;
		this.outcomeText = "";
		this.bidText = "";
		// One slot per remaining player except the seller; the loop below is assumed to find
		// exactly that many in-game non-holders.
		this.bidders = new byte[PlayerState.playerCount - PlayerState.eliminatedCount - 1];
		int bidderCount = 0;
		for (int i = 0; i < PlayerState.deck.length; i++) {
			// Walks the deck in turn order: the deed holder becomes the seller and every other
			// in-game player is appended as a bidder.
			if (Market.getDeedHolder(landIndex) != PlayerState.deck[i]) {
				if (!this.players[PlayerState.deck[i]].isInGame())
					continue;
				this.bidders[bidderCount] = PlayerState.deck[i];
				bidderCount++;
				// canBid is overwritten on each append, so it ends up true only when the last
				// bidder appended is human.
				if (this.players[PlayerState.deck[i]].isComputer()) {
					this.canBid = false;
				} else {
					this.canBid = true;
				}
			} else {
				this.sellerIndex = PlayerState.deck[i];
			}
		}
		this.titleImage = new Sprite("/img/frame/paimai/title.png");
		this.chuziLabel = new Sprite("/img/frame/paimai/chuzi.png");
		this.maxPriceLabel = new Sprite("/img/frame/paimai/maxprice.png");
		this.priceFrame = new Sprite("/img/frame/paimai/dikuang.png");
		this.slotFrame = new Sprite("/img/frame/login/kuang1.png");
		this.numImage = new Sprite("/img/frame/loading/num.png");
		// Four icons indexed by player id, so ids run 0 to 3.
		this.playerIcons = new Sprite[4];
		for (int i = 0; i < this.playerIcons.length; i++)
			this.playerIcons[i] = new Sprite("/img/player/icon/0" + i + ".png");
		this.boardNone = new Button("x", 4);
		this.boardOne = new Button("1", 6);
		this.boardFour = new Button("4", 7);
		this.bidderIndex = 0;
		this.phase = 1;
		// Starts off screen to the left; update slides it to 0 in steps of 25.
		this.panelX = -240;
		// Base price is half the negated list price plus half the building cost. For example, a
		// prices entry of -2000 with houseCost 400 at level 3 gives 1000 + 600 = 1600.
		this.price = (-Market.prices[this.landIndex] >> 1) + (Market.houseCost[this.landIndex] * Market.getLevel(this.landIndex) >> 1);
	}
	
	// the current bidder raises by 100 with a chance that falls as the price nears its worth
	private void placeBid() {
		int roll = RandomUtil.randomBelow(100);
		// The chance falls as price nears the bidder's worth. Price 600 against worth 2000 gives
		// 100 - 600*100/2000 = 70, so rolls below 70 raise. A price at or above worth gives a
		// chance of 0 or less.
		int chance = 100 - this.price * 100 / this.players[this.bidders[this.bidderIndex]].getWorth();
		// A bidder whose cash is below the current price is held to a threshold of -1 instead of
		// chance.
		if (roll < ((this.players[this.bidders[this.bidderIndex]].getCash() - this.price < 0) ? -1 : chance)) {
			this.price += 100;
			this.bidText = "" + this.price;
			this.hasBid = true;
			this.outcomeText = this.players[this.bidders[this.bidderIndex]].getNickname(this.bidders[this.bidderIndex]);
			this.lastBidder = this.bidderIndex;
			this.lastBid = this.price;
			// When the players array has two entries, a raise also counts toward passCount.
			if (this.players.length == 2)
				this.passCount = (byte) (this.passCount + 1);
		} else {
			// nextBidder checks for this exact text to drop the bidder, so the two strings must
			// match.
			this.bidText = "放弃";
			this.passCount = (byte) (this.passCount + 1);
		}
	}
	
	public void onKeyPressed(int keyCode) {
		switch (Keys.map(keyCode)) {
		// Codes 10 and 17 both confirm; they press the result button only after paint has created
		// it.
		case 10:
		case 17:
			if (this.dialogButton != null)
				this.dialogButton.press();
			break;
		default:
			break;
		}
	}
	
	public void onKeyReleased(int keyCode) {
		switch (Keys.map(keyCode)) {
		case 10:
		case 17:
			if (this.dialogButton != null) {
				this.dialogButton.release();
				this.dialogOpen = false;
				this.auctionOver = false;
				// Closes the result and hides the dialog; phase 4 is counted down by update to 2,
				// which starts the slide out.
				this.phase = 4;
			}
			break;
		default:
			break;
		}
	}
	
	private void nextBidder() {
		if (this.bidText.equals("放弃"))
			this.bidders[this.bidderIndex] = -1;
		// No one has raised and every bidder has passed, so the auction ends with no sale.
		if (this.passCount >= this.bidders.length && !this.hasBid) {
			this.dialogText = "没人竟拍";
			this.auctionOver = true;
			this.dialogOpen = false;
		} else if (this.passCount >= this.bidders.length - 1 && this.hasBid) {
			this.auctionOver = true;
			if (this.hasBid)
				this.dialogText = "恭喜" + this.players[this.bidders[this.lastBidder]].getNickname(this.bidders[this.lastBidder]) + "拍得此地";
			this.dialogOpen = false;
		} else {
			// Otherwise steps round the ring, wrapping to 0 and skipping bidders marked -1.
			do {
				this.bidderIndex = (byte) (this.bidderIndex + 1);
				if (this.bidderIndex == this.bidders.length)
					this.bidderIndex = 0;
			} while (this.bidders[this.bidderIndex] == -1);
		}
	}
	
	public void paint(Graphics graphics) {
		// Every element is placed relative to panelX, so the whole panel slides together; anchor
		// 20 is TOP|LEFT and 3 centres the image.
		super.drawSprite(graphics, this.panelX + 5, 43, 20);
		this.titleImage.drawImageAt(graphics, this.panelX + 35, 50, 20);
		graphics.drawString(Market.cellNames[this.landIndex], this.panelX + 65, 80, 17);
		// Shows the same base-price formula as the constructor, recomputed on each frame.
		graphics.drawString("底价" + ((
				-Market.prices[this.landIndex] >> 1) + (
				Market.houseCost[this.landIndex] * Market
				.getLevel(this.landIndex) >> 1)), this.panelX + 65, 100, 17);
		this.chuziLabel.drawImageAt(graphics, this.panelX + 75, GameCanvas.screenHeight >> 1, 3);
		this.priceFrame.drawImageAt(graphics, this.panelX + 75, (GameCanvas.screenHeight >> 1) + 80, 3);
		this.maxPriceLabel.drawImageAt(graphics, this.panelX + 75, (GameCanvas.screenHeight >> 1) + 55, 3);
		Sprite.drawOutlinedText(graphics, this.outcomeText, this.panelX + 75, (GameCanvas.screenHeight >> 1) + 90, 17,
				16777215, 16522871);
		// Three fixed bidder rows 60 pixels apart; the icons below use the same spacing, indexed
		// by position in bidders.
		for (int i = 0; i < 3; i++)
			this.slotFrame.drawImageAt(graphics, this.panelX + (GameCanvas.screenWidth >> 1) + 30, 90 + i * 60, 20);
		for (int i = 0; i < this.bidders.length; i++) {
			if (this.bidders[i] != -1)
				this.playerIcons[this.bidders[i]].drawImageAt(graphics, this.panelX + (GameCanvas.screenWidth >> 1) + 33, 93 + i * 60, 20);
		}
		Sprite.drawNumber(graphics, this.numImage.getImage(), this.lastBid, this.panelX + 95, (GameCanvas.screenHeight >> 1) + 70, 16, 15);
		// Sets a full-screen clip before the bid bubble is drawn.
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (this.dialogOpen && this.dialogImage != null) {
			// The bubble sits beside the current bidder's row and shows bidText, which is either
			// the new price or the pass text.
			this.dialogImage.drawImageAt(graphics, this.panelX + (GameCanvas.screenWidth >> 1) - 45, 110 + this.bidderIndex * 60, 20);
			graphics.setColor(0);
			graphics.drawString(this.bidText, this.panelX + (GameCanvas.screenWidth >> 1) - 30, 110 + this.bidderIndex * 60, 20);
		}
		if (this.canBid) {
			// Each button is clipped to a 25-pixel strip just right of the panel sprite, and the
			// clip is set again before each one.
			graphics.setClip(this.panelX + 5 + super.getSpriteWidth(), 43, 25, super.getSpriteHeight());
			this.boardOne.paint(graphics, this.panelX + super.getSpriteWidth(), 80);
			graphics.setClip(this.panelX + 5 + super.getSpriteWidth(), 43, 25, super.getSpriteHeight());
			this.boardFour.paint(graphics, this.panelX + super.getSpriteWidth(), 144);
			graphics.setClip(this.panelX + 5 + super.getSpriteWidth(), 43, 25, super.getSpriteHeight());
			this.boardNone.paint(graphics, this.panelX + super.getSpriteWidth(), 208);
		}
		if (this.auctionOver) {
			// The dialog and its button are created on first need; until dialogButton exists,
			// confirm keys do nothing.
			if (this.dialogBg == null) {
				this.dialogBg = new Sprite("/img/frame/stock/dialogbg.png");
				this.dialogButton = new ActionButton("o", 0);
			}
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			this.dialogBg.drawImageAt(graphics, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			graphics.setColor(0);
			graphics.drawString(this.dialogText, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 20, 17);
			this.dialogButton.paint(graphics, (GameCanvas.screenWidth >> 1) - 30, (GameCanvas.screenHeight >> 1) + 20);
		}
		// With a playerCount of 1, phase 1 never opens bidding, so this dialog is shown instead
		// and its button lets confirm leave the scene.
		if (PlayerState.playerCount == 1) {
			if (this.dialogBg == null) {
				this.dialogBg = new Sprite("/img/frame/stock/dialogbg.png");
				this.dialogButton = new ActionButton("o", 0);
			}
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			this.dialogBg.drawImageAt(graphics, this.panelX + (GameCanvas.screenWidth >> 1), GameCanvas.screenHeight >> 1, 3);
			graphics.setColor(0);
			graphics.drawString("您暂时无权拍卖土地", this.panelX + (GameCanvas.screenWidth >> 1), (GameCanvas.screenHeight >> 1) - 20, 17);
			this.dialogButton.paint(graphics, this.panelX + (GameCanvas.screenWidth >> 1) - 30, (GameCanvas.screenHeight >> 1) + 20);
		}
	}
	
	public void update() {
		// Restarts background music when another screen has flagged it, using the saved sound
		// mode.
		if (SoundScreen.musicRequested) {
			SoundScreen.musicRequested = false;
			MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
		}
		if (this.auctionOver) {
			// Ownership moves once: hasBid is cleared after the transfer, so later frames with
			// auctionOver still set skip this.
			if (this.hasBid) {
				Market.setDeedHolder(this.landIndex, this.bidders[this.lastBidder]);
				// The seller gains lastBid and the buyer loses it; then the deed holder, the owner
				// and the property lists switch to the buyer.
				this.players[this.sellerIndex].setCash(this.players[this.sellerIndex].getCash() + this.lastBid);
				this.players[this.bidders[this.lastBidder]].setCash(this.players[this.bidders[this.lastBidder]].getCash() - this.lastBid);
				this.players[this.bidders[this.lastBidder]].addProperty((byte) this.landIndex, this.bidders[this.lastBidder]);
				Market.setOwner(this.landIndex, this.bidders[this.lastBidder]);
				this.players[this.sellerIndex].removeItem((byte) this.landIndex);
				this.hasBid = false;
			}
		} else if (this.dialogOpen && this.phase == 0) {
			// The first bidding frame loads the bubble image and makes the opening bid; later
			// frames advance once more than 2000 ms have passed.
			if (this.dialogImage == null) {
				this.dialogImage = new Sprite("/img/frame/paimai/dialog.png");
				placeBid();
				this.lastTickMillis = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - this.lastTickMillis > 2000L) {
				this.lastTickMillis = System.currentTimeMillis();
				nextBidder();
				// No new bid is made once nextBidder has ended the auction.
				if (!this.auctionOver)
					placeBid();
			}
		} else if (this.phase == 1) {
			// Slides in by 25 per frame. At 0 the bidding opens, unless only one player remains.
			this.panelX = super.increaseTo(this.panelX, 0, 25);
			if (this.panelX == 0) {
				if (PlayerState.playerCount > 1) {
					if (this.canBid)
						super.finished = true;
					this.dialogOpen = true;
				}
				this.phase = 0;
			}
		} else if (this.phase == 2) {
			// Slides out to minus the screen width, then calls exitToMap on the parent and pushes
			// null to the navigator.
			this.panelX = super.decreaseTo(this.panelX, -GameCanvas.screenWidth, 25);
			if (this.panelX == -GameCanvas.screenWidth) {
				this.parentPanel.exitToMap();
				this.phase = 0;
				Navigator.pushPage(null);
			}
		} else if (this.phase == 3) {
			// Phases 4 and 3 each hold for one frame before the slide out.
			this.phase = 2;
		} else if (this.phase >= 4) {
			this.phase--;
		}
	}
}
