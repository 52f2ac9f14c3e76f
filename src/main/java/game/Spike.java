package game;

import game.graphics.FrameSprite;
import game.graphics.ImageCache;

//--------------------------------------------------------------------
// Spike - left behind by a dead centipede as it collapses
//--------------------------------------------------------------------
public class Spike extends FrameSprite {
  
  private int frame = 0;
  /**
   * Grows through four columns, four frames each; -1 stops it on the last one.
   */
  private int[] frames = {0,0,0,0,1,1,1,1,2,2,2,2,3,-1};
  
  public Spike() {
    super(ImageCache.loadGrid(
      "/img/spike.png",
      16, 16, true
    ));
  }

  public final void onFrameChange() {
    int frameIndex = frames[frame % frames.length];
    // The -1 entry is reached at frame 13, where frame stops counting, so the spike keeps column 3
    // and the modulo never wraps.
    if (frameIndex != -1) {
      setColumn(frameIndex);
      frame++;
    }
  }

}
