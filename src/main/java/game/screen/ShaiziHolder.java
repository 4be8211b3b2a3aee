/*
 * Holds one dice Sprite; its frames are loaded from /img/shaizi/ once, on construction, and shared
 * through getDice().
 */
package game.screen;

public class ShaiziHolder {
    private Sprite dice = new Sprite();

    public ShaiziHolder() {
        this.dice.loadFrames("/img/shaizi/", 0, 7);
    }

    public Sprite getDice() {
        return this.dice;
    }
}
