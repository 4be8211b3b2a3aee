/*
 * Holds two fixed decks of card texts, picks one card at random and then changes player records to
 * match it. drawCard picks an index in the chosen deck and stores it in eventIndex. applyCard
 * later reads that same field, so the two calls form a draw-then-apply pair on one ChanceCard
 * object, with the same type passed to both. Effects reach PlayerState objects through the index
 * from PlayerState.nextDeckCard(). A card may change cash, a state code, a step count for
 * movement, a moved-by-card flag or the list of kept cards.
 */
package game.screen;

public class ChanceCard {
    /**
     * Index of the card last returned by drawCard. It stays 0 until the first draw, so calling
     * applyCard before any draw applies card 0 of the given deck.
     */
    private byte eventIndex;
    /**
     * Row 0 and row 1 are separate decks of 15 texts each. A text's position in its row is the
     * number matched by applyCard's inner switch, so reordering, inserting or removing a text
     * changes which effect goes with it.
     */
    private String[][] cards;
    public ChanceCard(){
        // Only the outer dimension is sized here; each row gets its own array below.
        cards=new String[2][];
        cards[0]=new String[]{
                "您获得健美竞赛二等奖",
                "退还所得税20元",
                "出售股份得45元",
                "人寿保险到期银行付你100元",
                "圣诞公债到期银行付你100元",
                "你继承了100元",
                "银行借你200元",
                "新歌剧首演每人赞助50元",
                "收取服务费25元",
                "付医药费50元",
                "付住院费100元",
                "付学费150元",
                "向你征收修路费",
                "进停留地",
                "获得出停留地卡"
        };
        // Second deck; its indices line up with the case 1 branch of applyCard.
        cards[1]=new String[]{
                "推销滞销产品，付给每人50元",
                "付环境税15元",
                "付所得税50元",
                "前进至最近铁路线，付给物主双倍租金",
                "前进至维纳斯大街",
                "前进至查尔斯大街",
                "海滨散步，前进至海滨",
                "前进至长途铁路线",
                "前进至起点",
                "银行付你50元",
                "大楼租借及公债到期",
                "所有房产大修",
                "前进至最近的公用事业，付给10倍租金",
                "直接进停留地",
                "获得出停留地卡"
        };
    }
    /**
     * Returns the stored index, so callers can see which card applyCard will act on.
     */
    public byte getEventIndex(){
        return eventIndex;
    }
    /**
     * Passing a type other than 0 or 1 throws ArrayIndexOutOfBoundsException on cards[type].
     */
    public String drawCard(byte type){
        // The index is kept in eventIndex before the text is returned, which ties the next
        // applyCard call to this draw. The byte cast holds because each row has 15 entries.
        eventIndex=(byte)RandomUtil.randomBelow(cards[type].length);
        return cards[type][eventIndex];
    }
    // Applies the card last drawn from deck `type` (0 or 1) to the current player.
    public void applyCard(PlayerState[] playerStates,byte type){
        // Any type other than 0 or 1 matches no case and changes nothing, as does an eventIndex
        // outside the listed cases.
        switch(type){
            case 0:{
                switch(eventIndex){
                    case 0:{
                        // Each step calls PlayerState.nextDeckCard() again for the read, the write
                        // and the state change. The update lands on a single player only if those
                        // calls return the same index. Fixed cash cards add or subtract a
                        // constant, then set state 14.
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()+10);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 1:{
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()+20);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 2:{
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()+45);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 3:{
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()+100);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 4:{
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()+100);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 5:{
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()+100);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 6:{
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()+200);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 7:{
                        // Walks every entry of PlayerState.deck. The entry equal to nextDeckCard()
                        // gains (playerCount-1)*50 and each other entry loses 50. With playerCount
                        // 4, one player gets +150 and three lose 50, which balances only when deck
                        // holds playerCount entries with exactly one match.
                        for(int i=0;i<PlayerState.deck.length;i++){
                            if(PlayerState.deck[i]==PlayerState.nextDeckCard()){
                                playerStates[PlayerState.deck[i]].setCash(playerStates[PlayerState.deck[i]].getCash()+
                                        (PlayerState.playerCount-1)*50);
                            }else{
                                playerStates[PlayerState.deck[i]].setCash(playerStates[PlayerState.deck[i]].getCash()-
                                        50);
                            }
                        }
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 8:{
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()+25);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 9:{
                        // Subtracts with no check on the balance here, so how a low balance is
                        // handled is up to setCash.
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()-50);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 10:{
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()-100);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 11:{
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()-150);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 12:{
                        // Charges 40 per house and 115 per hotel in one write. For example, 3
                        // houses and 1 hotel take 120+115=235.
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()-
                                playerStates[PlayerState.nextDeckCard()].getHouseCount()*40-
                                playerStates[PlayerState.nextDeckCard()].getHotelCount()*115);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 13:{
                        // Turns the position into a forward step count. Cell 4 gives 10-4=6, cell
                        // 10 gives 0, and cell 30 gives 50-30=20. State 2 with movedByCard set
                        // hands the move to whatever processes the steps.
                        int destination=playerStates[PlayerState.nextDeckCard()].getCellIndex()>10?
                                50-playerStates[PlayerState.nextDeckCard()].getCellIndex():
                                10-playerStates[PlayerState.nextDeckCard()].getCellIndex();
                        playerStates[PlayerState.nextDeckCard()].setStepsLeft(destination);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)2);
                        playerStates[PlayerState.nextDeckCard()].setMovedByCard(true);
                        break;
                    }
                    case 14:{
                        // Records this card (deck 0, index 14) as kept by the player instead of
                        // applying an effect now.
                        playerStates[PlayerState.nextDeckCard()].addKeptCard((byte)0, 14);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                }
                break;
            }
            case 1:{
                switch(eventIndex){
                    case 0:{
                        // Mirrors deck 0 case 7 with the signs swapped. With playerCount 3, the
                        // matching entry pays 100 and the other two receive 50 each.
                        for(int i=0;i<PlayerState.deck.length;i++){
                            if(PlayerState.deck[i]==PlayerState.nextDeckCard()){
                                playerStates[PlayerState.deck[i]].setCash(playerStates[PlayerState.deck[i]].getCash()-
                                        (PlayerState.playerCount-1)*50);
                            }else{
                                playerStates[PlayerState.deck[i]].setCash(playerStates[PlayerState.deck[i]].getCash()+
                                        50);
                            }
                        }
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 1:{
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()-15);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 2:{
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()-50);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 3:{
                        // Steps forward to the next of 5, 15, 25 or 35, else to 45. Cell 4 gives
                        // 1, cell 5 gives 15-5=10, and cell 37 gives 45-37=8.
                        byte current=playerStates[PlayerState.nextDeckCard()].getCellIndex();
                        if(current<5){
                            playerStates[PlayerState.nextDeckCard()].setStepsLeft(5-current);
                        }else if(current<15){
                            playerStates[PlayerState.nextDeckCard()].setStepsLeft(15-current);
                        }else if(current<25){
                            playerStates[PlayerState.nextDeckCard()].setStepsLeft(25-current);
                        }else if(current<35){
                            playerStates[PlayerState.nextDeckCard()].setStepsLeft(35-current);
                        }else{
                            playerStates[PlayerState.nextDeckCard()].setStepsLeft(45-current);
                        }
                        // Among the deck 1 movement cards, only this case and case 12 set
                        // movedByCard; cases 4 to 8 leave the flag untouched.
                        playerStates[PlayerState.nextDeckCard()].setState((byte)2);
                        playerStates[PlayerState.nextDeckCard()].setMovedByCard(true);
                        break;
                    }
                    case 4:{
                        // Cell 10 gives 14 and cell 24 gives 0. Cell 25 gives 64-25=39 rather than
                        // a negative count.
                        int destination=playerStates[PlayerState.nextDeckCard()].getCellIndex()>24?
                                64-playerStates[PlayerState.nextDeckCard()].getCellIndex():
                                24-playerStates[PlayerState.nextDeckCard()].getCellIndex();
                        playerStates[PlayerState.nextDeckCard()].setStepsLeft(destination);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)2);
                        break;
                    }
                    case 5:{
                        // Cell 11 gives 0 and cell 20 gives 51-20=31.
                        int destination=playerStates[PlayerState.nextDeckCard()].getCellIndex()>11?
                                51-playerStates[PlayerState.nextDeckCard()].getCellIndex():
                                11-playerStates[PlayerState.nextDeckCard()].getCellIndex();
                        playerStates[PlayerState.nextDeckCard()].setStepsLeft(destination);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)2);
                        break;
                    }
                    case 6:{
                        // Uses no branch, so a cell above 39 would give a negative count. Cell 39
                        // gives 0 and cell 0 gives 39.
                        int destination=39-playerStates[PlayerState.nextDeckCard()].getCellIndex();
                        playerStates[PlayerState.nextDeckCard()].setStepsLeft(destination);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)2);
                        break;
                    }
                    case 7:{
                        // Cell 5 gives 0 and cell 6 gives 45-6=39.
                        int destination=playerStates[PlayerState.nextDeckCard()].getCellIndex()>5?
                                45-playerStates[PlayerState.nextDeckCard()].getCellIndex():
                                5-playerStates[PlayerState.nextDeckCard()].getCellIndex();
                        playerStates[PlayerState.nextDeckCard()].setStepsLeft(destination);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)2);
                        break;
                    }
                    case 8:{
                        // Cell 0 gives 40 rather than 0, so this card always asks for at least one
                        // step when cellIndex is at most 39.
                        int destination=40-playerStates[PlayerState.nextDeckCard()].getCellIndex();
                        playerStates[PlayerState.nextDeckCard()].setStepsLeft(destination);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)2);
                        break;
                    }
                    case 9:{
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()+50);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 10:{
                        // The amount added here is 150.
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()+150);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 11:{
                        // Same pattern as deck 0 case 12, with 25 per house and 100 per hotel. For
                        // example, 2 houses and 1 hotel take 50+100=150.
                        playerStates[PlayerState.nextDeckCard()].setCash(playerStates[PlayerState.nextDeckCard()].getCash()-
                                playerStates[PlayerState.nextDeckCard()].getHouseCount()*25-
                                playerStates[PlayerState.nextDeckCard()].getHotelCount()*100);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                    case 12:{
                        byte current=playerStates[PlayerState.nextDeckCard()].getCellIndex();
                        // Steps to the next of 12 or 28, else to 52. Cell 12 gives 28-12=16 and
                        // cell 30 gives 52-30=22.
                        if(current<12){
                            playerStates[PlayerState.nextDeckCard()].setStepsLeft(12-current);
                        }else if(current<28){
                            playerStates[PlayerState.nextDeckCard()].setStepsLeft(28-current);
                        }else{
                            playerStates[PlayerState.nextDeckCard()].setStepsLeft(52-current);
                        }
                        playerStates[PlayerState.nextDeckCard()].setState((byte)2);
                        playerStates[PlayerState.nextDeckCard()].setMovedByCard(true);
                        break;
                    }
                    case 13:{
                        // Only changes the state, to 11, with no cash or step change.
                        playerStates[PlayerState.nextDeckCard()].setState((byte)11);
                        break;
                    }
                    case 14:{
                        // Same as deck 0 case 14 but tagged with deck 1.
                        playerStates[PlayerState.nextDeckCard()].addKeptCard((byte)1, 14);
                        playerStates[PlayerState.nextDeckCard()].setState((byte)14);
                        break;
                    }
                }
                break;
            }
        }
    }
}
