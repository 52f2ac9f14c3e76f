package game.graphics;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/** Centralized image loading.  Loads and splits images, returning cached
 * versions where available. */

public final class ImageCache
{
	/** Hash table of cached images. */
	private static Hashtable cache = new Hashtable();

	private ImageCache() {}

	/** Loads an image or returns a reference to its cached version */
	public static Image loadImage(String path, boolean cache)
	{
		// The static table holds entries from loadGrid; entries are only ever added there, with an
		// Image[][] value, so a path cached by loadGrid is loaded again here as one image.
		if (ImageCache.cache.get(path) instanceof Image)
		{
			return (Image)(ImageCache.cache.get(path));
		}

		Image image = null;

		try
		{
			image = Image.createImage(path);
		}
		catch (Exception ex)
		{
			// Any load failure becomes an unchecked exception, so callers never receive null.
			throw new RuntimeException("Unable to load image '" + path + "'.  Exception:" + ex.getMessage());
		}
		
		return image;
	}

	/** Splits a sheet of 16x16 tiles and returns them as an array of images
	 * if possible. */
	public static Image[] loadTiles(String path, int size_x, int size_y)
	{
		// The tiles have already been loaded if they are cached, return them
		if (cache.get(path) instanceof Image[])
		{
			return (Image[])(cache.get(path));
		}

		Image sheet = null, result[] = null;
		int width, height, argb[];

		if ((sheet = loadImage(path, false)) != null)
		{
			width  = sheet.getWidth();
			height = sheet.getHeight();
			// Tile size is fixed at 16 pixels, so the size arguments are overwritten; partial edge
			// tiles are dropped.
			size_x = width / 16;
			size_y = height / 16;
			argb   = new int[256];
			result = new Image[size_x * size_y];

			int y, x, i;

			for (i=0, y=0; y < size_y; y++)
				for (x=0; x < size_x; x++)
				{
					// Shifting by 4 multiplies by 16 to get the pixel offset.
					sheet.getRGB(argb, 0, 16, x << 4, y << 4, 16, 16);
					result[i++] = Image.createRGBImage(argb, 16, 16, true);
				}
		}

		return result;
	}

	public static Image[][] loadGrid(String path, int size_x, int size_y, boolean cache)
	{
		// The tiles have already been loaded if they are cached, return them
		if (ImageCache.cache.containsKey(path))
		{
			return (Image[][])(ImageCache.cache.get(path));
		}

		Image sheet = null, result[][] = null;
		int width, height, pixels[];

		if ((sheet = loadImage(path, false)) != null)
		{
			width  = sheet.getWidth();
			height = sheet.getHeight();
			int columns = width / size_x,
			    rows = height / size_y;
			pixels = new int[size_x * size_y];
			result = new Image[rows][columns];

			for (int col=0; col < columns; col++)
			{
				for (int row=0; row < rows; row++)
				{
					// Scanline length equals size_x, so each tile's pixels are packed without
					// gaps.
					sheet.getRGB(pixels, 0, size_x, col*size_x, row*size_y,
					             size_x, size_y);
					// Indexed [row][col], the layout FrameSprite expects.
					result[row][col] = Image.createRGBImage(pixels, size_x, size_y, true);
				}
			}
		}

		// Nothing is stored when caching is off, so every call reloads and re-splits the sheet.
		if (cache)
		{
			ImageCache.cache.put(path, result);
		}

		return result;
	}
}
