/*
 * Scrollable dialog: subclasses return a nested array from getContent, and each paint lays the
 * items out from a cursor. Images, sprites and strings flow left to right and break on "\n" or
 * when the next item would pass rightLimit. The height measured in one paint clamps the scroll
 * offset and sizes the scrollbar in the next paint. onKeyPressed starts scrolling on UP or DOWN,
 * and handleKey stops it or closes the panel on FIRE.
 */
package game;

import game.graphics.BitmapFont;
import game.graphics.Dialog;
import game.graphics.FrameSprite;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollPanel extends Dialog {

	/**
	 * Pixels added to scrollOffset on each paint: +4 moves content back toward the top, -4 scrolls
	 * further down, 0 holds still.
	 */
	private int scrollSpeed=0;
	/**
	 * Vertical shift of the content, clamped to the range -(contentHeight-viewHeight) to 0.
	 */
	private int scrollOffset=0;
	private int rightLimit=0;
	private int viewHeight=0;
	private int marginX=4;
	private int cursorX=0;
	private int cursorY=0;
	/**
	 * Sum of completed line heights, rebuilt by drawItem during each paint and read at the start
	 * of the next.
	 */
	private int contentHeight=0;
	/**
	 * Height of the line being built; grows to the tallest image or sprite on it and falls back to
	 * the font size after each break.
	 */
	private int lineHeight=0;
	/**
	 * Set by a "\t*" item; the next image is centered, and the flag is cleared only by the next
	 * string that is rendered.
	 */
	private boolean centerNext=false;
	private BitmapFont font = this.host.getDefaultFont();
	
	public ScrollPanel(GameScreen host) {
		super(host);
	}

	public Object[] getContent() {
		return new Object[]{"Empty"};
	}
	
	// nothing to prepare before the panel is shown
	public final void open() {
	}
	
	public void paint(Graphics g) {
		// save clipping
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// One font row plus 2 pixels is kept at the bottom for the separator line and the prompt.
		int footerHeight = this.font.fontSize+2;

		// clear background
		for (int i=0,r=0x00,gr=0x00,b=0x70, w=g.getClipWidth(),h=g.getClipHeight();i<h;i+=32) {
			int gradient = ((i*r/h)<<16)|((i*gr/h)<<8)|(b+(i*(0x00-b)/h));
			g.setColor(gradient);
			g.fillRect(0, i, w, 32);
		}

		// calculate text limit
		this.rightLimit = g.getClipWidth()-(12+this.marginX);
		this.viewHeight = g.getClipHeight()-footerHeight;
		// Clips to the area above the footer so scrolled content never draws over the prompt.
		g.setClip(0,0, clipWidth, this.viewHeight);
		this.scrollOffset += this.scrollSpeed;
		// Turns the last paint's height into the maximum scroll distance, e.g. 500 of content in a
		// 190 view clamps the offset to -310..0, before the height is reset and measured again.
		this.contentHeight-=this.viewHeight;
		if(this.contentHeight<0){
			this.contentHeight=0;
		}
		if( this.scrollOffset < -this.contentHeight ) {
			this.scrollOffset = -this.contentHeight;
		}
		if( this.scrollOffset > 0 ) {
			this.scrollOffset = 0;
		}
		this.cursorX = this.marginX;
		this.cursorY = this.scrollOffset;
		this.contentHeight = 0;
		
		// draw content
		drawItem(g,this.getContent());

		// draw scroller
		if(this.contentHeight>this.viewHeight) {
			int sx = clipWidth-10;
			int sy = this.viewHeight;
			g.setColor(0xC0C0C0);
			g.drawRect(sx, 10, 9, sy-21);
			g.fillRect(sx, 0, 10, 10);
			g.fillRect(sx, 0+sy-10, 10, 10);
			// The thumb scales the 23-pixel-shortened track by view/content; with sy=190, content
			// 500 and offset -155: sh = 167*190/500 = 63 and oy = 167*155/500+12 = 51+12 = 63.
			int sh = (sy-23)*sy/this.contentHeight;
			int oy = (sy-23)*(-this.scrollOffset)/this.contentHeight+12;
			g.setColor(0xFFFFFF);
			g.fillRect(sx+2, oy, 6, sh);
			g.setColor(0);
			g.fillTriangle(sx+5, 1, sx+9, 9, sx+1, 9);
			g.fillTriangle(sx+5, sy-1, sx+9, sy-9, sx+1, sy-9);
		}
		
		// restore clipping
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.setColor(0xFFFFFF);
		g.drawLine(0, this.viewHeight+1, clipWidth, this.viewHeight+1);
		this.font.drawCentered(g, "PRESS FIRE TO CONTINUE", 0, this.viewHeight+2, clipWidth);
	}

	/**
	 * Walks content recursively: arrays in order, then sprites, images and strings, each advancing
	 * cursorX and, on a break, cursorY and contentHeight by the finished line's height.
	 */
	private void drawItem(Graphics g,Object content) {
		int rx = this.rightLimit;
		if( content.getClass().isArray() ) {
			Object[] items=(Object[])content;
			for(int i=0;i<items.length;i++){
				drawItem(g,items[i]);
			}
		} else {
			if( FrameSprite.class.isAssignableFrom(content.getClass()) ) {
				FrameSprite sprite=(FrameSprite)content;
				int spriteWidth = sprite.getWidth();
				int spriteHeight = sprite.getHeight();
				if(this.cursorX+spriteWidth>rx) {
					this.cursorX=this.marginX;
					this.cursorY+=this.lineHeight;
					this.contentHeight+=this.lineHeight;
					this.lineHeight=font.fontSize;
				}
				if( spriteHeight > this.lineHeight ) {
					this.lineHeight = spriteHeight;
				}
				// Sprites are advanced one animation step per paint, right after being drawn.
				sprite.paint(g, this.cursorX, this.cursorY);
				sprite.onFrameChange();
				this.cursorX += spriteWidth;
			}
			if( Image.class.isAssignableFrom(content.getClass()) ) {
				Image image=(Image)content;
				int imageWidth = image.getWidth();
				int imageHeight = image.getHeight();
				// A centered image skips the wrap test and is placed at half of rightLimit minus
				// half its width.
				if(this.centerNext) {
					this.cursorX = this.rightLimit/2-imageWidth/2;
				} else if(this.cursorX+imageWidth>rx) {
					this.cursorX=this.marginX;
					this.cursorY+=this.lineHeight;
					this.contentHeight+=this.lineHeight;
					this.lineHeight=font.fontSize;
				}
				if( imageHeight > this.lineHeight ) {
					this.lineHeight = imageHeight;
				}
				g.drawImage(image, this.cursorX, this.cursorY, 0);
				this.cursorX += imageWidth;
			} else if( content.getClass() == String.class ) {
				String string=(String)content;
				// Untabbed strings containing a space are split at the first one and drawn word by
				// word, so each word can wrap on its own.
				int index=string.indexOf(" ");
				
				// special treatment
				if(string.startsWith("\t")||index<0)  {
					// A lone "\n" ends the current line.
					if(string.compareTo("\n")==0) {
						this.cursorX=this.marginX;
						this.cursorY+=this.lineHeight;
						this.contentHeight+=this.lineHeight;
						this.lineHeight=font.fontSize;
					} else {
						boolean render = true;
						boolean tabbed = false;
						// a leading tab centers the text, "\t*" centers the next item
						if(string.startsWith("\t")) {
							tabbed = true;
							string = string.substring(1);
							if(string.compareTo("*") == 0) {
								render = false;
								this.centerNext = true;
							}
						}
						if(render) {
							int width=font.stringWidth(string);
							// Centered text is drawn across 0..rightLimit at the current cursorY
							// without moving cursorX or changing lineHeight, so a following "\n"
							// supplies its height.
							if( tabbed || this.centerNext ) {
								this.centerNext = false;
								font.drawCentered(g, string, 0, this.cursorY, this.rightLimit);
							} else {
								if(this.cursorX+width>rx) {
									this.cursorX=this.marginX;
									this.cursorY+=this.lineHeight;
									this.contentHeight+=this.lineHeight;
									this.lineHeight=font.fontSize;
								}
								// Plain words are drawn only if some part can fall within
								// 0..viewHeight.
								if( this.cursorY > -font.fontSize && this.cursorY < this.viewHeight ) {
									font.drawString(g, string, this.cursorX, this.cursorY);
								}
								this.cursorX+=width;
							}
						}
					}
				} else {
					// traverse into: first split and draw both parts one at a time
					String first = string.substring(0,index);
					String last = string.substring(index+1);
					drawItem(g, first);
					// Leaves half a font size between the split words, e.g. "PRESS FIRE" becomes
					// "PRESS", a gap, then "FIRE".
					this.cursorX += font.fontSize/2;
					drawItem(g, last);
				}
			}
		}
	}
	
	public final void onKeyPressed(int keyCode) {
		int key = ((GameScreen)this.host).translateAction(keyCode);
		switch(key) {
		case Canvas.UP:
			this.scrollSpeed=4;
			break;
		case Canvas.DOWN:
			this.scrollSpeed=-4;
			break;
		}
	}
	/**
	 * UP or DOWN here zeroes the speed that onKeyPressed set, so scrolling runs between the two
	 * calls; FIRE closes the panel.
	 */
	public final void handleKey(int keyCode) {
		int key = ((GameScreen)this.host).translateAction(keyCode);
		switch(key) {
		case Canvas.UP:
		case Canvas.DOWN:
			this.scrollSpeed=0;
			break;
		case Canvas.FIRE:
			this.close();
			break;
		}
	}

}
