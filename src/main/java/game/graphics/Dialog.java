package game.graphics;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base dialog class with opening and closing states.  May be subclassed to
 * create specific dialogs.
 */
                       
public class Dialog
{
	// Dialog states
	protected static final int CLOSED     = 0;
	protected static final int OPENING    = 1;
	protected static final int OPEN       = 2;
	protected static final int CLOSING    = 3;

	/** Host screen instance */
	protected GameScreen host;

	/** Determines whether animations are enabled */
	private int active = 1;

	/** Current dialog state & timer */
	public int state   = OPENING;
	public double timer = 0;

	public void close() 
	{
		// With animation active, closing passes through CLOSING and restarts the timer;
		// otherwise it goes straight to CLOSED.
		if (active != 0)
		{
			state = CLOSING;
			timer = 0;
			return;
		}
		
		state = CLOSED;
	}

	public void open()
	{
		// With animation active, opening starts at OPENING; otherwise it goes straight to OPEN.
		if (active != 0)
		{
			state = OPENING;
			timer = 0;
			return;
		}

		state = OPEN;
	}
	
	/** Construct {@link Dialog} for the given GameScreen */
	public Dialog(GameScreen host)
	{
		this.host = host;
	}

	public void paint(Graphics g)
	{
		// Paints into the current clip rectangle, so the caller sets the clip to the dialog bounds
		// first.
		BitmapFont font = host.getDefaultFont();
		int x = g.getClipX(),
		    y = g.getClipY(),
		    w = g.getClipWidth(),
		    h = g.getClipHeight();

		// Draw dialog border and background
		g.setColor(0);
		g.fillRect(x, y, w, h);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, w-1, h-1);
		font.drawString(g, "Dummy dialog", x+2, y+2);
	}

	/** Override for custom keyboard handling */
	public void onKeyPressed(int key) {}
	public void onKeyReleased(int key) {}

	public void handleKey(int key)
	{
		int actionKey = host.translateAction(key);

		// Handle key events
		if (actionKey == Canvas.FIRE && state == OPEN)
		{
			close();
		}
	}
}
