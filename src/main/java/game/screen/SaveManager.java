/*
 * Saves and loads game state as numbered records in the record store named qiangshou. Each read or
 * write takes its record number from saveKeyIndex and then advances it. Loading has to follow the
 * order saveAll writes in: loadWorld first, then loadProgress, which also needs the mode and
 * player count that loadWorld restores. Starting from 1, the world values take records 1 to 5, the
 * four board arrays take 6 to 9 and the rank rows take 10 onward.
 */
package game.screen;

import app.data.RecordStoreUtil;

public class SaveManager {
	/**
	 * Nothing here resets it, so it has to be set back to the first record before each save or
	 * load pass.
	 */
	public static int saveKeyIndex = 1;
	
	public static void loadProgress() {
		Market.buildings = RecordStoreUtil.readBytes("qiangshou", Market.buildings, saveKeyIndex++);
		Market.houseLevels = RecordStoreUtil.readBytes("qiangshou", Market.houseLevels, saveKeyIndex++);
		Market.owners = RecordStoreUtil.readBytes("qiangshou", Market.owners, saveKeyIndex++);
		Market.deedHolders = RecordStoreUtil.readBytes("qiangshou", Market.deedHolders, saveKeyIndex++);
		// Mode 2 keeps four rank rows; other modes keep one per player.
		PlayerState.ranks = new int[StyleMenu.selected == 2 ? 4 : PlayerState.playerCount][4];
		for (int i = 0; i < PlayerState.ranks.length; i++)
			PlayerState.ranks[i] = RecordStoreUtil.readInts("qiangshou", PlayerState.ranks[i], saveKeyIndex++);
	}
	
	public static void loadWorld() {
		StyleMenu.selected = RecordStoreUtil.readByte("qiangshou", StyleMenu.selected, saveKeyIndex++);
		StoryText.chapter = RecordStoreUtil.readByte("qiangshou", StoryText.chapter, saveKeyIndex++);
		PlayerState.playerCount = RecordStoreUtil.readByte("qiangshou", PlayerState.playerCount, saveKeyIndex++);
		PlayerState.index = RecordStoreUtil.readByte("qiangshou", PlayerState.index, saveKeyIndex++);
		PlayerState.setDeck(RecordStoreUtil.readBytes("qiangshou", PlayerState.deck, saveKeyIndex++));
	}
	
	public static void saveAll() {
		RecordStoreUtil.writeByte("qiangshou", StyleMenu.selected, saveKeyIndex++);
		RecordStoreUtil.writeByte("qiangshou", StoryText.chapter, saveKeyIndex++);
		RecordStoreUtil.writeByte("qiangshou", PlayerState.playerCount, saveKeyIndex++);
		RecordStoreUtil.writeByte("qiangshou", PlayerState.index, saveKeyIndex++);
		RecordStoreUtil.writeBytes("qiangshou", PlayerState.deck, saveKeyIndex++);
		RecordStoreUtil.writeBytes("qiangshou", Market.buildings, saveKeyIndex++);
		RecordStoreUtil.writeBytes("qiangshou", Market.houseLevels, saveKeyIndex++);
		RecordStoreUtil.writeBytes("qiangshou", Market.owners, saveKeyIndex++);
		RecordStoreUtil.writeBytes("qiangshou", Market.deedHolders, saveKeyIndex++);
		for (int i = 0; i < PlayerState.ranks.length; i++)
			RecordStoreUtil.writeInts("qiangshou", PlayerState.ranks[i], saveKeyIndex++);
	}
}
