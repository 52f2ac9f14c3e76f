/*
 * Draws a bordered bar filled in proportion to value over maxValue, with a red-to-green gradient
 * that blinks faster as the fraction drops. tick advances on each paint and sets the blink phase.
 */
package game;

import game.graphics.Viewport;

import javax.microedition.lcdui.Graphics;

//--------------------------------------------------------------------
// PowerBar - gradient bar showing value out of maxValue
//--------------------------------------------------------------------
public final class PowerBar extends Viewport {
  public int maxValue = 100;
  public int value = 0;

  private int tick = 0;
   
  public PowerBar() { super(0, 0, 64, 12); }

  public final void paint(Graphics g, int offsetX, int offsetY) {
    int viewportX = offsetX + getX();
    int viewportY = offsetY + getY();
    tick++;

    int width = getWidth(), barWidth = width;
    int height = getHeight();
    
    g.setColor(0);
    g.fillRect(viewportX, viewportY, width, height);

    g.setColor(0xffffff);
    g.drawRect(viewportX, viewportY, width - 1, height - 1);
    width -= 2;
    height -= 2;
    viewportX++;
    viewportY++;

    // Fill width inside the border: at 64 pixels wide, value 25 of 100 gives 62*25/100 = 15;
    // maxValue must not be zero.
    width *= value;
    width /= maxValue;
    
    double percent = value;
    percent /= maxValue;

    int delay = 0;
    // Below 10% the bar toggles every 2 paints, below 25% every 5, below 0.33 every 10; it shows
    // when tick/delay is odd.
    if (percent < 1.0/10) {
      delay = 2;
    } else if (percent < 1.0/4) {
      delay = 5;
    } else if (percent < 0.33) {
      delay = 10;
    }
    
    boolean on = true;
    if (delay > 0) {
      int n = tick / delay;
      on = (n % 2 == 1);
    }
    
    // Gradient fill, blinking when the value is low
    if (on) {
      for (int x = 0; x < width; x++) {
        // Colours use the full bar width, so a given x keeps the same colour whatever the value.
        int r = (127  - x*127/barWidth + 128);
        int g1 = (x*255/barWidth);
        int b = (x*128/barWidth);
        g.setColor(r << 16 | g1 << 8 | b);
        g.drawLine(viewportX + x, viewportY, viewportX + x, viewportY + height - 1);
      }
    }
  }
}
