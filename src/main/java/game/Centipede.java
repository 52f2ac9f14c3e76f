/*
 * Moves a chain of segment sprites as one enemy. Each move call steps the head by the speed table
 * in the current direction, pushes the head position into a shared history, and places segment i
 * where the head stood i*segmentSpacing calls earlier. It also picks each segment's row from its
 * direction of travel and its column from the palette table. After kill, the history instead
 * shifts back toward the tail until every segment stacks on it; then every segment is finished and
 * allSynced becomes true.
 */
package game;

import javax.microedition.lcdui.Canvas;

//--------------------------------------------------------------------
// Centipede - an enemy made of a head, a tail and body segments
//--------------------------------------------------------------------
public final class Centipede {
  
  /**
   * Segment 0 is the head and the last is the tail; length must be at least 1 because move and the
   * head getters read segments[0].
   */
  CentipedeSegment[] segments;
  /**
   * Head positions, newest at index 0, with segmentSpacing slots per segment; with length 5 the
   * arrays hold 65 entries and the tail reads slot 52.
   */
  int[] xHistory;
  int[] yHistory;
  
  int segmentSpacing = 13;
  
  int stepCounter = 0;
  int growth = 0;
  
  private boolean armored = false;
  private boolean dead = false;
  public boolean allSynced = false;
  
  public final boolean isDead() { return dead; }
  public final void kill() {
    growth = 1;
    dead = true;
  }
  
  private int direction = 0;
  public final void setDirection(int direction) { this.direction = direction; }
  public final int getDirection() { return direction; }
  
  private int[] paletteIndices = {
    0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3,4,4,4,4,4,4,4,4,5,5,5,5,5,5,5,5,6,6,
    6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
  };

  private int[] moveSkipPattern = {
    1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,0,1,1,1,0,1,1,1,0,1,1,1,0,1,
    1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,0,1,0,0,1,0,0,1,0,0,1,0,0,1,
  };
  
  /**
   * When armored, every segment starts on row 4 and all but the last two are flagged, so a
   * length-5 centipede flags segments 0 to 2.
   */
  public Centipede(int colorIndex, int length, boolean armored) {
    this.armored = armored;
    
    segments = new CentipedeSegment[length];
    xHistory = new int[segmentSpacing * length];
    yHistory = new int[segmentSpacing * length];
    
    for (int i = 0; i < length; i++) {
      CentipedeSegment segment = null;
      if (i == 0) {
        segment = new CentipedeSegment(this, colorIndex, "head");
      } else if (i == length - 1) {
        segment = new CentipedeSegment(this, colorIndex, "tail");
      } else {
        segment = new CentipedeSegment(this, colorIndex, "body");
      }
      if (this.armored) {
        segment.setRow(4);
        if (i < length - 2) segment.armored = true;
      }
      segment.setFrameOffset(-i);
      segments[i] = segment;
    }
  }
  
  public final int getHeadX() { return segments[0].getX(); }
  public final int getHeadY() { return segments[0].getY(); }
  
  public final void move() {
    int frameIndex = segments[0].age;
    // The table value is added to the head coordinate, so a 0 keeps the head in place for this
    // call, yet a history entry is still recorded below.
    int speed = moveSkipPattern[frameIndex % moveSkipPattern.length];
    int headX = segments[0].getX();
    int headY = segments[0].getY();
    // Directions are Canvas game actions; 0 stands still
    switch (direction) {
      case Canvas.UP: headY -= speed; break;
      case Canvas.DOWN: headY += speed; break;
      case Canvas.RIGHT: headX += speed; break;
      case Canvas.LEFT: headX -= speed; break;
    }
    
    if (dead) {
      // The tail's slot, xHistory.length - segmentSpacing, is never written here, so the tail
      // stays put while each earlier slot takes the older value behind it; segments slide back
      // along their path until all rest on the tail.
      for (int i = 0; i < xHistory.length - segmentSpacing; i++) {
        xHistory[i] = xHistory[i + 1];
        yHistory[i] = yHistory[i + 1];
      }
      
      // When dead, the body adds to it's own growth until all the body are
      // colapsing with the tail.
      int bodylen = 1, tailx = segments[segments.length - 1].getX(), taily = segments[segments.length - 1].getY();
      // Counts the tail plus the unbroken run of segments directly ahead of it that already share
      // its position.
      for (int i = segments.length - 2; i >= 0; i--) {
        if (segments[i].getX() != tailx || segments[i].getY() != taily) break;
        bodylen++;
      }
      
      growth = bodylen; 
    } else {
      for (int i = xHistory.length - 1; i >= 1; i--) {
        xHistory[i] = xHistory[i - 1];
        yHistory[i] = yHistory[i - 1];
      }
      xHistory[0] = headX;
      yHistory[0] = headY;
    }
    
    // If the centipede is dead, this will detect when all
    // segments share the same position. If that happens
    // every segment is finished.
    boolean transport = false;
    // With a single segment the loop is empty, so a dead one-segment centipede finishes on its
    // first move.
    if (dead) {
      transport = true;
      for (int i = 1; i < segments.length; i++) {
        if (segments[i - 1].getX() != segments[i].getX()) {
          transport = false;
          break;
        }
        if (segments[i - 1].getY() != segments[i].getY()) {
          transport = false;
          break;
        }
      }
      allSynced = transport;
    }

    for (int i = 0; i < segments.length; i++) {
      if (transport) {
        segments[i].finish();
      } else {
        // frameIndex rises by one per segment, so each segment reads the palette entry one step
        // past the segment ahead of it.
        int colorIndex = paletteIndices[frameIndex % paletteIndices.length];
        int pixelX = xHistory[i * segmentSpacing];
        int pixelY = yHistory[i * segmentSpacing];
        int deltaX = pixelX - xHistory[i * segmentSpacing + 1];
        int deltaY = pixelY - yHistory[i * segmentSpacing + 1];
        
        int rowOffset = 0;
        if (armored) rowOffset = 4;
        
        // Horizontal movement wins over vertical; right adds 1, down 2, left 3 and up 0 to the
        // base row, so an armored segment moving left uses row 7, and a segment that did not move
        // keeps its row.
        if (deltaX > 0) {
          rowOffset++;
          segments[i].setRow(rowOffset);
        } else if (deltaX < 0) {
          rowOffset += 3;
          segments[i].setRow(rowOffset);
        } else if (deltaY > 0) {
          rowOffset += 2;
          segments[i].setRow(rowOffset);
        } else if (deltaY < 0) {
          segments[i].setRow(rowOffset);
        }
        
        segments[i].setPosition(pixelX, pixelY);
        segments[i].setColumn(colorIndex);

        frameIndex++;
      }
    }
    segments[0].age++;
  } 
}
