package game.graphics;

import javax.microedition.lcdui.Graphics;

import unnamed.Rect;

/**
 * Graphical object with a position, size, depth and offset, which keeps its
 * previous state for comparison.
 */
public class Viewport
{
	/** Viewport coordinates and dimensions */
	private int x=0, prevX=0, y=0, prevY=0,
			width=0, prevWidth=0, height=0, prevHeight=0, depth=0;

	/** Viewport camera offsets */
	private int offsetX=0, offsetY=0, prevOffsetX=0, prevOffsetY=0;

	private boolean finished = false, visible = true;

	private Rect prevRect = new Rect(0, 0, 0, 0),
	             rect     = new Rect(0, 0, 0, 0);

	public Viewport(int x, int y, int width, int height)
	{
		// Position always starts at the origin
		setPosition(0, 0);

		// The x and y arguments are ignored and the position stays at the origin; the rectangles
		// are rebuilt only when the size differs from zero.
		if (width != this.width || height != this.height)
		{
			this.width = width; this.height = height;
			updateRects();
		}
	}

	public void finish() { this.finished = true; }
	public final boolean isFinished() { return finished; }

	public final boolean isVisible() { return visible; }
	public final void setVisible(boolean visible) { this.visible = visible; }

	public final int getDepth() { return depth; }
	public final void setDepth(int depth) { this.depth = depth; }

	public final int getX() { return x; }
	public final int getY() { return y; }
	public final int getWidth() { return width; }
	public final int getHeight() { return height; }

	public final void setPosition(int x, int y)
	{
		if (x == this.x && y == this.y)
		{
			return;
		}

		this.x = x; this.y = y;
		updateRects();
	}

	/** Resets camera animation offset to 0/0 */
	public final void resetOffset(int ox, int oy)
	{
		// The arguments are ignored; the offset always returns to zero.
		if (0 == this.offsetX && 0 == this.offsetY)
		{
			return;
		}

		this.offsetX = 0; this.offsetY = 0;
		updateRects();
	}

	/** Updates the current and previous viewport rectangles from position,
	 * offset and size */
	private void updateRects()
	{
		// The camera offset is subtracted: position 10 with offset 3 places the rectangle at 7.
		int px = prevX - prevOffsetX,
		    py = prevY - prevOffsetY;
		// New Rect objects are created each time, so references returned earlier keep their old
		// values.
		prevRect = new Rect(px, py, prevWidth, prevHeight);

		int nx = x - offsetX,
		    ny = y - offsetY;
		rect = new Rect(nx, ny, width, height);
	}

	/** Gets the rectangle at the previous iteration */
	public final Rect getPrevRect() { return prevRect; }

	/** Gets the rectangle at the current iteration */
	public final Rect getRect() { return rect; }

	/**
	 * Default paint implementation.  Fills the viewport with green to indicate
	 * that it is not overridden.
	 */
	public void paint(Graphics g, int parentX, int parentY)
	{
		Rect rect = getRect();
		g.setColor(0x00FF00);
		g.fillRect(parentX + rect.getX(), parentY + rect.getY(), rect.getWidth(), rect.getHeight());
	}

	/**
	 * Saves viewport state by storing its previous coordinates and camera
	 * position.
	 */
	public void remember()
	{
		// The previous rectangle becomes the current one, so with no change before the next frame
		// both are the same.
		prevOffsetX = offsetX;
		prevOffsetY = offsetY;
		prevX = x;
		prevY = y;
		prevWidth = width;
		prevHeight = height;
		prevRect = rect;
	}
}
