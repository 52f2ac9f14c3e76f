/*
 * Draws one frame from a grid of images at the viewport's current rectangle, offset by the parent
 * position. The row and column setters pick the frame, and each remember call first runs the
 * onFrameChange hook.
 */
package game.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Rect;

/**
 * Sprite with a defined number of X and Y frames (typically used for animation)
 */
public class FrameSprite extends Viewport
{
	private Image[][] frames;
	private int columns = 0, column = 0;
	private int rows    = 0, row    = 0;

	public final void setColumn(int col) { column = col; }

	public final int getRow() { return row; }

	public void setRow(int row) { this.row = row; }

	public FrameSprite(Image[][] sprites)
	{
		super(0, 0, sprites[0][0].getWidth(), sprites[0][0].getHeight());
		frames = sprites;
		rows       = frames.length;
		columns     = frames[0].length;
	}

	public final void paint(Graphics g, int ox, int oy)
	{
		Rect rect = getRect();
		// Indices wrap by modulo, so with 3 rows a row of 4 draws frame row 1.
		g.drawImage(frames[row % rows][column % columns], ox + rect.getX(), oy + rect.getY(),
				0);
	}

	public void onFrameChange()
	{
	}

	public final void remember()
	{
		// Because remember is final, subclasses react through onFrameChange, which runs before the
		// previous state is saved.
		onFrameChange();
		super.remember();
	}
}
