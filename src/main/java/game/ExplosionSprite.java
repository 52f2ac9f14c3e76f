/*
 * Plays a one-shot explosion from a 48x48 image grid, one table entry per onFrameChange call, with
 * active reporting whether the blast is still in its first five columns.
 */
package game;

import game.graphics.FrameSprite;
import game.graphics.ImageCache;

public class ExplosionSprite extends FrameSprite {
   public boolean active = true;
   
   private   int frame = 0;
   private   int frames[] = new int[] { 0,0,0,0, 1,1,1,1, 2,2,2,2, 3,3,3,3,   4,4,4,4, 5,5,5,5, 6,6,6,6, 7,7,7,7, 
                                        -1};
  
   public ExplosionSprite() { 
      super(ImageCache.loadGrid("/img/explosion.png",48,48,true));
               
   }
   
     public final void onFrameChange()
     {  int index = frames[frame % frames.length];
        // frame stops advancing at the -1 marker, so every later call lands here again; the
        // isFinished check keeps finish from repeating.
        if (index == -1) {
           active = false;
           if (!isFinished()) {
            finish();
          }
        }
        else {
          if (index <= 4) active = true;
          else active = false;
          setColumn(index);
          frame ++;
        }
   }
}
