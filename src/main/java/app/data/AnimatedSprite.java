/*
 * Plays frame animations on a MIDP Graphics, either from one sprite sheet cut into a grid of cells
 * or from separate images laid out row-major as the same kind of grid. Each draw method first
 * paints the current cell, clipped to that cell's rectangle at the anchor. It then may step to
 * another cell by a fixed delay, a per-frame duration list, an explicit index sequence, or a
 * sequence with durations. Cell position, timer, sequence and duration positions and cycle count
 * are instance state shared by these calls, and reset or setMaxCycles restarts them. Painting goes
 * straight to Graphics or through an ImageDrawer.
 */
package app.data;

import app.ui.ImageDrawer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
    /**
     * Separate-image mode: frames are indexed column + columns * row, so the array needs columns *
     * rows entries. With a zero or negative count the constructor returns early, leaving frames
     * null and both counts 0. Cell size is learned only when a frame is painted.
     */
    public AnimatedSprite(Image[] frames, int columns, int rows) {
        this.maxCycles = 0;
        if (columns <= 0 || rows <= 0)
            return; 
        this.frames = frames;
        this.isTiled = false;
        this.columns = (byte)columns;
        this.rows = (byte)rows;
        this.lastFrameTime = System.currentTimeMillis();
    }
    
    /**
     * Sheet mode: the cell size is the sheet size divided by the grid using integer division. For
     * example a 100 by 32 sheet with 4 columns and 2 rows gives 25 by 16 cells.
     */
    public AnimatedSprite(Image image, int columns, int rows) {
        this.maxCycles = 0;
        if (columns <= 0 || rows <= 0)
            return; 
        this.frames = new Image[1];
        this.frames[0] = image;
        this.isTiled = true;
        this.columns = (byte)columns;
        this.rows = (byte)rows;
        this.frameWidth = image.getWidth() / columns;
        this.frameHeight = image.getHeight() / rows;
        this.lastFrameTime = System.currentTimeMillis();
    }
    
    /**
     * Selects a cell directly and paints it without stepping; both arguments are wrapped by the
     * grid size.
     */
    public void draw(Graphics graphics, int x, int y, int anchor, int column, int row) {
        setColumn(column);
        setRow(row);
        if (this.isTiled) {
            paintAligned(graphics, this.frames, x, y, anchor);
        } else {
            paintFrame(graphics, this.frames, x, y, anchor);
        } 
    }
    
    /**
     * In this and every other stepping draw method, painting comes before the step, so a step
     * taken here shows on the next call.
     */
    public void drawAndAdvance(Graphics graphics, int x, int y, int anchor) {
        if (this.isTiled) {
            paintAligned(graphics, this.frames, x, y, anchor);
            advanceFrame();
        } else {
            paintFrame(graphics, this.frames, x, y, anchor);
            advanceFrame();
        } 
    }
    
    public void drawSequenced(Graphics graphics, int x, int y, int anchor, byte[] sequence) {
        if (this.isTiled) {
            paintAligned(graphics, this.frames, x, y, anchor);
            advanceBySequence(sequence);
        } else {
            paintFrame(graphics, this.frames, x, y, anchor);
            advanceBySequence(sequence);
        } 
    }
    
    public void drawTimed(Graphics graphics, int x, int y, int anchor, int[] durations) {
        if (this.isTiled) {
            paintAligned(graphics, this.frames, x, y, anchor);
            advanceByDurations(durations);
        } else {
            paintFrame(graphics, this.frames, x, y, anchor);
            advanceByDurations(durations);
        } 
    }
    
    public void drawSequencedTimed(Graphics graphics, int x, int y, int anchor, byte[] sequence, int[] durations) {
        if (this.isTiled) {
            paintAligned(graphics, this.frames, x, y, anchor);
            advanceBySequence(sequence, durations);
        } else {
            paintFrame(graphics, this.frames, x, y, anchor);
            advanceBySequence(sequence, durations);
        } 
    }
    
    /**
     * offsets holds an x,y pair per cell, indexed like frames. The pair is read for the cell being
     * painted before the step, so the shift matches the drawn image.
     */
    public void drawOffsetAdvance(Graphics graphics, int x, int y, int anchor, byte[][] offsets) {
        if (this.isTiled) {
            paintAligned(graphics, this.frames, x + offsets[this.column + this.columns * this.row][0], y + offsets[this.column + this.columns * this.row][1], anchor);
            advanceFrame();
        } else {
            paintFrame(graphics, this.frames, x + offsets[this.column + this.columns * this.row][0], y + offsets[this.column + this.columns * this.row][1], anchor);
            advanceFrame();
        } 
    }
    
    public void drawOffsetSequenced(Graphics graphics, int x, int y, int anchor, byte[][] offsets, byte[] sequence) {
        if (this.isTiled) {
            paintAligned(graphics, this.frames, x + offsets[this.column + this.columns * this.row][0], y + offsets[this.column + this.columns * this.row][1], anchor);
            advanceBySequence(sequence);
        } else {
            paintFrame(graphics, this.frames, x + offsets[this.column + this.columns * this.row][0], y + offsets[this.column + this.columns * this.row][1], anchor);
            advanceBySequence(sequence);
        } 
    }
    
    public void drawOffsetTimed(Graphics graphics, int x, int y, int anchor, byte[][] offsets, int[] durations) {
        if (this.isTiled) {
            paintAligned(graphics, this.frames, x + offsets[this.column + this.columns * this.row][0], y + offsets[this.column + this.columns * this.row][1], anchor);
            advanceByDurations(durations);
        } else {
            paintFrame(graphics, this.frames, x + offsets[this.column + this.columns * this.row][0], y + offsets[this.column + this.columns * this.row][1], anchor);
            advanceByDurations(durations);
        } 
    }
    
    public void drawOffsetAnimated(Graphics graphics, int x, int y, int anchor, byte[][] offsets, byte[] sequence, int[] durations) {
        if (this.isTiled) {
            paintAligned(graphics, this.frames, x + offsets[this.column + this.columns * this.row][0], y + offsets[this.column + this.columns * this.row][1], anchor);
            advanceBySequence(sequence, durations);
        } else {
            paintFrame(graphics, this.frames, x + offsets[this.column + this.columns * this.row][0], y + offsets[this.column + this.columns * this.row][1], anchor);
            advanceBySequence(sequence, durations);
        } 
    }
    
    public int getFrameHeight() {
        return this.frameHeight;
    }
    
    public int getFrameWidth() {
        return this.frameWidth;
    }
    
    /**
     * Appends ".png" to the resource name and turns any failure into null, so a result must be
     * checked before it is painted.
     */
    public static final Image loadImage(String name) {
        try {
            return Image.createImage(name + ".png");
        } catch (Exception e) {
            return null;
        } 
    }
    
    /**
     * Loads prefix followed by 0 up to count - 1; a file that fails to load leaves a null entry.
     */
    public static final Image[] loadImages(String prefix, int count) {
        Image[] images = new Image[count];
        for (int i = 0; i < count; i++)
            images[i] = loadImage(prefix + i); 
        return images;
    }
    
    /**
     * Returns to cell (0,0) and restarts the timer, the sequence and duration positions and the
     * cycle count, so a sprite that had stopped painting paints again.
     */
    public void reset() {
        this.cycleCount = 0;
        this.lastFrameTime = System.currentTimeMillis();
        this.sequenceIndex = 0;
        this.durationIndex = 0;
        this.column = 0;
        this.row = 0;
    }
    
    /**
     * Wraps by the column count, e.g. 5 with 4 columns becomes 1.
     */
    public void setColumn(int column) {
        this.column = (byte)(column % this.columns);
    }
    
    public void setRow(int row) {
        this.row = (byte)(row % this.rows);
    }
    
    public void setHorizontal(boolean horizontal) {
        this.advanceHorizontally = horizontal;
    }
    
    /**
     * A value of 0 means unlimited, because cycleCount is then never incremented. Otherwise
     * painting stops once cycleCount exceeds the limit, so a value of 1 shows two full passes.
     */
    public void setMaxCycles(int cycles) {
        reset();
        this.maxCycles = (byte)cycles;
    }
    
    /**
     * The number of milliseconds that must strictly pass between steps for advanceFrame and the
     * sequence-only step. A value of 0 steps on any call at least 1 ms after the last step.
     */
    public void setFrameDelay(int delay) {
        this.frameDelay = delay;
    }
    
    // Drawing through the drawer is only possible once a drawer has been set.
    public void setDirectDraw(boolean direct) {
        if (this.drawer != null) {
            this.directDraw = direct;
        } else {
            this.directDraw = true;
        } 
    }
    
    /**
     * A null drawer also switches back to direct drawing, so painting never goes through an absent
     * drawer.
     */
    public void setDrawer(ImageDrawer drawer) {
        if (drawer != null) {
            this.drawer = drawer;
        } else {
            this.drawer = null;
            this.directDraw = true;
        } 
    }
    
    /**
     * durations[k] is how long cell k in the stepping direction stays, so the array needs one
     * entry per column (or row). With {100, 200, 100} and 3 columns, column 0 shows for over 100
     * ms, column 1 for over 200 ms and column 2 for over 100 ms, then both column and
     * durationIndex return to 0.
     */
    private void advanceByDurations(int[] durations) {
        // At most one step happens per call. The timer restarts from the current time rather than
        // from the due time, so late calls are not caught up.
        if (System.currentTimeMillis() - this.lastFrameTime > durations[this.durationIndex]) {
            this.durationIndex = (byte)(this.durationIndex + 1);
            if (this.advanceHorizontally) {
                this.column = (byte)(this.column + 1);
                if (this.column >= this.columns) {
                    if (this.maxCycles != 0)
                        this.cycleCount = (byte)(this.cycleCount + 1); 
                    this.column = 0;
                    this.durationIndex = 0;
                } 
            } else {
                this.row = (byte)(this.row + 1);
                if (this.row >= this.rows) {
                    if (this.maxCycles != 0)
                        this.cycleCount = (byte)(this.cycleCount + 1); 
                    this.row = 0;
                    this.durationIndex = 0;
                } 
            } 
            this.lastFrameTime = System.currentTimeMillis();
        } 
    }
    
    /**
     * Sets the column (or row) to the next sequence entry instead of counting up. Entries are used
     * without wrapping, so they must lie inside the grid. With {0,1,2,1} the column goes 0, 1, 2,
     * 1 and repeats, and each pass through the sequence counts one cycle.
     */
    private void advanceBySequence(byte[] sequence) {
        if (System.currentTimeMillis() - this.lastFrameTime > this.frameDelay) {
            if (this.advanceHorizontally) {
                this.column = sequence[this.sequenceIndex++];
            } else {
                this.row = sequence[this.sequenceIndex++];
            } 
            if (this.sequenceIndex >= sequence.length) {
                if (this.maxCycles != 0)
                    this.cycleCount = (byte)(this.cycleCount + 1); 
                this.sequenceIndex = 0;
            } 
            this.lastFrameTime = System.currentTimeMillis();
        } 
    }
    
    /**
     * durationIndex moves in step with sequenceIndex, so durations[k] is the wait before
     * sequence[k] is applied, which is how long the cell from sequence[k-1] stays. durations must
     * be as long as sequence.
     */
    private void advanceBySequence(byte[] sequence, int[] durations) {
        if (System.currentTimeMillis() - this.lastFrameTime > durations[this.durationIndex]) {
            this.durationIndex = (byte)(this.durationIndex + 1);
            if (this.advanceHorizontally) {
                this.column = sequence[this.sequenceIndex++];
            } else {
                this.row = sequence[this.sequenceIndex++];
            } 
            if (this.sequenceIndex >= sequence.length) {
                if (this.maxCycles != 0)
                    this.cycleCount = (byte)(this.cycleCount + 1); 
                this.sequenceIndex = 0;
                this.durationIndex = 0;
            } 
            this.lastFrameTime = System.currentTimeMillis();
        } 
    }
    
    // Draws the current cell of a single sprite sheet: the clip covers one cell and the sheet is shifted under it.
    private void paintAligned(Graphics graphics, Image[] images, int x, int y, int anchor) {
        // Past the cycle limit nothing is painted, although the draw methods still run their step.
        if (this.cycleCount > this.maxCycles)
            return; 
        // When normalOrientation is false, the clip uses the cell's width and height swapped.
        if (this.normalOrientation) {
            setClipForAnchor(graphics, x, y, anchor, this.frameWidth, this.frameHeight);
        } else {
            setClipForAnchor(graphics, x, y, anchor, this.frameHeight, this.frameWidth);
        } 
        // The cases are MIDP anchor combinations: 3 HCENTER|VCENTER, 17 HCENTER|TOP, 33
        // HCENTER|BOTTOM, 6 LEFT|VCENTER, 10 RIGHT|VCENTER, 20 LEFT|TOP, 36 LEFT|BOTTOM, 24
        // RIGHT|TOP and 40 RIGHT|BOTTOM. Each shifts the whole sheet so the chosen cell lands in
        // the clip. Any other anchor draws nothing.
        switch (anchor) {
            // For centred anchors, half the sheet size is added and half a cell subtracted, moving
            // from the sheet's centre to the chosen cell's centre.
            case 3:
                if (this.directDraw) {
                    graphics.drawImage(images[0], x - this.column * this.frameWidth + (images[0].getWidth() >> 1) - (this.frameWidth >> 1), y - this.row * this.frameHeight + (images[0].getHeight() >> 1) - (this.frameHeight >> 1), anchor);
                    break;
                } 
                this.drawer.draw(graphics, images[0], x - this.column * this.frameWidth + (images[0].getWidth() >> 1) - (this.frameWidth >> 1), y - this.row * this.frameHeight + (images[0].getHeight() >> 1) - (this.frameHeight >> 1), anchor);
                break;
            case 17:
                if (this.directDraw) {
                    graphics.drawImage(images[0], x - this.column * this.frameWidth + (images[0].getWidth() >> 1) - (this.frameWidth >> 1), y - this.row * this.frameHeight, anchor);
                    break;
                } 
                this.drawer.draw(graphics, images[0], x - this.column * this.frameWidth + (images[0].getWidth() >> 1) - (this.frameWidth >> 1), y - this.row * this.frameHeight, anchor);
                break;
            case 33:
                if (this.directDraw) {
                    graphics.drawImage(images[0], x - this.column * this.frameWidth + (images[0].getWidth() >> 1) - (this.frameWidth >> 1), y - this.row * this.frameHeight + this.frameHeight * (this.rows - 1), anchor);
                    break;
                } 
                this.drawer.draw(graphics, images[0], x - this.column * this.frameWidth + (images[0].getWidth() >> 1) - (this.frameWidth >> 1), y - this.row * this.frameHeight + this.frameHeight * (this.rows - 1), anchor);
                break;
            case 6:
                if (this.directDraw) {
                    graphics.drawImage(images[0], x - this.column * this.frameWidth, y - this.row * this.frameHeight + (images[0].getHeight() >> 1) - (this.frameHeight >> 1), anchor);
                    break;
                } 
                this.drawer.draw(graphics, images[0], x - this.column * this.frameWidth, y - this.row * this.frameHeight + (images[0].getHeight() >> 1) - (this.frameHeight >> 1), anchor);
                break;
            // For right anchors the sheet's right edge is anchored, so (columns - 1) cells are
            // added back to bring the chosen cell's right edge to x.
            case 10:
                if (this.directDraw) {
                    graphics.drawImage(images[0], x - this.column * this.frameWidth + this.frameWidth * (this.columns - 1), y - this.row * this.frameHeight + (images[0].getHeight() >> 1) - (this.frameHeight >> 1), anchor);
                    break;
                } 
                this.drawer.draw(graphics, images[0], x - this.column * this.frameWidth + this.frameWidth * (this.columns - 1), y - this.row * this.frameHeight + (images[0].getHeight() >> 1) - (this.frameHeight >> 1), anchor);
                break;
            // For example, with 16-pixel cells, column 2 and x = 100, the sheet starts at 68, so
            // cell 2 covers 100 to 115, which is the clip.
            case 20:
                if (this.directDraw) {
                    graphics.drawImage(images[0], x - this.column * this.frameWidth, y - this.row * this.frameHeight, anchor);
                    break;
                } 
                this.drawer.draw(graphics, images[0], x - this.column * this.frameWidth, y - this.row * this.frameHeight, anchor);
                break;
            case 36:
                if (this.directDraw) {
                    graphics.drawImage(images[0], x - this.column * this.frameWidth, y - this.row * this.frameHeight + this.frameHeight * (this.rows - 1), anchor);
                    break;
                } 
                this.drawer.draw(graphics, images[0], x - this.column * this.frameWidth, y - this.row * this.frameHeight + this.frameHeight * (this.rows - 1), anchor);
                break;
            case 24:
                if (this.directDraw) {
                    graphics.drawImage(images[0], x - this.column * this.frameWidth + this.frameWidth * (this.columns - 1), y - this.row * this.frameHeight, anchor);
                    break;
                } 
                this.drawer.draw(graphics, images[0], x - this.column * this.frameWidth + this.frameWidth * (this.columns - 1), y - this.row * this.frameHeight, anchor);
                break;
            case 40:
                if (this.directDraw) {
                    graphics.drawImage(images[0], x - this.column * this.frameWidth + this.frameWidth * (this.columns - 1), y - this.row * this.frameHeight + this.frameHeight * (this.rows - 1), anchor);
                    break;
                } 
                this.drawer.draw(graphics, images[0], x - this.column * this.frameWidth + this.frameWidth * (this.columns - 1), y - this.row * this.frameHeight + this.frameHeight * (this.rows - 1), anchor);
                break;
        } 
    }
    
    /**
     * Steps one column (or row) after frameDelay and wraps to 0 at the end of that line, counting
     * a cycle only when a limit is set. The other coordinate is left unchanged.
     */
    private void advanceFrame() {
        if (System.currentTimeMillis() - this.lastFrameTime > this.frameDelay) {
            if (this.advanceHorizontally) {
                this.column = (byte)(this.column + 1);
                if (this.column >= this.columns) {
                    if (this.maxCycles != 0)
                        this.cycleCount = (byte)(this.cycleCount + 1); 
                    this.column = 0;
                } 
            } else {
                this.row = (byte)(this.row + 1);
                if (this.row >= this.rows) {
                    if (this.maxCycles != 0)
                        this.cycleCount = (byte)(this.cycleCount + 1); 
                    this.row = 0;
                } 
            } 
            this.lastFrameTime = System.currentTimeMillis();
        } 
    }
    
    /**
     * The cell size is taken from the current image on every paint, so in this mode the size
     * getters report the last painted frame and return 0 before the first paint. The current image
     * must be non-null.
     */
    private void paintFrame(Graphics graphics, Image[] images, int x, int y, int anchor) {
        if (this.cycleCount > this.maxCycles)
            return; 
        this.frameWidth = images[this.column + this.columns * this.row].getWidth();
        this.frameHeight = images[this.column + this.columns * this.row].getHeight();
        if (this.normalOrientation) {
            setClipForAnchor(graphics, x, y, anchor, this.frameWidth, this.frameHeight);
        } else {
            setClipForAnchor(graphics, x, y, anchor, this.frameHeight, this.frameWidth);
        } 
        // If the anchor matches no case in setClipForAnchor, the image is still drawn, under
        // whatever clip was already set.
        if (this.directDraw) {
            graphics.drawImage(images[this.column + this.columns * this.row], x, y, anchor);
        } else {
            this.drawer.draw(graphics, images[this.column + this.columns * this.row], x, y, anchor);
        } 
    }
    
    /**
     * Places a width by height clip at x,y by the same anchor, halving with integer division for
     * centred anchors. The clip is not restored afterwards, so later drawing on this Graphics
     * stays confined to it unless the caller resets it.
     */
    private void setClipForAnchor(Graphics graphics, int x, int y, int anchor, int width, int height) {
        switch (anchor) {
            case 3:
                graphics.setClip(x - width / 2, y - height / 2, width, height);
                break;
            case 17:
                graphics.setClip(x - width / 2, y, width, height);
                break;
            case 33:
                graphics.setClip(x - width / 2, y - height, width, height);
                break;
            case 6:
                graphics.setClip(x, y - height / 2, width, height);
                break;
            case 20:
                graphics.setClip(x, y, width, height);
                break;
            case 36:
                graphics.setClip(x, y - height, width, height);
                break;
            case 10:
                graphics.setClip(x - width, y - height / 2, width, height);
                break;
            case 24:
                graphics.setClip(x - width, y, width, height);
                break;
            case 40:
                graphics.setClip(x - width, y - height, width, height);
                break;
        } 
    }
    
    /**
     * The time in milliseconds of the last step, which every delay check measures from.
     */
    private long lastFrameTime;
    
    private Image[] frames;
    
    private byte columns;
    
    private byte rows;
    
    /**
     * The current cell. Its index is column + columns * row into frames or offsets, e.g. column 1,
     * row 2 of a 4-column grid is 9.
     */
    private byte column;
    
    private byte row;
    
    /**
     * The position in the sequence; durationIndex below is the position in durations.
     */
    private byte sequenceIndex;
    
    private byte durationIndex;
    
    private byte maxCycles;
    
    /**
     * The number of completed passes, counted only while maxCycles is nonzero.
     */
    private byte cycleCount;
    
    private int frameDelay;
    
    private int frameWidth;
    
    private int frameHeight;
    
    private boolean directDraw = true;
    
    /**
     * When false, the clip's width and height are swapped.
     */
    private boolean normalOrientation = true;
    
    private boolean isTiled;
    
    /**
     * When true, steps run across columns; when false, they run down rows.
     */
    private boolean advanceHorizontally = true;
    
    private ImageDrawer drawer;
}
