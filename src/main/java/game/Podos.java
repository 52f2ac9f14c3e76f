/*
 * Starts the game: the first startApp creates the GameScreen and makes it current, while a
 * startApp that follows pauseApp only unpauses the existing screen.
 */
package game;

import game.graphics.EMIDlet;

import javax.microedition.lcdui.Display;

public class Podos extends EMIDlet {
 
  private boolean paused = false;
  private Display display;
  private GameScreen screen;
  
  public void startApp() {
    if (paused) resumeMIDlet();
    else startMIDlet();
    paused = false;
  }
  
  protected void destroyApp(boolean unconditional) {
  
  }
  
  public void startMIDlet() {
    display = Display.getDisplay(this);
    screen = new GameScreen();
    screen.setMidlet(this);
    display.setCurrent(screen);
  }
  
  public void resumeMIDlet() {
    screen.setPaused(false);
  }
  
  public void pauseApp() {
    screen.setPaused(true);
    paused = true;
  }

}
