/*
 * Loads and draws images for a page in three forms: one image, an array of numbered frame images,
 * or an animator built from frames or a sheet. Static helpers draw 3x3 border sheets, digit
 * strips, glyph strips and outlined text. Each instance draw method reads the field that a
 * constructor or loader fills, so that loader must run first. The step counter and last frame time
 * are shared state that the two sequence drawers advance.
 */
package game.screen;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.GameCanvas;
import app.ui.Page;

public class Sprite extends Page {

	/**
	 * This indexes the nodes array given to the sequence drawers, not frames directly. It is a
	 * byte, so setFrame truncates wider values.
	 */
	private byte frame = 0;
	/**
	 * Cell order of the numeric strip. The glyph at index j sits j cells from the left, so '+' is
	 * cell 10 and '-' is cell 11.
	 */
	private static char[] numericGlyphs = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', '+', '-' };
	/**
	 * Cell order of the strip used by the three glyph-string drawers. An unlisted character draws
	 * nothing but still uses its slot, because positions come from i.
	 */
	private static char[] extraGlyphs = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'o', 'x', 'f', '*', '#' };
	private Image image = null;
	private Image frames[] = null;

	/**
	 * Start time of the current sequence step. Only the timed branch of the sequence drawers
	 * resets it.
	 */
	private long lastFrameTime;

	/**
	 * draw, drawAnimated and drawAnimatedTimed call through this, so one of the sheet or frame
	 * constructors or loaders must set it first.
	 */
	private app.data.AnimatedSprite renderer;

	public Sprite() {
		lastFrameTime = System.currentTimeMillis();
	}

	public Sprite(String path) {
		lastFrameTime = System.currentTimeMillis();
		loadImage(path);
	}

	public Sprite(Image[] frames, int rows, int cols) {
		lastFrameTime = System.currentTimeMillis();
		renderer = new app.data.AnimatedSprite(frames, rows, cols);
	}

	public Sprite(Image sheet, int rows, int cols) {
		lastFrameTime = System.currentTimeMillis();
		renderer = new app.data.AnimatedSprite(sheet, rows, cols);
	}

	/**
	 * If loading fails, image keeps its previous value and the path is printed.
	 */
	public void loadImage(String path) {
		try {
			this.image = Image.createImage(path);
		} catch (IOException e) {
			System.out.println("img not found " + path);
		}
	}

	public void loadAnimator(String path, int rows, int cols) {
		Image sheet = null;
		try {
			sheet = Image.createImage(path);
		} catch (IOException e) {
		}
		renderer = new app.data.AnimatedSprite(sheet, rows, cols);
	}

	/**
	 * Reads base+start.png through base+end.png into slots 0 to end-start. For example, base "w"
	 * with start 3 and end 5 reads w3.png, w4.png and w5.png. A missing file leaves its slot null.
	 */
	public void loadFrames(String base, int start, int end) {
		frames = new Image[(end - start) + 1];
		for (int i = start; i - start < frames.length; i++) {
			try {
				frames[i - start] = Image.createImage(base + i + ".png");
			} catch (IOException e) {
				System.out.println(base + i + ".png not found");
			}
		}
	}

	public void loadFramesWithRenderer(String base, int start, int end,
			int rows, int cols) {
		frames = new Image[(end - start) + 1];
		for (int i = start; i - start < frames.length; i++) {
			try {
				frames[i - start] = Image.createImage(base + i + ".png");
			} catch (IOException e) {
			}
		}
		renderer = new app.data.AnimatedSprite(frames, rows, cols);
	}

	/**
	 * Cuts the sheet into rows*cols cells in row-major order. Cell size uses integer division, so
	 * a 100-pixel-wide sheet with 3 columns gives 33-pixel cells and its last pixel column is
	 * dropped.
	 */
	public Image[] splitImage(Image sprite, int rows, int cols) {
		Image imgs[] = new Image[rows * cols];
		int w = sprite.getWidth() / cols;
		int h = sprite.getHeight() / rows;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				imgs[r * cols + c] = Image.createImage(sprite, c * w, r * h, w,
						h, 0);
			}
		}
		return imgs;
	}

	// the sprite is a 3x3 tile sheet; edges are tiled, corners drawn last
	public static void drawFrameBorder(Graphics g, Image sprite, int x, int y,
			int x2, int y2, boolean scale) {
		// Top edge: tile size t is a third of the sheet width. Tiles go at x+i*t for i from 1 to
		// span/t-1, and a tile that would pass x2 is clipped to amt. Drawing the sheet at x+i*t-t
		// puts its middle column under the clip. With a 90-wide sheet and a span of 100, t is 30
		// and i runs 1 to 2.
		for (int i = 1; i <= (x2 - x) / (sprite.getWidth() / 3) - 1; i++) {
			int amt = 0;
			if (x + i * (sprite.getWidth() / 3) + sprite.getWidth() / 3 <= x2)
				amt = sprite.getWidth() / 3;
			else
				amt = x2 - (x + i * (sprite.getWidth() / 3));
			g.setClip(x + i * (sprite.getWidth() / 3), y, amt,
					sprite.getHeight() / 3);
			g.drawImage(sprite, x + i * (sprite.getWidth() / 3)
					- sprite.getWidth() / 3, y, Graphics.TOP | Graphics.LEFT);
		}
		// Bottom edge: this loop runs one step further than the top loop. The sheet is drawn two
		// tile heights above the clip row, so its bottom row shows.
		for (int i = 1; i <= (x2 - x) / (sprite.getWidth() / 3); i++) {
			int amt = 0;
			if (x + i * (sprite.getWidth() / 3) + sprite.getWidth() / 3 <= x2)
				amt = sprite.getWidth() / 3;
			else
				amt = x2 - (x + i * (sprite.getWidth() / 3));
			g.setClip(x + i * (sprite.getWidth() / 3), y2
					- sprite.getHeight() / 3, amt, sprite.getHeight() / 3);
			g.drawImage(sprite, x + i * (sprite.getWidth() / 3)
					- sprite.getWidth() / 3, y2 - sprite.getHeight() / 3
					- 2 * sprite.getHeight() / 3, Graphics.TOP | Graphics.LEFT);
		}
		// Left edge: the sheet is drawn one tile up, so its left column's middle cell falls in
		// each clip.
		for (int i = 1; i <= (y2 - y) / (sprite.getHeight() / 3); i++) {
			int amt = 0;
			if (y + i * (sprite.getHeight() / 3) + sprite.getHeight() / 3 <= y2)
				amt = sprite.getHeight() / 3;
			else
				amt = y2 - (y + i * (sprite.getHeight() / 3));
			g.setClip(x, y + i * (sprite.getHeight() / 3), sprite
					.getWidth() / 3, amt);
			g.drawImage(sprite, x, y + i * (sprite.getHeight() / 3)
					- sprite.getHeight() / 3, Graphics.TOP | Graphics.LEFT);
		}
		// Right edge: the sheet is shifted two tile widths left of the clip, so its right column
		// shows.
		for (int i = 1; i <= (y2 - y) / (sprite.getHeight() / 3); i++) {
			int amt = 0;
			if (y + i * (sprite.getHeight() / 3) + sprite.getHeight() / 3 <= y2)
				amt = sprite.getHeight() / 3;
			else
				amt = y2 - (y + i * (sprite.getHeight() / 3));
			g.setClip(x2 - sprite.getWidth() / 3, y + i
					* (sprite.getHeight() / 3), sprite.getWidth() / 3, amt);
			g.drawImage(sprite, x2 - sprite.getWidth() / 3
					- 2 * sprite.getWidth() / 3, y + i
					* (sprite.getHeight() / 3) - sprite.getHeight() / 3,
					Graphics.TOP | Graphics.LEFT);
		}
		// Corners are drawn last so they cover the ends of the edge tiles. Each one clips half the
		// sheet's width and height, not a third. The clip stays on the bottom-right corner on
		// return.
		g.setClip(x, y, sprite.getWidth() / 2, sprite.getHeight() / 2);
		g.drawImage(sprite, x, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(x2 - sprite.getWidth() / 2, y, sprite.getWidth() / 2,
				sprite.getHeight() / 2);
		g.drawImage(sprite, x2 - sprite.getWidth(), y, Graphics.TOP | Graphics.LEFT);
		g.setClip(x, y2 - sprite.getHeight() / 2, sprite.getWidth() / 2,
				sprite.getHeight() / 2);
		g.drawImage(sprite, x, y2 - sprite.getHeight(), Graphics.TOP | Graphics.LEFT);
		g.setClip(x2 - sprite.getWidth() / 2,  y2 - sprite.getHeight() / 2,
				sprite.getWidth() / 2,
				sprite.getHeight() / 2);
		g.drawImage(sprite, x2 - sprite.getWidth(), y2 - sprite.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	public Image getImage() {
		return image;
	}

	public void drawAnimatedTimed(Graphics g, int x, int y, int align,
			byte[] nodes, int[] times) {
		renderer.drawSequencedTimed(g, x, y, align, nodes, times);
	}

	public void drawAnimated(Graphics g, int x, int y, int align, byte[] nodes) {
		renderer.drawSequenced(g, x, y, align, nodes);
	}

	public void draw(Graphics g, int x, int y, int align) {
		renderer.drawAndAdvance(g, x, y, align);
	}

	/**
	 * Draws the whole image under a MIDP transform such as a mirror or a rotation.
	 */
	public void drawImageRegion(Graphics g, int x, int y, int align, int trans) {
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), trans, x,
				y, align);
	}

	// if times are null, use framerate
	public void drawSequence(Graphics g, int x, int y, int align, byte[] nodes,
			int[] times, int trans) {
		// Shows frames[nodes[frame]], so nodes maps each step to a frame slot. With times given, a
		// step lasts times[frame] milliseconds, so times needs one entry per step. For example,
		// nodes {0,2,1} shows slots 0, 2, 1, then 0 again.
		g.drawRegion(frames[nodes[frame]], 0, 0,
				frames[nodes[frame]].getWidth(),
				frames[nodes[frame]].getHeight(), trans, x, y, align);
		if (times == null)
			frame++;
		else if (System.currentTimeMillis() - lastFrameTime > times[frame]) {
			frame++;
			lastFrameTime = System.currentTimeMillis();
		}
		// Wraps to the first step after the last one.
		if (frame == nodes.length) {
			frame = 0;
		}
	}

	// if times are null, use framerate
	public void drawSequenceLoop(Graphics g, int x, int y, int align,
			byte[] nodes, int[] times, boolean loop) {
		g.drawImage(frames[nodes[frame]], x, y, align);
		if (times == null)
			frame++;
		else if (System.currentTimeMillis() - lastFrameTime > times[frame]) {
			frame++;
			lastFrameTime = System.currentTimeMillis();
		}
		// Without looping, the counter steps back to the last step, so later calls keep showing
		// the final frame.
		if (frame == nodes.length) {
			if (loop) {
				frame = 0;
			} else {
				frame--;
			}
		}
	}

	public void drawImageAt(Graphics g, int x, int y, int align) {
		g.drawImage(image, x, y, align);
	}

	/**
	 * The frame parameter hides the field. It indexes frames directly and leaves the step counter
	 * alone.
	 */
	public void drawFrame(Graphics g, int x, int y, int align, int frame) {
		g.drawImage(frames[frame], x, y, align);
	}

	public static void drawPlaceholder(Graphics g, Image image, int x, int y,
			int width, int height) {

	}

	/**
	 * Draws digits right to left, least significant first. Each digit's clip starts at
	 * x-i*width+i*spacingH, and the strip is shifted left by cur*width so that digit shows. For
	 * num 42, width 8 and zero spacing, 2 lands at x and 4 at x-8. Zero draws cell 0 once. A
	 * negative number skips the loop and draws nothing.
	 */
	public static void drawNumberSpaced(Graphics g, Image image, int num, int x,
			int y, int width, int height, int spacingH, int spacingV) {
		int i = 0;
		if (num != 0) {
			while (num > 0) {
				int cur = num % 10;
				num /= 10;
				g.setClip(x - ((i * width)) + (i * spacingH), y + (i * spacingV), width, height);
				g.drawImage(image, x - ((i * width)) - (cur * width) + (i * spacingH),
						y + (i * spacingV), Graphics.TOP | Graphics.LEFT);
				i++;
			}
		} else {
			g.setClip(x, y, width, height);
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Same digit walk as drawNumberSpaced without the spacing. For 305 with width 10, the digits
	 * 5, 0 and 3 land at x, x-10 and x-20.
	 */
	public static void drawNumber(Graphics g, Image image, int num, int x,
			int y, int width, int height) {
		int i = 0;
		if (num != 0) {
			while (num > 0) {
				int cur = num % 10;
				num /= 10;
				g.setClip(x - (i * width), y, width, height);
				g.drawImage(image, x - (i * width) - (cur * width), y, Graphics.TOP
						| Graphics.LEFT);
				i++;
			}
		} else {
			g.setClip(x, y, width, height);
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Uses a vertical strip: glyph j sits j*height below the top. Each character moves down by
	 * height+spacingV and right by spacingH. trans applies to the whole strip, not to one cell.
	 */
	public static void drawGlyphStringWide(Graphics g, Image image, String text,
			int x, int y, int width, int height, int spacingH, int spacingV,
			int trans) {
		for (int i = 0; i < text.length(); i++) {
			for (int j = 0; j < extraGlyphs.length; j++) {
				if (text.charAt(i) == extraGlyphs[j]) {
					g.setClip(x + (i * spacingH), y + (i * height)
							+ (i * spacingV), width, height);
					g.drawRegion(image, 0, 0, image.getWidth(), image
							.getHeight(), trans, x + (i * spacingH), y
							+ (i * height) - (j * height) + (i * spacingV),
							Graphics.LEFT | Graphics.TOP);
					break;
				}
			}
		}
		// Restores the full-screen clip so later drawing is not limited to the last glyph cell.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Uses a horizontal strip. Each character advances width+spacingH across and spacingV down.
	 */
	public static void drawGlyphStringOffset(Graphics g, Image image,
			String text, int x, int y, int width, int height, int spacingH,
			int spacingV) {
		for (int i = 0; i < text.length(); i++) {
			for (int j = 0; j < extraGlyphs.length; j++) {
				if (text.charAt(i) == extraGlyphs[j]) {
					g.setClip(x + (i * width) + (i * spacingH), y
							+ (i * spacingV), width, height);
					g.drawImage(image, x + (i * width) - (j * width)
							+ (i * spacingH), y + (i * spacingV),
							Graphics.LEFT | Graphics.TOP);
					break;
				}
			}
		}
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Each character sits width to the right of the previous one. The strip is shifted j*width
	 * left so glyph j fills the clip.
	 */
	public static void drawGlyphString(Graphics g, Image image, String text,
			int x, int y, int width, int height) {
		for (int i = 0; i < text.length(); i++) {
			for (int j = 0; j < extraGlyphs.length; j++) {
				if (text.charAt(i) == extraGlyphs[j]) {
					g.setClip(x + (i * width), y, width, height);
					g.drawImage(image, x + (i * width) - (j * width), y,
							Graphics.LEFT | Graphics.TOP);
					break;
				}
			}
		}
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Uses the numeric table. For "-5", '-' at x shifts the strip 11 cells left, and '5' at
	 * x+width shifts it 5 cells left.
	 */
	public static void drawNumericString(Graphics g, Image image, String text,
			int x, int y, int width, int height) {
		for (int i = 0; i < text.length(); i++) {
			for (int j = 0; j < numericGlyphs.length; j++) {
				if (text.charAt(i) == numericGlyphs[j]) {
					g.setClip(x + (i * width), y, width, height);
					g.drawImage(image, x + (i * width) - (j * width), y,
							Graphics.LEFT | Graphics.TOP);
					break;
				}
			}
		}
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Draws the outline color one pixel up, down, right and left, then the main color on top.
	 * drawCol is left as the current color.
	 */
	public static void drawOutlinedText(Graphics g, String text, int x, int y,
			int anchor, int drawCol, int outCol) {
		g.setColor(outCol);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.setColor(drawCol);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * No range check against nodes is made here. A value past the sequence length fails on the
	 * next sequence draw.
	 */
	public void setFrame(int frame) {
		this.frame = (byte) frame;
	}
}
