package game;

import game.graphics.FrameSprite;
import game.graphics.ImageCache;

//--------------------------------------------------------------------
// Valuable - a piece of treasure to collect, one kind per level
//--------------------------------------------------------------------
public class Valuable extends FrameSprite {
  
  /**
   * Position in the animation; set apart for each valuable so that they do not sparkle in step.
   */
  public int frame = 0;
  /**
   * Four columns, each held four frames, loop for a 16-frame cycle.
   */
  private int[] frames = {0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3};
  
  public Valuable(int kind) {
    super(ImageCache.loadGrid(
      "/img/matter.png",
      16, 16, true
    ));
    setRow(kind);
  }

  public final void onFrameChange() {
    // Frame 9 gives frames[9] = 2; the cycle repeats every 16 frames, so an offset start keeps
    // each valuable's phase apart.
    int frameIndex = frames[frame % frames.length];
    setColumn(frameIndex);
    // Tests watch this counter rise to tell that the game loop is running.
    frame++;    
  }

}
