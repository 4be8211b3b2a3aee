/*
 * Slide-in panel that shows one player's title, cash, assets and total worth, plus ranking tabs
 * and a close button. Its arrows page among players who are in the game and alive. update() runs
 * the same stages as the land list: state 1 slides in from x -240 and sets finished. Releasing
 * confirm or close sets state 4, which counts down to 2, then slides the panel out and closes it.
 * PlayerState.sortRanks runs once, in the constructor, before paint reads PlayerState.ranks.
 */
package game.screen;

import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;
import javax.microedition.lcdui.Graphics;

public class RankScreen extends SpriteScreen {
    private Sprite titleImage;
    /**
     * State values: 0 idle, 1 sliding in, 2 sliding out, and 4 and 3 a two-update delay before the
     * slide-out.
     */
    private byte state;
    /**
     * Index of the shown player. It starts at the constructor argument as given; the in-game and
     * alive checks apply only when paging.
     */
    private byte index;
    private InfoPanel tabs;
    private int slideX;
    private PlayerState[] players;
    private Arrows arrows;
    private Button closeButton;

    public RankScreen(Sprite background, PlayerState[] players, int index) {
        super(background);
        this.index = (byte) index;
        this.players = players;
        this.titleImage = new Sprite("/img/frame/asset/title.png");
        this.tabs = new InfoPanel();
        this.tabs.setLabels(new String[]{"现金排名", "地产排名", "股票排名"});
        this.arrows = new Arrows();
        this.closeButton = new Button("x", 3);
        this.slideX = -240;
        // Keys stay ignored until the slide-in completes.
        this.finished = false;
        this.state = 1;
        PlayerState.sortRanks(this.players);
    }

    public void onKeyPressed(int keyCode) {
        if (this.finished) {
            switch (Keys.map(keyCode)) {
                // An arrow press only lights the arrow; the page changes on release.
                case 13:
                    this.arrows.press(13);
                    break;
                case 14:
                    this.arrows.press(14);
                    break;
                // Soft right only shows close as pressed, then falls through into the empty
                // default.
                case 18:
                    this.closeButton.press();
                default:
            }
        }
    }

    public void onKeyReleased(int keyCode) {
        if (this.finished) {
            switch (Keys.map(keyCode)) {
                // Both confirm codes and soft right close this screen; this panel has no other
                // action.
                case 10:
                case 17:
                case 18:
                    this.closeButton.release();
                    this.state = 4;
                    this.finished = false;
                    break;
                case 13:
                    this.arrows.release(13);
                    // Previous player, wrapping to the last index. The search then skips anyone
                    // out of the game or not alive, and at least one player must qualify for it to
                    // end.
                    --this.index;
                    if (this.index < 0) {
                        this.index = (byte) (this.players.length - 1);
                    }

                    do {
                        if (this.players[this.index].isInGame() && this.players[this.index].isAlive()) {
                            break;
                        }

                        --this.index;
                        if (this.index < 0) {
                            this.index = (byte) (this.players.length - 1);
                        }
                    } while (!this.players[this.index].isInGame() || !this.players[this.index].isAlive());
                    break;
                case 14:
                    this.arrows.release(14);
                    // Same search forward, wrapping at players.length to 0. With 4 players, index
                    // 3 and player 0 out, the index goes 3 → 0, skips 0, and stops at 1.
                    ++this.index;
                    if (this.index == this.players.length) {
                        this.index = 0;
                    }

                    do {
                        if (this.players[this.index].isInGame() && this.players[this.index].isAlive()) {
                            break;
                        }

                        ++this.index;
                        if (this.index == this.players.length) {
                            this.index = 0;
                        }
                    } while (!this.players[this.index].isInGame() || !this.players[this.index].isAlive());
                default:
            }
        }
    }


    public void paint(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        this.drawSprite(graphics, this.slideX + 5, 43, 20);
        this.titleImage.drawImageAt(graphics, this.slideX + 20, 50, 20);
        graphics.setColor(203090);
        graphics.drawString("称号等级: " + this.players[this.index].getTitle(), this.slideX + 65, 83, 20);
        graphics.drawString("拥有现金: " + this.players[this.index].getCash(), this.slideX + 65, 103, 20);
        graphics.drawString("固定资产: " + this.players[this.index].getAssets(), this.slideX + 65, 123, 20);
        graphics.drawString("总资产: " + this.players[this.index].getWorth(), this.slideX + 65, 143, 20);
        // Tabs and arrows are drawn only once ranks exist. ranks is indexed by player index,
        // giving the shown player's row of values.
        if (PlayerState.ranks != null) {
            this.tabs.paintInfo(graphics, this.players[this.index].getSprite(), this.players[this.index].getNickname(this.index), PlayerState.ranks[this.index], this.slideX + 28, (GameCanvas.screenHeight >> 1) + 40);
            this.arrows.paint(graphics, 20 + this.slideX, GameCanvas.screenHeight - 85, GameCanvas.screenWidth - 45 + this.slideX, GameCanvas.screenHeight - 85, true, true);
        }

        // The close button is clipped to a 25-pixel strip just right of the panel sprite.
        graphics.setClip(this.slideX + 5 + this.getSpriteWidth(), 43, 25, this.getSpriteHeight());
        this.closeButton.paint(graphics, this.slideX + this.getSpriteWidth(), 80);
    }

    public void update() {
        if (SoundScreen.musicRequested) {
            SoundScreen.musicRequested = false;
            MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
        }

        if (this.state == 1) {
            // Moves slideX toward 0 with a step argument of 25; keys are enabled only at exactly
            // 0.
            this.slideX = this.increaseTo(this.slideX, 0, 25);
            if (this.slideX == 0) {
                this.state = 0;
                this.finished = true;
            }
        } else if (this.state == 2) {
            this.slideX = this.decreaseTo(this.slideX, -240, 25);
            if (this.slideX == -240) {
                this.state = 0;
                // Once fully off screen, pushPage(null) closes the screen.
                Navigator.pushPage(null);
            }
        } else if (this.state == 3) {
            // State 4 becomes 3 and then 2, so the slide-out starts on the third update after
            // close.
            this.state = 2;
        } else if (this.state >= 4) {
            --this.state;
        }

    }

}
