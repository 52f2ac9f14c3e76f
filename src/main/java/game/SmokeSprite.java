/*
 * Plays one smoke puff from smoke.png, with the row given by color. onFrameChange steps through
 * columns 0–3 for uneven numbers of calls, then hides the sprite. It then stops on the -2 step,
 * calling finish only while the sprite is not finished.
 */
package game;

import game.graphics.FrameSprite;
import game.graphics.ImageCache;

public class SmokeSprite extends FrameSprite {

	private int frame = 0;
	private int[] frameSequence = new int[]{0,0,0,0,0,0,1,1,1,1,1,2,2,2,2,3,3,3,-1,-2};

	public SmokeSprite(int color) {
		super(ImageCache.loadGrid("/img/smoke.png", 32, 32, true));
		this.setRow(color);
	}
		
	public final void onFrameChange() {
		int step = this.frameSequence[this.frame%this.frameSequence.length];
		if(step==-1) {
			this.setVisible(false);
			this.frame++;
		} else
		if(step==-2) {
			if(!this.isFinished()) this.finish();
		} else {
			this.setColumn(step);
			this.frame++;
		}
	}
	
}
