package game.screen;

/**
 * Market — the board's data and state (all static).
 *
 * Fixed tables of the 40 cells (names, prices, rents, house costs, land
 * grades) are built by loadCells(). The changing state lives in the four
 * arrays SaveManager writes and reads, one byte per cell:
 *   owners      owner used for landing and rent (ownerOf/setOwner):
 *               -5 tax, -4 chance, -3 community chest, -2 corner,
 *               -1 bank (or mortgaged), 0.. player
 *   deedHolders deed holder, whose land list holds the cell; kept while
 *               the land is mortgaged (getDeedHolder/setDeedHolder), -1 none
 *   houseLevels house level, the rent index (getLevel/raiseLevel):
 *               -1 land without owner, 0 bare, 1..4 houses, 5 hotel;
 *               0 on cells that are no land
 *   buildings   what StreetView shows on the cell: 0 none, 1 house,
 *               2 prison
 */
public class Market {

	/** Cell names, shown on the board, in lists and in dialogs. */
	public static String[] cellNames;

	/** Price of each cell, stored negative (0: not for sale); the tax cells hold the tax. */
	public static short[] prices;

	/** Rents [cell][n]: lands n = level (0 bare, 1..4 houses, 5 hotel); railways and utilities n = number owned. */
	public static short[][] rents;

	/** Cost of one house; the n-th house built costs n times this. */
	public static short[] houseCost;

	/** Land grade: 1 no land, 2..8 colour group (building image and ground icon). */
	public static byte[] landLevels;

	/** Cells that have a public building drawn over the pieces. */
	public static byte[] occupied;

	/** Owner used for landing and rent (saved). */
	public static byte[] owners;

	/** Deed holder (saved). */
	public static byte[] deedHolders;

	/** House level (saved). */
	public static byte[] houseLevels;

	/** Building shown by StreetView (saved). */
	public static byte[] buildings;

	/** The cell being mortgaged or redeemed. */
	public static byte currentCell;

	/**
	 * Builds the fixed tables of the board; they are built once and
	 * never hold any state of a game.
	 */
	public static void loadCells() {
		// Only cellNames is checked, which holds because all the tables are built together in this
		// one method.
		if (cellNames != null) {
			return;
		}
		cellNames = new String[] {
			"起点", "地中海大道", "公益金", "波罗的海大道", "所得税",
			"长途铁路线", "东方大道", "机会", "佛蒙特大道", "康涅狄格大道",
			"拘留所", "查尔斯大街", "电力公司", "州立大道", "弗吉尼亚大道",
			"宾州铁路", "詹姆斯广场", "公益金", "田纳西大道", "纽约大道",
			"免费停车场", "肯塔基大道", "机会", "印第安纳大道", "维纳斯大街",
			"巴尔的摩铁路", "大西洋大道", "文特诺大道", "自来水厂", "马文花园",
			"进入拘留所", "太平洋大道", "北卡罗来纳大道", "公益金", "宾夕法尼亚大道",
			"短途铁路线", "机会", "公园广场", "奢侈税", "海滨"
		};
		prices = new short[] {
			0, -60, 0, -60, -200, -200, -100, 0, -100, -120,
			0, -140, -150, -140, -160, -200, -180, 0, -180, -200,
			0, -220, 0, -220, -240, -200, -260, -260, -150, -280,
			0, -300, -300, 0, -320, -200, 0, -350, -75, -400
		};
		// Rows are shared: every cell using none, railway or utility points at the same array, so
		// writing one row changes all of those cells.
		short[] none = {0, 0, 0, 0, 0, 0};
		short[] railway = {0, 25, 50, 100, 200, 0};
		// a utility has no dice to multiply: 4 and 10 times an average roll of 7
		short[] utility = {0, 28, 70, 0, 0, 0};
		// There are 40 rows, each with indexes 0..5, matching houseLevels 0 bare to 5 hotel.
		rents = new short[][] {
			none, {2, 10, 30, 90, 160, 250}, none, {4, 20, 60, 180, 320, 450}, none,
			railway, {6, 30, 90, 270, 400, 550}, none, {6, 30, 90, 270, 400, 550}, {8, 40, 100, 300, 450, 600},
			none, {10, 50, 150, 450, 625, 750}, utility, {10, 50, 150, 450, 625, 750}, {12, 60, 180, 500, 700, 900},
			railway, {14, 70, 200, 550, 750, 950}, none, {14, 70, 200, 550, 750, 950}, {16, 80, 220, 600, 800, 1000},
			none, {18, 90, 250, 700, 875, 1050}, none, {18, 90, 250, 700, 875, 1050}, {20, 100, 300, 750, 925, 1100},
			railway, {22, 110, 330, 800, 975, 1150}, {22, 110, 330, 800, 975, 1150}, utility, {24, 120, 360, 850, 1025, 1200},
			none, {26, 130, 390, 900, 1100, 1275}, {26, 130, 390, 900, 1100, 1275}, none, {28, 150, 450, 1000, 1200, 1400},
			railway, none, {35, 175, 500, 1100, 1300, 1500}, none, {50, 200, 600, 1400, 1700, 2000}
		};
		houseCost = new short[] {
			0, 50, 0, 50, 0, 0, 50, 0, 50, 50,
			0, 100, 0, 100, 100, 0, 100, 0, 100, 100,
			0, 150, 0, 150, 150, 0, 150, 150, 0, 150,
			0, 200, 200, 0, 200, 0, 0, 200, 0, 200
		};
		// eight colour groups on seven grades: brown and light blue share grade 2
		landLevels = new byte[] {
			1, 2, 1, 2, 1, 1, 2, 1, 2, 2,
			1, 3, 1, 3, 3, 1, 4, 1, 4, 4,
			1, 5, 1, 5, 5, 1, 6, 6, 1, 6,
			1, 7, 7, 1, 7, 1, 1, 8, 1, 8
		};
		// These are cell numbers, not one flag per cell; the corners 0, 20 and 30 are not in the
		// list.
		occupied = new byte[] {2, 4, 5, 7, 10, 12, 15, 17, 22, 25, 28, 33, 35, 36, 38};
	}

	/**
	 * Gives the board its start-up state if it has none yet. A board
	 * already set up (a game played or a save about to be read over it)
	 * is left as it is; a new game calls resetMarket().
	 */
	public static void loadOwners() {
		// If any array is null the whole board is reset, so a partly set up board is never kept.
		if (owners == null || deedHolders == null || houseLevels == null || buildings == null) {
			resetMarket();
		}
	}

	/** New game: every land back to the bank, no houses, nothing mortgaged. */
	public static void resetMarket() {
		// loadCells() must come first because the level loop below reads landLevels.
		loadCells();
		owners = new byte[40];
		deedHolders = new byte[40];
		houseLevels = new byte[40];
		buildings = new byte[40];
		for (int c = 0; c < 40; c++) {
			switch (c) {
				case 7:
				case 22:
				case 36:
					owners[c] = -4;
					break;
				case 2:
				case 17:
				case 33:
					owners[c] = -3;
					break;
				case 0:
				case 10:
				case 20:
				case 30:
					owners[c] = -2;
					break;
				case 4:
				case 38:
					// no owner code of its own: landing goes to the payment state
					owners[c] = -5;
					break;
				default:
					owners[c] = -1;
					break;
			}
			deedHolders[c] = -1;
			// Railways and utilities have grade 1, so like non-land cells they start at 0; only
			// graded lands start at -1.
			houseLevels[c] = (byte) (landLevels[c] > 1 ? -1 : 0);
			// Cell 10 is the only one that starts with a building, the prison.
			buildings[c] = (byte) (c == 10 ? 2 : 0);
		}
	}

	/** Owner used for landing and rent, see owners. */
	public static byte ownerOf(int cell) {
		return owners[cell];
	}

	/** Sets the owner used for landing and rent (-1: bank or mortgaged). */
	public static void setOwner(int cell, int player) {
		// The value is cast to byte; both player numbers and the negative cell codes fit.
		owners[cell] = (byte) player;
	}

	/** Deed holder of a cell, -1 if none. */
	public static byte getDeedHolder(int cell) {
		return deedHolders[cell];
	}

	/** Sets the deed holder of a cell (-1: none). */
	public static void setDeedHolder(int cell, int player) {
		deedHolders[cell] = (byte) player;
	}

	/** House level of a land: -1 no owner, 0 bare, 1..4 houses, 5 hotel. */
	public static byte getLevel(int cell) {
		return houseLevels[cell];
	}

	/** Raises the level by one: bought or redeemed (to bare), or a house built. */
	public static void raiseLevel(int cell) {
		// The level is capped at 5, so a raise on a hotel does nothing. From -1, one raise gives 0
		// bare, and five more reach 5.
		if (houseLevels[cell] < 5) {
			houseLevels[cell]++;
		}
	}

	/** Takes the houses off a land that was mortgaged or given back to the bank. */
	public static void clearCell(int cell) {
		// deedHolders is left untouched, so a mortgaged land stays in its holder's list.
		houseLevels[cell] = -1;
		buildings[cell] = 0;
	}
}
