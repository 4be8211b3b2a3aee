/*
 * Holds text broken into lines and draws them in a small system font at a set position and anchor.
 * setText wraps by accumulated character width, while splitText breaks at a delimiter, optionally
 * also by width. Both fill a lines array that grows when full. Unused slots stay null, and
 * getLineCount and the draw loops stop at the first null. Separate loaders read UTF-8 or
 * little-endian UTF-16 resources into strings for these methods.
 */
package game.screen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBlock {
	private Font font;
	private int anchor;
	private int maxLines;
	private int height;
	private int wrapWidth;
	private int lineHeight;
	/**
	 * -1 means measure each character with the font; any other value is a fixed width per
	 * character.
	 */
	private int charSpacing;
	private int x;
	private int y;
	private String[] lines;

	public TextBlock(int maxLineCount, int wrapWidth, int wrapHeight) {
		this.maxLines = maxLineCount;
		this.setWrapSize(wrapWidth, wrapHeight);
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Starts with real font widths and a line step equal to the font height.
		this.setCharSpacing(-1, this.font.getHeight());
	}

	public String[] getLines() {
		return this.lines;
	}

	public int getLineCount() {
		int count = 0;

		// Counts lines up to the first null or the array end.
		for (count = 0; count < this.lines.length && this.lines[count] != null; count++) {
			;
		}

		return count;
	}

	public void drawLines(Graphics g, int textGap, int startLine) {
		g.setFont(this.font);

		// Draws at most height/lineHeight lines; textGap is added to each line step, so a negative
		// gap packs lines tighter.
		for (int i = startLine; i < this.lines.length && i - startLine < this.height / this.lineHeight && this.lines[i] != null; i++) {
			g.drawString(this.lines[i], this.x, (i - startLine) * (lineHeight + textGap) + this.y, this.anchor);
		}

	}

	public void drawLinesCount(Graphics g, int textGap, int startLine, int count) {
		g.setFont(this.font);

		for (int i = startLine; i < this.lines.length && i - startLine < count && this.lines[i] != null; i++) {
			g.drawString(this.lines[i], this.x, (i - startLine) * (lineHeight + textGap) + this.y, this.anchor);
		}

	}

	public void drawAllLines(Graphics g, int textGap) {
		g.setFont(this.font);

		for (int i = 0; i < this.lines.length && this.lines[i] != null; i++) {
			g.drawString(this.lines[i], this.x, i * (lineHeight + textGap) + this.y, this.anchor);
		}

	}

	/**
	 * Breaks once the running width reaches wrapWidth, so the character that crosses stays on that
	 * line; with 12-pixel glyphs and wrapWidth 140, the 12th glyph reaches 144 and ends the line.
	 * Newlines are dropped and do not force a break.
	 */
	public String[] setText(String text) {
		StringBuffer currentLine = new StringBuffer();
		int width = 0;
		char[] charArray = text.toCharArray();
		this.lines = new String[this.maxLines];
		int lineIndex = 0;

		for (int i = 0; i < charArray.length; i++) {
			if (charArray[i] != '\n' && charArray[i] != '\r') {
				if (this.charSpacing == -1) {
					width += this.font.charWidth(charArray[i]);
				} else {
					// letters and digits take half the fixed spacing
					if (charArray[i] >= 'A' && charArray[i] <= 'Z' || charArray[i] >= 'a' && charArray[i] <= 'z' || charArray[i] >= '0' && charArray[i] <= '9') {
						width += this.charSpacing >> 1;
					} else {
						width += this.charSpacing;
					}
				}

				currentLine.append(charArray[i]);
			}

			if (width >= this.wrapWidth) {
				width = 0;
				this.lines[lineIndex++] = new String(currentLine);
				currentLine = new StringBuffer();
				// Grows by one slot whenever full, so the final write below always has room.
				if (lineIndex >= this.lines.length) {
					String[] oldLines = this.lines;
					this.lines = new String[oldLines.length + 1];
					System.arraycopy(oldLines, 0, this.lines, 0, oldLines.length);
				}
			}
		}

		// The leftover text is trimmed and stored only if something remains.
		String lastLine = new String(currentLine).trim();
		if (lastLine != null && !lastLine.equals(" ") && !lastLine.equals("")) {
			this.lines[lineIndex] = lastLine;
		}

		return this.lines;
	}

	public void splitText(String text, char delimiter, boolean splitOnlyByDelimiter) {
		StringBuffer currentLine = new StringBuffer();
		int currentWidth = 0;
		char[] chars = text.toCharArray();
		this.lines = new String[this.maxLines];
		int lineCount = 0;
		int i;
		if (splitOnlyByDelimiter) {
			for (i = 0; i < chars.length; i++) {
				if (chars[i] != delimiter) {
					if (chars[i] != '\n' && chars[i] != '\r') {
						currentLine.append(chars[i]);
					}
				} else {
					this.lines[lineCount++] = new String(currentLine);
					currentLine = new StringBuffer();
					if (lineCount >= this.lines.length) {
						String[] oldLines = this.lines;
						this.lines = new String[oldLines.length + 5];
						System.arraycopy(oldLines, 0, this.lines, 0, oldLines.length);
					}
				}
			}
		} else {
			for (i = 0; i < chars.length; i++) {
				if (chars[i] != delimiter && chars[i] != '\n' && chars[i] != '\r') {
					if (this.charSpacing == -1) {
						currentWidth += this.font.charWidth(chars[i]);
					} else {
						currentWidth += this.charSpacing;
					}

					currentLine.append(chars[i]);
				}

				// A delimiter ends a line only when the line has width, so repeated delimiters
				// give no empty lines here; fixed spacing is not halved for letters and digits as
				// in setText.
				if (currentWidth >= this.wrapWidth || chars[i] == delimiter && currentWidth != 0) {
					currentWidth = 0;
					this.lines[lineCount++] = new String(currentLine);
					currentLine = new StringBuffer();
					if (lineCount >= this.lines.length) {
						String[] oldLines = this.lines;
						this.lines = new String[oldLines.length + 5];
						System.arraycopy(oldLines, 0, this.lines, 0, oldLines.length);
					}
				}
			}
		}
		// The remainder is always stored, even when empty, so getLineCount counts it.
		this.lines[lineCount] = new String(currentLine);
	}

	public String loadText(String path) {
		InputStream is = this.getClass().getResourceAsStream(path);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		String text = null;
		int b;
		if (is != null) {
			b = 0;

			try {
				while ((b = is.read()) != -1) {
					os.write(b);
				}

				// skip the 3-byte UTF-8 BOM
				byte[] bytes = os.toByteArray();
				// Drops the first three bytes (a UTF-8 byte order mark) before decoding; a missing
				// resource leaves the result null.
				text = new String(bytes, 3, bytes.length - 3, "UTF-8");
				is.close();
				os.close();
			} catch (IOException e) {
				;
			}
		}

		if (text != null) text = text.trim();
		return text;
	}

	public String loadTextUtf16(String path) {
		String text = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		try {
			InputStream is = this.getClass().getResourceAsStream(path);
			// skip the 2-byte UTF-16 BOM
			is.skip(2L);

			int b;
			while ((b = is.read()) != -1) {
				os.write(b);
			}

			byte[] bytes = os.toByteArray();
			is.close();
			os.close();
			StringBuffer chars = new StringBuffer("");

			// little-endian UTF-16 code units
			for (int i = 0; i < bytes.length;) {
				// Low byte first, then high byte, for each pair; bytes 0x41 0x00 give 'A'.
				chars.append((char)(bytes[i++] & 255 | bytes[i++] << 8 & '\uff00'));
			}

			text = new String(chars);
		} catch (IOException e) {
			System.out.println(e);
		}

		return text;
	}

	/**
	 * Spacing -1 selects font widths; the line height sets the vertical step used by every draw
	 * method.
	 */
	public void setCharSpacing(final int spacing, final int lineHeight) {
		this.charSpacing = spacing;
		this.lineHeight = lineHeight;
	}

	public void setWrapSize(final int width, final int height) {
		this.wrapWidth = width;
		this.height = height;
	}

	public void setMaxLines(final int maxLines) {
		this.maxLines = maxLines;
	}

	public void setPosition(final int x, final int y, final int anchor) {
		this.x = x;
		this.y = y;
		this.anchor = anchor;
	}

	public void setLines(final String[] lines) {
		this.lines = lines;
	}
}
