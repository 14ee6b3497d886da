import java.awt.Rectangle;

/**
 * Same packed-array rule as BallPool. SetBonusPool must come before AddBlock, because each Block
 * keeps the pool it was given at construction.
 */
public class BlockPool
{
    private PangApplet applet;
    private PangMediaTracker tracker; // ensemble des médias (sprites etc.)
    private BonusPool bonus_pool;	   // nécessaire pour générer les bonus
    private static final int MAX_BLOCKS = 100;
    private int nb_blocks;        // nb de blocs dans tout ce tableau
    private Block[] blocks;        // tableaux de blocs


    public BlockPool( PangApplet capplet,
                      PangMediaTracker ctracker )
    {
        applet = capplet;
        tracker = ctracker;
        nb_blocks = 0;
        blocks = new Block[MAX_BLOCKS];
    } // end of BlockPool ()


    public void AddBlock( int cx, int cy, int length, int direction, int type )
    {
        this.blocks[this.nb_blocks] = new Block(
            applet, tracker, this.bonus_pool,
            cx, cy, length, direction, type );
        ++this.nb_blocks;
    } // end of AddBlock ()

 
    public void BeginDecompositionBlock( int id )
    { 
        this.blocks[id].BeginDecomposition ();
    } // end of BeginDecompositionBlock ()


    public void DisplayAllBlocks() 
    { 
	    for ( int bi = 0; bi < this.nb_blocks; ++bi )
        {
   	        this.blocks [bi].Display();
        }
    } // end of DisplayAllBlocks ()


    public Rectangle GetBlockRectangle( int id )     
    { 
        return ( this.blocks[id].GetRectangle() ); 
    } // end of GetBlockRectangle ()


    public int GetBlockType( int id )                
    {
        return ( this.blocks [id].GetType() );     
    } // end of GetBlockType ()

    public int GetNbBlocks()        
    { 
        return nb_blocks; 
    } // end of GetNbBlocks ()


    /**
     * A decomposing block no longer stops balls and does not block bonus placement.
     */
    public boolean IsBlockSolid( int id )            
    { 
        return ( ! this.blocks[id].IsDecomposing() ); 
    } // end of IsBlockSolid ()


    /**
     * After a removal, bi is not advanced, so the block shifted into that slot is still moved in
     * this pass.
     */
    public void MoveAllBlocks()
    {
	    // déplace les blocs
	    for ( int bi = 0; bi < this.nb_blocks; )
        {
            this.blocks[bi].Move();
            if ( this.blocks[bi].CanBeRemoved() )
            {
                for ( int _bi = bi; _bi < nb_blocks-1; ++_bi )
                {
                    this.blocks[_bi] = this.blocks[_bi+1];
                }
                --this.nb_blocks;
            }
            else
            {
                ++bi;
            }
	    }
    } // end of MoveAllBlocks ()
    /**
     * Only the count is reset; the background images are not touched here.
     */
    public void RemoveAllBlocks() 
    {
        nb_blocks = 0;
    } // end of RemoveAllBlocks ()


    public void SetBonusPool( BonusPool cbonus_pool ) 
    {
        bonus_pool = cbonus_pool;
    } // end of SetBonusPool ()

} // end of BlockPool
