package game;

import game.graphics.FrameSprite;
import game.graphics.ImageCache;

//--------------------------------------------------------------------
// CentipedeSegment - parts of which the bad guy is made, included head
// and tail    
//--------------------------------------------------------------------
public class CentipedeSegment extends FrameSprite {
  
  /**
   * Incremented only through the head by Centipede.move, and read there as the movement clock.
   */
  public int age = 0;
  private Centipede owner;
  
  private String partName = "";
  /**
   * Returns the part name given at construction: "head", "body" or "tail".
   */
  public final String getPartName() { return partName; }
  
  public final Centipede getOwner() { return owner; }

  /**
   * Starts the segment's own clock at the given offset; only the head's clock is read.
   */
  public final void setFrameOffset(int offset) { age = offset; }

  public boolean armored = false;

  /**
   * Image path is built from colour index and part name, so each colour and part needs its own
   * image in that naming form. Owner may be null for display-only segments.
   */
  public CentipedeSegment(Centipede owner, int colorIndex, String partName) {
    super(
      ImageCache.loadGrid(
        "/img/centipede" + colorIndex + "(" + partName + ").png", 
        16, 16, true
      )
    );
    this.owner = owner;
    this.partName = partName;
  }

  /**
   * Intentionally empty; the owning Centipede sets row and column each move.
   */
  public final void onFrameChange() {}
}
