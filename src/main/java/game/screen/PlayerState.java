package game.screen;

import javax.microedition.lcdui.Graphics;

/**
 * PlayerState — per-player state for a monopoly‑style board game.
 *
 * Tracks every fact about one player that changes during a game:
 * cash, savings, item inventory, kept cards, cell position, etc.
 *
 * Design notes:
 *   - The class also holds static state shared by all players: player
 *     order, rankings, board cell coordinates and display strings.
 */
public class PlayerState {

    // ------------------------------------------------------------------
    // Global flags (shared across all PlayerState instances)
    // ------------------------------------------------------------------

    public static byte gameMode = 0;

    /** Number of players seated for the current game.              */
    public static byte playerCount = 1;

    /**
     * Mapped keys 10 and 17 confirm, 18 declines; the numbers here are only the codes returned by
     * Keys.map.
     */
    public static final byte CELL_NONE   = 0;
    public static final byte CELL_SHOP   = 1;
    public static final byte CELL_HOUSE  = 2;
    public static final byte CELL_BANK   = 3;
    public static final byte CELL_TAX    = 4;
    public static final byte CELL_RENT   = 5;
    public static final byte CELL_STOCK  = 6;
    public static final byte CELL_CHANCE = 7;
    public static final byte CELL_JAIL   = 8;
    public static final byte CELL_START  = 9;
    public static final byte CELL_FINE   = 10;
    public static final byte CELL_PARK   = 11;
    public static final byte CELL_RAILWAY= 12;
    public static final byte CELL_TRAVEL  = 13;
    public static final byte CELL_EVENT  = 14;
    public static final byte CELL_GIFT   = 15;
    public static final byte CELL_LUCKY  = 16;
    public static final byte CELL_BUY_LAND=17;

    public static final byte CELL_EMPTY  = 0;
    public static final byte CELL_ALT     = 1;
    public static final byte CELL_TWO = 2;
    public static final byte CELL_THREE = 3;

    /** Position in deck[] of the player whose turn it is. */
    public static byte index;

    public static byte selection = 0;

    /** Player order; deck[index] is the current player. */
    public static byte[] deck;

    /**
     * PropertyBuyView clears this when a purchase is confirmed and sets it when the purchase is
     * declined.
     */
    public static boolean frozen;

    /** Title level reached in story mode; new players start with it. */
    public static byte titleLevel;

    /** Players gone bankrupt in the current game. */
    public static byte eliminatedCount;

    public static byte roundCounter;

    /** Per player: rank by cash, item count, property value and total. */
    public static int[][] ranks;

    /**
     * One starting balance per seat. All four are equal.
     */
    public static int[] startCash = {5000, 5000, 5000, 5000};

    /**
     * These are the same coordinates as the four slots of cell 0 built in initBoardCells.
     */
    public static int[][] startCells = {{1300, 685}, {1310, 675}, {1305, 660}, {1295, 650}};

    /** Per cell: four slot coordinates (x, y) on the board map. */
    public static int[][][] boardCells;

    /**
     * Four entries, one per seat, like startCash and nicknames.
     */
    public static final String[] slogans = {"\u6210\u4e3a\u5bcc\u7fc1\u662f\u6211\u7684\u68a6\u60f3\uff01",
            "\u9633\u5149\u6c99\u6ee9\u662f\u94b1\u5806\u8d77\u6765\u7684\uff01",
            "\u6f02\u4eae\u7684\u8863\u670d\u662f\u6211\u7684\u76ee\u6807\uff01",
            "\u8d5a\u94b1\u628a\u81ea\u5df1\u6253\u626e\u7684\u66f4\u6f02\u4eae\uff01"};

    /**
     * Indexed by status through getTitle; a status outside 0–6 throws.
     */
    public static final String[] titles = {"\u521b\u4e1a\u8005", "\u79c1\u8425\u4e1a\u4e3b", "\u4f01\u4e1a\u5bb6",
            "\u516c\u53f8\u6cd5\u4eba", "\u96c6\u56e2\u603b\u88c1", "\u5927\u4ea8", "\u6559\u7236"};

    public static final String[] nicknames = {"\u5a1c\u5a1c", "\u7199\u7199", "\u59ae\u59ae", "\u4e50\u4e50"};

    // ------------------------------------------------------------------
    // Dynamic per-player state — mutated directly during turns.
    // ------------------------------------------------------------------

    /** Set when the piece turns onto the last side; grants the start bonus on reaching cell 0. */
    private boolean startBonusDue;

    /** Player state; 2 hides the piece, 3 shows it again. */
    private byte state;

    /** Steps remaining in the current move. */
    private byte stepsLeft;

    /** Current cell index on the board (0–39). */
    private byte cell;

    /** Target cell when advancing several spaces at once. */
    private byte target;

    /** Side of the board the piece is moving along (1–4). */
    private byte moveDirection;

    private byte reserved = 0;

    /**
     * Written only through setTargetCell, which casts to byte first, so values wrap into −128..127
     * even though the field is an int.
     */
    private int pendingSteps;

    /** Title index into titles[]. */
    private byte status;

    /** Number of entries in each of the two kept card lists. */
    private byte[] keptCardCount = new byte[2];

    /** Number of items held. */
    private byte liveItemCount;

    /** Number of hotels owned. */
    private byte hotelCount;

    private byte detentionTurns;

    /** Number of houses owned. */
    private byte houseCount;

    /** Number of utilities owned. */
    private byte utilityCount;

    /** Number of railways owned. */
    private byte railwayCount;

    private byte spriteIndex;

    // ------------------------------------------------------------------
    // Flag bits
    // ------------------------------------------------------------------

    /** True while the player is still in the game. */
    private boolean alive;

    private boolean movedByCard;

    /** True for a computer player. */
    private boolean computer;

    /** True while the player is seated in this game. */
    private boolean inGame;

    /** True while the piece is drawn hidden. */
    private boolean hidden;

    // ------------------------------------------------------------------
    // Compound / object fields
    // ------------------------------------------------------------------

    private int[] cash;           // [0] cash, [1] bank savings, [2] property value, [3] total
    private byte[][] keptCards;   // two sorted lists, padded with -1
    private byte[] items;         // held items, sorted ascending
    private int moveX;            // piece position on the board map
    private int moveY;

    /** Owning game board, used to look up and draw the player's sprites. */
    private PlayerPieces pieces;

    // ------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------

    /** Creates a fresh player state bound to the given board. */
    public PlayerState(PlayerPieces pieces) {
        this.pieces = pieces;
        this.cell = 0;
    }

    // ------------------------------------------------------------------
    // Game‑state helpers
    // ------------------------------------------------------------------

    /**
     * Adds a card to one of the two lists stored in keptCards.
     * The list is kept sorted ascending.
     *
     * @param category target list
     * @param card
     */
    public void addKeptCard(byte category, int card) {

        // Lazy‑create the outer container (2 sub‑lists), then fill with -1.
        if (keptCards == null) {
            // Each list starts with five slots. clearKeptCards fills them with −1 so unused slots
            // never read as card 0.
            keptCards = new byte[2][5];
            clearKeptCards();
        }

        // Grow the inner array by 5 once its last slot is used.
        if (keptCardCount[category] == keptCards[category].length) {
            // Example: a full list of 5 slots becomes 10 slots, with the old entries copied to the
            // front.
            byte[] newArray = new byte[keptCards[category].length + 5];
            System.arraycopy(keptCards[category], 0, newArray, 0, keptCards[category].length);
            keptCards[category] = newArray;
        }

        keptCards[category][keptCardCount[category]] = (byte) card;
        keptCardCount[category]++;

        // Sort ascending — simple and sufficient for tiny lists.
        for (int i = 0; i < keptCardCount[category]; i++) {
            for (int j = i; j < keptCardCount[category]; j++) {
                // The strict > matters here. Because j starts at i, an XOR swap of a slot with
                // itself would zero it.
                if (keptCards[category][i] > keptCards[category][j]) {
                    keptCards[category][i] ^= keptCards[category][j];
                    keptCards[category][j] ^= keptCards[category][i];
                    keptCards[category][i] ^= keptCards[category][j];
                }
            }
        }
    }

    /**
     * Adds an item to the player's inventory and registers its owner with
     * Market: the current player if {@code ownerIndex > -1}, else
     * {@code ownerIndex} itself.
     *
     * <p>Items are kept sorted ascending.</p>
     */
    public void addProperty(byte item, int ownerIndex) {
        if (items != null) {
            liveItemCount++;

            // Grow if we run out of slots
            if (liveItemCount > items.length) {
                // Example: adding a sixth item to 5 slots gives an 8-slot array; the unused slots
                // stay 0.
                byte[] newItem = new byte[liveItemCount + 2];
                System.arraycopy(items, 0, newItem, 0, items.length);
                newItem[liveItemCount - 1] = item;
                items = newItem;
            }

            items[liveItemCount - 1] = item;

            // Sort into ascending order (same swap as add)
            for (int i = 0; i < liveItemCount; i++) {
                for (int j = i; j < liveItemCount; j++) {
                    // As in addKeptCard, the strict > keeps the XOR swap from ever pairing a slot
                    // with itself.
                    if (items[i] > items[j]) {
                        items[i] ^= items[j];
                        items[j] ^= items[i];
                        items[i] ^= items[j];
                    }
                }
            }
        } else {
            // First‑ever item for this player
            items = new byte[5];
            items[0] = item;
            liveItemCount = 1;
        }

        // A non-negative ownerIndex is not stored itself; the current player deck[index] becomes
        // the owner. A negative value such as −1 is stored as given.
        if (ownerIndex > -1) {
            Market.setOwner(item, nextDeckCard());
        } else {
            Market.setOwner(item, ownerIndex);
        }
    }

    /**
     * Resets every slot of the kept card lists to the sentinel value −1.
     */
    public void clearKeptCards() {
        for (int i = 0; i < keptCards.length; i++) {
            for (int j = 0; j < keptCards[i].length; j++) {
                keptCards[i][j] = -1;
            }
        }
    }

    /**
     * Releases every held item in Market, clears this player's inventory
     * and takes the player out of the game.
     */
    public void declareBankrupt() {
        if (items != null) {
            // This must run before items is nulled, because getItem returns 0 once items is null.
            // countItems counts non-zero slots, which sit packed at the front, so the loop covers
            // exactly the held items.
            for (int i = 0; i < countItems(); i++) {
                Market.setOwner(getItem(i), -1);
                Market.setDeedHolder(getItem(i), -1);
                Market.clearCell(getItem(i));
            }
            items = null;
        }
        // railways and utilities are not in the items list
        for (int c = 0; c < Market.owners.length; c++) {
            // Owners are matched by spriteIndex, so the owner ids held in Market are sprite
            // indices.
            if (Market.ownerOf(c) == spriteIndex) {
                Market.setOwner(c, -1);
                Market.setDeedHolder(c, -1);
            }
        }
        // Only inGame is cleared; alive is left as it was.
        setInGame(false);
    }

    /**
     * Removes one card from the given kept list and closes the gap; when
     * no entries remain, all lists are reset to −1.
     */
    public void removeKeptCard(byte category, int card) {
        int removedIndex = 0;
        for (int i = 0; i < keptCardCount[category]; i++) {
            // The slot becomes −1 first and is then shifted past the remaining live entries.
            if (keptCards[category][i] == card) {
                keptCards[category][i] = -1;
                keptCardCount[category]--;
                removedIndex = i;
                break;
            }
        }
        // The reset to −1 happens only when both lists are empty together, not when just this one
        // is.
        if (keptCardCount[0] + keptCardCount[1] > 0) {
            // Shift the removed slot to the end of the list
            for (int i = removedIndex; i < keptCardCount[category]; i++) {
                // Example: [2, 5, 7] with 5 removed becomes [2, −1, 7] and count 2; one swap gives
                // [2, 7, −1].
                keptCards[category][i] ^= keptCards[category][i + 1];
                keptCards[category][i + 1] ^= keptCards[category][i];
                keptCards[category][i] ^= keptCards[category][i + 1];
            }
            return;
        }
        clearKeptCards();
    }

    /**
     * Removes one item from the player's collection.
     *
     * <p>The method shifts the emptied slot to the end so no zero‑hole
     * remains among the held items.</p>
     */
    public void removeItem(byte item) {
        int removedIndex = 0;   // remember its slot position

        // Find and zero out the matching entry
        for (int i = 0; i < items.length; i++) {
            if (getItem(i) == item) {
                // 0 marks an empty slot, matching getItem's result when no items are held.
                items[i] = 0;
                removedIndex = i;
                break;
            }
        }

        if (liveItemCount > 0) {
            liveItemCount--;
            if (liveItemCount == 0) items = null;   // empty → release array
            else {
                // Shift the hole rightward one by one
                for (int i = removedIndex; i < liveItemCount; i++) {
                    // Example: [3, 0, 9] with count now 2 swaps once to [3, 9, 0].
                    items[i] ^= items[i + 1];
                    items[i + 1] ^= items[i];
                    items[i] ^= items[i + 1];
                }
            }
        }
    }

    public boolean isStartBonusDue() {
        return startBonusDue;
    }

    // ------------------------------------------------------------------
    // Simple getters / setters
    // ------------------------------------------------------------------

    public int[] getStats() {
       // Lazily allocates the four totals. getCash, getSavings, getAssets, getWorth and their
       // setters index cash directly, so reset, setStats or this call must run first.
       if(cash == null){
           cash = new int[4];
       }
        return cash;
    }

    public int getSavings() {
        return cash[1];
    }

    /** Returns the 2×N kept card lists. */
    public byte[][] getKeptCards() {
        return keptCards;
    }

    /** Returns the player's cash on hand. */
    public int getCash() {
        return cash[0];
    }

    /** Returns the current cell index (0–39) on the property board. */
    public byte getCellIndex() {
        return cell;
    }

    /** Returns the target cell when moving several spaces at once. */
    public byte getTarget() {
        return target;
    }

    /** Returns the side of the board the piece is moving along. */
    public byte getDirection() {
        return moveDirection;
    }

    /** Returns the number of items held. */
    public byte getItemCount() {
        return liveItemCount;
    }

    /** Returns the item at the given slot, or 0 if there are no items. */
    public byte getItem(int index) {
        // 0 doubles as the empty-slot marker written by removeItem.
        if (items == null) return 0;
        return items[index];
    }

    /** Returns the full items array, or null if none collected. */
    public byte[] getItems() {
        return items;
    }

    /** Counts how many non-zero slots exist in the item list. */
    public int countItems() {
        int count = 0;
        // items is null when nothing is held, so check hasItems before calling this.
        for (int i = 0; i < items.length; i++) {
            if (items[i] != 0) count++;
        }
        return count;
    }

    public byte getHotelCount() {
        return hotelCount;
    }

    public int getTargetCell() {
        return pendingSteps;
    }

    /** Returns the sprite index used for this player's avatar. */
    public byte getSpriteIndex() {
        return spriteIndex;
    }

    /** Returns the avatar sprite resolved from the board's sprite table. */
    public Sprite getSprite() {
        return pieces.getPortrait(spriteIndex);
    }

    /**
     * Returns the current player's seat, deck[index]. move uses it to choose which of the four
     * slots on a cell the piece snaps to.
     */
    public static byte nextDeckCard() {
        return deck[index];
    }

    public byte getHouseCount() {
        return houseCount;
    }

    public boolean isInGame() {
        return inGame;
    }

    /** Returns the title index. */
    public byte getStatus() {
        return status;
    }

    /** Returns the first entry of the player order. */
    public static byte peekDeck() {
        return deck[0];
    }

    public byte getStepsLeft() {
        return stepsLeft;
    }

    /** Returns the nickname at the given index (0–3). */
    public String getNickname(int index) {
        return nicknames[index];
    }

    public byte getUtilityCount() {
        return utilityCount;
    }

    public byte getState() {
        return state;
    }

    /** Returns the property value. */
    public int getAssets() {
        return cash[2];
    }

    public byte getDetentionTurns() {
        return detentionTurns;
    }

    /** Returns the human-readable title string for the player's status. */
    public String getTitle() {
        return titles[status];
    }

    /**
     * Recomputes the total of cash, property value and savings and returns it.
     */
    public int getWorth() {
        // Recomputed on every call so the total reflects the latest setter calls.
        recomputeWorth();
        return cash[3];   // cash[3] is kept as a cached balance total
    }

    public byte getRailwayCount() {
        return railwayCount;
    }

    public boolean isMovedByCard() {
        return movedByCard;
    }

    /** Returns the piece's X position on the board map. */
    public int getX() {
        return moveX;
    }

    /** Returns the piece's Y position on the board map. */
    public int getY() {
        return moveY;
    }

    public boolean isComputer() {
        return computer;
    }

    /** Returns whether this player is still in the game. */
    public boolean isAlive() {
        return alive;
    }

    /** Returns whether the piece is drawn hidden. */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Starts a player over with new totals, initialCash on hand, zeroed counts, and in game and
     * alive. Position, title, sprite index, computer flag and hotel count keep their old values.
     */
    public void reset(int initialCash) {
        this.startBonusDue = false;
        this.state        = 0;
        this.hidden     = false;
        this.cash = new int[4];
        setCash(initialCash);
        setSavings(0);
        setAssets(0);
        recomputeWorth();
        setItemCount(0);
        setRailwayCount(0);
        setUtilityCount(0);
        setTargetCell(0);
        setHouseCount(0);
        setDetentionTurns(0);
        setInGame(true);
        setAlive(true);
        this.keptCardCount = new byte[2];
    }

    // ------------------------------------------------------------------
    // Static game-lifecycle helpers
    // ------------------------------------------------------------------
    public static void initDeck(int count) {
        // Identity order, so seat i plays i-th. Example: count 3 gives {0, 1, 2}.
        deck = new byte[count];
        index  = 0;
        for (byte i = 0; i < count; i++) deck[i] = i;
    }

    public static void initBoardCells() {
        // 40 cells with four slots each, and one (x, y) pair per slot.
        boardCells = new int[40][4][2];

        // Corner cells use fixed coordinates; the other cells are spaced
        // 63 px apart along each side, with 8 px between the four slots.
        for (int i = 0; i < boardCells.length; i++) {
            switch (i) {
                case 0:
                    boardCells[i][0][0] = 1300; boardCells[i][0][1] = 685;
                    boardCells[i][1][0] = 1310; boardCells[i][1][1] = 675;
                    boardCells[i][2][0] = 1305; boardCells[i][2][1] = 660;
                    boardCells[i][3][0] = 1295; boardCells[i][3][1] = 650;
                    break;
                case 10:
                    boardCells[i][0][0] = 660; boardCells[i][0][1] = 1285;
                    boardCells[i][1][0] = 670; boardCells[i][1][1] = 1295;
                    boardCells[i][2][0] = 684; boardCells[i][2][1] = 1299;
                    boardCells[i][3][0] = 698; boardCells[i][3][1] = 1290;
                    break;
                case 20:
                    boardCells[i][0][0] = 57;  boardCells[i][0][1] = 650;
                    boardCells[i][1][0] = 47;  boardCells[i][1][1] = 660;
                    boardCells[i][2][0] = 47;  boardCells[i][2][1] = 670;
                    boardCells[i][3][0] = 57;  boardCells[i][3][1] = 680;
                    break;
                case 30:
                    boardCells[i][0][0] = 692; boardCells[i][0][1] = 49;
                    boardCells[i][1][0] = 682; boardCells[i][1][1] = 39;
                    boardCells[i][2][0] = 672; boardCells[i][2][1] = 39;
                    boardCells[i][3][0] = 662; boardCells[i][3][1] = 49;
                    break;
                default:
                    if (i < 10) {
                        for (int j = 0; j < boardCells[i].length; j++) {
                            // Example: cell 1 slot 0 is (1237, 748) and slot 3 is (1261, 724);
                            // cell 2 slot 0 is (1174, 811).
                            boardCells[i][j][0] = (1237 - (i - 1) * 63) + j * 8;
                            boardCells[i][j][1] = (748 + (i - 1) * 63) - j * 8;
                        }
                    } else if (i < 20) {
                        for (int j = 0; j < boardCells[i].length; j++) {
                            // Example: cell 11 slot 0 is (595, 1216), and slot 1 is (603, 1224).
                            boardCells[i][j][0] = (595 - (i - 11) * 63) + j * 8;
                            boardCells[i][j][1] = (1216 - (i - 11) * 63) + j * 8;
                        }
                    } else if (i < 30) {
                        for (int j = 0; j < boardCells[i].length; j++) {
                            // Example: cell 21 slot 0 is (114, 593), and cell 22 slot 0 is (177,
                            // 530).
                            boardCells[i][j][0] = (114 + (i - 21) * 63) - j * 8;
                            boardCells[i][j][1] = (593 - (i - 21) * 63) + j * 8;
                        }
                    } else if (i < 40) {
                        for (int j = 0; j < boardCells[i].length; j++) {
                            // Example: cell 31 slot 0 is (746, 97), and cell 32 slot 0 is (809,
                            // 160).
                            boardCells[i][j][0] = (746 + (i - 31) * 63) - j * 8;
                            boardCells[i][j][1] = (97 + (i - 31) * 63) - j * 8;
                        }
                    }
                    break;
            }
        }
    }

    public static void initRanks(int numberOfPlayers) {
        // Every dimension starts in seat order, so player i has rank i+1, with 1 being first.
        ranks = new int[numberOfPlayers][4];
        for (int i = 0; i < numberOfPlayers; i++) {
            for (int j = 0; j < 4; j++) ranks[i][j] = i + 1;
        }
    }

    /** Returns whether the given kept list contains the card. */
    public boolean hasKeptCard(byte category, int card) {
        for (int i = 0; i < keptCardCount[category]; i++) {
            if (keptCards[category][i] == card) return true;
        }
        return false;
    }

    public boolean hasItems() {
        return items != null;
    }

    /**
     * Advances this player's piece by one animation step along the board
     * edge.  When it reaches a corner the direction changes and the piece
     * snaps to the corner coordinates; when it reaches the target cell it
     * snaps to its slot there.
     *
     * Parameters
     * ----------
     * targetCells — corner coordinates where the direction changes.
     * speed       — pixels to advance in this step.
     */
    public void move(int[][] targetCells, int speed) {
        // Direction multipliers for the current side.
        int dirX = 1, dirY = 1;

        // Each side ends at one corner in targetCells: side 1 at [1], 2 at [2], 3 at [3] and 4 at
        // [0]. On reaching the corner, the multipliers switch to the next side's so the piece
        // leaves the corner in the same step.
        switch (moveDirection) {
            case 1:
                dirX = -1; dirY = 1;

                if (getX() <= targetCells[1][0] && getY() >= targetCells[1][1]) {
                    this.moveDirection = 2;
                    setX(targetCells[1][0]);
                    setY(targetCells[1][1]);
                    dirY = -1;
                }
                break;

            case 2:
                dirX = -1; dirY = -1;

                if (getX() <= targetCells[2][0] && getY() <= targetCells[2][1]) {
                    this.moveDirection = 3;
                    setX(targetCells[2][0]);
                    setY(targetCells[2][1]);
                    dirX = 1;
                    dirY = -1;
                }
                break;

            case 3:
                dirX = 1; dirY = -1;

                if (getX() >= targetCells[3][0] && getY() <= targetCells[3][1]) {
                    this.moveDirection = 4;
                    // Turning onto the last side arms the 200 start bonus, which is paid when the
                    // cell index reaches 0.
                    startBonusDue = true;
                    setX(targetCells[3][0]);
                    setY(targetCells[3][1]);
                    dirY = 1;
                }
                break;

            case 4:
                dirX = 1; dirY = 1;

                if (getX() >= targetCells[0][0] && getY() >= targetCells[0][1]) {
                    this.moveDirection = 1;
                    setX(targetCells[0][0]);
                    setY(targetCells[0][1]);
                    dirX = -1;
                }
                break;
        }

        // Advance the piece one animation step in the current direction.
        setX(getX() + dirX * speed);
        setY(getY() + dirY * speed);

        // Passing the next cell advances the position and uses up a step;
        // with no steps left the piece snaps to its slot on the target cell.
        switch (moveDirection) {
            case 1:
                // Passing a cell is measured against slot 3 of the next cell. The final snap
                // instead uses the current player's slot on the target cell.
                if (getX() <= boardCells[getCellIndex() + 1][3][0] && getY() >= boardCells[getCellIndex() + 1][3][1]) {
                    // ++cell writes into the field first; setCellIndex then wraps 40 back to 0.
                    setCellIndex(++cell);
                    stepsLeft--;
                }
                else if(getX() <= boardCells[getTarget()][nextDeckCard()][0] && getY() >= boardCells[getTarget()][nextDeckCard()][1] && stepsLeft == 0) {
                    setX(boardCells[getTarget()][nextDeckCard()][0]);
                    setY(boardCells[getTarget()][nextDeckCard()][1]);
                    setState((byte)3);
                    pieces.setWalkStep(spriteIndex, 0);
                    setCellIndex(getTarget());
                }
                // Start bonus
                if (startBonusDue && getCellIndex() == 0) {
                    setCash(getCash() + 200);
                    setState((byte)17);
                    startBonusDue = false;
                }
                break;
            case 2:
                if (getX() <= boardCells[getCellIndex() + 1][3][0] && getY() <= boardCells[getCellIndex() + 1][3][1]) {
                    setCellIndex(++cell);
                    stepsLeft--;
                }
                else if(getX() <= boardCells[getTarget()][nextDeckCard()][0] && getY() <= boardCells[getTarget()][nextDeckCard()][1] && stepsLeft == 0) {
                    setX(boardCells[getTarget()][nextDeckCard()][0]);
                    setY(boardCells[getTarget()][nextDeckCard()][1]);
                    setState((byte)3);
                    pieces.setWalkStep(spriteIndex, 0);
                    setCellIndex(getTarget());
                }
                break;
            case 3:
                if (getX() >= boardCells[getCellIndex() + 1][3][0] && getY() <= boardCells[getCellIndex() + 1][3][1]) {
                    setCellIndex(++cell);
                    stepsLeft--;
                }
                else if(getX() >= boardCells[getTarget()][nextDeckCard()][0] && getY() <= boardCells[getTarget()][nextDeckCard()][1] && stepsLeft == 0) {
                    setX(boardCells[getTarget()][nextDeckCard()][0]);
                    setY(boardCells[getTarget()][nextDeckCard()][1]);
                    setState((byte)3);
                    pieces.setWalkStep(spriteIndex, 0);
                    setCellIndex(getTarget());
                }
                break;
            case 4:
                // Wrap index: the cell after 39 is cell 0.
                if (getX() >= boardCells[getCellIndex() + 1 >= 40 ? 0 : getCellIndex() + 1][3][0] && getY() >= boardCells[getCellIndex() + 1 >= 40 ? 0 : getCellIndex() + 1][3][1]) {
                    setCellIndex(++cell);
                    stepsLeft--;
                }
                else if(getX() >= boardCells[getTarget()][nextDeckCard()][0] && getY() >= boardCells[getTarget()][nextDeckCard()][1] && stepsLeft == 0) {
                    setX(boardCells[getTarget()][nextDeckCard()][0]);
                    setY(boardCells[getTarget()][nextDeckCard()][1]);
                    setState((byte)3);
                    pieces.setWalkStep(spriteIndex, 0);
                    setCellIndex(getTarget());
                }
                if (startBonusDue && getCellIndex() == 0) {
                    setCash(getCash() + 200);
                    setState((byte)17);
                    startBonusDue = false;
                }
                break;
        }
    }

    public static void nextTurn() {
        // index wraps at playerCount, so deck needs at least playerCount entries.
        index++;
        // Wrap around after the last player
        if (index >= playerCount) index = 0;
    }

    public void draw(Graphics g, int x, int y) {
        // hidden picks drawWalkingPiece over drawPiece. setState(2) sets it and setState(3) clears
        // it.
        if (hidden) pieces.drawWalkingPiece(g, spriteIndex, moveDirection, x, y);
        else pieces.drawPiece(g, spriteIndex, moveDirection, x, y);
    }

    public static void shuffleDeck(int size) {
        // Draws the values 0..size-1 in random order: each drawn value is
        // moved past the end of the shrinking pool.
        index = 0;
        // index is reset to 0, so the first drawn seat plays first.
        deck = new byte[size];
        byte[] allDecks = new byte[size];
        for (byte i = 0; i < size; i++) {
            allDecks[i] = i;
        }
        int range = allDecks.length;
        for (int i = 0; i < size; i++) {
            // Pick one index at random (0..range-1).
            int card     = RandomUtil.randomBelow(range);
            deck[i]         = allDecks[card];
            // Move the drawn value to the end of the pool.
            for (int j = card; j < size - 1; j++) {
                allDecks[j] ^= allDecks[j + 1];
                allDecks[j + 1] ^= allDecks[j];
                allDecks[j] ^= allDecks[j + 1];
            }
            range--; // shrink the available pool for the next draw
        }
    }

    /**
     * Every dead player at slot i lowers the ranks of slot i and every slot after it. Example:
     * with 4 players and slot 1 dead, slots 1–3 drop by one in all four dimensions and slot 0 is
     * unchanged.
     */
    public static void decrementRanks(PlayerState[] players) {
        // For every player no longer alive, each player from that slot
        // onward moves up one place in every ranking.
        for (int i = 0; i < players.length; i++) {
            if (!players[i].isAlive()) {
                for (int j = i; j < players.length; j++) {
                    ranks[j][0]--;
                    ranks[j][1]--;
                    ranks[j][2]--;
                    ranks[j][3]--;
                }
            }
        }
    }

    public void setStartBonusDue(boolean due) {
        this.startBonusDue = due;
    }

    public static void setDeck(byte[] order) {
        deck = new byte[order.length];
        // Copies order, so later changes to the caller's array do not reach deck. index is left as
        // it was.
        System.arraycopy(order, 0, deck, 0, order.length);
    }

    public void setStats(int[] stats) {
        // Stores the caller's array itself, so later writes through it change this player's
        // totals.
        this.cash = stats;
    }

    public void setSavings(int savings) {
        this.cash[1] = savings;
    }

    public void setCash(int cash) {
        this.cash[0] = cash;
    }

    public void setComputer(boolean computer) {
        this.computer = computer;
    }

    public void setCellIndex(byte boardCellIndex) {
        // Wraps once, so 40..79 map to 0..39. Example: 42 becomes 2.
        this.cell = (byte) (boardCellIndex >= 40 ? boardCellIndex - 40 : boardCellIndex);
    }

    public void setTarget(byte i) {
        this.target = (byte) (i >= 40 ? i - 40 : i);
    }

    public void setDirection(int direction) {
        this.moveDirection = (byte) direction;
    }

    public void setItemCount(int liveItemCount) {
        this.liveItemCount = (byte) liveItemCount;
    }

    public void setHotelCount(int hotelCount) {
        this.hotelCount = (byte) hotelCount;
    }

    public void setItems(byte[] items) {
        this.items = items;
    }

    public void setHouseCount(int houseCount) {
        this.houseCount = (byte) houseCount;
    }

    public void setTargetCell(int closeLandOrder) {
        // The byte cast wraps large values. Example: 200 is stored as −56.
        this.pendingSteps = (byte) closeLandOrder;
    }

    public void setSpriteIndex(int res) {
        this.spriteIndex = (byte) res;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public void setStatus(int titleResIndex) {
        this.status = (byte) titleResIndex;
    }

    public void setInGame(boolean inGame) {
        this.inGame = inGame;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setStepsLeft(int steps) {
        this.stepsLeft = (byte) steps;
        // The target is derived from the current cell, so set the cell first. Example: cell 36
        // with 6 steps gives 42, which wraps to 2.
        setTarget((byte) (this.stepsLeft + this.cell));
    }

    public void setUtilityCount(int utilityCount) {
        this.utilityCount = (byte) utilityCount;
    }

    /**
     * Rank 1 is best. Two alive players swap a rank when the one with the smaller value holds the
     * lower rank number. Ties never swap, and dead players keep their ranks.
     */
    public static void sortRanks(PlayerState[] players) {
        // 4-dimension ranking: cash, item-count, assets, and total-balance.
        for (int i = 0; i < players.length; i++) {
            if (players[i].isAlive()) {
                for (int j = 0; j < players.length; j++) {
                    if (players[j].isAlive()) {
                        // Cash dimension: higher cash first
                        if (players[i].getCash() < players[j].getCash() && ranks[i][0] < ranks[j][0]) {
                            ranks[i][0] ^= ranks[j][0];
                            ranks[j][0] ^= ranks[i][0];
                            ranks[i][0] ^= ranks[j][0];
                        }
                        // Item dimension: more collected items first
                        if (players[i].getItemCount() < players[j].getItemCount() && ranks[i][1] < ranks[j][1]) {
                            ranks[i][1] ^= ranks[j][1];
                            ranks[j][1] ^= ranks[i][1];
                            ranks[i][1] ^= ranks[j][1];
                        }
                        // Assets dimension: more property value first
                        if (players[i].getAssets() < players[j].getAssets() && ranks[i][2] < ranks[j][2]) {
                            ranks[i][2] ^= ranks[j][2];
                            ranks[j][2] ^= ranks[i][2];
                            ranks[i][2] ^= ranks[j][2];
                        }
                        // Balance dimension: higher total wealth first
                        if (players[i].getWorth() < players[j].getWorth() && ranks[i][3] < ranks[j][3]) {
                            ranks[i][3] ^= ranks[j][3];
                            ranks[j][3] ^= ranks[i][3];
                            ranks[i][3] ^= ranks[j][3];
                        }
                    }
                }
            }
        }
    }

    public void setState(byte stat) {
        this.state = stat;
        // Only states 2 and 3 touch hidden; any other state leaves it unchanged.
        switch (this.state) {
            case 2:
                this.hidden = true;
                break;
            case 3:
                this.hidden = false;
                break;
        }
    }

    public void setAssets(int propertiesValue) {
        this.cash[2] = propertiesValue;
    }

    public void setDetentionTurns(int detentionTurns) {
        this.detentionTurns = (byte) detentionTurns;
    }

    public void recomputeWorth() {
        // cash[3] holds the total of cash, property value and savings.
        cash[3] = cash[0] + cash[2] + cash[1];
    }

    public void setRailwayCount(int railwayCount) {
        this.railwayCount = (byte) railwayCount;
    }

    public void setMovedByCard(boolean movedByCard) {
        this.movedByCard = movedByCard;
    }

    public void setX(int moveX) {
        this.moveX = moveX;
    }

    public void setY(int moveY) {
        this.moveY = moveY;
    }
}
