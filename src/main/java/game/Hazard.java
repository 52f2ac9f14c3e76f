/*
 * Shows a hazard whose row is its type. While idle it cycles the frames table; once active it
 * steps through ever shorter patterns over duration ticks, then expires and holds column 4.
 * Finishing it also finishes its companion when one is set.
 */
package game;

import game.graphics.FrameSprite;
import game.graphics.ImageCache;

//--------------------------------------------------------------------
// Hazard 
//--------------------------------------------------------------------
public class Hazard extends FrameSprite {
  
  private int type = 0;
  public int duration = 50;
  private int tick = 0;
  public boolean active = false;
  public boolean expired = false;
  public Companion companion;
  
  public final int getType() { return type; }
  
  private int frameIndex = 0;

  private byte[] frames = {0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3,4,4,4,4,3,3,3,3,2,2,2,2,1,1,1,1};
  private byte[][] patterns = {
    {0,0,1,1,2,2,3,3,4,4,3,3,2,2,1,1},
    {0,1,2,3,4,3,2,1},
    {0,2,4,2},
    {0,4},
    {4}
  };
 
  public Hazard(int type) {
    super(ImageCache.loadGrid(
      "/img/hazards.png",
      16, 16, true
    ));
    
    this.type = type;
    switch (type) {
      case 0: 
        duration = (4+5)*10; 
        break;
      case 1: 
        duration = (4+5)*10; 
        break;
      case 2: 
        // With duration 1, the first active tick picks pattern 0, raises tick to 1 and expires in
        // the same call, so column 4 shows at once.
        duration = 1; 
        break;
      case 3:
        frames = new byte[]{0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3,4,4,4,4};
        break;
    }
    setRow(type);
  }
  
  public final void finish() {
    if (companion != null) companion.finish();
    super.finish();
  }
  
  public final void onFrameChange() {
    byte[] frames = this.frames;
    if (active && !expired) { 
      // Spreads the five patterns evenly over the duration: with duration 90, tick 36 gives
      // 5*36/90 = 2, the {0,2,4,2} pattern; duration must be positive here.
      int index = (patterns.length * tick / duration);
      frames = patterns[index];
      tick++;    
    }
    // expired is sticky: once set, ticking stops and the sprite stays on column 4.
    if (tick >= duration) {
      expired = true;
      frames = patterns[patterns.length - 1];
    }
      
    setColumn(frames[frameIndex % frames.length]);
    frameIndex++;
  }

}
