package game;

import game.graphics.FrameSprite;
import game.graphics.ImageCache;

public final class LetterTile extends FrameSprite {
  private int    frame  = 0;
  /**
   * Same timing as GameOverLetter: a long rest on column 0, a bounce, then -1 stops it.
   */
  private int    frames[] = new int[] { 0,0,0,0, 0,0,0,0, 0,0,0,0,  0,0,0,0,  
                                         0,0,0,0, 0,0,0,0, 0,0,0,0,  0,0,0,0, 
                                         0,0,0,0, 1,2,2,3, 3,3,3,2,  2,2,1,1, 
                                         0, -1};
  /**
   * create letter tile from the level font.
   * letter could be one of l, e, v or any digit 0 to 9
   * @param ch letter to show
   * @param frame starting position in the animation
   */                                    
  public LetterTile(char ch, int frame) {
     super(ImageCache.loadGrid("/img/levelfont.png",21, 32, true));
     this.frame = frame;
     if (ch == 'l' || ch == 'L') {
           setRow(0);
     } 
     else {
           if (ch == 'e' || ch == 'E') {
              setRow(1);
           }
           else {
              if (ch == 'v' || ch == 'V') {
                 setRow(2);
              }
              else {
                 if (ch >= '0' && ch <= '9') {
                     // Digit rows follow the three letter rows, so '0' is row 3 and '9' is row 12;
                     // other characters keep the default row.
                     setRow((ch - '0') + 3);
                 }
              }
           }
     }
   }
  
   public final void onFrameChange() {
     
     int index = frames[frame % frames.length];
     if (index != -1) {
        setColumn(index);
        frame ++;
     }
   }
}
