/*
 * Loops the 48x48 leaking barrel animation: each frame change reads a column from the frames
 * table, holding each of four columns for four calls and wrapping after sixteen.
 */
package game;

import game.graphics.FrameSprite;
import game.graphics.ImageCache;

//--------------------------------------------------------------------
// ToxicLeakSprite - the leaky barrel in the mines
//--------------------------------------------------------------------
public class ToxicLeakSprite extends FrameSprite {
  
  private int frame = 0;
  private int[] frames = {0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3};
  
  public ToxicLeakSprite() {
    super(ImageCache.loadGrid(
      "/img/toxicleak.png",
      48, 48, true
    ));
  }

  public final void onFrameChange() {
    int frameIndex = frames[frame % frames.length];
    setColumn(frameIndex);
    frame++;    
  }

}
