package game;

import game.graphics.FrameSprite;
import game.graphics.ImageCache;

//--------------------------------------------------------------------
// Companion - the burning fuse around a dynamite box or barrel
//--------------------------------------------------------------------
public class Companion extends FrameSprite {
  
  private int frame = 0;
  /**
   * Four 48-pixel columns, each held two frames, loop for an 8-frame cycle.
   */
  private int[] frames = {0,0,1,1,2,2,3,3};
  
  /**
   * The row follows the hazard type: 0 for dynamite, 1 for a barrel.
   */
  public Companion(int type) {
    super(ImageCache.loadGrid(
      "/img/companion.png",
      48, 48, true
    ));
    setRow(type);
  }

  public final void onFrameChange() {
    // Frame 5 gives frames[5] = 2, the third column; the modulo restarts the cycle every 8 frames.
    int frameIndex = frames[frame % frames.length];
    setColumn(frameIndex);
    frame++;    
  }

}
