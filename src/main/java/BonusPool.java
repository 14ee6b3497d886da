import java.awt.Rectangle;

public class BonusPool 
{
    private PangApplet applet;
    private PangMediaTracker tracker; // ensemble des médias (sprites etc.)
    private BlockPool block_pool;	   // nécessaire pour la détection de collision
    private static final int MAX_BONUSES = 100;
    private int nb_bonuses;		// nb de bonus
    private Bonus[] bonuses;
    
    public BonusPool( PangApplet capplet,
                      PangMediaTracker ctracker,
                      BlockPool cblock_pool )
    {	
        applet = capplet;
        tracker = ctracker;
        block_pool = cblock_pool;
	    nb_bonuses = 0;
        bonuses = new Bonus[MAX_BONUSES];
    } // end of BonusPool()


    /**
     * In demo mode the type comes from the applet, with -1 meaning no bonus, and no probability or
     * position check is made.
     */
    public void AddRandomBonus( int cx, int cy )
    {
        int type_bonus;
        // Cherche si un bonus doit apparaître à ces coordonnées.
        if ( applet.IsDemoMode() == 1 )
        {
            // Pour la Demo, guide les bonus.
            type_bonus = applet.DemoNextBonusType();    
            if ( type_bonus == -1 ) 
            {
		        return;
            }
        }
        else
        {
            type_bonus = applet.RandomInt(8);
            if ( !Bonus.CanAppear( applet, block_pool, cx, cy, type_bonus ) )
            {
  		        return;
            }
        }
        // Callers must keep the count below MAX_BONUSES, since the array is never grown.
        bonuses[nb_bonuses] = new Bonus( applet, tracker, block_pool, cx, cy, type_bonus );
        ++nb_bonuses;        
    } // end of AddRandomBonus ()


    public void CatchBonus( int id )
    {
        bonuses [id].Destroy ();
        for ( int bi = id; bi < nb_bonuses-1; ++bi )
        {
            bonuses [bi] = bonuses [bi+1];
        }
        --nb_bonuses;        
    } // end of CatchBonus ()


    public void DisplayAllBonuses()
    {
        for ( int bi = 0; bi < nb_bonuses; ++bi )
        {
            bonuses [bi].Display ();    
        }        
    } // end of DisplayAllBonuses ()


    public Rectangle GetBonusRectangle( int id )     
    { 
        return (  bonuses [id].GetRectangle ());
    } // end of GetBonusRectangle ()


    public int GetBonusType( int id )                
    {
        return (  bonuses [id].GetType ());
    } // end of GetBonusType ()


    public int GetNbBonuses ()               
    { 
        return nb_bonuses; 
    } // end of GetNbBonuses ()
   

    public void MoveAllBonuses()
    {       
        for ( int bi = 0; bi<nb_bonuses; )
        {
            bonuses[bi].Move ();
            // Bonuses that destroyed themselves in Move are dropped. bi stays put so the shifted
            // one is still handled in this pass.
            if ( !bonuses[bi].IsActive () )
            {
                // Recale.
                for ( int _bi = bi; _bi < nb_bonuses-1; ++_bi )
                {
                    bonuses[_bi] = bonuses[_bi+1];
                }
                --nb_bonuses;
            }
            else
            {
                ++bi;
            }
        }
    } // end of MoveAllBonuses ()


    /**
     * Only the count is reset; Destroy is not called.
     */
    public void RemoveAllBonuses()
    {
        nb_bonuses = 0;
    } // end of RemoveAllBonuses ()

} // end of BonusPool
