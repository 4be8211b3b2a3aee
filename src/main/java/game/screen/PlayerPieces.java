package game.screen;

import javax.microedition.lcdui.Graphics;

import app.data.AnimatedSprite;

/**
 * PlayerPieces — the players' pieces and portraits.
 *
 * Each character has a piece sheet /img/player/N.png holding one frame per
 * board side (1–4, left to right) and a portrait /img/player/icon/N.png.
 * A walking piece bobs up and down until it arrives.
 */
public class PlayerPieces {

    private Sprite[] portraits;
    private AnimatedSprite[] pieces;

    /** Walking step per piece; 0 once the piece has arrived. */
    private int[] steps;

    public PlayerPieces(int playerCount) {
        // The arrays are sized by playerCount. Slot i loads character i's images, so spriteIndex
        // must be below playerCount.
        portraits = new Sprite[playerCount];
        pieces = new AnimatedSprite[playerCount];
        steps = new int[playerCount];
        for (int i = 0; i < playerCount; i++) {
            portraits[i] = new Sprite("/img/player/icon/" + i + ".png");
            // Four frames in one row give one frame per board side.
            pieces[i] = new AnimatedSprite(AnimatedSprite.loadImage("/img/player/" + i), 4, 1);
        }
    }

    /** Returns the portrait shown in message boxes and info panels. */
    public Sprite getPortrait(int spriteIndex) {
        return portraits[spriteIndex];
    }

    /** Draws a standing piece facing along the given board side. */
    public void drawPiece(Graphics g, int spriteIndex, int direction, int x, int y) {
        // Frame is direction - 1, so direction must be 1..4.
        pieces[spriteIndex].draw(g, x, y, Graphics.BOTTOM | Graphics.HCENTER, direction - 1, 0);
    }

    /** Draws a walking piece, one bob every four frames. */
    public void drawWalkingPiece(Graphics g, int spriteIndex, int direction, int x, int y) {
        steps[spriteIndex]++;
        // (steps >> 2) & 1 flips every four frames. Steps 0–3 draw at y, steps 4–7 draw 3 px
        // higher, and so on.
        drawPiece(g, spriteIndex, direction, x, y - ((steps[spriteIndex] >> 2) & 1) * 3);
    }

    /** Sets the walking step of a piece; 0 when it has arrived. */
    public void setWalkStep(int spriteIndex, int step) {
        steps[spriteIndex] = step;
    }
}
