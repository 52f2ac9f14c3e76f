/*
 * Animates the hero from the grid image hero.png. Each onFrameChange picks a column from a
 * sequence that holds each of columns 0–3 for three calls. setRow folds any row into 0–3, or into
 * 4–7 while flipped.
 */
package game;

import game.graphics.FrameSprite;
import game.graphics.ImageCache;

public class HeroSprite extends FrameSprite {

	public Centipede owner=null;
	private boolean flipped=false;
	private int frameIndex=0;
	private int[] frameSequence = new int[]{0,0,0,1,1,1,2,2,2,3,3,3};
	
	public final boolean isFlipped() {
		return this.flipped;
	}
	
	public final void setFlipped(boolean flipped) {
		this.flipped = flipped;
		// Reapplies the current row so the flip shows at once; the row%4 in setRow turns a flipped
		// row such as 6 back into 2 before the offset is added.
		this.setRow( this.getRow() );
	}

	
	public HeroSprite() {
		super(ImageCache.loadGrid("/img/hero.png", 16, 16, true));
	}
	
	public final void onFrameChange() {
		int step = this.frameSequence[this.frameIndex%this.frameSequence.length];
		this.setColumn(step);
		this.frameIndex++;
	}
	
	public final void setRow(int row) {
		row = (row%4)+(this.flipped?4:0);
		super.setRow(row);
	}

}
