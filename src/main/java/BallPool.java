/**
 * Live balls occupy balls[0..nb_balls-1] with no gaps. Removals shift later entries left, keeping
 * order, so any index is valid only until the next removal.
 */
public class BallPool
{
    private PangApplet applet;
    private PangMediaTracker tracker; // ensemble des médias (sprites etc.)
    private BlockPool block_pool;
    private BonusPool bonus_pool;
    private ExplosionPool explosion_pool;
    private int max_speed;  // vitesse maximale des balles
    private static final int MAX_BALLS = 100;
    private int nb_balls; // nb de balles dans tot ce tableau
    private Ball[] balls;	// tableau de balles
    private boolean dynamite_taken; // flags indiquant si le bonus Dynamite a
				   // déjà été ramassé auquel cas les balles
				   // se redivisent toutes seules
    private int timer_dynamite; // temps avant la prochaine division automatique
				// des balles durant l'effet "Dynamite"
        

    public BallPool( PangApplet capplet,
                     PangMediaTracker ctracker,
                     BlockPool cblock_pool,
                     BonusPool cbonus_pool,
                     ExplosionPool cexplosion_pool,
                     int cmax_speed )
    {
        applet = capplet;
        tracker = ctracker;
        block_pool = cblock_pool;
        bonus_pool = cbonus_pool;
        explosion_pool = cexplosion_pool;
        max_speed = cmax_speed;
        dynamite_taken = false;
        timer_dynamite = 0;
	nb_balls = 0;
        balls = new Ball[MAX_BALLS];
    } // end of BallPool ()


    public void AddBall( double cxc,
			 double cyc,
			 double cvx,
			 double cvy,
			 int    csize,
                         int    ccurrent_speed,
			 boolean cis_frozen,
                         int    ctimer_freeze )
    {
        // Callers must keep the count below MAX_BALLS, since the array is never grown.
        balls[nb_balls] = new Ball( applet, tracker, this, explosion_pool, block_pool, bonus_pool, cxc, cyc, cvx, cvy, csize, ccurrent_speed, max_speed, cis_frozen, ctimer_freeze );
        ++nb_balls;
    } // end of AddBall ()

    public void DisplayAllBalls()
    {
        for ( int i = 0; i < nb_balls; ++i )
        {
            balls[i].Display();
        }
    } // end of DisplayAllBalls ()


    public void FreezeAllBalls()
    {
        for ( int i = 0; i < nb_balls; ++i )
        {
            balls[i].Freeze();
        }
    } // end of FreezeAllBalls ()


    public int GetBallScore( int id )
    {
        return balls[id].GetScore();
    } // end of GetBallScore ()


    /**
     * Returns the first touching ball in array order, or -1 when none touches.
     */
    public int GetIntersectedBallID( int set_x, int set_y, int set_width, int set_height )
    {
        for ( int i = 0; i < nb_balls; ++i )
        {
            if ( balls[i].CheckIntersectionRectangle( set_x, set_y, set_width, set_height ) )
            {
                return i;
            }
        }
        // Ne touche pas de balles, retourne -1.
        return -1;
    } // end of GetIntersectedBallID ()


    /**
     * Weights double per size, so a size 0 ball counts as the 8 size 3 balls its splits end in.
     * For example, one big ball plus one small ball gives 8 + 2 = 10.
     */
    public int GetNbTotBalls()
    {
         int nbtotballs=0;

         for ( int _bi = 0; _bi < nb_balls; ++_bi )
         {
             switch ( balls[_bi].GetSize() )
             {
                 case 0 : nbtotballs += 8; break;
                 case 1 : nbtotballs += 4; break;
                 case 2 : nbtotballs += 2; break;
                 case 3 : nbtotballs += 1; break;
             }
         }
         return nbtotballs;
    } // end of GetNbTotBalls ()


    public boolean IsDynamiteTaken()
    {
        return ( dynamite_taken );
    } // end of IsDynamiteTaken ()


    public boolean IsEmpty() 
    {
        return ( nb_balls == 0 );
    } // end of IsEmpty ()


    /**
     * Reads only the first ball. This holds for all of them because FreezeAllBalls freezes every
     * ball and Split passes freeze state to the children.
     */
    public boolean IsFrozen()
    {
        if ( nb_balls == 0 )
        {
            // par défaut pas gelé si pas de balle...
            return false;            
        }
        return ( balls[0].IsFrozen() );
    } // end of IsFrozen ()


    public void MoveAllBalls()
    {
	// déplace les balles
	for ( int bi = 0; bi < this.nb_balls; ++bi )
        {
            balls[bi].Move();
        }        
	// et éventuellement coupe toutes les balles divisibles (divisions
	// automatiques sous l'effet du Dynamite)
	if ( this.dynamite_taken )
        {
	    // un compte à rebours s'achève : coupe !
	    --timer_dynamite;
	    // Counts MoveAllBalls calls; after the first cut, one happens every 5 calls.
	    if ( timer_dynamite == 0 )
            {
		timer_dynamite = 5;    // prochaine coupe dans 5 itérations
                // stop is taken before the pass, so children appended by Split wait for the next
                // cut. After a removal, bi stays put because the next ball has shifted into that
                // slot.
                for ( int bi = 0, stop = nb_balls; bi<stop; )
                {
                    if ( balls[bi].CanBeSplit() )
                    {
                        applet.PlaySound( "pop.au" );
                        balls[bi].Split();
                        // Split runs first because it reads this ball's position, speed and freeze
                        // state.
                        balls[bi].Destroy();
                        // Recale.
                        for ( int _bi = bi; _bi < nb_balls-1; ++_bi )
                        {
                            balls[_bi] = balls[_bi+1];
                        }
                        --nb_balls;
                        --stop;
                        continue;
                    }
                    ++bi;
                }
	    }
        }
    } // end of MoveAllBalls ()


    /**
     * Only the count and the dynamite flag are reset; Destroy is not called on the dropped balls.
     */
    public void RemoveAllBalls()
    {
        nb_balls = 0;
        this.dynamite_taken = false;
    } // end of RemoveAllBalls ()


    public void SlowdownAllBalls()
    {
	// applique le bonus HOURGLASS : ralentit toutes les balles actuellement
	// existantes
        for ( int bi = 0; bi < nb_balls; ++bi )
        {
            balls[bi].Slowdown();
        }
    } // end of SlowdownAllBalls ()


    /**
     * Children are appended before the shift, so they also move down one slot.
     */
    public void SplitBall( int id )
    {   
        balls[id].Split();
        balls[id].Destroy();     
        // Recale.
        for ( int bi = id; bi < nb_balls-1; ++bi ) 
        {
            balls[bi] = balls[bi+1];
        }
        --nb_balls;
    } // end of SplitBall ()


    public void TakeDynamite()
    {
        dynamite_taken = true;
	// Set to 1 so the first MoveAllBalls after pickup cuts at once.
	timer_dynamite = 1;    // première coupe immédiate
    } // end of TakeDynamite ()

} // end of BallPool
