package game.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	private String fontName;
	private String path;
	private Image sheet;
	public int fontSize;

	private int[] glyphStarts = new int[256];
	private int spaceWidth    = 8;
	private int glyphGap      = 1;
	private int lineSpacing   = 1;

	public BitmapFont(String fontName, int fontSize)
	{
		this.fontName = fontName;
		// The requested size is ignored; 12 is used for both the file name and line spacing.
		this.fontSize = 12;
		load();
	}

	/** Loads font metrics from its PNG file */
	private void load()
	{
		// Sheet path has the form /fonts/<name>.<size>.png.
		path = "/fonts/" + fontName + "." + fontSize + ".png";
		sheet = ImageCache.loadImage(path, false);

		// Compute glyph position markers
		int i, j, width;
		// A space is half the font size: 6 pixels at size 12.
		spaceWidth = fontSize/2;

		if (sheet != null)
		{
			// Get image color array
			int[] pixels = new int[width = sheet.getWidth()];
			sheet.getRGB(pixels, 0, width, 0, 0, width, 1);

			int col, a, color;
			j = 0;

			// Store all glyph start positions in an array
			for (i = 0; i < width; i++)
			{
				color = pixels[i];
				col   = color & 0xFFFFFF;
				a     = color >>> 24;
				// Top-row pixels that are opaque and not white mark where each glyph starts; glyph
				// j belongs to character 33+j.
				if (a < 128 || col == 0xFFFFFF) { continue; }
				glyphStarts[j++] = i;
			}
			// A closing marker at the image width lets the last glyph find its end.
			glyphStarts[j] = width;
		}
	}

	/** @return Pixel width of the given string */
	public final int stringWidth(String str)
	{
		int i, result = 0, width = str.length(),
				startPos, endPos;
		int c;

		for (i = 0; i < width; i++)
		{
			c = str.charAt(i);
			// Codes below 33 (space and control characters) advance by spaceWidth.
			c -= 33;

			// Space character
			if (c < 0)
			{
				result += spaceWidth;
				continue;
			}

			// Indices past the table are skipped rather than read out of range.
			if (c >= glyphStarts.length-1) continue;

			startPos = glyphStarts[c];
			endPos   = glyphStarts[c + 1] - 1;
			// Glyph width is the distance between markers minus one, plus the gap.
			result += endPos - startPos + glyphGap;
		}

		return result;
	}

	/** Draws the lines of the given string, each centered within the given width */
	public final void drawLines(Graphics g,
	                             String str, int x, int y, int width)
	{
		int i, len, currentY = y;
		char c;
		String line = "";

		// Appending a newline makes the final line flush through the same branch.
		len = (str += '\n').length();

 		for (i = 0; i < len; i++)
		{
			c = str.charAt(i);

			if (c == '\n')
			{
				drawCentered(g, line, x, currentY, width);
				currentY += fontSize + lineSpacing;
				line = "";
				continue;
			}

			line += c;
		}
	}

	/** Draws a string centered on the given coordinates */
	public final void drawCentered(Graphics g,
			                        String str, int x, int y, int width)
	{
		drawString(g, str, x + width/2 - stringWidth(str)/2, y);
	}

	/** Draws a string right-aligned to the given coordinates */
	public final void drawRightAligned(Graphics g,
			                            String str, int x, int y)
	{
		drawString(g, str, x - stringWidth(str),	y);
	}

	/** Draws a string on the given coordinates */
	public final void drawString(Graphics g, String str, int x, int y)
	{
		int i, startPos, endPos,
				width = str.length(), height = sheet.getHeight();

		int c;

		for (i = 0; i < width; i++)
		{
			c = str.charAt(i);
			c -= 33;

			// Space character
			if (c < 0)
			{
				x += spaceWidth;
				continue;
			}

			if (c >= glyphStarts.length-1) continue;

			startPos = glyphStarts[c];
			endPos   = (c >= glyphStarts.length-1) ? sheet.getWidth() : glyphStarts[c + 1] - 1;

			int w = endPos - startPos;
			if (w <= 0) continue;

			// Source starts at row 1, skipping the marker row, and is one pixel shorter than the
			// sheet.
			g.drawRegion(sheet,	startPos, 1, endPos - startPos, height-1,
					0, x, y, 0);

			x += endPos - startPos + glyphGap;
		}
	}
}
