/*
 * Shows a die-rolling animation and keeps the rolled die values. rollDice fills rolls with ten
 * pairs of random values and writes the stored first die into the last slot. paint draws according
 * to state: 1 loops the whole rolls sequence, 0 draws the final slot only, and 2 draws the final
 * slot for one second, then returns to 0 and stops drawing. A mapped key of 10 or 17, accepted
 * only while ready, starts state 2 and rerolls. Setters store values plus one and getters subtract
 * one again.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

import app.ui.GameCanvas;
import app.ui.Page;

public class DiceScreen extends Page {
    private byte firstDie, secondDie, phase, state;
    private byte[] rolls;
    private boolean ready;
    private boolean active = true;
    private int offset;
    private int totalWidth;
    private int originX, originY, posX, posY;
    private int[] widths;
    private int[] frameTimes;
    private long rollStartTime;
    private Sprite painter;

    public DiceScreen(Sprite sprite) {
        this.painter = sprite;
        this.rolls = new byte[20];
        // Twenty widths that the constructor sums into totalWidth: 4×30 + 2×40 + 50 + 2×60 + 2×70
        // + 2×80 + 7×90 = 1300.
        this.widths = new int[]{30, 30, 30, 30, 40, 40, 50, 60, 60, 70, 70, 80, 80, 90, 90, 90, 90, 90, 90, 90};
        this.frameTimes = new int[]{50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};

        for (int i = 0; i < this.widths.length; i++) {
            this.totalWidth += this.widths[i];
        }

        this.state = 1;
        // The first die must be set before rollDice, because rollDice copies firstDie into the
        // last slot of rolls.
        this.setFirstDie(RandomUtil.randomBetween(1, 6));
        this.rollDice();
        this.ready = true;
    }

    public byte getFirstDie() {
        return (byte) (this.firstDie - 1);
    }

    public byte getSecondDie() {
        return (byte) (this.secondDie - 1);
    }

    public byte getState() {
        return this.state;
    }

    public void onKeyPressed(int keyCode) {
        if (this.ready) {
            this.ready = true;
            // Only mapped codes 10 and 17 start a roll. Any other key leaves ready true, so later
            // presses are still accepted.
            switch (Keys.map(keyCode)) {
                case 10:
                case 17:
                    this.state = 2;
                    this.rollStartTime = System.currentTimeMillis();
                    // ready stays false until paint finishes state 2, so presses during the roll
                    // are ignored.
                    this.ready = false;
                    this.painter.setFrame(0);

                    this.setFirstDie(RandomUtil.randomBetween(1, 6));
                    // offset is derived from the die position and the screen centre; shifting
                    // right by one halves the width and height.
                    this.offset = RandomUtil.getDirection(this.posX, this.posY, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);

                    this.phase = 0;
                    this.rollDice();
                default:
                    break;
            }
        }
    }

    public void paint(Graphics g) {
        if (active) {
            switch (this.state) {
                case 0:
                    this.painter.drawFrame(g, this.posX, this.posY, 3, this.rolls[this.rolls.length - 1]);
                    break;
                case 1:
                    this.painter.drawSequenceLoop(g, this.posX, this.posY, 3, this.rolls, this.frameTimes, true);
                    break;
                case 2:
                    this.painter.drawFrame(g, this.posX, this.posY, 3, this.rolls[this.rolls.length - 1]);

                    // Once more than 1000 ms have passed since the key press, state drops to 0.
                    // active becomes false, so later paint calls draw nothing until
                    // setActive(true).
                    if (System.currentTimeMillis() - this.rollStartTime > 1000L) {
                        this.state = 0;
                        this.ready = true;
                        active = false;
                    }
                    break;
            }
        }
    }

    public void setFirstDie(int value) {
        // Stores value+1 and returns it as value through getFirstDie. For example, 3 is stored as
        // 4 and read back as 3.
        this.firstDie = (byte) (value + 1);
        this.rolls[this.rolls.length - 1] = this.firstDie;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void rollDice() {
        // The loop steps by two, so rolls needs an even length or rolls[i + 1] runs past the end.
        // Even slots get randomBelow(2) and odd slots get randomBetween(2, 7).
        for (int i = 0; i < this.rolls.length; i += 2) {
            this.rolls[i] = (byte) RandomUtil.randomBelow(2);
            this.rolls[i + 1] = (byte) RandomUtil.randomBetween(2, 7);
        }

        // Overwrites the random value in the last slot, so the animation ends on the stored first
        // die.
        this.rolls[this.rolls.length - 1] = this.firstDie;
        this.painter.setFrame(0);
    }

    public void setSecondDie(int value) {
        this.secondDie = (byte) (value + 1);
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        // The origin remembers the position given here.
        this.originX = this.posX;
        this.originY = y;
    }

    public void setState(int value) {
        this.state = (byte) value;
    }
}
