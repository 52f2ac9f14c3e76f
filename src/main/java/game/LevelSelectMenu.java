/*
 * Dialog that either offers to continue a saved game or lists levels to start. The constructor
 * reads the saved lives, level, score and ROUNDED flag from the host's record store; stored lives
 * above zero select the continue screen. Up and down move the selection on press and release,
 * while fire and left arrive through handleKey; processAction applies both screens' rules, and
 * paint draws whichever screen is current.
 */
package game;

import game.graphics.BitmapFont;
import game.graphics.Dialog;
import game.graphics.ImageCache;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//--------------------------------------------------------------------
// LevelSelectMenu
//--------------------------------------------------------------------
public final class LevelSelectMenu extends Dialog {
  /**
   * maxUnlocked is fixed at construction from the host's highest level; levels above it are listed
   * but cannot be started.
   */
  private PlayerState[] levels;
  private int selectedIndex = 0;
  private int maxUnlocked = 0;
  private int blinkCounter = 0;
  
  private Image[] arrowImages;

	private int lives = 0;
	private int level = 0;
	private int score = 0;

	private boolean hasSavedGame = false;
	private int menuSelection = 0;

	private boolean rounded = false;
	
  public LevelSelectMenu(GameScreen game) {
    super(game);
    this.levels = ((GameScreen)host).getLevels();
    selectedIndex = ((GameScreen)host).getHighestLevel();
    maxUnlocked = selectedIndex;
    // The first row of 12x12 cells; cell 1 marks levels above maxUnlocked and cell 0 levels below
    // it, while maxUnlocked itself gets no icon.
    arrowImages = ImageCache.loadGrid(
      "/img/ok_restr.png",
      12, 12, false
    )[0];
		
    String liveString = ((GameScreen)host).recordStore.get("lives");
		if (liveString == null || liveString.length() == 0) liveString = "0";
		// Only null or empty text falls back to "0"; other non-numeric text makes parseInt throw
		// NumberFormatException.
		lives = Integer.parseInt(liveString);

		String levelString = ((GameScreen)host).recordStore.get("level");
		if (levelString == null || levelString.length() == 0) levelString = "0";
		level = Integer.parseInt(levelString);
		// The list opens at the saved level, while maxUnlocked keeps the highest level read above.
		selectedIndex = level;

		String scoreString = ((GameScreen)host).recordStore.get("score");
		if (scoreString == null || scoreString.length() == 0) scoreString = "0";
		score = Integer.parseInt(scoreString);

		String roundedString = ((GameScreen)host).recordStore.get("ROUNDED");
		if (roundedString == null || roundedString.length() == 0) roundedString = "N";
		// Only the exact text "Y" sets rounded.
		rounded = roundedString.compareTo("Y") == 0;

    if (lives > 0) hasSavedGame = true;
  }
  
  public final void open() {
  }

  public final void paint(Graphics g) {
    int width = g.getClipWidth(), height = g.getClipHeight();
    for (int y = 0; y < height; y += 32) {
      // Bands 32 pixels tall, with the blue value falling from 112 at the top; at height 320, the
      // band at y 160 gets 112 - 56 = 56.
      g.setColor(y * -112 / height + 112);
      g.fillRect(0, y, width, 32);
    }

    BitmapFont font = host.getDefaultFont();

    int offsetX = g.getClipX();
    int viewportY = g.getClipY();
    int viewportWidth = g.getClipWidth();
    int viewportHeight = g.getClipHeight();
		
		if (hasSavedGame) {
			int y = viewportY + 4;
      
			if (menuSelection == 0) {
				g.setColor(0xa000);
				// This box is four lines tall so the CONTINUE title and the three stat lines below
				// it share one highlight.
				g.fillRect(offsetX + 4, y-4, viewportWidth - 8, (font.fontSize << 2) + 12);
				g.setColor(0xffffff);
				g.drawRect(offsetX + 4, y-4, viewportWidth - 8, (font.fontSize << 2) + 12);
			}
			font.drawCentered(g, "CONTINUE LAST GAME", offsetX, y, viewportWidth);
			y += font.fontSize + 8;

			String levelNumber = "";
			if (rounded) levelNumber += "R";
			levelNumber += level+1;
			String message = "LEVEL = " + levelNumber;
		  font.drawCentered(g, message, offsetX, y, viewportWidth);
			y += font.fontSize;

			
			message = "LIVES = " + lives;
			font.drawCentered(g, message, offsetX, y, viewportWidth);
			y += font.fontSize;

			message = "SCORE = " + score;
			font.drawCentered(g, message, offsetX, y, viewportWidth);
			y += 10 + font.fontSize;
      
			int start = y + font.fontSize;
			if (menuSelection == 1) {
				g.setColor(0xa000);
        g.fillRect(offsetX + 4, (start) - 2, viewportWidth - 8, (font.fontSize << 1) + 2);
        g.setColor(0xffffff);
        g.drawRect(offsetX + 4, (start) - 2, viewportWidth - 8, (font.fontSize << 1) + 2);
      }
      
			font.drawCentered(g, "START NEW GAME", offsetX, start + (font.fontSize / 2), viewportWidth);
			start += font.fontSize / 2 + font.fontSize; 
			
			start += font.fontSize;
			if (menuSelection == 2) {
				g.setColor(0xa000);
        g.fillRect(offsetX + 4, (start) - 2, viewportWidth - 8, (font.fontSize << 1) + 2);
        g.setColor(0xffffff);
        g.drawRect(offsetX + 4, (start) - 2, viewportWidth - 8, (font.fontSize << 1) + 2);
      }
			
		  font.drawCentered(g, "RETURN TO MENU", offsetX, start + (font.fontSize / 2), viewportWidth);

			} else {
		  
			int y = viewportY + 4;
			font.drawCentered(g, "PLEASE CHOOSE LEVEL", offsetX, y, viewportWidth);
			g.setColor(0xffffff);
			g.drawLine(0, y + 14, viewportWidth, y + 14);
			y += 38;
		  
			// Seven rows with the selection in the fourth; rows outside the list are skipped but
			// still advance y, so the selection stays in that slot.
			int start = selectedIndex - 3;
			int listWidth = font.fontSize * 17;
			int offset = (viewportWidth / 2) - listWidth / 2;
		  
			for (int i = 0; i <= 6; i++) {
				int index = start + i;
				if (index >= 0 && index < levels.length) {
					PlayerState level = levels[index];
					String label = level.label;
					int n = label.indexOf("\n");
					if (n > 0) label = label.substring(0, n);
        
					// Keeps the last two characters, so index 4 shows as "05".
					String num = "0" + (index + 1);
					num = num.substring(num.length() - 2);
          
					String construct = num + ". " + label;
          int stringWidth = font.stringWidth(construct);
      
					if (index == selectedIndex) {
						g.setColor(0xa000);
						// Starts 13 pixels left of the text so the highlight also covers the icon
						// drawn at offset - 12.
						g.fillRect(offset - 13, y - 1, stringWidth + 15, 14);
					}
					font.drawString(g, construct, offset, y);
            
					if (index > maxUnlocked) {
						g.drawImage(arrowImages[1], offset - 12, y, 0);
					} else if (index < maxUnlocked) {
						g.drawImage(arrowImages[0], offset - 12, y, 0);
					}
				}
				y += 14;
			}
			y += 2;
		  
			blinkCounter++;
			// Bit 3 of the counter swaps the two yellows every eight paints.
			if (((blinkCounter >> 3) & 1) == 0) {
				g.setColor(0xffff00);
			} else {
				g.setColor(0xa0a000);
			}

			// Up arrow
			if (start > 0) g.fillTriangle((viewportWidth/2), 24, (viewportWidth/2)+8, 40, (viewportWidth/2)-8, 40);
			// Down arrow
			if (start+7 < levels.length) g.fillTriangle((viewportWidth/2)-8, y, (viewportWidth/2)+8, y, (viewportWidth/2), y + 16);
		  
			y += 24;
			g.setColor(0xffffff);
			g.drawLine(0, y, viewportWidth, y);

			y += 12;
			font.drawCentered(g, "[UP]/[DOWN] : Select level", 0, y, viewportWidth);
			y += 20;
			font.drawCentered(g, "[FIRE] : Start game", 0, y, viewportWidth);
			y += 20;
			font.drawCentered(g, "[LEFT] : Return", 0, y, viewportWidth);
		}
  }

 /**
  * Up and down act on a press and on each key repeat, which the screen hands to onKeyReleased;
  * a release comes through handleKey, which takes only fire and left.
  */
 public final void onKeyPressed(int keyCode) {
    int action = ((GameScreen)host).translateAction(keyCode);
    if (action == Canvas.UP || action == Canvas.DOWN) processAction(keyCode);
  }

  public final void onKeyReleased(int keyCode) {
    int action = ((GameScreen)host).translateAction(keyCode);
    if (action == Canvas.UP || action == Canvas.DOWN) processAction(keyCode);
  }
  
  public final void handleKey(int keyCode) {
    int action = ((GameScreen)host).translateAction(keyCode);
    if (action == Canvas.FIRE || action == Canvas.LEFT) processAction(keyCode);

  }
  
  private void processAction(int keyCode) {
		int action = ((GameScreen)host).translateAction(keyCode);

		if (hasSavedGame) {
			switch (action) {
				case Canvas.UP:
					// Here up and down stop at the ends of the three items, while the level list
					// below wraps.
					if (menuSelection > 0) menuSelection--;
					return;
				case Canvas.DOWN:
					if (menuSelection < 2) menuSelection++;
					return;
				case Canvas.FIRE:
					// Actions are taken only when the dialog state is OPEN.
					if (menuSelection == 2) { // Return to menu
						if (state == OPEN) {
							close();
						}
						break;
					} else if (menuSelection == 1) { // Dont continue 
						// Changes no stored values; later paints and keys simply use the level
						// list. Left is not handled in this mode and does nothing.
						hasSavedGame = false;
						break;
					} else { // Continue last game
						if (menuSelection == 0) {
							if (state == OPEN) {
								((GameScreen)host).allLevelsDone = rounded;
								((GameScreen)host).restoreState(level, lives, score);
								((GameScreen)host).enterGame();
								close();
							}
						}
					}
					break;
			}
			return;
		}
		
    switch (action) {
      case Canvas.UP:
        // Wraps: up from the first level selects the last, and down from the last selects the
        // first.
        if (selectedIndex > 0)
          selectedIndex--;
        else
          selectedIndex = levels.length - 1;
        break;
      case Canvas.DOWN:
        if (selectedIndex < levels.length - 1)
          selectedIndex++;
        else
          selectedIndex = 0;
        break;
      case Canvas.FIRE:
        // A locked level ignores fire, leaving the menu open.
        if (state == OPEN && selectedIndex <= maxUnlocked) {
          ((GameScreen)host).loadLevel(selectedIndex, true);
					((GameScreen)host).enterGame();
          close();
        }
        break;
      case Canvas.LEFT:
        close();
        break;
    }
  }
}
