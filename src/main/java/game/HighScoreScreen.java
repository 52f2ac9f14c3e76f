/*
 * Shows the hall-of-fame table and, when the new score places, lets the player type a name on an
 * on-screen keyboard. The constructor inserts the score under a placeholder name; paint draws a
 * gradient, a waving title that slides in, the table and either the keyboard or a continue prompt,
 * advancing frame on every call. handleKey moves a cursor over keyRows and on FIRE edits the name,
 * saves it with [OK], or closes the dialog.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import game.graphics.BitmapFont;
import game.graphics.Dialog;

public final class HighScoreScreen extends Dialog {
   private int   frame            = 0;
   /**
    * Frames the title takes to slide in; paint caps the slide counter here and stops animating the
    * letters this many frames before frame 500.
    */
   private int   slideLimit       = 25;
   private String entries[]       = new String[0];//array contains high scores and player name
   private int    score           = 0;
   private int    level           = 0;
   private String  playerName      = "";
   private boolean nameEntryActive = false;
   /**
    * Cursor position in keyRows; rows differ in length, so handleKey clamps the column to the
    * current row.
    */
   private int     cursorRow       = 0, cursorCol = 0;
   private boolean hardMode        = false;
  
  /**
   * Rows of 11, 10 and 8 keys; the multi-character labels are commands that handleKey handles
   * instead of appending.
   */
  private String keyRows[][] = {{"A","B","C","D","E","F","G","H","I","J","<-"}, 
                                {"K","L","M","N","O","P","Q","R","S","T"},
                                {"U","V","W","X","Y","Z","[SPC]","[OK]"}};
  
  private int colorCycle[] = new int[] {0x004000, 0x006000, 0x008000, 0x00A000, 0x008000, 0x006000};
  
  private WaveLetter letters[];
  
  public HighScoreScreen(GameScreen host, int score, int levelNumber, boolean hardMode) {
      super(host);
      
      String n = ((GameScreen)super.host).recordStore.get("lastname");
      if (n != null) playerName = n;
      // With a remembered name the cursor starts on [OK], the last key of the last row, so a
      // single FIRE accepts it.
      if (playerName.length() > 0) {
         cursorRow = keyRows.length - 1;
         cursorCol = keyRows[cursorRow].length - 1;
      }
      
      this.hardMode = hardMode;
      letters = new WaveLetter[] { new WaveLetter('H', 32),
                                   new WaveLetter('I', 28),
                                   new WaveLetter('G', 24),
                                   new WaveLetter('H', 20),
                                   
                                   new WaveLetter('S', 16),
                                   new WaveLetter('C', 12),
                                   new WaveLetter('O', 8), 
                                   new WaveLetter('R', 4),
                                   new WaveLetter('E', 0),
                                   };
     
      this.score = score;
      this.level = levelNumber;
      entries    = ((GameScreen)super.host).addHighScore(score, "@");//player name is "@" by default
      // Only an entry ending in "@" shows the score placed; without one the keyboard stays hidden.
      for (int i=0; i< entries.length; i++) {
         if (entries[i].endsWith("@")) nameEntryActive = true;
      }
   }
  
  public final void open() 
  {
     frame = 0;
  }
  
  public final void paint(Graphics g) 
  {
     int x = 0, y;
     int slide = Math.min(Math.abs(frame), slideLimit);
     double angle = 0.0;
     int dx = g.getClipX(), dy = g.getClipY(),
         dw = g.getClipWidth(), dh = g.getClipHeight();
     double sin = 0.0;
     if (slide <= slideLimit) {
       sin = Math.PI / 2;
       // angle rises from 0 to pi/2 as slide goes from 0 to slideLimit; slide 10 of 25 gives about
       // 0.63.
       angle = (slide * sin / slideLimit);
     }
     ///////////////////////////////////////////////////////////////
     // draw the background.
     /***
      * make gradient pattern (blue at the top fading to black)
      */
     for (int gy = 0 ; gy < dh ; gy += 32) {
      // Blue goes from 112 at the top toward 0 at the bottom; e.g. with dh = 320, the band at gy =
      // 160 gets 112 - 56 = 56.
      g.setColor(gy * -112 / dh + 112);
      g.fillRect(0,gy,dw,32);
     }

     ////////////////////////////////////////////////////////////////
     // compute the wave offsets.
     double sx = (frame / 10.0), sy = frame / 15.0;

     // Centres nine 24-pixel letter slots, 216 pixels in all, so with a clip width of 240 the
     // first letter starts at x = 12.
     x = dw / 2 - (letters.length * 24) / 2;
     for (int i = 0; i < letters.length; i++) {
         
         // ang is -64 at frame 0 and 0 once the slide ends, so the title drops from y = -54 to y =
         // 10 before the wave is added.
         int ang = (int)((Math.sin(angle) - 1.0) * 64);
         // Two sine terms of amplitude 6 bob each letter up to 12 pixels either way; sx and sy
         // step per letter, putting neighbours out of phase, and start from frame so the wave
         // travels.
         int dy2 = (int)(Math.sin(sx) * 6 + Math.sin(sy) * 6);
         y  = (ang + 10) + dy2;
         sx += 0.8;
         sy += 0.5;
         WaveLetter letter = letters[i];
         if (letter != null) {
            letter.paint(g, x,y);
            // Letters animate from frame 1 through frame 475, then hold their last pose.
            if (frame > 0 && frame <= 500 - slideLimit) {
               letter.onFrameChange();
            }
         }
         x += 24;
    
     }
     y = 64;
     BitmapFont font = host.getDefaultFont();
     font.drawCentered(g, "PODOS HALL OF FAME", 0, y, dw);
     y += 24;
     
     // Score ends at a third of the width, level is centred in the next 48 pixels, name starts
     // after that.
     font.drawRightAligned(g, "SCORE", dw / 3, y);
     font.drawCentered(g, "LVL", dw / 3, y, 48);
     font.drawString(g, "NAME", dw / 3 + 48, y);
     y += 16;
     
     //draw the "hall-of-fame" list
     for (int i = 0; i < entries.length; i++) {
        String entry = entries[i];
        // Every entry needs at least 8 characters: the first 8 are the score, the rest the name,
        // optionally followed by "!" and the level text.
        String a = entry.substring(0,8);
        String b = entry.substring(8);
        String lvl = "";
        int index = b.indexOf("!");
        if (index > -1) {
           lvl = b.substring(index + 1);
           b   = b.substring(0, index);
        }
        // The placeholder row is the new score; its score and level show for 8 frames and hide for
        // 8, with the level taken from this screen, prefixed by R in hard mode and shifted so
        // level 0 reads 1.
        if (b.compareTo("@") == 0) {
            if ((frame >> 3) % 2 == 0) {
               font.drawRightAligned(g, a, dw / 3, y);
               String lvl2 = "";
               if (this.hardMode) {
                  lvl2 += "R";
               }
               lvl2 += (level + 1);
               font.drawCentered(g, lvl2, dw / 3, y,48);
            }
            font.drawString(g, playerName, dw / 3 + 48, y);
            int nameWidth = font.stringWidth(playerName);
            // The cursor block changes shade every two frames; frame 7 gives index 3, the
            // brightest green.
            g.setColor(colorCycle[(frame >> 1) % colorCycle.length]);
            g.fillRect(dw / 3 + 48 + nameWidth, y,
                       font.fontSize / 2, font.fontSize);
        }
        else {
            font.drawRightAligned(g, a, dw / 3, y);
            font.drawCentered(g, lvl, dw / 3, y,48);
            font.drawString(g, b, dw / 3 + 48, y);
        }
        y += 16;
     }
     
     if (nameEntryActive) {
        // Puts the last row flush with the bottom: rows step by 18 and are 16 high, so the top row
        // starts 52 pixels up.
        int cy = dh - (keyRows.length << 4) - 4;
        int widest = 0;
        // Measures the widest row first so all rows share one left edge; a key is its text width
        // plus 4, at least 16, with a 2-pixel gap.
        for (int i = 0; i < keyRows.length; i++) {
            String row[] = keyRows[i];
            int rowWidth = 0;
            for (int k = 0; k < row.length; k ++) {
               String letter = row[k];
               int width = font.stringWidth(letter);
               width += 4;
               if (width < 16) width = 16;
               rowWidth += (width + 2);
            }
            if (rowWidth > widest) {
               widest = rowWidth; 
            }
        }
        for (int i = 0; i < keyRows.length; i++) {
            int cx = dw / 2 - widest / 2;
           String row[] = keyRows[i];
           for (int k = 0; k < row.length; k ++) {
              String letter = row[k];
              int width = font.stringWidth(letter);
              width += 4;
              if (width < 16) width = 16;
              if (cursorRow == i && cursorCol == k) {
                g.setColor(0x00C000);
                g.fillRect(cx,cy,width,16);
              }
              g.setColor(0x008000);
              g.drawRect(cx,cy, width-1,15);
              font.drawCentered(g, letter, cx + 1, cy + 8 - (font.fontSize / 2) + 1,
                               width - 2);
              cx += (width + 2);
           }
           cy += 18;
        }
        
     }
     else  {
        if (score > 0)  {
           String s = "YOUR SCORE : " + score;
           y += 16;
           font.drawCentered(g, s, 0,y, dw);
        }
        font.drawLines(g, "PRESS FIRE TO CONTINUE", 0,dh - font.fontSize, dw);
     }
     
     frame ++;
  }
  
  public final void handleKey(int keyCode) 
  {
     int action = super.host.translateAction(keyCode);
     int newRow = cursorRow, newCol = cursorCol;
     switch (action) {
        case Canvas.UP:
           newRow--;
           break;
        case Canvas.DOWN:
           newRow++;
           break;
        case Canvas.LEFT:
           newCol--;
           break;
        case Canvas.RIGHT:
           newCol++;
           break;
        default:
           break;
     }
     // Clamping uses the target row's length, so moving down from "<-" at column 10 of row 0 lands
     // on T, the last key of row 1.
     if (newRow < 0) newRow = 0; 
     if (newRow > keyRows.length - 1) newRow = keyRows.length - 1;
     String row[] = keyRows[newRow];
     if (newCol < 0) newCol = 0;
     if (newCol > row.length - 1) newCol = row.length - 1;
     cursorRow = newRow; cursorCol = newCol;
     String key = keyRows[newRow][newCol];
     // Moving the cursor happens in any state; typing and closing need FIRE while the dialog state
     // is OPEN.
     if (action == Canvas.FIRE && state == OPEN)  {
        if (!nameEntryActive) { 
            close(); 
            return;
        }
        if (key.compareTo("<-") == 0) {
            if (playerName.length() > 0) {
               playerName = playerName.substring(0, playerName.length() - 1);
            }
        }
        else {
           if (key.compareTo("[SPC]") == 0) {
               playerName += " ";
           }
           else {
              if (key.compareTo("[OK]") == 0) {
                 // The saved name matches the layout paint parses, so "ANN" on level index 2 in
                 // hard mode becomes "ANN!R3"; the bare name goes under "lastname" to prefill next
                 // time.
                 String nm = playerName + "!";
                 if (this.hardMode) {
                    nm += "R";
                 }
                 nm += (level + 1);
                 ((GameScreen)host).saveHighScore(nm, score);
                 ((GameScreen)host).recordStore.put("lastname", this.playerName);
                 close();
              }
              else {
                  // Letter keys append only while the name is under 8 characters.
                  if (playerName.length() < 8) {
                     playerName += key;
                  }
              }
           }
        }
    }
 
  }
}
