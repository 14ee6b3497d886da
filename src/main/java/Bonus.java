import java.awt.Rectangle;

public class Bonus extends Sprite 
{
    /**
     * Indexed by bonus type. Entry 8 belongs to the image that bonus_img[8] also supplies for
     * blinking.
     */
    private static final int[] nb_frames = 
    { 
        1, // 0 FIXED_HARPOON
        1, // 1 LIFE
        1, // 2 DYNAMITE
        1, // 3 LASER
        1, // 4 HOURGLASS
        4, // 5 INVINCIBILITY
        1, // 6 CLOCK
        1, // 7 DOUBLE_HARPOON
        1, // 8 FLASH
    };
    // types de bonus
    public static final int FIXED_HARPOON = 0;
    public static final int LIFE          = 1;
    public static final int DYNAMITE      = 2;
    public static final int LASER         = 3;
    public static final int HOURGLASS     = 4;
    public static final int INVINCIBILITY = 5;
    public static final int CLOCK         = 6;
    public static final int DOUBLE_HARPOON= 7;

    /**
     * Highest valid type index, matching the eight probabilities.
     */
    public static final int MAX_BONUS_NUMBER = 7;

    // chance de tomber
    private static final double[] probabilities = 
    {
        0.40, // ZABNS_FIXED_HARPOON
        0.05, // ZABNS_LIFE
        0.40, // ZABNS_DYNAMITE
        0.25, // ZABNS_LASER
        0.50, // ZABNS_HOURGLASS
        0.10, // ZABNS_INVINCIBILITY
        0.25, // ZABNS_CLOCK
        0.25, // ZABNS_DOUBLE_HARPOON
    };

    private PangMediaTracker tracker; // ensemble des médias (sprites etc.)
    private BlockPool block_pool;	// à cause du test de détection de collision
    private int type_bonus; // FIXED_HARPOON, LIFE, DYNAMITE, LASER, HOURGLASS,
			    // INVINCIBILITY, CLOCK, DOUBLE_HARPOON
    private int frame; // Sprite pour le bonus-anim'
    private boolean increment_frame; // Sens de variaton du Frame amine'.
    private int timer_fixed;        // nb d'itérations restant après la fixation
    private boolean is_fixed;	// flag : a atteint le sol et ne bouge plus


    public Bonus( PangApplet capplet,
                  PangMediaTracker ctracker,
                  BlockPool cblock_pool,
                  int cx,
                  int cy, 
                  int ctype_bonus )
    {
        super( capplet, 4 );
        tracker = ctracker;
        block_pool = cblock_pool;
        type_bonus = ctype_bonus;
        is_fixed = false;
        frame = 0;
        increment_frame = true;
        Activate( tracker.bonus_img [ type_bonus ] [ frame ],
                  cx-16, cy-16, 32, 32 );    // centre (cx,cy) sur le bonus
    } // end of Bonus ()


    /**
     * A bonus appears with its type's probability. Its 32x32 box must then fit inside x 10 to 617
     * and y 10 to 377, and must not overlap a solid block.
     */
    static boolean CanAppear( PangApplet capplet,
                              BlockPool cblock_pool,
                              int cx,
                              int cy,
                              int ctype_bonus )
    {
        // détermine si le bonus peut apparaître avec les critères suivants :
        // 1. il tombe dans son cas prévu par probability (compris entre 0 et 1)
        // 2. il se trouve dans les limites du tableau
        // 3. il ne coïncide pas avec un bloc
        if ( Math.random () > probabilities [ ctype_bonus ] )
            return ( false );    

	// passage aux coordonnées du coin supérieur gauche
	cx -= 16;
	cy -= 16;

        // teste les conditions 2. et 3.
        if ( cy < 10
          || cy >= 346
          || cx < 10
          || cx >= 586 )
        {
          return (false);
        }
        
        for ( int i=0, n=cblock_pool.GetNbBlocks (); i<n; ++i )
        {
            if ( cblock_pool.IsBlockSolid (i) )
            {
                Rectangle crect = 
                    cblock_pool.GetBlockRectangle ( i );
                // Overlap test on the half-open boxes, so touching edges do not count.
                if ( cx < crect.x + crect.width 
                  && crect.x < cx + 32 
                  && cy < crect.y + crect.height 
                  && crect.y < cy + 32 )
                {
                    return (false);
                }
            }
        }
        return (true);
    } // end of CanAppear ()

    public int GetType ()
    {
        return ( type_bonus );
    } // end of GetType ()


    /**
     * Frames run back and forth. With 4 frames, the sequence is 0,1,2,3,2,1,0,1 and so on.
     */
    public void Move()              
    {
        // Calcule le sprite suivant
        if ( nb_frames [type_bonus] > 1 )
        {
            // up and down algorithm. <nb_frames> can be either odd or even.
            if ( increment_frame )
            {
                frame++;
                if ( frame == nb_frames [type_bonus] - 1 )
                {
                    increment_frame = false;
                }                
            }
            else
            {
                frame--;
                if ( frame == 0 )
                {
                    increment_frame = true;
                }    
            }
        }

        // applique la gravité aux bonus (il ne doit pas flotter au dessus des
        // blocs !)
        int miny = 0;
        // 346 is the floor position (346 + 32 = 378), so no search is needed there.
        if ( rect.y != 346 ) 
        {
            int bx1 = rect.x;
            int bx2 = bx1 + 32;
            int by1 = rect.y + 32;
            // Falls at most 4 px per call, stopping on the nearest block top below the box or on
            // 378. For example, a bottom edge at 370 with a block top at 372 falls 2 px.
            // Decomposing blocks also count here.
            miny = Math.min( 378,
                             by1 + 4 );
            // recherche le bloc valable le plus proche
            for ( int ib=0, n=block_pool.GetNbBlocks (); ib<n; ++ib )
            {
                Rectangle block_rect = block_pool.GetBlockRectangle ( ib );
                if (bx1 < block_rect.x + block_rect.width 
				     && bx2 > block_rect.x 
                     && block_rect.y < miny 
			         && block_rect.y >= by1 )
                {
                    miny = block_rect.y;
                }
    	    }
            // miny becomes the fall distance; 0 means the bonus is resting.
            miny -= by1;
        }

        if ( miny == 0 )
        {
            // le bonus reste fixé
            if ( !is_fixed )
            {
                // The first resting call starts a lifetime of 100 calls.
                is_fixed = true;
                timer_fixed = 100;
                Move ( tracker.bonus_img [type_bonus] [frame], 0, 0, 0, 0 );
                return;
            }
            timer_fixed--;
            // les vingt derniers frames, le bonus clignote
            if ( timer_fixed < 20 )
            {
                // Below 20, image 8 replaces the bonus on every other pair of calls. Destroy comes
                // on the 0 call, which is never a blink call.
                if ( ( timer_fixed & 0x2 ) != 0 )
                {
                    Move ( tracker.bonus_img [8] [0], 0, 0, 0, 0 );
                    return;
                }
                else
                {
                    if ( timer_fixed == 0 )
                    {
                        Destroy ();
                        return;
                    }
                }
            }                        
            Move ( tracker.bonus_img [type_bonus] [frame], 0, 0, 0, 0 );
        }
        else
        {
            // A bonus that starts falling again gets a fresh lifetime when it lands.
            is_fixed = false;
	        Move ( tracker.bonus_img [type_bonus] [frame], 0, miny, 0, 0 );
        }
    } // end of Move ()
} // End of Bonus
