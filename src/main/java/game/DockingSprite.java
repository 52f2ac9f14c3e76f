/*
 * Loops a four-frame docking animation: each frame change reads a column from the frames table,
 * holding each column for three calls and wrapping after twelve.
 */
package game;

import game.graphics.FrameSprite;
import game.graphics.ImageCache;

//--------------------------------------------------------------------
// DockingSprite - the docking animation at the start grid
//--------------------------------------------------------------------
public class DockingSprite extends FrameSprite {
  
  private int frame = 0;
  private int[] frames = {0,0,0,1,1,1,2,2,2,3,3,3};
  
  public DockingSprite() {
    super(ImageCache.loadGrid(
      "/img/docking.png",
      16, 16, true
    ));
  }

  public final void onFrameChange() {
    int frameIndex = frames[frame % frames.length];
    setColumn(frameIndex);
    frame++;    
  }

}
