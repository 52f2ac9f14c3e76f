/*
 * Help page for the scrolling panel: the constructor builds standalone sample sprites, and
 * getContent returns the help text as strings with those sprites placed between them, next to the
 * words that name each object.
 */
package game;


import javax.microedition.lcdui.Graphics;

//--------------------------------------------------------------------
// HelpScreen
//--------------------------------------------------------------------
public final class HelpScreen extends ScrollPanel {
  
  /**
   * Sample segments get a null owner because they belong to no Centipede; only their look is used
   * here.
   */
  private CentipedeSegment headPart = new CentipedeSegment(null, 0, "head");
  private CentipedeSegment tailPart;
  private Hazard mines;
  private Hazard barrels;
  private Hazard dynamite;
  private Valuable valuableOne;
  private Valuable valuableTwo;
  private Valuable valuableThree;
  private Valuable valuableFour;
  private Valuable valuableFive;
  private DockingSprite dockingSprite;
  private HeroSprite machineSprite;
  
  public HelpScreen(GameScreen game) {
    super(game);
    headPart.setRow(1);
    tailPart = new CentipedeSegment(null, 0, "tail");
    tailPart.setRow(1);
    // Hazard types 2, 1 and 0 give these samples their rows; type 2 has a duration of 1.
    mines = new Hazard(2);
    barrels = new Hazard(1);
    dynamite = new Hazard(0);
    valuableOne = new Valuable(0); 
    valuableTwo = new Valuable(1); 
    valuableThree = new Valuable(2); 
    valuableFour = new Valuable(3); 
    valuableFive = new Valuable(4); 
    machineSprite = new HeroSprite();
    machineSprite.setRow(1);
    machineSprite.setFlipped(true);
    dockingSprite = new DockingSprite();
  }

  public final void paint(Graphics g) {
    super.paint(g);
  }
   
 /**
  * A new array is built on each call; the sprite entries are the same instances every time.
  */
 public final Object[] getContent() {
    return new Object[] {
      "\t- INSTRUCTIONS -", "\n", "\n",
      "\t- MAIN GAME -", "\n",
      "Your goal is to collect all pieces of valuables ", valuableOne, " ", valuableTwo, " ", valuableThree, " ", valuableFour, " ", valuableFive, " from the mines. The mines are full of PODOS who are protecting the treasure and are out to get you, if they do you will lose a life. It is only their heads ", headPart, " that are dangerous, so keep away from it.  When all the valuables is collected, return to the startgrid ", dockingSprite, "\n", "\n",
      "\t- BONUS ROUND -", "\n",
      "After all valuables are safe at the base you have a chance of revenge! Your new machine can't drill, but it can crush the PODOS by grabbing them straight from behind, in the tail ", tailPart, ".  You have limited time in the bonus round, but for every PODOS you destroy more time will be granted. You can't lose a life in the bonus round, and a cleansweep will grant you an extra life.", "\n", "\n",
      "\t- MISC -", "\n",
      "Besides valuables and PODOS, there are other objects to be found in the mines, try to figure out how they work and keep in mind that mines ", mines, ", boxes of dynamite ", dynamite, " and barrels of toxic waste ", barrels, " sometimes can help you in your quest.  There are also rumours about some strange rocks...", "\n",
    };
  }
}
