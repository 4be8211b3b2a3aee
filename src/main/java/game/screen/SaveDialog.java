/*
 * Yes/no dialog that saves the game in steps across update() calls. Confirming moves saveState
 * from 0 to 1. The next update shows a saving message and hides both buttons, and the one after
 * writes every player's fields to the record store and sets state 3. State 3 shows a done message
 * with only the yes button, whose release closes the dialog. The no key closes it only before
 * saving starts or after it ends.
 */
package game.screen;

import app.data.RecordStoreUtil;
import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;
import javax.microedition.lcdui.Graphics;

public class SaveDialog extends Page {
    /**
     * Save progress: 0 asking, 1 save requested, 2 writing, 3 saved.
     */
    private byte saveState;
    /**
     * Tested before it is set in onKeyReleased, so the first release only arms the dialog.
     */
    private boolean ready;
    private boolean showNoButton;
    private boolean showYesButton;
    private ActionButton yesButton;
    private ActionButton noButton;
    private String messageText;
    private Sprite dialogBg;
    PlayerState[] players;

    public SaveDialog(PlayerState[] players) {
        this.saveState = 0;
        this.players = players;
        messageText = "是否保存";
        dialogBg = new Sprite("/img/frame/stock/dialogbg.png");
        yesButton = new ActionButton("o", 0);
        noButton = new ActionButton("x", 1);
        ready = false;
        showYesButton = true;
        showNoButton = true;
    }

    public void onKeyPressed(int keyCode) {
        // A press only shows a button pressed; every state change happens on release.
        switch (Keys.map(keyCode)) {
            case 10:
            case 17:
                this.yesButton.press();
                break;
            case 18:
                this.noButton.press();
            default:
        }
    }

    public void onKeyReleased(int keyCode) {
        // the first release after opening is ignored
        if (ready) {
            switch (Keys.map(keyCode)) {
                case 10:
                case 17:
                    // State 0 advances to 1 and falls into default, which releases yes. States 1
                    // and 2 only release yes. State 3 closes the dialog, then releases yes.
                    switch (this.saveState) {
                        case 0:
                            this.saveState = 1;
                        default:
                            this.yesButton.release();
                            break;
                        case 3:
                            Navigator.pushPage(null);
                            this.yesButton.release();
                    }
                    break;
                case 18:
                    // The no key closes the dialog only in states 0 and 3. In states 1 and 2 it
                    // does nothing, so no exit happens while a save is in progress.
                    if (this.saveState != 0 && this.saveState != 3) {
                        break;
                    }

                    Navigator.pushPage(null);
            }
        }

        // Set after the switch, so the first release is skipped and every later one is handled.
        this.ready = true;
    }

    public void paint(Graphics graphics) {
        this.dialogBg.drawImageAt(graphics, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        Sprite.drawOutlinedText(graphics, this.messageText, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 20, 17, 16777215, 208761);
        // With both buttons shown, yes sits 80 pixels left of centre. When it is shown alone, as
        // after saving, it moves to 30 pixels left.
        if (this.showYesButton && this.showNoButton) {
            this.yesButton.paint(graphics, (GameCanvas.screenWidth >> 1) - 80, (GameCanvas.screenHeight >> 1) + 20);
        }

        if (this.showYesButton && !this.showNoButton) {
            this.yesButton.paint(graphics, (GameCanvas.screenWidth >> 1) - 30, (GameCanvas.screenHeight >> 1) + 20);
        }

        if (this.showNoButton) {
            this.noButton.paint(graphics, (GameCanvas.screenWidth >> 1) + 15, (GameCanvas.screenHeight >> 1) + 20);
        }

    }

    public void update() {
        // One step per update. State 1 only changes the message and buttons, then advances to 2,
        // so the saving message is in place for at least one update before the write runs.
        switch (this.saveState) {
            case 1:
                this.messageText = "保存中···";
                this.showYesButton = false;
                this.showNoButton = false;
                this.saveState = 2;
                return;
            case 2:
                // savePlayers sets state 3 at its end, so in normal flow this runs once.
                this.savePlayers();
                return;
            case 3:
                this.messageText = "保存完毕";
                this.showYesButton = true;
                this.showNoButton = false;
                return;
            default:
        }
    }

    private void savePlayers() {
        // SaveManager.saveAll writes first. The player records then continue from the shared
        // static counter SaveManager.saveKeyIndex.
        SaveManager.saveAll();

        // Each player writes 18 records in a fixed order, each one post-incrementing saveKeyIndex,
        // and booleans are stored as 1 or 0. With the counter at k, player 0 uses k to k+17 and
        // player 1 starts at k+18, so reading must follow the same order.
        for (int i = 0; i < this.players.length; ++i) {
            RecordStoreUtil.writeInt("qiangshou", this.players[i].isInGame() ? 1 : 0, SaveManager.saveKeyIndex++);
            RecordStoreUtil.writeInt("qiangshou", this.players[i].isAlive() ? 1 : 0, SaveManager.saveKeyIndex++);
            RecordStoreUtil.writeInt("qiangshou", this.players[i].isStartBonusDue() ? 1 : 0, SaveManager.saveKeyIndex++);
            RecordStoreUtil.writeInt("qiangshou", this.players[i].getX(), SaveManager.saveKeyIndex++);
            RecordStoreUtil.writeInt("qiangshou", this.players[i].getY(), SaveManager.saveKeyIndex++);
            RecordStoreUtil.writeInt("qiangshou", this.players[i].getItemCount(), SaveManager.saveKeyIndex++);
            RecordStoreUtil.writeInt("qiangshou", this.players[i].getHouseCount(), SaveManager.saveKeyIndex++);
            RecordStoreUtil.writeInt("qiangshou", this.players[i].getHotelCount(), SaveManager.saveKeyIndex++);
            RecordStoreUtil.writeInt("qiangshou", this.players[i].getSavings(), SaveManager.saveKeyIndex++);
            RecordStoreUtil.writeInt("qiangshou", this.players[i].getUtilityCount(), SaveManager.saveKeyIndex++);
            RecordStoreUtil.writeInt("qiangshou", this.players[i].getRailwayCount(), SaveManager.saveKeyIndex++);
            RecordStoreUtil.writeInt("qiangshou", this.players[i].getCellIndex(), SaveManager.saveKeyIndex++);
            RecordStoreUtil.writeInt("qiangshou", this.players[i].getDirection(), SaveManager.saveKeyIndex++);
            RecordStoreUtil.writeInt("qiangshou", this.players[i].getDetentionTurns(), SaveManager.saveKeyIndex++);
            RecordStoreUtil.writeInt("qiangshou", this.players[i].isComputer() ? 1 : 0, SaveManager.saveKeyIndex++);
            // The item bytes form one record, and so do the stats ints below.
            RecordStoreUtil.writeBytes("qiangshou", this.players[i].getItems(), SaveManager.saveKeyIndex++);
            RecordStoreUtil.writeInt("qiangshou", this.players[i].getStatus(), SaveManager.saveKeyIndex++);
            RecordStoreUtil.writeInts("qiangshou", this.players[i].getStats(), SaveManager.saveKeyIndex++);
        }

        // The counter goes back to 1 after the last player, so every save starts from the same
        // index.
        SaveManager.saveKeyIndex = 1;
        this.saveState = 3;
    }
}
