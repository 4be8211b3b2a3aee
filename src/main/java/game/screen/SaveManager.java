package game.screen;

import app.data.RecordStoreUtil;

public class SaveManager {
	public static int saveKeyIndex = 1;
	
	public static void loadProgress() {
		Market.stockLevels = RecordStoreUtil.readBytes("qiangshou", Market.stockLevels, saveKeyIndex++);
		Market.priceLevels = RecordStoreUtil.readBytes("qiangshou", Market.priceLevels, saveKeyIndex++);
		Market.demand = RecordStoreUtil.readBytes("qiangshou", Market.demand, saveKeyIndex++);
		Market.supply = RecordStoreUtil.readBytes("qiangshou", Market.supply, saveKeyIndex++);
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
		RecordStoreUtil.writeBytes("qiangshou", Market.stockLevels, saveKeyIndex++);
		RecordStoreUtil.writeBytes("qiangshou", Market.priceLevels, saveKeyIndex++);
		RecordStoreUtil.writeBytes("qiangshou", Market.demand, saveKeyIndex++);
		RecordStoreUtil.writeBytes("qiangshou", Market.supply, saveKeyIndex++);
		for (int i = 0; i < PlayerState.ranks.length; i++)
			RecordStoreUtil.writeInts("qiangshou", PlayerState.ranks[i], saveKeyIndex++);
	}
}
