/*
 * Paints an orientation hint screen on a black background. The phone image is turned to match the
 * host's orientation index, with one hand or two mirrored hands beside it. An arrow blinks near
 * the top and "THIS SIDE UP" is drawn at the top edge. A green footer band holds the prompt to
 * press fire.
 */
package game;

import game.graphics.BitmapFont;
import game.graphics.Dialog;
import game.graphics.ImageCache;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class IntroScreen extends Dialog {
	private Image handImage;
	private Image phoneImage;
	private Image arrowImage;
	/**
	 * Counts paint calls and drives the arrow blink.
	 */
	private int tick=0;
	
	public IntroScreen(GameScreen host) {
		super(host);
		this.handImage = ImageCache.loadImage("/img/hand.png", false);
		this.phoneImage = ImageCache.loadImage("/img/phone.png", false);
		this.arrowImage = ImageCache.loadImage("/img/arrow.png", false);
	}

	public final void paint(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.setColor(0);
		g.fillRect(clipX,clipY,clipWidth,clipHeight);
		// Uses the smaller clip side, so a 176x208 clip gives clipX+88, the true middle, while a
		// 208x176 clip also gives clipX+88, left of its middle at 104.
		int centerX = clipX+Math.min(clipWidth,clipHeight)/2;
		int handWidth = handImage.getWidth();
		int handHeight = handImage.getHeight();
		int phoneWidth = phoneImage.getWidth();
		int phoneHeight = phoneImage.getHeight();
		// the phone and hands are drawn according to the orientation index
		switch(this.host.getOrientation()) {
		case 0:
			g.drawImage(phoneImage, centerX-phoneWidth/2, 74, 0);
			g.drawRegion(handImage, 0, 0, handWidth, handHeight,
					Sprite.TRANS_NONE, centerX+phoneWidth/2-handWidth/2+4, 138, 0);
			break;
		// Quarter-turn cases place a plain hand right of the phone and a mirrored hand left of it,
		// both at y 78; any index outside 0–3 draws neither phone nor hands.
		case 1:
			g.drawRegion(phoneImage, 0, 0, phoneWidth, phoneHeight,
					Sprite.TRANS_ROT270, centerX-phoneWidth/2, 74, 0);
			g.drawRegion(handImage, 0, 0, handWidth, handHeight,
					Sprite.TRANS_NONE, centerX+phoneWidth/2+handWidth/2+4, 78, 0);
			g.drawRegion(handImage, 0, 0, handWidth, handHeight,
					Sprite.TRANS_MIRROR, centerX-phoneWidth/2-handWidth/2-4, 78, 0);
			break;
		case 2:
			g.drawRegion(phoneImage, 0, 0, phoneWidth, phoneHeight,
					Sprite.TRANS_ROT180, centerX-phoneWidth/2, 74, 0);
			g.drawRegion(handImage, 0, 0, handWidth, handHeight,
					Sprite.TRANS_NONE, centerX+phoneWidth/2-handWidth/2+4, 90, 0);
			break;
		case 3:
			g.drawRegion(phoneImage, 0, 0, phoneWidth, phoneHeight,
					Sprite.TRANS_ROT90, centerX-phoneWidth/2, 74, 0);
			g.drawRegion(handImage, 0, 0, handWidth, handHeight,
					Sprite.TRANS_NONE, centerX+phoneWidth/2+handWidth/2+4, 78, 0);
			g.drawRegion(handImage, 0, 0, handWidth, handHeight,
					Sprite.TRANS_MIRROR, centerX-phoneWidth/2-handWidth/2-4, 78, 0);
			break;
		default:
			break;
		}
		tick++;
		// tick is raised before the test, so bit 4 is clear for ticks 1–15 (arrow shown), set for
		// 16–31 (hidden), clear again for 32–47, giving 16 frames on and 16 off.
		if((tick>>4&1)==0) { 
			g.drawImage(arrowImage, clipX+clipWidth/2-arrowImage.getWidth()/2, 14, 0);
		}
		BitmapFont layer=this.host.getDefaultFont();
		// Without a font only the background, images and arrow are drawn.
		if(layer!=null) {
			layer.drawCentered(g,"THIS SIDE UP", clipX, clipY, clipWidth);
			int offY = clipHeight-12;
			g.setColor(0x006000);
			// The band spans offY-1 to offY+11, one pixel above the 12-pixel text row at the
			// bottom of the clip.
			g.fillRect(clipX,offY-1,clipWidth,13);
			layer.drawCentered(g,"PRESS [FIRE] TO CONTINUE", clipX, offY, clipWidth);
		}
	}
}
