/*
 * Draws one letter of a game-over banner from a font grid of 21x32 cells, where the row picks the
 * glyph and the column the pose. While active, each onFrameChange call steps through the offsets
 * table: a long rest on column 0, then a short bounce through columns 1 to 3, stopping at the -1
 * marker.
 */
package game;

import game.graphics.FrameSprite;
import game.graphics.ImageCache;

public final class GameOverLetter extends FrameSprite {
  public boolean active = false;
  
  private int    frame  = 0;
  private int    offsets[] = new int[] {0,0,0,0,0,0,0,0,  0,0,0,0,0,0,0,0,  0,0,0,0,0,0,0,0,  0,0,0,0,0,0,0,0, 0,0,0,0,1,2,2,3, 3,3,3,2,2,2,1,1, 0, -1};

  public GameOverLetter(char ch, int offset) {
     super(ImageCache.loadGrid("/img/gameoverfont.png",21, 32, true));
     int row = 0;
     // Characters outside the listed cases keep row 0, the same glyph as G.
     switch (ch) {
        case 'a' : case 'A' :
           row = 1;
           break;
        case 'g' : case 'G' :
           row = 0;
           break;
        case 'm' : case 'M' :
           row = 2;
           break;
        case 'e' : case 'E' :
           row = 3;
           break;
        case 'o' : case 'O' :
           row = 4;
           break;
        case 'v' : case 'V' :
           row = 5;
           break;
        case 'r' : case 'R' :
           row = 6;
           break;
     }
     // Starting partway into the table staggers letters against each other; an offset of 36, for
     // example, skips the whole rest and begins with the bounce.
     this.frame = offset;
     setRow(row);
   }
  
   public final void onFrameChange() {
     if (active) {
        int offset = offsets[frame % offsets.length];
        // At the -1 marker frame is no longer incremented, so the letter stays on column 0 for
        // good.
        if (offset != -1) {
           setColumn(offset);
           frame ++;
        }
     }
   }
}
