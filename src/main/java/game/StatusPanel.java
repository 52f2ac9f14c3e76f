/*
 * Draws the status corner for the current level: lives capped at 9 beside a hero icon, and below
 * them a line that swaps between the total score and the level label. Nothing is drawn when there
 * is no current level.
 */
package game;

import game.graphics.BitmapFont;
import game.graphics.ImageCache;
import game.graphics.Viewport;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//--------------------------------------------------------------------
// StatusPanel - shows lives and level or score
//--------------------------------------------------------------------
public final class StatusPanel extends Viewport {
  
  private GameScreen gameScreen;
  private Image lifeIcon;

  private int blinkTick = 0;

  public StatusPanel(GameScreen gameScreen) {
    super(0, 0, 32*3, 28);
    resetOffset(0, 0);
    this.gameScreen = gameScreen;
    Image[][] heroSprite = ImageCache.loadGrid(
      "/img/hero.png",
      16, 16, true
    );
    lifeIcon = heroSprite[1][0];
  }

  public final void paint(Graphics g, int offsetX, int offsetY) {
    int viewportX = offsetX + getX();
    int viewportY = offsetY + getY();
 
    PlayerState level = gameScreen.getCurrentLevel();
    if (level != null) {
      viewportY += 3;
      
      int lives = gameScreen.getLives();
      // Capping at 9 keeps the count to one digit.
      if (lives > 9) lives = 9; 
      
        BitmapFont font = gameScreen.getFont();
        font.drawRightAligned(g, "X " + lives, viewportX + getWidth(), viewportY);
  
        // The little life-icon        
        g.drawImage(lifeIcon, viewportX + getWidth() - 52, viewportY - 3, 0);

        viewportY += 13;
        
        String levelMessage = "LV ";
        // After all levels are done the label gains an R, such as "LV R3" for stage 2.
        if (gameScreen.allLevelsDone) levelMessage += "R" ;
        levelMessage += "" + (level.stage + 1);
        
        // Alternates between the level and the score
        if ((blinkTick >> 7 & 1) == 0) levelMessage = "" + gameScreen.getTotalScore();

          font.drawRightAligned(
            g, 
            levelMessage,
            viewportX + getWidth(), viewportY
          );
    }
    // Advances even when nothing is drawn; through bit 7 the second line shows the score for 128
    // paints, then the level for the next 128.
    blinkTick++;
  }
}
