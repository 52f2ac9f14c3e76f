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
	private static final int IDLE_EXIT    = 0;
	private static final int IDLE_ENTER   = 1;
	private static final int IDLE         = 2;
	private static final int IDLE_LEAVE   = 3;

	/** Host screen instance */
	protected GameScreen host;

	/** Determines whether animations are enabled */
	private int active = 1;

	/** Current dialog state & timer */
	public int state   = IDLE_ENTER;
	public double timer = 0;

	public void close() 
	{
		// With animation active, closing passes through IDLE_LEAVE and restarts the timer;
		// otherwise it goes straight to IDLE_EXIT.
		if (active != 0)
		{
			state = IDLE_LEAVE;
			timer = 0;
			return;
		}
		
		state = IDLE_EXIT;
	}

	public void open()
	{
		// With animation active, opening starts at IDLE_ENTER; otherwise it goes straight to IDLE.
		if (active != 0)
		{
			state = IDLE_ENTER;
			timer = 0;
			return;
		}

		state = IDLE;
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
		if (actionKey == Canvas.FIRE && state == IDLE)
		{
			close();
		}
	}
}
