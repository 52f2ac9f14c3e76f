package game;

public final class PlayerState {
    public String        name;
    public int           count      = 0;
    public String        tag        = "";
    public int           kind;
    public int           index;
    public String        label;
    public int           limit      = 1000; 
    public int           target     = -1;
    public int           timer      = 0;
    public int           startX;
    public int           startY;
    
    public Centipede     slots[];
    public int           power;
    public int           ammo;
    public int           health;
    
    public int           delay;
    public int           stage;
    public boolean       done       = false;
    
    /**
     * Makes the 32-slot array on first use and nulls its entries after that, so the same array is
     * reused.
     */
    public final void clearSlots() 
    {
        if (slots != null) {            
           for (int i = 0; i < slots.length; i++) {
              slots[i] = null;
           }   
        }
        else {
           slots = new Centipede[32];
        }
        power = 0;
        
    }
    
    /**
     * Note that the limit argument is stored in stage, not in the limit field.
     */
    public final void start(int limit) 
    {
       clearSlots();
       this.power = 0;
       this.ammo = 0;
       this.health = 0;
       this.delay = 0;
       this.stage = limit;
       this.done  = false;
       this.timer = 0;
    
    }
    
    /**
     * The index argument goes into count, and limit is overwritten with 500 in place of the
     * field's 1000.
     */
    public PlayerState(String name, int index, String label) {
        this.name  = name;
        this.count = index;
        this.label = label;
        limit = 500;
    }
 }
