/*
 * Pause dialog with a volume row (0), a return row (1) and, only when returnToGame is set, an
 * end-game row (2). onKeyPressed moves the selection and changes the host's volume. handleKey acts
 * on FIRE while the state is OPEN. open and close both reset the selection to the return row, so
 * each showing starts there.
 */
package game;

import game.graphics.BitmapFont;
import game.graphics.Dialog;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PauseMenu extends Dialog {
	/**
	 * Row index: 0 volume, 1 return, 2 end game; DOWN stops at 1 unless returnToGame allows 2.
	 */
	private int selected=0;
	/**
	 * When true the label reads "RETURN TO GAME" and the end-game row is drawn and reachable.
	 */
	public boolean returnToGame = false;
	
	public PauseMenu(GameScreen host) {
		super(host);
	}
	
	public final void open() {
		this.selected = 1;
		super.open();
	}

	public final void close() {
		super.close();
		this.selected = 1;
	}

	public final void paint(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		
		// clear background 
		for (int i=0,r=0x00,gr=0x00,b=0x70, w=clipWidth,h=clipHeight;i<h;i+=32) {
			// Red and green stay 0, so only blue fades from 0x70 toward 0 in 32-pixel bands; with
			// h=208 the band at i=96 gets 112 + (-10752/208) = 112-51 = 61 (0x3D).
			int gradient = ((i*r/h)<<16)|((i*gr/h)<<8)|(b+(i*(0x00-b)/h));
			g.setColor(gradient);
			g.fillRect(0, i, w, 32);
		}
		BitmapFont layer=this.host.getDefaultFont();
		layer.drawCentered(g,"GAME MENU", clipX, clipY+4, clipWidth);
		clipY+=32;
		
		{	// Volume
			int volume = ((GameScreen)this.host).getVolume();
			// Volume runs 0–4 and is shown in steps of 25, so 3 displays "75%".
			String str = ""+(volume*25)+"%";
			int cx=clipX+clipWidth/2;
			int width = layer.stringWidth(str);
			// When this row is selected a green bar sits between two arrows; the left arrow
			// appears only if volume can drop and the right one only if it can rise.
			if(this.selected==0) {
				int pad = 4;
				int x = cx;
				int y = clipY-1;
				int w = width+pad;
				int h = 12;
				int size = 12;
				g.setColor(0x006000);
				g.fillRect(x+size+1, y, w-2,h);
				g.setColor(0x00A000);
				if(volume>0) {
					g.fillTriangle(x, y+h/2, x+size, y, x+size, y+h);
				}
				x += size;
				x += w;
				if(volume<4) { 
					g.fillTriangle(x, y, x+size, y+h/2, x, y+h);
				}
			}
			layer.drawRightAligned(g, "MUSIC :", cx-4, clipY);
			// The value starts at cx+15, just past the 12-pixel left arrow, inside the bar.
			layer.drawString(g, str, cx+15, clipY);
		}
		clipY+=32+8;
		{	// Return
			String str = "RETURN";
			if( this.returnToGame ) {
				str = "RETURN TO GAME";
			}
			int strWidth = layer.stringWidth(str);
			int strx = clipWidth/2-strWidth/2;
			if(this.selected==1) {
				drawHighlight(g, strx-3, clipY-1, strWidth+4, 12);
			}
			layer.drawString(g, str, strx, clipY);
		}
		clipY+=20;
		
		// quit game
		if(this.returnToGame) {
			// This adds to the 20 above, leaving 40 pixels between the return row and the end-game
			// row.
			clipY+=20;
			
			// The selected end-game row also opens a dark red box 64 pixels tall below it, holding
			// five explanation lines at 12-pixel steps.
			if(this.selected==2) {
				drawHighlight(g, clipX+2, clipY-2, clipWidth-4, 14);
				g.setColor(0x600000);
				g.fillRect(clipX+2,clipY+11, clipWidth-4,64);
			}
			layer.drawCentered(g, "END CURRENT GAME", clipX, clipY, clipWidth);
			if(this.selected==2) {
				clipY+=14;
				layer.drawCentered(g, "Ending a game will cost", clipX, clipY, clipWidth);
				clipY+=12;
				layer.drawCentered(g, "you a life only if you", clipX, clipY, clipWidth);
				clipY+=12;
				layer.drawCentered(g, "have started playing a level.", clipX, clipY, clipWidth);
				clipY+=12;
				layer.drawCentered(g, "You may resume the game at the", clipX, clipY, clipWidth);
				clipY+=12;
				layer.drawCentered(g, "current level at a leter time", clipX, clipY, clipWidth);
			}
		}
	}

	private static void drawHighlight(Graphics g, int x, int y, int width, int height) {
		g.setColor(0x006000);
		g.fillRect(x, y, width, height);
	}
	
	/**
	 * FIRE on row 1 closes; FIRE on row 2 asks the host to end the game and then closes; FIRE on
	 * the volume row does nothing.
	 */
	public final void handleKey(int keyCode) {
		// Keys select only when the dialog's state is OPEN.
		if( this.state == OPEN ) {
			int key = host.translateAction(keyCode);
			if( key == Canvas.FIRE ) {
				if( this.selected == 1 ) {
					// return to game
					close();
				} else
				if( this.selected == 2 ) {
					// end current game
					((GameScreen)this.host).endGame();
					close();
				}
			}
		}
	}
	
	/**
	 * Unlike handleKey this does not check the state. LEFT and RIGHT only act on row 0, and
	 * setVolume is called even when the value is held at 0 or 4.
	 */
	public final void onKeyPressed(int keyCode) {
		int key = host.translateAction(keyCode);
		if( key == Canvas.DOWN ) {
			// With returnToGame false DOWN stops at row 1; when true it can reach row 2.
			int max = 1;
			if( this.returnToGame ) {
				max++;
			}
			if(this.selected<max){
				this.selected++;
			}
		} else
		if( key == Canvas.UP ) {
			if(this.selected>0){
				this.selected--;
			}
		} else
		if( key == Canvas.LEFT ) {
			switch(this.selected) {
			case 0: // volume
				int volume = ((GameScreen)this.host).getVolume();
				if(volume>0) {
					volume--;
				}
				((GameScreen)this.host).setVolume(volume);
				break;
			}
		} else
		if( key == Canvas.RIGHT ) {
			switch(this.selected) {
			case 0: // volume
				int volume = ((GameScreen)this.host).getVolume();
				if(volume<4) {
					volume++;
				}
				((GameScreen)this.host).setVolume(volume);
				break;
			}
		}
	}

}
