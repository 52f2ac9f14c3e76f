/*
 * Blinks a 16x16 lamp between columns 1 and 2, four calls each, while active, and shows column 0
 * otherwise; frame counts on either way.
 */
package game;

import game.graphics.FrameSprite;
import game.graphics.ImageCache;

public final class LampSprite extends FrameSprite {
   public boolean active = false;
   
   private int    frame = 0;
   private int    frames[] = new int[] { 1,1,1,1,2,2,2,2};
   public LampSprite() {
      super(ImageCache.loadGrid("/img/rglamp.png",16,16,true));
      
   }
   
   public final void onFrameChange() {
       int index = frames[frame % frames.length];
       if (!active) { index = 0; }
       setColumn(index);
       frame ++;
   }
  }
