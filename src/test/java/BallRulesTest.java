/*
 * Checks how balls split, explode, bounce, freeze and react to dynamite. Each test builds a small
 * level with Pang.level, then drives the ball and harpoon pools directly from the test thread. It
 * reads private fields by reflection, so results can be checked without running the game loop.
 * PlayerRulesTest also uses the balls helper.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BallRulesTest {

  private static final String START="player1 150 314 player2 414 314 ";

  /**
   * Copies only the first nb_balls entries of the pool's array, so the result's length is the live
   * ball count. The entries are the pool's own Ball objects, so their rect fields keep changing as
   * later moves run.
   */
  static Ball[] balls(PangThread t) throws Exception {
    BallPool pool=(BallPool)Pang.get(t, "ball_pool");
    Ball all[]=new Ball[(Integer)Pang.get(pool, "nb_balls")];
    System.arraycopy((Ball[])Pang.get(pool, "balls"), 0, all, 0, all.length);
    return all;
  }

  /**
   * Each pass is one frame: every ball moves, then the applet redraws with a period of 0.
   */
  static void moveBalls(PangApplet applet, PangThread t, int n) throws Exception {
    for (int i=0 ; i<n ; i++) {
      ((BallPool)Pang.get(t, "ball_pool")).MoveAllBalls();
      applet.RefreshScreen(0);
    }
  }

  // A harpoon splits a big ball into two medium ones moving apart, with an explosion and 50 points;
  // the smallest ball only explodes.
  @Test
  public void splitAndExplode() throws Exception {
    PangApplet applet=Pang.applet();
    // Both tests in this method reuse the shared applet but get a fresh thread and fresh pools
    // from each Pang.level call.
    PangThread t=Pang.level(applet, START+"nb_blocks 0 nb_balls 1 ball 300 200 2 big nb_ladders 0", 1, 0);
    ((HarpoonPool)Pang.get(t, "harpoon_pool")).AddHarpoon(0, 300, 230, 64, false);
    ((HarpoonPool)Pang.get(t, "harpoon_pool")).MoveAllHarpoons();
    // A single harpoon move from x 300, just under the ball at 300,200, is enough to hit it. The
    // 50 points go to player 0, the owner given to AddHarpoon.
    assertEquals(50, Pang.ints(t, "player_score")[0]);
    assertEquals(1, Pang.get(Pang.get(t, "explosion_pool"), "nb_explosions"));
    Ball children[]=balls(t);
    assertEquals(2, children.length);
    assertEquals(1, children[0].GetSize());
    assertEquals(1, children[1].GetSize());
    // The gap is taken right after the split. Growing after ten frames means child 0 moves right
    // relative to child 1.
    int gap=children[0].rect.x-children[1].rect.x;
    moveBalls(applet, t, 10);
    assertTrue(children[0].rect.x-children[1].rect.x>gap);

    // SplitBall on a tiny ball leaves nothing to split into, so the pool empties and only the
    // explosion remains.
    t=Pang.level(applet, START+"nb_blocks 0 nb_balls 1 ball 300 200 2 tiny nb_ladders 0", 1, 0);
    ((BallPool)Pang.get(t, "ball_pool")).SplitBall(0);
    assertTrue(((BallPool)Pang.get(t, "ball_pool")).IsEmpty());
    assertEquals(1, Pang.get(Pang.get(t, "explosion_pool"), "nb_explosions"));
  }

  // The walls and a solid block turn a ball back.
  @Test
  public void wallsAndBlocksTurnBack() throws Exception {
    PangApplet applet=Pang.applet();
    // The blocks and walls arrays pair by index. With no block, the right wall stops the ball's
    // right edge at 618. With a vertical fixed block at x 400, it stops at 400.
    String blocks[]={"nb_blocks 0", "nb_blocks 1 block 400 138 vertical 240 fixed"};
    int walls[]={618, 400};
    for (int i=0 ; i<2 ; i++) {
      PangThread t=Pang.level(applet, START+blocks[i]+" nb_balls 1 ball 350 300 3 small nb_ladders 0", 1, 0);
      Ball ball=balls(t)[0];
      int right=0;
      // Keeps the furthest right edge, taken as rect.x+32, over 120 frames. The asserts check that
      // the edge never passed the limit, came within 10 px of it, and ended at least 20 px back,
      // showing the ball turned.
      for (int n=0 ; n<120 ; n++) {
        moveBalls(applet, t, 1);
        right=Math.max(right, ball.rect.x+32);
      }
      assertTrue(right<=walls[i]);
      assertTrue(right>walls[i]-10);
      assertTrue(ball.rect.x+32<right-20);
    }
  }

  // Frozen balls stand still for 200 moves, then move again.
  @Test
  public void frozenBallsCountDown() throws Exception {
    PangApplet applet=Pang.applet();
    PangThread t=Pang.level(applet, START+"nb_blocks 0 nb_balls 2 ball 300 200 2 big ball 100 300 -1 small nb_ladders 0", 1, 0);
    BallPool pool=(BallPool)Pang.get(t, "ball_pool");
    pool.FreezeAllBalls();
    Ball ball=balls(t)[1];
    int x=ball.rect.x, y=ball.rect.y;
    // After 199 moves the pool is still frozen, and after 201 it is not, so the freeze ends on
    // move 200 or 201.
    moveBalls(applet, t, 199);
    assertTrue(pool.IsFrozen());
    assertEquals(x, ball.rect.x);
    assertEquals(y, ball.rect.y);
    moveBalls(applet, t, 2);
    assertFalse(pool.IsFrozen());
    assertTrue(ball.rect.x!=x || ball.rect.y!=y);
  }

  // Dynamite splits every ball again and again until only the smallest are left.
  @Test
  public void dynamiteSplitsToSmallest() throws Exception {
    PangApplet applet=Pang.applet();
    // Dynamite splits the big ball level by level: big to medium, small, then tiny. That is three
    // splits, giving 1×2×2×2 = 8 balls, none of which can split again.
    PangThread t=Pang.level(applet, START+"nb_blocks 0 nb_balls 1 ball 300 150 2 big nb_ladders 0", 1, 0);
    BallPool pool=(BallPool)Pang.get(t, "ball_pool");
    pool.TakeDynamite();
    moveBalls(applet, t, 30);
    assertEquals(8, balls(t).length);
    for (Ball ball : balls(t))
      assertFalse(ball.CanBeSplit());
    assertEquals(8, pool.GetNbTotBalls());
  }
}
