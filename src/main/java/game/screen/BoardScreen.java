/*
 * Runs the main board of a property-trading game. isLoading builds its resources one group per
 * frame, then update drives a per-player state machine keyed on the current player's getState(),
 * and paint draws the board through the camera offset. The current player is always the one
 * PlayerState.nextDeckCard() returns; each handler acts on that player and passes control on by
 * setting a new state code, which update dispatches on the next frame. Open dialogs, queued log
 * messages and phrase popups pause the state machine through dialogOpen, showingMessage and
 * phrasePending, which update checks first and in that order. Ownership, prices, rents and
 * building levels live in the static Market tables, which the handlers change and paint reads.
 */
package game.screen;

import app.data.MusicPlayer;
import app.data.RecordStoreUtil;
import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;
import javax.microedition.lcdui.Graphics;

public class BoardScreen extends Page {

	private final byte stopHoldA;
	/**
	 * Switches between 1, where the dice are shown for rolling, and 2, where the event menu is
	 * open; releasing key 18 toggles the two, and paint draws the menu above the dice only in
	 * phase 2.
	 */
	private byte phase;
	/**
	 * Set to 1 when the game is won and to 2 when the human player goes broke in endTurn;
	 * isLoading puts it back to 0.
	 */
	private byte gameResult;
	private final byte jailType;
	/**
	 * Index of the next line taken from tutorialText. Lines are only shown while it is below 10,
	 * so the modes that set it to 100 never show them.
	 */
	private byte tutorialLine;
	private final byte shopTypeA;
	private final byte TURN_QUEUE;
	private final byte HELD_CARDS;
	private final byte bankType;

	/**
	 * showPrompt allows a human roll and shows the switch button; dialogOpen, showingMessage and
	 * phrasePending each hold the state machine in update until their overlay has been started or
	 * closed; tutorialLineDue makes animateMove alternate between a tutorial line and a phrase
	 * popup.
	 */
	private boolean showPrompt, dialogOpen, moving, showingMessage, phrasePending, tutorialLineDue;
	/**
	 * True when resuming a saved game: isLoading then loads the world instead of creating players
	 * and finishes with syncPlayerStats.
	 */
	private boolean continuing;

	private ActionButton switchButton;
	private ChoiceDialog dialog;
	private ChanceCard chanceDeck;
	private CashBar cashBar;
	private ControlScreen eventMenu;
	private TextPageScreen logPanel;
	private TimedPopupScreen phrasePopup;
	private AmountPopup amountPopup;
	private TutorialText tutorialText;

	/**
	 * moveAngle, moveStep, moveX and moveY drive the camera glide in animateMove from
	 * startX/startY towards the current player.
	 */
	private int moveAngle;
	private int moveStep;
	private int moveX;
	private int moveY;
	/**
	 * Scratch coordinates that paint reuses for every cell it places.
	 */
	private int drawX;
	private int drawY;
	/**
	 * Added to every board coordinate in paint; only centerCamera sets them.
	 */
	private int cameraX, cameraY;
	/**
	 * Position of the player whose turn just ended, recorded in endTurn as the origin of the
	 * camera glide.
	 */
	private int startX, startY;
	/**
	 * Board points of the four corner cells; setDetention moves the piece to entry 1 (the cell 10
	 * corner), and the whole table is passed to the player's move each frame.
	 */
	private int[][] cornerPositions = {{1310, 665}, {680, 1300}, {37, 666}, {678, 35}};

	private MapTileset tileset;
	private BoardCell[] cells;
	private Sprite background;
	private PlayerState[] players;
	private PlayerPieces playerSet;
	/**
	 * Screen box used to cull cells: a cell is drawn only when its x lies strictly between -150
	 * and 300 and its y strictly between -150 and 360, leaving a margin so partly visible tiles
	 * still appear.
	 */
	private short bounds[] = {-150, -150, 300, 360};
	private DiceScreen[] dice;
	private ShaiziHolder diceRoller;
	private SkyBackground sky;
	private StreetView streetView;

	/**
	 * Only stores its arguments; the heavy setup is spread over repeated isLoading calls. The
	 * background is later handed to each overlay this screen opens.
	 */
	public BoardScreen(Sprite background, boolean continuing) {
		super(9);
		tutorialLine = 0;
		HELD_CARDS = 0;
		TURN_QUEUE = 1;
		stopHoldA = 2;
		jailType = 0;
		bankType = 1;
		shopTypeA = 2;
		moving = false;
		this.background = background;
		this.continuing = continuing;
	}

	/**
	 * Sets up a one-player game with the human in slot 0; isLoading calls it when
	 * StyleMenu.selected is 1. It replaces any players array built before.
	 */
	public void initPlayers() {
		tutorialLineDue = true;
		tutorialText = new TutorialText();
		tutorialLine = 0;
		// The static player count is set before PlayerPieces, the array and the deck are sized
		// from it, so all three agree.
		PlayerState.playerCount = 1;
		playerSet = new PlayerPieces(PlayerState.playerCount);
		players = new PlayerState[PlayerState.playerCount];
		PlayerState.initDeck(PlayerState.playerCount);

		for (int i = 0; i < PlayerState.playerCount; ++i) {
			players[i] = new PlayerState(playerSet);
			players[i].setX(PlayerState.startCells[i][0]);
			players[i].setY(PlayerState.startCells[i][1]);
			// Slots 0 and 1 start with direction 1 and later slots with direction 4, matching the
			// start cells they are placed on.
			if (i < 2) {
				players[i].setDirection(1);
			} else {
				players[i].setDirection(4);
			}
			players[i].reset(PlayerState.startCash[i]);
			players[i].setSpriteIndex(i);
			players[i].setStatus(PlayerState.titleLevel);
			if (i == 0) {
				players[i].setComputer(false);
			} else {
				players[i].setComputer(true);
			}
		}
		Market.resetMarket();
		// State 0 makes the first update run animateMove, which opens the turn.
		players[0].setState((byte) 0);
	}

	// Loads one resource group per call; returns false once everything is ready.
	public boolean isLoading() {
		// These resets run on every call, not only the first, so each frame of loading clears the
		// prompt, dialog flag and result.
		PlayerState.eliminatedCount = 0;
		this.showPrompt = false;
		this.dialogOpen = false;
		this.gameResult = 0;
		if (this.switchButton == null) {
			this.switchButton = new ActionButton("x", 12);
			this.amountPopup = new AmountPopup();
			Market.loadCells();
			Market.loadOwners();
			this.streetView = new StreetView();
			return true;
		}
		// No return here, so the chance deck and the cash bar are built in the same frame.
		if (this.chanceDeck == null) {
			this.chanceDeck = new ChanceCard();
		}
		if (this.cashBar == null) {
			this.cashBar = new CashBar();
			return true;
		}
		if (this.tileset == null) {
			this.tileset = new MapTileset();
			return true;
		}
		if (this.dice == null) {
			this.diceRoller = new ShaiziHolder();
			this.dice = new DiceScreen[2];
			this.dice[0] = new DiceScreen(diceRoller.getDice());
			this.dice[1] = new DiceScreen(diceRoller.getDice());
			this.dice[0].setActive(false);
			this.dice[1].setActive(false);
			return true;
		}
		if (this.cells == null) {
			// Every tenth cell is built as a corner with group 0; the others get the side number
			// plus one, so cell 23 gets group 23 / 10 + 1 = 3.
			this.cells = new BoardCell[40];
			for (int i = 0; i < this.cells.length; ++i) {
				if (i % 10 == 0) {
					this.cells[i] = new BoardCell(this.tileset, i, true, 0);
				} else {
					this.cells[i] = new BoardCell(this.tileset, i, false, i / 10 + 1);
				}
			}
			return true;
		}
		if (sky == null) {
			sky = new SkyBackground();
			return true;
		}
		// A resumed game loads the world first and builds players afterwards; once players exist
		// this branch falls through to the next step without returning.
		if (continuing) {
			if (this.players == null) {
				SaveManager.loadWorld();
				// Mode 0 relies on the playerCount that loadWorld has left in PlayerState; mode 2
				// always builds four pieces. Other modes leave players null, so this step repeats
				// on each call.
				switch (StyleMenu.selected) {
				case 0:
					this.playerSet = new PlayerPieces(PlayerState.playerCount);
					this.players = new PlayerState[PlayerState.playerCount];
					for (int i = 0; i < this.players.length; ++i) {
						this.players[i] = new PlayerState(this.playerSet);
						this.players[i].reset(0);
						this.players[i].setSpriteIndex(i);
					}
					break;
				case 2:
					this.playerSet = new PlayerPieces(4);
					this.players = new PlayerState[4];
					for (int i = 0; i < this.players.length; ++i) {
						this.players[i] = new PlayerState(this.playerSet);
						this.players[i].reset(100);
						this.players[i].setSpriteIndex(i);
					}
					break;
				default:
					break;
				}
				return true;
			}
		} else if (this.players == null) {
			// A new game creates its players here and spends one frame doing it; the later steps
			// need players to exist.
			switch (StyleMenu.selected) {
			case 0:
				tutorialLine = 100;
				tutorialLineDue = false;
				// Chapters 0 and 1 play with two players and chapters 2 to 4 with three; any other
				// chapter keeps whatever playerCount already holds.
				switch (StoryText.chapter) {
				case 0:
					PlayerState.playerCount = 2;
					break;
				case 1:
					PlayerState.playerCount = 2;
					break;
				case 2:
					PlayerState.playerCount = 3;
					break;
				case 3:
					PlayerState.playerCount = 3;
					break;
				case 4:
					PlayerState.playerCount = 3;
					break;
				default:
					break;
				}

				PlayerState.initRanks(PlayerState.playerCount);

				this.playerSet = new PlayerPieces(PlayerState.playerCount);
				this.players = new PlayerState[PlayerState.playerCount];
				PlayerState.initDeck(PlayerState.playerCount);

				for (int i = 0; i < PlayerState.playerCount; ++i) {
					this.players[i] = new PlayerState(this.playerSet);
					this.players[i].setX(PlayerState.startCells[i][0]);
					this.players[i].setY(PlayerState.startCells[i][1]);
					if (i < 2) {
						this.players[i].setDirection(1);
					} else {
						this.players[i].setDirection(4);
					}
					this.players[i].reset(PlayerState.startCash[i]);
					this.players[i].setSpriteIndex(i);
					this.players[i].setStatus(PlayerState.titleLevel);
					if (i == 0) {
						this.players[i].setComputer(false);
					} else {
						this.players[i].setComputer(true);
					}
				}
				Market.resetMarket();
				break;
			case 1:
				initPlayers();
				break;
			case 2:
				// Four players are always built here, and all start out of the game; only the ones
				// named in PlayerState.deck are switched back in below.
				tutorialLine = 100;

				PlayerState.initRanks(4);

				this.playerSet = new PlayerPieces(4);
				this.players = new PlayerState[4];

				for (int i = 0; i < 4; ++i) {
					this.players[i] = new PlayerState(this.playerSet);
					this.players[i].setX(PlayerState.startCells[i][0]);
					this.players[i].setY(PlayerState.startCells[i][1]);
					if (i < 2) {
						this.players[i].setDirection(1);
					} else {
						this.players[i].setDirection(4);
					}
					this.players[i].reset(PlayerState.startCash[i]);
					this.players[i].setSpriteIndex(i);
					// The one human player is the slot that PlayerState.peekDeck() returns; every
					// other slot is computer-controlled.
					if (i == PlayerState.peekDeck()) {
						this.players[i].setComputer(false);
					} else {
						this.players[i].setComputer(true);
					}
					this.players[i].setAlive(false);
					this.players[i].setInGame(false);
				}
				for (int i = 0; i < PlayerState.deck.length; ++i) {
					this.players[PlayerState.deck[i]].setAlive(true);
					this.players[PlayerState.deck[i]].setInGame(true);
				}
				Market.resetMarket();
				// Resets the turn index to the start of the deck before ranks are adjusted.
				PlayerState.index = 0;
				PlayerState.decrementRanks(this.players);
				break;
			default:
				break;
			}
			return true;
		}
		// The event menu needs the finished players array, which is why it is built only after the
		// player step.
		if (this.eventMenu == null) {
			this.eventMenu = new ControlScreen(this.background, this.playerSet, this.players);
			PlayerState.initBoardCells();
			return true;
		}
		if (this.logPanel == null) {
			// Log panel used for every game message. For a computer player its key handler ignores
			// input and its update closes it after two seconds.
			logPanel = new TextPageScreen() {
				private long shownAt;

				// a computer player's message closes by itself and takes no key
				public void onKeyPressed(int keyCode) {
					if (!players[PlayerState.nextDeckCard()].isComputer())
						super.onKeyPressed(keyCode);
				}

				// shownAt is 0 while no timing is running: the first frame records the clock, and
				// a frame more than 2000 ms later clears the overlay and resets shownAt so the
				// next message is timed from zero.
				public void update() {
					super.update();
					if (!players[PlayerState.nextDeckCard()].isComputer())
						return;
					if (shownAt == 0) {
						shownAt = System.currentTimeMillis();
					} else if (System.currentTimeMillis() - shownAt > 2000L) {
						shownAt = 0;
						Navigator.setOverlay(null);
					}
				}
			};
			phrasePopup = new TimedPopupScreen();
			// A new game opens with a message from player 0: the start text in mode 0, or the
			// first tutorial line in mode 1, which also advances tutorialLine to 1.
			if (!continuing) {
				switch (StyleMenu.selected) {
				case 0:
					logPanel.start(this.players[0].getSprite());
					showingMessage = true;
					break;
				case 1:
					logPanel.showText(this.players[0].getSprite(), tutorialText.getLine(tutorialLine));
					++tutorialLine;
					showingMessage = true;
					break;
				default:
					break;
				}
			}
			return true;
		}
		// Last step, reached once every resource exists; it returns false so loading stops.
		if (continuing) {
			syncPlayerStats();
		}
		// On a 240x320 screen the dice land at (164, 152) and (174, 163), just right of the screen
		// centre.
		dice[0].setPosition((GameCanvas.screenWidth >> 1) + 44, (GameCanvas.screenHeight >> 1) - 8);
		dice[1].setPosition((GameCanvas.screenWidth >> 1) + 54, (GameCanvas.screenHeight >> 1) + 3);
		// Starts with the current player in the middle of the screen.
		centerCamera(players[PlayerState.nextDeckCard()].getX(), players[PlayerState.nextDeckCard()].getY());
		MusicPlayer.stop();
		SoundScreen.savedSoundMode = (byte) RandomUtil.randomBetween(1, 4);
		MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
		// Round counting starts again from zero for every loaded or new game.
		PlayerState.roundCounter = 0;
		return false;
	}

	/**
	 * Only a human player in state 1 (waiting to roll) gets past the first two guards.
	 */
	public void onKeyPressed(int keyCode) {
		if (players[PlayerState.nextDeckCard()].isComputer()) return;
		if (players[PlayerState.nextDeckCard()].getState() != 1) return;
		if (!players[PlayerState.nextDeckCard()].isComputer() && players[PlayerState.nextDeckCard()].getState() != 2) {
			switch (Keys.map(keyCode)) {
			case 10:
			case 17:
				// Mapped key 10 or 17 rolls both dice, but only in phase 1 with the prompt shown;
				// state 15 then lets finishDiceRoll wait for both dice to stop.
				if (phase == 1 && showPrompt) {
					dice[0].onKeyPressed(17);
					dice[1].onKeyPressed(17);
					players[PlayerState.nextDeckCard()].setState((byte) 15);
				}
				break;
			case 18:
				switchButton.press();
				break;
			default:
				break;
			}
			// In phase 2 every key, including the roll and switch keys, is also passed to the
			// event menu.
			if (phase == 2) {
				eventMenu.onKeyPressed(Keys.map(keyCode));
			}
		}
	}

	/**
	 * Uses the same guards as onKeyPressed, so only a human player waiting to roll can switch
	 * views.
	 */
	public void onKeyReleased(int keyCode) {
		if (players[PlayerState.nextDeckCard()].isComputer())
			return;

		if (players[PlayerState.nextDeckCard()].getState() != 1) return;
		if (!players[PlayerState.nextDeckCard()].isComputer() && players[PlayerState.nextDeckCard()].getState() != 2) {
			switch (Keys.map(keyCode)) {
			case 18:
				// While the dice are rolling (state 15) the switch key is ignored, so the view
				// can't change mid-roll.
				if (players[PlayerState.nextDeckCard()].getState() != 15) {
					switchButton.release();
					if (phase == 1) {
						dice[0].setActive(false);
						dice[1].setActive(false);
						phase = 2;
						eventMenu.setVisible(true);
						players[PlayerState.nextDeckCard()].setState((byte) 1);
						// This break leaves the switch right away; without it the phase 2 check
						// below would see the new phase and switch straight back.
						break;
					}
					if (phase == 2) {
						dice[0].setActive(true);
						dice[1].setActive(true);
						phase = 1;
						eventMenu.setVisible(false);
						eventMenu.resetSelection();
					}
				}
				break;
			default:
				break;
			}
			if (phase == 2)
				eventMenu.onKeyReleased(Keys.map(keyCode));
		}
	}

	// Restores every player and the owned cells from the saved game.
	private void syncPlayerStats() {
		// 100 keeps tutorial lines off for the resumed game.
		this.tutorialLine = 100;
		SaveManager.loadProgress();
		// Each field is read under the next saveKeyIndex in a fixed order, with the current value
		// passed along; the order must match the one used when the game was saved, or every later
		// field gets the wrong value.
		for (int i = 0; i < players.length; ++i) {
			players[i].setInGame(RecordStoreUtil.readInt("qiangshou", players[i].isInGame() ? 1 : 0, SaveManager.saveKeyIndex++) == 1);
			players[i].setAlive(RecordStoreUtil.readInt("qiangshou", players[i].isAlive() ? 1 : 0, SaveManager.saveKeyIndex++) == 1);
			players[i].setStartBonusDue(RecordStoreUtil.readInt("qiangshou", players[i].isStartBonusDue() ? 1 : 0, SaveManager.saveKeyIndex++) == 1);
			players[i].setX(RecordStoreUtil.readInt("qiangshou", players[i].getX(), SaveManager.saveKeyIndex++));
			players[i].setY(RecordStoreUtil.readInt("qiangshou", players[i].getY(), SaveManager.saveKeyIndex++));
			players[i].setItemCount(RecordStoreUtil.readByte("qiangshou", players[i].getItemCount(), SaveManager.saveKeyIndex++));
			players[i].setHouseCount(RecordStoreUtil.readInt("qiangshou", players[i].getHouseCount(), SaveManager.saveKeyIndex++));
			players[i].setHotelCount(RecordStoreUtil.readByte("qiangshou", players[i].getHotelCount(), SaveManager.saveKeyIndex++));
			players[i].setSavings(RecordStoreUtil.readInt("qiangshou", players[i].getSavings(), SaveManager.saveKeyIndex++));
			players[i].setUtilityCount(RecordStoreUtil.readByte("qiangshou", players[i].getUtilityCount(), SaveManager.saveKeyIndex++));
			players[i].setRailwayCount(RecordStoreUtil.readByte("qiangshou", players[i].getRailwayCount(), SaveManager.saveKeyIndex++));
			players[i].setCellIndex(RecordStoreUtil.readByte("qiangshou", players[i].getCellIndex(), SaveManager.saveKeyIndex++));
			players[i].setDirection(RecordStoreUtil.readByte("qiangshou", players[i].getDirection(), SaveManager.saveKeyIndex++));
			players[i].setDetentionTurns(RecordStoreUtil.readByte("qiangshou", players[i].getDetentionTurns(), SaveManager.saveKeyIndex++));
			players[i].setComputer(RecordStoreUtil.readInt("qiangshou", players[i].isComputer() ? 1 : 0, SaveManager.saveKeyIndex++) == 1);
			players[i].setItems(RecordStoreUtil.readBytes("qiangshou", players[i].getItems(), SaveManager.saveKeyIndex++));
			players[i].setStatus(RecordStoreUtil.readByte("qiangshou", players[i].getStatus(), SaveManager.saveKeyIndex++));
			players[i].setStats(RecordStoreUtil.readInts("qiangshou", players[i].getStats(), SaveManager.saveKeyIndex++));
		}
		// Key index 1 is the starting point for the next load.
		SaveManager.saveKeyIndex = 1;
		// The eliminated count is rebuilt from living status because isLoading reset it to 0.
		for (int i = 0; i < PlayerState.deck.length; ++i)
			if (!players[PlayerState.deck[i]].isAlive()) ++PlayerState.eliminatedCount;
		// Every owned cell gets its rent back: railways by the owner's railway count, utilities by
		// the owner's utility count and other cells by their building level.
		for (int w = 0; w < cells.length; ++w)
			if (Market.ownerOf(w) >= 0) {
				switch (w) {
				case 5:
				case 15:
				case 25:
				case 35:
					cells[w].setValue(Market.rents[w][players[Market.ownerOf(w)].getRailwayCount()]);
					break;
				case 12:
				case 28:
					cells[w].setValue(Market.rents[w][players[Market.ownerOf(w)].getUtilityCount()]);
					break;
				default:
					cells[w].setValue(Market.rents[w][Market.getLevel(w)]);
					break;
				}
			}
	}

	/**
	 * Draws in layers: sky, corner cells, side cells, lower overlays on occupied cells, other
	 * living players, the current player last so it is on top, extras, upper overlays, then the
	 * street view, cash bar, button, dice and menu.
	 */
	public void paint(Graphics graphics) {

		sky.draw(graphics);
		// The four corner cells are drawn without the bounds check, at the same points the side
		// formulas below give for cells 0, 10, 20 and 30.
		for (int w = 0; w < 4; ++w) {
			switch (w) {
			case 0:
				cells[0].paintItem(graphics, cameraX + 1290, cameraY + 650);
				break;
			case 1:
				cells[10].paintItem(graphics, cameraX + 640 - 64, cameraY + 1290);
				break;
			case 2:
				cells[20].paintItem(graphics, cameraX - 64, cameraY + 640 - 64);
				break;
			case 3:
				cells[30].paintItem(graphics, cameraX + 650, cameraY - 64);
				break;
			default:
				break;
			}
		}

		// Corner cells were drawn above, so they are skipped here.
		for (int i = 0; i < cells.length; ++i) {
			if (i % 10 == 0)
				continue;
			// Each side runs 64 pixels per cell in a diagonal line: cell 3 lands at (1290 - 192,
			// 650 + 192) = (1098, 842) plus the camera offset, and cell 12 at (640 - 192, 1290 -
			// 128) = (448, 1162).
			if (i < 10) {
				drawX = cameraX + 1290 - i * 64;
				drawY = cameraY + 650 + i * 64;
			} else if (i < 20) {
				drawX = cameraX + 640 - (i - 9) * 64;
				drawY = cameraY + 1290 - (i - 10) * 64;
			} else if (i < 30) {
				drawX = cameraX + (i - 21) * 64;
				drawY = cameraY + 640 - (i - 19) * 64;
			} else if (i < 40) {
				drawX = cameraX + 650 + (i - 30) * 64;
				drawY = cameraY + (i - 31) * 64;
			}
			// Cells outside the bounds box are skipped to save drawing.
			if (drawX >= bounds[2] || drawX <= bounds[0] || drawY >= bounds[3] || drawY <= bounds[1])
				continue;
			cells[i].paintItem(graphics, drawX, drawY);
		}

		// Market.occupied lists cell indices, placed with the same formulas as the cells, so each
		// overlay sits on its own tile.
		for (int r = 0; r < Market.occupied.length; ++r) {
			if (Market.occupied[r] < 10) {
				drawX = cameraX + 1290 - Market.occupied[r] * 64;
				drawY = cameraY + 650 + Market.occupied[r] * 64;
			} else if (Market.occupied[r] < 20) {
				drawX = cameraX + 640 - (Market.occupied[r] - 9) * 64;
				drawY = cameraY + 1290 - (Market.occupied[r] - 10) * 64;
			} else if (Market.occupied[r] < 30) {
				drawX = cameraX + (Market.occupied[r] - 21) * 64;
				drawY = cameraY + 640 - (Market.occupied[r] - 19) * 64;
			} else if (Market.occupied[r] < 40) {
				drawX = cameraX + 650 + (Market.occupied[r] - 30) * 64;
				drawY = cameraY + (Market.occupied[r] - 31) * 64;
			}
			if (drawX >= bounds[2] || drawX <= bounds[0] || drawY >= bounds[3] || drawY <= bounds[1])
				continue;
			cells[Market.occupied[r]].paintBottomOverlay(graphics, drawX, drawY);
		}

		// The current player is skipped here and drawn after the loop so its piece is never hidden
		// by another one.
		for (int x = 0; x < players.length; ++x) {
			if (x == PlayerState.nextDeckCard()) continue;
			if (players[x] == null) continue;
			if (players[x].isAlive())
				players[x].draw(graphics, cameraX + players[x].getX(), cameraY + players[x].getY());
		}

		players[PlayerState.nextDeckCard()].draw(graphics, cameraX + players[PlayerState.nextDeckCard()].getX(), cameraY + players[PlayerState.nextDeckCard()].getY());

		// Only cells 0 to 19 get extras, and unlike the loop above this one does not skip the
		// corners 0 and 10.
		for (int i = 0; i < 20; ++i) {
			if (i < 10) {
				drawX = cameraX + 1290 - i * 64;
				drawY = cameraY + 650 + i * 64;
			} else if (i < 20) {
				drawX = cameraX + 640 - (i - 9) * 64;
				drawY = cameraY + 1290 - (i - 10) * 64;
			}
			if (drawX >= bounds[2] || drawX <= bounds[0] || drawY >= bounds[3] || drawY <= bounds[1])
				continue;

			cells[i].paintExtras(graphics, drawX, drawY);
		}

		for (int r = 0; r < Market.occupied.length; ++r) {
			if (Market.occupied[r] < 10) {
				drawX = cameraX + 1290 - Market.occupied[r] * 64;
				drawY = cameraY + 650 + Market.occupied[r] * 64;
			} else if (Market.occupied[r] < 20) {
				drawX = cameraX + 640 - (Market.occupied[r] - 9) * 64;
				drawY = cameraY + 1290 - (Market.occupied[r] - 10) * 64;
			} else if (Market.occupied[r] < 30) {
				drawX = cameraX + (Market.occupied[r] - 21) * 64;
				drawY = cameraY + 640 - (Market.occupied[r] - 19) * 64;
			} else if (Market.occupied[r] < 40) {
				drawX = cameraX + 650 + (Market.occupied[r] - 30) * 64;
				drawY = cameraY + (Market.occupied[r] - 31) * 64;
			}
			if (drawX >= bounds[2] || drawX <= bounds[0] || drawY >= bounds[3] || drawY <= bounds[1])
				continue;
			cells[Market.occupied[r]].paintTopOverlay(graphics, drawX, drawY);
		}

		streetView.drawScene(graphics, players[PlayerState.nextDeckCard()]);
		cashBar.paintCash(graphics, players[PlayerState.nextDeckCard()]);

		// The switch button appears only for a human player while a roll is being offered.
		if (!players[PlayerState.nextDeckCard()].isComputer() && showPrompt) {
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			switchButton.paint(graphics, GameCanvas.screenWidth - 64, GameCanvas.screenHeight - 60);
		}

		// In phase 2 the menu is drawn after the dice so it covers them; otherwise the dice are
		// drawn on top of the menu.
		if (phase == 2) {
			graphics.setClip(0, 0, 240, 320);
			dice[0].paint(graphics);
			dice[1].paint(graphics);
			eventMenu.paint(graphics);
		} else {
			graphics.setClip(0, 0, 240, 320);
			eventMenu.paint(graphics);
			graphics.setClip(0, 0, 240, 320);
			dice[0].paint(graphics);
			dice[1].paint(graphics);
		}
	}

	/**
	 * Runs once per frame. Flags for open dialogs and queued overlays take priority; only when all
	 * are clear does the current player's state pick a handler.
	 */
	public void update() {
		// Restarts the chosen track once when the sound screen asks for it.
		if (SoundScreen.musicRequested) {
			SoundScreen.musicRequested = false;
			MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
		}
		sky.update();
		if (dialogOpen) {
			updateDialog();
		} else if (showingMessage) {
			showMessage();
		} else if (phrasePending) {
			showPhrasePopup();
		} else switch (this.players[PlayerState.nextDeckCard()].getState()) {
			case 0:
				this.animateMove();
				break;
			case 1:
				this.prepareRoll();
				break;
			case 2:
				// Once the amount popup has finished, the page is cleared each frame while the
				// piece keeps moving.
				if (amountPopup.isFinished()) {
					Navigator.pushPage(null);
				}
				movePiece();
				break;
			case 3:
				handleLanding();
				break;
			case 4:
				buyLand();
				break;
			case 5:
				buildHouse();
				break;
			case 6:
				handlePayment();
				break;
			case 7:
				useChanceCard();
				break;
			case 8:
				useCommunityChestCard();
				break;
			case 9:
				mortgageCell();
				break;
			case 10:
				handleJail();
				break;
			case 11:
				setDetention();
				break;
			case 12:
				redeemCell();
				break;
			case 14:
				endTurn();
				break;
			case 15:
				finishDiceRoll();
				break;
			case 16:
				awaitAmountPopup();
				break;
			case 17:
				// Shows a +200 popup and goes straight to moving, so the piece carries on as soon
				// as the popup is pushed.
				amountPopup.show("+200");
				Navigator.pushPage(amountPopup);
				this.players[PlayerState.nextDeckCard()].setState((byte) 2);
				break;
			default:
				break;
		}
	}

	/**
	 * Waits until the dialog reports state 3, then drops it so update returns to the state
	 * machine.
	 */
	private void updateDialog() {
		if (dialog.getState() == 3) {
			dialog = null;
			dialogOpen = false;
		}
	}

	/**
	 * Clears the flag first so the panel is pushed only once.
	 */
	private void showMessage() {
		showingMessage = false;
		// Below 10 the turn is sent back to state 0, so animateMove runs again and now opens the
		// phrase popup after the tutorial line.
		if (tutorialLine < 10) {
			players[PlayerState.nextDeckCard()].setState((byte) 0);
		}
		Navigator.setOverlay(logPanel);
	}

	/**
	 * After the phrase is shown the player is sent to state 1, where prepareRoll offers the dice.
	 */
	private void showPhrasePopup() {
		phrasePending = false;
		Navigator.setOverlay(phrasePopup);
		players[PlayerState.nextDeckCard()].setState((byte) 1);
	}

	/**
	 * Adds one building on the current player's cell. A computer player that can't cover the
	 * cell's price is frozen, and a frozen player just ends the turn.
	 */
	private void buildHouse() {
		if (players[PlayerState.nextDeckCard()].isComputer() && players[PlayerState.nextDeckCard()].getCash() < -Market.prices[players[PlayerState.nextDeckCard()].getCellIndex()]) {
			PlayerState.frozen = true;
		}
		if (!PlayerState.frozen) {
			Market.raiseLevel(players[PlayerState.nextDeckCard()].getCellIndex());
			// Reaching level 5 turns four houses into one hotel, so the house count drops by 4 and
			// the hotel count rises by 1.
			if (Market.getLevel(players[PlayerState.nextDeckCard()].getCellIndex()) == 5) {
				players[PlayerState.nextDeckCard()].setHotelCount(players[PlayerState.nextDeckCard()].getHotelCount() + 1);
				players[PlayerState.nextDeckCard()].setHouseCount(players[PlayerState.nextDeckCard()].getHouseCount() - 4);
			} else {
				players[PlayerState.nextDeckCard()].setHouseCount(players[PlayerState.nextDeckCard()].getHouseCount() + 1);
			}
			// The charge is the house cost times the new level: with a house cost of 50, building
			// to level 3 costs 150.
			players[PlayerState.nextDeckCard()].setCash(players[PlayerState.nextDeckCard()].getCash() - Market.houseCost[players[PlayerState.nextDeckCard()].getCellIndex()] * Market.getLevel(players[PlayerState.nextDeckCard()].getCellIndex()));
			cells[players[PlayerState.nextDeckCard()].getCellIndex()].setValue(Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][Market.getLevel(players[PlayerState.nextDeckCard()].getCellIndex())]);
			logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), players[PlayerState.nextDeckCard()].getNickname(PlayerState.nextDeckCard()) + "在" + Market.cellNames[players[PlayerState.nextDeckCard()].getCellIndex()] + "建造了" + (Market.getLevel(players[PlayerState.nextDeckCard()].getCellIndex()) == 5 ? "旅馆!" : (Market.getLevel(players[PlayerState.nextDeckCard()].getCellIndex()) + "座房屋!")));
			showingMessage = true;
			// Assets rise by a single house cost, not by the amount charged above.
			players[PlayerState.nextDeckCard()].setAssets(players[PlayerState.nextDeckCard()].getAssets() + Market.houseCost[players[PlayerState.nextDeckCard()].getCellIndex()]);
			players[PlayerState.nextDeckCard()].recomputeWorth();
			Market.buildings[players[PlayerState.nextDeckCard()].getCellIndex()] = 1;
			amountPopup.show("-" + (Market.houseCost[players[PlayerState.nextDeckCard()].getCellIndex()] * Market.getLevel(players[PlayerState.nextDeckCard()].getCellIndex())));
			// State 16 holds the turn until the amount popup finishes; awaitAmountPopup then ends
			// it.
			players[PlayerState.nextDeckCard()].setState((byte) 16);
			Navigator.pushPage(amountPopup);
		} else {
			players[PlayerState.nextDeckCard()].setState((byte) 14);
		}
	}

	/**
	 * Buys the bank cell the current player stands on, then updates rents for that player's cells
	 * and shows the price paid. A frozen player just ends the turn.
	 */
	private void buyLand() {
		if (players[PlayerState.nextDeckCard()].isComputer() && players[PlayerState.nextDeckCard()].getCash() < -Market.prices[players[PlayerState.nextDeckCard()].getCellIndex()]) {
			PlayerState.frozen = true;
		}
		if (!PlayerState.frozen) {
			// Adding the price to cash deducts it, as prices are kept negative: the affordability
			// check compares cash with the negated price, and mortgageCell negates the price to
			// get a refund.
			players[PlayerState.nextDeckCard()].setCash(players[PlayerState.nextDeckCard()].getCash() + Market.prices[players[PlayerState.nextDeckCard()].getCellIndex()]);
			Market.setOwner(players[PlayerState.nextDeckCard()].getCellIndex(), PlayerState.nextDeckCard());
			// If another player holds the deed item for this cell, that item is taken from them
			// before the buyer becomes the holder.
			if (Market.getDeedHolder(players[PlayerState.nextDeckCard()].getCellIndex()) != -1) {
				players[Market.getDeedHolder(players[PlayerState.nextDeckCard()].getCellIndex())].removeItem(players[PlayerState.nextDeckCard()].getCellIndex());
			}
			Market.setDeedHolder(players[PlayerState.nextDeckCard()].getCellIndex(), PlayerState.nextDeckCard());
			switch (players[PlayerState.nextDeckCard()].getCellIndex()) {
			case 5:
			case 15:
			case 25:
			case 35:
				players[PlayerState.nextDeckCard()].setRailwayCount(players[PlayerState.nextDeckCard()].getRailwayCount() + 1);
				// Owner is set above, so the loops below include the cell just bought. With a
				// second railway all of the player's railways move to rents[cell][2].
				if (players[PlayerState.nextDeckCard()].getRailwayCount() > 1) {
					if (Market.ownerOf(5) == PlayerState.nextDeckCard()) {
						cells[5].setValue(Market.rents[5][players[PlayerState.nextDeckCard()].getRailwayCount()]);
					}
					if (Market.ownerOf(15) == PlayerState.nextDeckCard()) {
						cells[15].setValue(Market.rents[15][players[PlayerState.nextDeckCard()].getRailwayCount()]);
					}
					if (Market.ownerOf(35) == PlayerState.nextDeckCard()) {
						cells[35].setValue(Market.rents[35][players[PlayerState.nextDeckCard()].getRailwayCount()]);
					}
					if (Market.ownerOf(25) == PlayerState.nextDeckCard()) {
						cells[25].setValue(Market.rents[25][players[PlayerState.nextDeckCard()].getRailwayCount()]);
					}
					break;
				}
				cells[players[PlayerState.nextDeckCard()].getCellIndex()].setValue(Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][players[PlayerState.nextDeckCard()].getRailwayCount()]);
				break;
			case 12:
			case 28:
				players[PlayerState.nextDeckCard()].setUtilityCount(players[PlayerState.nextDeckCard()].getUtilityCount() + 1);
				if (players[PlayerState.nextDeckCard()].getUtilityCount() > 1) {
					if (Market.ownerOf(12) == PlayerState.nextDeckCard()) {
						cells[12].setValue(Market.rents[12][players[PlayerState.nextDeckCard()].getUtilityCount()]);
					}
					if (Market.ownerOf(28) == PlayerState.nextDeckCard()) {
						cells[28].setValue(Market.rents[28][players[PlayerState.nextDeckCard()].getUtilityCount()]);
					}
					break;
				}
				cells[players[PlayerState.nextDeckCard()].getCellIndex()].setValue(Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][players[PlayerState.nextDeckCard()].getUtilityCount()]);
				break;
			default:
				// A plain property is added to the player's list and its level is raised before
				// its rent is shown.
				players[PlayerState.nextDeckCard()].addProperty(players[PlayerState.nextDeckCard()].getCellIndex(), PlayerState.nextDeckCard());
				Market.raiseLevel(players[PlayerState.nextDeckCard()].getCellIndex());
				cells[players[PlayerState.nextDeckCard()].getCellIndex()].setValue(Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][Market.getLevel(players[PlayerState.nextDeckCard()].getCellIndex())]);
				break;
			}
			// Assets go up by the price, since subtracting a negative price adds it.
			players[PlayerState.nextDeckCard()].setAssets(players[PlayerState.nextDeckCard()].getAssets() - Market.prices[players[PlayerState.nextDeckCard()].getCellIndex()]);
			players[PlayerState.nextDeckCard()].recomputeWorth();
			logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), players[PlayerState.nextDeckCard()].getNickname(PlayerState.nextDeckCard()) + "购买了" + Market.cellNames[players[PlayerState.nextDeckCard()].getCellIndex()] + "!");
			showingMessage = true;
			// The price is shown with no sign of its own; a negative value already carries its
			// minus.
			amountPopup.show("" + Market.prices[players[PlayerState.nextDeckCard()].getCellIndex()]);
			players[PlayerState.nextDeckCard()].setState((byte) 16);
			Navigator.pushPage(amountPopup);
		} else {
			players[PlayerState.nextDeckCard()].setState((byte) 14);
		}
	}

	/**
	 * Applies the drawn card of deck 1 to the players and picks the amount to show for it.
	 */
	private void useChanceCard() {
		chanceDeck.applyCard(this.players, (byte) 1);
		// The amount here only drives the popup; this method never changes cash itself. When it
		// stays 0 no popup is pushed and the state is not changed here.
		int amount = 0;
		switch (chanceDeck.getEventIndex()) {
		case 0:
			// Event 0 scales with the other players: with three players it shows -50 * 2 = -100.
			amount = -50 * (PlayerState.playerCount - 1);
			break;
		case 1:
			amount = -15;
			break;
		case 2:
			amount = -50;
			break;
		case 9:
			amount = 50;
			break;
		case 10:
			amount = 150;
			break;
		case 11:
			// Event 11 charges per building: two houses and one hotel show -(2 * 25) - (1 * 100) =
			// -150.
			amount = -players[PlayerState.nextDeckCard()].getHouseCount() * 25 - players[PlayerState.nextDeckCard()].getHotelCount() * 100;
			break;
		default:
			break;
		}
		if (amount != 0) {
			amountPopup.show((amount > 0 ? "+" : "") + amount);
			players[PlayerState.nextDeckCard()].setState((byte) 16);
			Navigator.pushPage(amountPopup);
		}
	}

	/**
	 * Same as useChanceCard but for deck 0, with its own event amounts.
	 */
	private void useCommunityChestCard() {
		chanceDeck.applyCard(this.players, (byte) 0);
		int amount = 0;
		switch (chanceDeck.getEventIndex()) {
		case 0:
			amount = 10;
			break;
		case 1:
			amount = 20;
			break;
		case 2:
			amount = 45;
			break;
		case 3:
			amount = 100;
			break;
		case 4:
			amount = 100;
			break;
		case 5:
			amount = 100;
			break;
		case 6:
			amount = 200;
			break;
		case 7:
			// Event 7 scales with the other players: with three players it shows +100.
			amount = 50 * (PlayerState.playerCount - 1);
			break;
		case 8:
			amount = 25;
			break;
		case 9:
			amount = -50;
			break;
		case 10:
			amount = -100;
			break;
		case 11:
			amount = -150;
			break;
		case 12:
			// Event 12 charges 40 per house and 115 per hotel: three houses show -120.
			amount = -players[PlayerState.nextDeckCard()].getHouseCount() * 40 - players[PlayerState.nextDeckCard()].getHotelCount() * 115;
			break;
		default:
			break;
		}
		if (amount != 0) {
			amountPopup.show((amount > 0 ? "+" : "") + amount);
			players[PlayerState.nextDeckCard()].setState((byte) 16);
			Navigator.pushPage(amountPopup);
		}
	}

	/**
	 * When no tutorial line is due, places the player on the cell 10 corner with one turn of
	 * detention; in every case the turn ends.
	 */
	private void setDetention() {
		if (!tutorialLineDue) {
			players[PlayerState.nextDeckCard()].setDetentionTurns(1);
			logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), players[PlayerState.nextDeckCard()].getNickname(PlayerState.nextDeckCard()) + "进入拘留所停一回合!");
			showingMessage = true;
			players[PlayerState.nextDeckCard()].setDirection(2);
			players[PlayerState.nextDeckCard()].setX(cornerPositions[1][0]);
			players[PlayerState.nextDeckCard()].setY(cornerPositions[1][1]);
			players[PlayerState.nextDeckCard()].setCellIndex((byte) 10);
		}
		players[PlayerState.nextDeckCard()].setState((byte) 14);
	}

	/**
	 * Releases Market.currentCell, which need not be the cell the player stands on, refunding half
	 * the price plus half the building value, then returns to the roll prompt.
	 */
	private void mortgageCell() {
		if (!PlayerState.frozen) {
			// With a price of -200, level 2 and a house cost of 50 the refund is (200 >> 1) + (100
			// >> 1) = 100 + 50 = 150.
			players[PlayerState.nextDeckCard()].setCash(players[PlayerState.nextDeckCard()].getCash() + ((-Market.prices[Market.currentCell]) >> 1) + ((Market.getLevel(Market.currentCell) * Market.houseCost[Market.currentCell]) >> 1));
			Market.setOwner(Market.currentCell, -1);
			Market.clearCell(Market.currentCell);
			cells[Market.currentCell].setValue(Market.prices[Market.currentCell]);
		}
		players[PlayerState.nextDeckCard()].setState((byte) 1);
	}

	/**
	 * Decides what happens on the cell the current player landed on and sets the state of the
	 * handler that carries it out.
	 */
	private void handleLanding() {
		// Waits for any amount popup (such as the +200 one) to finish first.
		if (!amountPopup.isFinished()) {
			return;
		}
		// After a card moved the player, only event 13 from choiceMode 0 (detention) and events 3
		// and 12 from choiceMode 1 (payment) lead anywhere; any other combination leaves the state
		// as it is.
		if (players[PlayerState.nextDeckCard()].isMovedByCard()) {
			switch (ChoiceDialog.choiceMode) {
			case 0:
				switch (chanceDeck.getEventIndex()) {
				case 13:
					players[PlayerState.nextDeckCard()].setMovedByCard(false);
					players[PlayerState.nextDeckCard()].setState((byte) 11);
					break;
				default:
					break;
				}
				break;
			case 1:
				switch (chanceDeck.getEventIndex()) {
				case 3:
				case 12:
					players[PlayerState.nextDeckCard()].setState((byte) 6);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			return;
		}
		switch (Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())) {
		// Owner code -4 draws from deck 1 and opens it in a dialog; state 7 then applies it
		// through useChanceCard.
		case -4:
			dialogOpen = true;
			dialog = new ChoiceDialog(players[PlayerState.nextDeckCard()], (byte) 1, chanceDeck.drawCard((byte) 1));
			Navigator.pushPage(dialog);
			players[PlayerState.nextDeckCard()].setState((byte) 7);
			break;
		// Owner code -3 draws from deck 0; state 8 applies it through useCommunityChestCard.
		case -3:
			dialogOpen = true;
			dialog = new ChoiceDialog(players[PlayerState.nextDeckCard()], (byte) 0, chanceDeck.drawCard((byte) 0));
			Navigator.pushPage(dialog);
			players[PlayerState.nextDeckCard()].setState((byte) 8);
			break;
		// Code -2 covers the corners: cells 0, 10 and 20 just end the turn, while cell 30 goes to
		// state 11 for detention. Any other cell with this code leaves the state unchanged.
		case -2:
			switch (players[PlayerState.nextDeckCard()].getCellIndex()) {
			case 0:
			case 20:
				players[PlayerState.nextDeckCard()].setState((byte) 14);
				break;
			case 10:
				players[PlayerState.nextDeckCard()].setState((byte) 14);
				break;
			case 30:
				players[PlayerState.nextDeckCard()].setState((byte) 11);
				break;
			default:
				break;
			}
			break;
		// A bank cell is offered for sale unless the player already holds its deed; a human player
		// also gets the purchase view.
		case -1:
			if (Market.getDeedHolder(players[PlayerState.nextDeckCard()].getCellIndex()) != PlayerState.nextDeckCard()) {
				players[PlayerState.nextDeckCard()].setState((byte) 4);
				if (!players[PlayerState.nextDeckCard()].isComputer())
					Navigator.setOverlay(new PropertyBuyView(background, players[PlayerState.nextDeckCard()].getCellIndex(), players[PlayerState.nextDeckCard()]));
			} else {
				players[PlayerState.nextDeckCard()].setState((byte) 14);
			}
			break;
		// Any other code is a player index.
		default:
			// On the player's own cell, railways and utilities just end the turn; other cells
			// below level 5 offer a building, with the build screen for a human player.
			if (Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex()) == PlayerState.nextDeckCard()) {
				switch (players[PlayerState.nextDeckCard()].getCellIndex()) {
				case 5:
				case 12:
				case 15:
				case 25:
				case 28:
				case 35:
					players[PlayerState.nextDeckCard()].setState((byte) 14);
					break;
				default:
					if (Market.getLevel(players[PlayerState.nextDeckCard()].getCellIndex()) < 5) {
						players[PlayerState.nextDeckCard()].setState((byte) 5);
						if (!players[PlayerState.nextDeckCard()].isComputer())
							Navigator.setOverlay(new HouseBuildScreen(background, players[PlayerState.nextDeckCard()], Market.getLevel(players[PlayerState.nextDeckCard()].getCellIndex())));
					} else {
						players[PlayerState.nextDeckCard()].setState((byte) 14);
					}
					break;
				}
			} else {
				players[PlayerState.nextDeckCard()].setState((byte) 6);
			}
			break;
		}
	}

	/**
	 * Advances the piece by one frame of movement and keeps the camera on it.
	 */
	private void movePiece() {
		players[PlayerState.nextDeckCard()].move(cornerPositions, 3);
		centerCamera(players[PlayerState.nextDeckCard()].getX(), players[PlayerState.nextDeckCard()].getY());
	}

	/**
	 * Ends the turn once the amount popup has finished and clears the page.
	 */
	private void awaitAmountPopup() {
		if (amountPopup.isFinished()) {
			this.players[PlayerState.nextDeckCard()].setState((byte) 14);
			Navigator.pushPage(null);
		}
	}

	/**
	 * Charges the current player for the landing cell, credits the owner and shows the amount.
	 * cash holds the signed change to the payer, 0 meaning nothing was paid.
	 */
	private void handlePayment() {
		int cash = 0;

		switch (players[PlayerState.nextDeckCard()].getCellIndex()) {
		// Cells 4 and 38 charge fixed taxes, 200 and 75.
		case 4:
			players[PlayerState.nextDeckCard()].setCash(players[PlayerState.nextDeckCard()].getCash() - 200);
			logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), players[PlayerState.nextDeckCard()].getNickname(PlayerState.nextDeckCard()) + "支付200元所得税!");
			cash = -200;
			break;
		case 5:
		case 15:
		case 25:
		case 35:
			// When a card moved the player here and it is event 3 of choiceMode 1, rent is
			// doubled, a bank-owned railway costs nothing and the break below skips the normal
			// rent.
			if (players[PlayerState.nextDeckCard()].isMovedByCard()) {
				switch (ChoiceDialog.choiceMode) {
				case 1:
					switch (chanceDeck.getEventIndex()) {
					case 3:
						players[PlayerState.nextDeckCard()].setMovedByCard(false);
						if (Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex()) == -1) {
							logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), players[PlayerState.nextDeckCard()].getNickname(PlayerState.nextDeckCard()) + "运气真好，此处目前属于银行，不用付钱!");
						} else if (PlayerState.nextDeckCard() != Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())) {
							// Double railway rent uses the owner's railway count: with two
							// railways the charge is rents[cell][2] * 2.
							players[PlayerState.nextDeckCard()].setCash(players[PlayerState.nextDeckCard()].getCash() - Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getRailwayCount()] * 2);
							logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), players[PlayerState.nextDeckCard()].getNickname(PlayerState.nextDeckCard()) + "付给" + players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getNickname(Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())) + Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getRailwayCount()] * 2 + "元租金!");
							cash = -(Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getRailwayCount()] * 2);
						} else {
							logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), "自己的地产");
						}
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			}
			// Normal railway rent is rents[cell][owner's railway count]; the player's own railway
			// costs nothing.
			if (PlayerState.nextDeckCard() != Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())) {
				players[PlayerState.nextDeckCard()].setCash(players[PlayerState.nextDeckCard()].getCash() - Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getRailwayCount()]);
				logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), players[PlayerState.nextDeckCard()].getNickname(PlayerState.nextDeckCard()) + "付给" + players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getNickname(Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())) + Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getRailwayCount()] + "元租金!");
				cash = -Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getRailwayCount()];
			} else {
				logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), "自己的地产");
			}
			break;
		case 12:
		case 28:
			// The card case charges ten times the utility rent for the owner's utility count.
			if (players[PlayerState.nextDeckCard()].isMovedByCard()) {
				switch (ChoiceDialog.choiceMode) {
				case 1:
				case 12:
					players[PlayerState.nextDeckCard()].setMovedByCard(false);
					if (Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex()) == -1) {
						logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), players[PlayerState.nextDeckCard()].getNickname(PlayerState.nextDeckCard()) + "运气真好，此处目前属于银行，不用付钱!");
					} else if (PlayerState.nextDeckCard() != Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())) {
						players[PlayerState.nextDeckCard()].setCash(players[PlayerState.nextDeckCard()].getCash() - Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getUtilityCount()] * 10);
						logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), players[PlayerState.nextDeckCard()].getNickname(PlayerState.nextDeckCard()) + "付给" + players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getNickname(Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())) + Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getUtilityCount()] * 10 + "元租金!");
						cash = -(Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getUtilityCount()] * 10);
					} else {
						logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), "自己的地产");
					}
					break;
				default:
					break;
				}
				break;
			}
			if (PlayerState.nextDeckCard() != Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())) {
				players[PlayerState.nextDeckCard()].setCash(players[PlayerState.nextDeckCard()].getCash() - Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getUtilityCount()]);
				logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), players[PlayerState.nextDeckCard()].getNickname(PlayerState.nextDeckCard()) + "付给" + players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getNickname(Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())) + Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getUtilityCount()] + "元租金!");
				cash = -Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getUtilityCount()];
			} else {
				logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), "自己的地产");
			}
			break;
		case 38:
			players[PlayerState.nextDeckCard()].setCash(players[PlayerState.nextDeckCard()].getCash() - 75);
			logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), players[PlayerState.nextDeckCard()].getNickname(PlayerState.nextDeckCard()) + "支付75元奢侈税!");
			cash = -75;
			break;
		// A plain property charges the rent for its current building level.
		default:
			players[PlayerState.nextDeckCard()].setCash(players[PlayerState.nextDeckCard()].getCash() - Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][Market.getLevel(players[PlayerState.nextDeckCard()].getCellIndex())]);
			players[PlayerState.nextDeckCard()].setState((byte) 14);
			logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), players[PlayerState.nextDeckCard()].getNickname(PlayerState.nextDeckCard()) + "付给" + players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getNickname(Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())) + Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][Market.getLevel(players[PlayerState.nextDeckCard()].getCellIndex())] + "元租金!");
			cash = -Market.rents[players[PlayerState.nextDeckCard()].getCellIndex()][Market.getLevel(players[PlayerState.nextDeckCard()].getCellIndex())];
			break;
		}
		// The owner gains what the payer lost, as subtracting the negative cash adds it: a rent of
		// 40 gives cash -40 and the owner +40. Fixed taxes are credited only when the cell's owner
		// code is 0 or more.
		if (cash != 0 && Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex()) >= 0) {
			players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].setCash(players[Market.ownerOf(players[PlayerState.nextDeckCard()].getCellIndex())].getCash() - cash);
		}
		showingMessage = true;
		// With a charge the popup holds the turn in state 16; otherwise the turn ends right away.
		if (cash != 0) {
			amountPopup.show("" + cash);
			players[PlayerState.nextDeckCard()].setState((byte) 16);
			Navigator.pushPage(amountPopup);
		} else {
			players[PlayerState.nextDeckCard()].setState((byte) 14);
		}
	}

	/**
	 * Opens a turn in state 0. While moving, the camera glides along moveAngle from startX/startY
	 * until it passes the current player.
	 */
	private void animateMove() {
		if (moving) {
			++moveStep;
			moveX = startX + RandomUtil.offsetX(moveAngle, moveStep);
			moveY = startY + RandomUtil.offsetY(moveAngle, moveStep);
			centerCamera(moveX, moveY);
			// Each angle quarter stops the glide when both coordinates have reached or passed the
			// player in that direction; at 300 degrees x must reach the player's x from below and
			// y from above.
			if (moveAngle >= 270) {
				if (moveX >= players[PlayerState.nextDeckCard()].getX() && moveY <= players[PlayerState.nextDeckCard()].getY()) {
					centerCamera(players[PlayerState.nextDeckCard()].getX(), players[PlayerState.nextDeckCard()].getY());
					moving = false;
				}
			} else if (moveAngle >= 180) {
				if (moveX <= players[PlayerState.nextDeckCard()].getX() && moveY <= players[PlayerState.nextDeckCard()].getY()) {
					centerCamera(players[PlayerState.nextDeckCard()].getX(), players[PlayerState.nextDeckCard()].getY());
					moving = false;
				}
			} else if (moveAngle >= 90) {
				if (moveX <= players[PlayerState.nextDeckCard()].getX() && moveY >= players[PlayerState.nextDeckCard()].getY()) {
					centerCamera(players[PlayerState.nextDeckCard()].getX(), players[PlayerState.nextDeckCard()].getY());
					moving = false;
				}
			} else if (moveAngle >= 0 && (moveX >= players[PlayerState.nextDeckCard()].getX() && moveY >= players[PlayerState.nextDeckCard()].getY())) {
				centerCamera(players[PlayerState.nextDeckCard()].getX(), players[PlayerState.nextDeckCard()].getY());
				moving = false;
			}
		} else if (players[PlayerState.nextDeckCard()].getDetentionTurns() > 0) {
			players[PlayerState.nextDeckCard()].setState((byte) 10);
		} else {
			if (logPanel == null) {
				logPanel = new TextPageScreen();
			}
			// When a tutorial line is due it is shown first; showMessage then sends the player
			// back to state 0, so the next call takes the other branch and shows the phrase.
			if (tutorialLine < 10 && tutorialLineDue) {
				tutorialLineDue = false;
				logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), tutorialText.getLine(tutorialLine));
				++tutorialLine;
				// Reaching the tenth line grants 10000 cash.
				if (tutorialLine == 10) {
					players[PlayerState.nextDeckCard()].setCash(players[PlayerState.nextDeckCard()].getCash() + 10000);
				}
				showingMessage = true;
			} else {
				// The due flag is raised again so the next turn opens with another tutorial line,
				// until all ten have been shown.
				if (tutorialLine < 10) {
					tutorialLineDue = true;
				} else {
					tutorialLineDue = false;
				}
				phrasePending = true;
				phrasePopup.showMessage(players[PlayerState.nextDeckCard()].getSprite(), Phrases.lines[PlayerState.nextDeckCard()][RandomUtil.randomBelow(Phrases.lines[PlayerState.nextDeckCard()].length)]);
				centerCamera(players[PlayerState.nextDeckCard()].getX(), players[PlayerState.nextDeckCard()].getY());
				// Each turn starts unfrozen and in dice phase 1.
				PlayerState.frozen = false;
				phase = 1;
			}
		}
	}

	// Handles bankruptcy, game over and passing the turn to the next living player.
	private void endTurn() {
		// A negative balance knocks the player out: bank cells are reset to show their price again
		// and the eliminated count rises.
		if (players[PlayerState.nextDeckCard()].getCash() < 0) {
			players[PlayerState.nextDeckCard()].setAlive(false);
			players[PlayerState.nextDeckCard()].declareBankrupt();
			for (int w = 0; w < cells.length; ++w)
				if (Market.ownerOf(w) == -1) cells[w].setValue(Market.prices[w]);
			PlayerState.eliminatedCount++;
		}
		// When the human player is out the game is lost; the remaining players are ranked by
		// worth, highest first, for the result scene.
		if (!players[PlayerState.nextDeckCard()].isComputer() && !players[PlayerState.nextDeckCard()].isAlive()) {
			gameResult = 2;
			String[] names = new String[PlayerState.playerCount];
			byte[] order = new byte[PlayerState.deck.length];
			System.arraycopy(PlayerState.deck, 0, order, 0, PlayerState.deck.length);
			// A descending sort by worth. j starts at i, but the strict comparison never matches
			// an entry with itself, which matters because an XOR swap of a slot with itself would
			// zero it.
			for (int i = 0; i < order.length; i++) {
				for (int j = i; j < order.length; j++) {
					if (players[order[i]].getWorth() < players[order[j]].getWorth()) {
						order[i] ^= order[j];
						order[j] ^= order[i];
						order[i] ^= order[j];
					}
				}
			}
			for (int i = 0; i < PlayerState.playerCount; i++) {
				names[i] = players[order[i]].getNickname(order[i]);
			}
			Navigator.setOverlay(new ResultScene(background, false, names));
			return;
		}
		// The game is won when all but one player are out, or all of them when a tutorial line is
		// still due: with three players and no line due, two eliminations win.
		int offset = tutorialLineDue ? 0 : 1;
		if (PlayerState.eliminatedCount == PlayerState.playerCount - offset) {
			gameResult = 1;
			// Winning raises player 0's status level by one.
			players[0].setStatus(players[0].getStatus() + 1);
			String[] names = new String[PlayerState.playerCount];
			byte[] order = new byte[PlayerState.playerCount];
			System.arraycopy(PlayerState.deck, 0, order, 0, order.length);
			for (int i = 0; i < order.length; i++) {
				for (int j = i; j < order.length; j++) {
					if (players[order[i]].getWorth() < players[order[j]].getWorth()) {
						order[i] ^= order[j];
						order[j] ^= order[i];
						order[i] ^= order[j];
					}
				}
			}
			for (int i = 0; i < PlayerState.playerCount; i++) {
				names[i] = players[order[i]].getNickname(order[i]);
			}
			Navigator.setOverlay(new ResultScene(background, true, names));
			return;
		}
		// Records where the camera glide starts, then steps through the turn order until it
		// reaches a living player and opens that player's turn with state 0.
		int searching = 1;
		startX = players[PlayerState.nextDeckCard()].getX();
		startY = players[PlayerState.nextDeckCard()].getY();
		do {
			PlayerState.nextTurn();
			if (players[PlayerState.nextDeckCard()].isAlive()) {
				players[PlayerState.nextDeckCard()].setState((byte) 0);
				searching = 0;
			}
		} while (searching != 0);
	}

	/**
	 * Offers the roll: a computer player rolls at once and moves to state 15, while a human player
	 * gets the prompt and waits for the roll key.
	 */
	void prepareRoll() {
		if (players[PlayerState.nextDeckCard()].isComputer()) {
			dice[0].onKeyPressed(17);
			dice[1].onKeyPressed(17);
			dice[0].setActive(true);
			dice[1].setActive(true);
			eventMenu.resetFlags();
			players[PlayerState.nextDeckCard()].setState((byte) 15);
		} else {
			showPrompt = true;
			eventMenu.setFlags();
			dice[0].setState(1);
			dice[1].setState(1);
			if (phase != 2) {
				dice[0].setActive(true);
				dice[1].setActive(true);
			}
		}
	}

	/**
	 * Uses a kept card with id 14 from deck 1, or failing that from deck 0, to leave detention at
	 * once; without one, a detention turn is used up and the turn ends.
	 */
	private void handleJail() {
		if (!players[PlayerState.nextDeckCard()].hasKeptCard((byte) 1, 14) && !players[PlayerState.nextDeckCard()].hasKeptCard((byte) 0, 14)) {
			players[PlayerState.nextDeckCard()].setDetentionTurns(players[PlayerState.nextDeckCard()].getDetentionTurns() - 1);
			logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), players[PlayerState.nextDeckCard()].getNickname(PlayerState.nextDeckCard()) + "目前在拘留所停一回合!");
			players[PlayerState.nextDeckCard()].setState((byte) 14);
		} else {
			players[PlayerState.nextDeckCard()].removeKeptCard(players[PlayerState.nextDeckCard()].hasKeptCard((byte) 1, 14) ? (byte) 1 : (byte) 0, 14);
			players[PlayerState.nextDeckCard()].setDetentionTurns(0);
			logPanel.showText(players[PlayerState.nextDeckCard()].getSprite(), players[PlayerState.nextDeckCard()].getNickname(PlayerState.nextDeckCard()) + "使用出停留地卡");
			players[PlayerState.nextDeckCard()].setState((byte) 0);
		}
		// Both paths queue the log message.
		showingMessage = true;
	}

	/**
	 * Runs each frame in state 15 and moves to state 2 only once both dice report state 0.
	 */
	private void finishDiceRoll() {
		showPrompt = false;
		byte stoppedDice = 0;
		for (int k = 0; k < dice.length; ++k) {
			if (dice[k].getState() == 0) {
				++stoppedDice;
				if (stoppedDice >= 2) {
					// Steps are the sum of the two dice: 3 and 5 move the piece 8 cells.
					players[PlayerState.nextDeckCard()].setStepsLeft(dice[0].getFirstDie() + dice[1].getFirstDie());
					players[PlayerState.nextDeckCard()].setState((byte) 2);
				}
			}
		}
	}

	/**
	 * Takes Market.currentCell back for the current player at 60 percent of its price, resets its
	 * rent to level 0 and returns to the roll prompt.
	 */
	private void redeemCell() {
		if (!PlayerState.frozen) {
			// With a price of -200 the player pays 200 * 60 / 100 = 120.
			players[PlayerState.nextDeckCard()].setCash(players[PlayerState.nextDeckCard()].getCash() + Market.prices[Market.currentCell] * 60 / 100);
			Market.setOwner(Market.currentCell, PlayerState.nextDeckCard());
			Market.raiseLevel(Market.currentCell);
			cells[Market.currentCell].setValue(Market.rents[Market.currentCell][0]);
		}
		players[PlayerState.nextDeckCard()].setState((byte) 1);
	}

	// Keeps the given board point in the middle of the 240x320 screen.
	private void centerCamera(int x, int y) {
		// A board point at (680, 1300) gives cameraX = -560 and cameraY = -1140, so paint draws it
		// at (120, 160).
		cameraX = -x + 120;
		cameraY = -y + 160;
	}
}
