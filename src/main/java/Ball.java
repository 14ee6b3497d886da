import java.awt.Rectangle;

/**
 * A ball is a sprite whose size index, 0 to 3, selects its entry in every per-size table below. It
 * moves in whole steps paid for by an accumulated speed budget.
 */
public class Ball extends Sprite {
    private static final double[] VY_EXPLOSION = {-2.0, -1.0, -0.5};
    // redescend lorsque la balle remonte au dessus de cette limite après un rebond
    private static final double[] Y_REBOUND = {60.0, 110.0, 220.0, 302.0};
    private static final double Y_ACCELERATION = 0.05;
    private static final int[] SCORE = {50, 100, 150, 200};
    private static final int[] BALL_RADIUS = {41, 32, 16, 7};
    /**
     * Must stay the squares of BALL_RADIUS, entry by entry, because the intersection test compares
     * squared distances against it.
     */
    private static final int[] BALL_RADIUS2 = {41*41, 32*32, 16*16, 7*7};
    private PangMediaTracker tracker;
    private BallPool ball_pool;
    private ExplosionPool explosion_pool;
    private BlockPool block_pool;
    private BonusPool bonus_pool;
    private double xc, yc; // coord. du centre
    private double x0, y0; // coord. coin sup. gauche
    private double vx;
    private double vy;
    private int size; // 0 = grosse balle, 1 = moyenne, 2 = petite, 3 = minuscule
    private int timer_move; // compteur du temps passé depuis la dernier déplacement
    private int current_speed; // vitesse actuelle : nombre d'unités de millisecondes
			       // par unité de déplacement (variable entre 0 et 'max_speed')
    private int max_speed;
    /**
     * Each sprite side is twice the radius, for example 2*41 = 82, so the corner computed as
     * centre minus radius frames the image.
     */
    private static final int[] BALL_SIZE = {82, 64, 32, 14}; // taille du sprite
    private boolean is_frozen;
    private int timer_freeze;


    public Ball (PangApplet capplet, PangMediaTracker ctracker, BallPool cball_pool, ExplosionPool cexplosion_pool, BlockPool cblock_pool, BonusPool cbonus_pool, double cxc, double cyc, double cvx, double cvy, int csize, int ccurrent_speed, int cmax_speed, boolean cis_frozen, int ctimer_freeze) {
        super (capplet, 3);
        tracker = ctracker;
        ball_pool = cball_pool;
        explosion_pool = cexplosion_pool;
        block_pool = cblock_pool;
        bonus_pool = cbonus_pool;
        current_speed = ccurrent_speed;
        max_speed = cmax_speed;
        xc = cxc;
        // csize must be 0 to 3, since every table is indexed by it.
        x0 = cxc - BALL_RADIUS [csize];
        yc = cyc;
        y0 = cyc - BALL_RADIUS [csize];
        vx = cvx;
        vy = cvy;
        size = csize;
        is_frozen = cis_frozen;
        timer_freeze = ctimer_freeze;
        timer_move = 0;
        Activate (tracker.ball_img[size], (int) x0, (int) y0, BALL_SIZE [size], BALL_SIZE [size]);
    } // end of Ball ()


    /**
     * Only size 3 balls cannot split; they only explode.
     */
    public boolean CanBeSplit() {
        return (size != 3);
    } // end of CanBeSplit ()

    public boolean CheckIntersectionRectangle (int rect_x, int rect_y, int rect_width, int rect_height) {
        return (CheckIntersectionRectangle ((int) xc, (int) yc, rect_x, rect_y, rect_width, rect_height));
    }

    /**
     * Circle against rectangle. A bounding-box rejection comes first, then the squared distance
     * from the centre to the nearest point of the rectangle. For example, radius 16 at (100,100)
     * against a rectangle starting at (110,110) gives tx = ty = 10, and 200 < 256, so they touch.
     */
    boolean CheckIntersectionRectangle (int ball_x, int ball_y, int rect_x, int rect_y, int rect_width, int rect_height) {
        int tx, ty;

        // rectangle complètement en-dehors ?
        if (ball_x+BALL_RADIUS [size]<rect_x || ball_x-BALL_RADIUS [size]>rect_x+rect_width || ball_y+BALL_RADIUS [size]<rect_y || ball_y-BALL_RADIUS [size]>rect_y+rect_height)
            return (false);

        // quel coin est le plus proche ?
        tx = 0;
        // tx stays 0 when the centre lies inside the rectangle's x span; ty follows the same rule
        // in y.
        if (rect_x-ball_x>0)
            tx = rect_x - ball_x;
        else
            if (rect_x+rect_width-ball_x<0)
                tx = rect_x + rect_width - ball_x;
        
        ty = 0;
        if (rect_y-ball_y>0)
            ty = rect_y - ball_y;
        else
            if (rect_y+rect_height-ball_y<0)
                ty = rect_y + rect_height - ball_y;
        
        // la distance est-elle plus petite que le rayon au carré ? 
        return (tx*tx + ty*ty - BALL_RADIUS2 [size] < 0);
    } // end of CheckIntersectionRectangle ()


    /**
     * Refreezing restarts the countdown at 200 even when already frozen.
     */
    public void Freeze() {
        is_frozen = true;
        timer_freeze = 200;
    } // end of Freeze ()

    public int GetScore() {
        return (SCORE [size]);
    } // end of GetScore ()

    public int GetSize() {
        return (size);
    } // end of GetSize ()

    public boolean IsFrozen() {
        return (is_frozen);
    } // end of IsFrozen ()

    /**
     * Tests the centre after the step, truncated to int. The whole disc must stay within x 10 to
     * 618 and y 10 to 378, and only solid blocks block it, so decomposing blocks are passed
     * through.
     */
    boolean IsMovePossible (double dx, double dy) {
        int bx, by;
        Rectangle brect;

        bx = (int) (xc + dx);
        by = (int) (yc + dy);

        // limites de l'aire de jeu
        if (bx+BALL_RADIUS [size]>618 || bx-BALL_RADIUS [size]<10 || by-BALL_RADIUS [size]<10 || by+BALL_RADIUS [size]>378)
            return (false);

        for (int ib=0; ib<block_pool.GetNbBlocks (); ib++)
            if (block_pool.IsBlockSolid (ib)) {
                brect = block_pool.GetBlockRectangle (ib);
                if (CheckIntersectionRectangle (bx, by, brect.x, brect.y, brect.width, brect.height))
                    return (false);
            }
        
        return (true);
    } // end of IsMovePossible ()

    /**
     * While frozen, a ball keeps its position and consumes no speed budget.
     */
    public void Move() {
        if (is_frozen) { // balle gelée
            timer_freeze--;
            // During the last 29 ticks, image 4 replaces the ball image on every other pair of
            // ticks, giving a blink.
            if (timer_freeze<30 && (timer_freeze&2)!=0)
                Move (tracker.ball_img [4], 0, 0, 0, 0);
            else
                Move (tracker.ball_img [size], 0, 0, 0, 0);
            // Only exactly 0 ends the freeze, after 200 calls when started by Freeze.
            if (timer_freeze==0)
                is_frozen = false;
            return;
        }
        
        // current_speed is added each call and each 10 units buys one step. For example, 25 gives
        // two steps this call and carries 5 to the next.
        timer_move += current_speed;
        while (timer_move >= 10) {
            timer_move -= 10;
            
            // est-ce possible de déplacer la balle ?
            boolean move_ok = true;
            // On a blocked step, only the velocity changes. move_ok stays false, so the ball does
            // not advance during this step.
            if (!IsMovePossible (vx, vy)) {
                // on teste d'abord un seul déplacement dans une direction (x puis y)
                double old_vy = vy;
                move_ok = false;
                // The dominant axis picks which wall was hit first. A falling ball below its
                // Y_REBOUND line gets vy = -sqrt(2*h*0.05), just enough to climb back to that
                // line. For example, size 0 at yc 300 has h = 240 and vy of about -4.9.
                if (Math.abs (vx) > Math.abs (vy)) {
                    // la balle se déplace plus vite suivant l'axe des x que
                    // suivant l'axe des y : "a priori" le bloc ayant causé
                    // la collision est à l'horizontale de la balle
                    // on recalcule d'abord vy
                    if (vy>0 && yc>Y_REBOUND [size])
                        vy = -Math.sqrt (2.0 * (yc - Y_REBOUND [size]) * Y_ACCELERATION);
                    else
                        vy = -vy;
                    // on teste la validité du mouvement en deux pas
                    // (d'abord en y, puis en x)
                    if (!IsMovePossible (vx, vy)) {
                        // The vertical bounce did not clear it, so keep the original vy and try a
                        // horizontal bounce instead.
                        vy = old_vy;
                        vx = -vx;
                        // If neither single flip clears, the step ends with vx reversed and vy
                        // equal to minus its value at the start of the step.
                        if (!IsMovePossible (vx, vy)) {
                            // rebond dans les deux directions
                            vx = -vx;
                            vx = -vx;
                            vy = -vy;
                        }
                    }
                } else {
                    // idem mais avec y et x inversés (bien sur)...
                    vx = -vx;
                    // Same trial order with the axes swapped: horizontal flip first, then
                    // vertical.
                    if (!IsMovePossible (vx, vy))
                    {
                        vx = -vx;
                        if (vy>0 && yc>Y_REBOUND [size])
                            vy = -Math.sqrt (2.0 * (yc - Y_REBOUND [size]) * Y_ACCELERATION);
                        else
                            vy = -vy;
                        // Here too, the fallback leaves both components reversed.
                        if (!IsMovePossible (vx, vy)) {
                            vy = old_vy;
                            vx = -vx;
                            vy = -vy;
                        }
                    }
                }
            }
            
            // déplace la balle
            if (move_ok) {
                // Corner and centre move together, so their gap stays equal to the radius. Gravity
                // is applied only after a move that happened.
                x0 += vx;
                y0 += vy;
                xc += vx;
                yc += vy;
                vy += Y_ACCELERATION;
            }
        } // end while (timer_move >= 10)
        
        // anime la balle à la position actuelle
        int offset_x = (int) x0 - rect.x;
        int offset_y = (int) y0 - rect.y;
        Move (tracker.ball_img [size], offset_x, offset_y, 0, 0);
        
        // accélère le mouvement
        if (current_speed < max_speed)
            current_speed++;
    } // end of Move ()


    public void Slowdown() {
        // Integer division: 7 becomes 1, and anything under 4 becomes 0. The ball then stands
        // still until the per-call increase restores the budget.
        current_speed /= 4;
    } // end of Slowdown ()


    /**
     * The explosion is added even for size 3, which produces no children.
     */
    public void Split() {
        // ajoute une explosion
        explosion_pool.AddExplosion (size, (int) xc, (int) yc);
        
        // Children start at the parent's centre height, shifted by the radius difference (41 - 32
        // = 9 px for size 0). Their outer edges line up with the parent's edges. They move apart
        // with equal |vx| and inherit speed and freeze state.
        if (size!=3) { // si pas déjà miniature
            // crée 2 nouvelles balles
            ball_pool.AddBall (xc+BALL_RADIUS [size] - BALL_RADIUS [size+1], yc, Math.abs (vx), VY_EXPLOSION [size], size+1, current_speed, is_frozen, timer_freeze);
            ball_pool.AddBall (xc-BALL_RADIUS [size] + BALL_RADIUS [size+1], yc, -Math.abs (vx), VY_EXPLOSION [size], size+1, current_speed, is_frozen, timer_freeze);

            // ajoute éventuellement un bonus
            bonus_pool.AddRandomBonus ((int) xc, (int) yc);
        }
    } // end of Split ()
    

} // end of Ball
