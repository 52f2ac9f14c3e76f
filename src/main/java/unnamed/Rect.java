package unnamed;

/** Axis-aligned rectangle in pixels, as used for sprite bounds and dirty regions. */
public final class Rect
{
	private int x, y, width, height;

	public Rect(int x, int y, int width, int height)
	{
		this.x = x; this.y = y;
		this.width = width; this.height = height;
	}

	public final int getX() { return x; }
	public final int getY() { return y; }
	public final int getWidth() { return width; }
	public final int getHeight() { return height; }
	public final int getRight() { return x + width; }
	public final int getBottom() { return y + height; }

	/** @return true where the two rectangles overlap; rectangles that only touch do not */
	public final boolean contains(Rect other)
	{
		// Comparisons are strict. Rect(10, 10, 14, 14) and Rect(24, 10, 16, 16) share only x = 24,
		// so they do not overlap.
		return other.x < getRight() && x < other.getRight()
		    && other.y < getBottom() && y < other.getBottom();
	}
}
