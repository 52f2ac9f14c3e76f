/*
 * Animates one letter of the HIGHSCORE title: the constructor maps the letter to a font row, and
 * each frame change steps the column through waveOffsets, starting at delay so that letters wave
 * out of step.
 */
package game;

import game.graphics.FrameSprite;
import game.graphics.ImageCache;

//--------------------------------------------------------------------
// WaveLetter - wave effect for the letters of the HIGHSCORE title
//--------------------------------------------------------------------
public final class WaveLetter extends FrameSprite {
  private int frame = 0;
  private int[] waveOffsets = {
    0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
    0,0,0,0,1,2,2,3,3,3,3,2,2,2,1,1,0,-1
  };
  public WaveLetter(char letter, int delay) {
    super(
      ImageCache.loadGrid(
        "/img/highscorefont.png",
        21, 32, true
      )
    );
    int row = 0;
    // Letters not listed keep row 0, the same row as H.
    switch (letter) {
      case 'H': case 'h': row = 0; break;
      case 'I': case 'i': row = 1; break;
      case 'E': case 'e': row = 7; break;
      case 'G': case 'g': row = 2; break;
      case 'S': case 's': row = 3; break;
      case 'C': case 'c': row = 4; break;
      case 'O': case 'o': row = 5; break;
      case 'R': case 'r': row = 6; break;
    }
    this.frame = delay;
    setRow(row);
  }

  public final void onFrameChange() {
    int offset = 0;
    // The -1 entry halts the counter, so the letter holds its last column from then on.
    if ((offset = waveOffsets[frame % waveOffsets.length]) != -1) {
      setColumn(offset);
      frame++;
    }
  } 
}
