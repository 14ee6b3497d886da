/*
 * Each Block is a wall piece with a rectangle and an image index computed from its type, length
 * and direction. The constructor paints that image into the applet background. Once
 * BeginDecomposition is called, the static image is swapped for a sprite that Move steps through
 * four frames, dropping a possible bonus on the second step. After the fourth step, CanBeRemoved
 * turns true so the owning pool can drop the block. Before BeginDecomposition, Move and Display do
 * nothing.
 */
import java.awt.Rectangle;

public class Block 
{
    // types
    public static final int ICED = 2;
    public static final int FIXED = 1;
    public static final int DESTROYABLE = 0;
    // directions
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    // score obtenu pour un seul bloc
    public static final int SCORE = 500;

    private PangApplet applet;
    private PangMediaTracker tracker;
    private BonusPool bonus_pool;
    private int sprite;             // numéro du sprite du bloc
    private int type;	
    private Rectangle rect;        // coordonnées du bloc
    private Sprite decomposition_spr;
    /**
     * Counts Move calls since decomposition began; it runs from 0 to 4.
     */
    private int timer_decomposition;// nb d'étapes de décomposition


    public Block(PangApplet capplet, PangMediaTracker ctracker, BonusPool cbonus_pool, int cx, int cy, int length, int direction, int ctype) 
    {  
	// length : largeur/hauteur
	// direction : 0 = horizontal, 1 = vertical
	// ctype : DESTROYABLE, FIXED ou ICED
        applet = capplet;
        tracker = ctracker;
        bonus_pool = cbonus_pool;
        type = ctype;  
        rect = new Rectangle();
        rect.x = cx;
        rect.y = cy;
        decomposition_spr = null;
        timer_decomposition = 0;

        int block_tmp;
        switch ( type )
        {
            case Block.DESTROYABLE :
                // Integer division rounds the length down to a multiple of 16; for example, 40
                // gives 1, a 32-pixel block.
                block_tmp = length / 16 - 1;
                if ( block_tmp < 0 || block_tmp >= 4 )
                {
                    System.err.println("Illegal block size: "+length );
                    // On an invalid size the block returns early: its rectangle keeps zero width
                    // and height and nothing is painted.
                    return;
                }
                // Each destroyable image is spaced 5 apart, so that base+1 to base+4 hold the
                // decomposition frames. For example, a vertical block of length 48 gives 2*5+20 =
                // 30, with a 16x48 rectangle.
                sprite = block_tmp*5 + direction*20;
                if ( direction == HORIZONTAL )
                {
                    rect.width = (block_tmp+1) * 16;
                    rect.height = 16;
                }
                else
                {
                    rect.width = 16;
                    rect.height = (block_tmp+1) * 16;
                }
                break;

            case Block.FIXED :
                block_tmp = length / 16 - 1;
                if ( direction == HORIZONTAL )
                {
                    if ( block_tmp < 0 || block_tmp >= 35 )
                    {
                        System.err.println("Illegal block size: "+length );
                        return;
                    }
                    sprite = 40 + block_tmp;
                    rect.width = (block_tmp+1) * 16;
                    rect.height = 16;
                }
                else
                {
                    if ( block_tmp < 0 || block_tmp >= 16 )
                    {
                        System.err.println(  "Illegal block size: "+length );
                        return;
                    }
                    sprite = 75 + block_tmp;
                    rect.width = 16;
                    rect.height = (block_tmp+1) * 16;
                }
                break;

            case Block.ICED :
                // Iced blocks are measured in 32-pixel units, so valid lengths run from 32 to 639.
                block_tmp = length / 32 - 1;
                if ( block_tmp < 0 || block_tmp >= 19 )
                {
                    System.err.println(  "Illegal block size: "+length );
                    return;
                }
                // The index is set before the direction check, but a vertical iced block still
                // returns unpainted.
                sprite = 91 + block_tmp;
                if ( direction != HORIZONTAL )
                {
                    System.err.println(  "Illegal direction" );
                    return;
                }
                rect.width = (block_tmp+1) * 32;
                rect.height = 16;
                break;

            default :
                System.err.println(  "Illegal block type" );
                return;
        }

        // Only reached when type, size and direction were all accepted.
        applet.AddBackgroundBlock (tracker.block_img [sprite], rect.x, rect.y);
    } // end of Block ()


    public void BeginDecomposition()
    {
        // This must run before the increment, so it removes the same image the constructor
        // painted.
        applet.RemoveBackgroundBlock (
           tracker.block_img [sprite], 
           rect.x, rect.y );
        timer_decomposition = 0;
        sprite++;
        // The sprite is created only here, so a non-null value is what marks the block as
        // decomposing and no longer solid to balls and bonuses.
        decomposition_spr = new Sprite( applet, 4 );
        decomposition_spr.Activate(
	   tracker.block_img [sprite],
	   rect.x, rect.y, rect.width, rect.height );
    } // end of BeginDecomposition ()


    public boolean CanBeRemoved() 
    {
        // Stays true after the sprite is destroyed, because the reference is never reset to null.
        return ( decomposition_spr != null 
	      && timer_decomposition == 4 );
    } // end of CanBeRemoved ()

    public void Display() 
    {
	// Intact blocks are part of the background, so only the decomposition sprite needs drawing.
	if ( decomposition_spr == null )
        {
            return;
        }
	decomposition_spr.Display();
    } // end of Display ()


    public Rectangle GetRectangle()         
    { 
    	return rect; 
    } // end of GetRectangle ()

    public int GetType()                    
    { 
    	return type;     
    } // end of GetType ()

    public boolean IsDecomposing()          
    { 
    	return ( decomposition_spr != null ); 
    } // end of IsDecomposing ()


    public void Move() 
    {
	if  ( decomposition_spr == null )
        {
            return;
        }
	// Change de sprite = anim'
	sprite++;
	// The second call spawns the bonus and the fourth ends the animation, giving frames base+2 and
	// base+3 on calls one to three.
	timer_decomposition++;

	if  ( timer_decomposition == 4 )
        {
	    // fin de la décomposition : le bloc peut être retiré
	    decomposition_spr.Destroy();
        }
	else
        {
            if  ( timer_decomposition == 2 )
            {
	        // génère éventuellement un bonus
                bonus_pool.AddRandomBonus(
                    rect.x + rect.width / 2,
		    rect.y + rect.height / 2 );
	    }
            decomposition_spr.Move( 
                tracker.block_img [sprite], 0, 0, 0, 0 );
        }
    } // end of Move ()

} // end of Block
