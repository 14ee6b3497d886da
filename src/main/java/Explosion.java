/**
 * A one-shot animation of 3 frames centred on a point, destroyed on its third Move.
 */
public class Explosion extends Sprite 
{
    // Nombre de steps = 3
    private static final int[] EXPLOSION_SIZE = { 100, 64, 32, 20 };
    private PangMediaTracker tracker; // ensemble des médias (sprites etc.)
    private int xc, yc; //centre
    private int size; //taille (grosse balle, moyenne, petite ou minuscule)
    private int sprite;
    public Explosion( PangApplet capplet,
                      PangMediaTracker ctracker,
                      int csize, 
                      int cxc,
                      int cyc )

    {
        super( capplet, 2 );
        tracker = ctracker;
        xc = cxc;
        yc = cyc;
        size = csize;
	    sprite = 0;
        // Centred on (xc,yc). For example, size 0 gives a 100x100 box at (xc-50, yc-50).
        Activate( tracker.explosion_img [size] [sprite],
                  xc - EXPLOSION_SIZE [size] / 2,
                  yc - EXPLOSION_SIZE [size] / 2,
                  EXPLOSION_SIZE [size], 
                  EXPLOSION_SIZE [size] ); // centre (xc,yc)
    } // end of Explosion ()


    public void Move()
    {
        ++sprite;
        if ( sprite == 3 ) // 3 = nombre de steps
        {
            Destroy ();
        }
        else
        {
            Move ( tracker.explosion_img [size] [sprite], 0, 0, 0, 0 );
        }
    } // end of Move ()
} // end of Explosion
