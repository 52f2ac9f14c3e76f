/*
 * Holds one player's progress through a stage: centipede slots, centipede and valuable counters,
 * the stage number, a timer and a done flag. start resets these for a new stage and reuses the
 * centipede array, while the constructor's name, label and valuableKind persist.
 */
package game;

public final class PlayerState {
    public String        name;
    public int           valuableKind = 0;
    public String        track      = "";
    public int           kind;
    public int           index;
    public String        label;
    public int           limit      = 1000; 
    public int           smokeColor = -1;
    public int           timer      = 0;
    public int           startX;
    public int           startY;
    
    public Centipede     centipedes[];
    public int           centipedeCount;
    public int           centipedesLeft;
    public int           valuablesLeft;
    
    public int           valuableCount;
    public int           stage;
    public boolean       done       = false;
    
    /**
     * Empties an existing array in place; only the first call allocates, with 32 slots.
     */
    public final void clearCentipedes() 
    {
        if (centipedes != null) {            
           for (int i = 0; i < centipedes.length; i++) {
              centipedes[i] = null;
           }   
        }
        else {
           centipedes = new Centipede[32];
        }
        centipedeCount = 0;
        
    }
    
    /**
     * Call before each stage so counts from the last stage don't carry over; track, startX,
     * startY, smokeColor and limit are left as they were.
     */
    public final void start(int stage) 
    {
       clearCentipedes();
       this.centipedeCount = 0;
       this.centipedesLeft = 0;
       this.valuablesLeft = 0;
       this.valuableCount = 0;
       this.stage = stage;
       this.done  = false;
       this.timer = 0;
    
    }
    
    /**
     * Limit is overwritten with 500 in place of the field's 1000.
     */
    public PlayerState(String name, int valuableKind, String label) {
        this.name  = name;
        this.valuableKind = valuableKind;
        this.label = label;
        limit = 500;
    }
 }
