/*
 * Checks player movement and weapons: walls and blocks stop steps, falls land on blocks and
 * ladders, ladders are climbed both ways, fire keeps to its limits, bonuses take effect, and a
 * shield pops one ball. Each test moves the player by hand from the test thread, with keys sent
 * through Pang.down and Pang.up and a redraw after each move.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerRulesTest {

  private static final String END=" nb_balls 0 nb_ladders 0";

  static Player player(PangThread t) throws Exception {
    return ((Player[])Pang.get(t, "player"))[0];
  }

  /**
   * One Move and one redraw per pass.
   */
  static void moves(PangApplet applet, Player player, int n) {
    for (int i=0 ; i<n ; i++) {
      player.Move();
      applet.RefreshScreen(0);
    }
  }

  // The left wall and a block stop a step.
  @Test
  public void wallsAndBlocksStopSteps() throws Exception {
    PangApplet applet=Pang.applet();
    // From x 6, left stops at rect.x -2, and right stops at 300-52 = 248 against the vertical
    // block at x 300.
    PangThread t=Pang.level(applet, "player1 6 314 player2 414 314 nb_blocks 1 block 300 250 vertical 128 fixed"+END, 1, 0);
    Player player=player(t);
    Pang.down(applet, Pang.LEFT, 0);
    moves(applet, player, 5);
    Pang.up(applet, Pang.LEFT);
    assertEquals(-2, player.rect.x);
    Pang.down(applet, Pang.RIGHT, 0);
    moves(applet, player, 80);
    Pang.up(applet, Pang.RIGHT);
    assertEquals(300-52, player.rect.x);
  }

  // A falling player lands on a block top or a ladder top.
  @Test
  public void fallsOntoBlockOrLadder() throws Exception {
    PangApplet applet=Pang.applet();
    // Player 1 falls at x 150 above the block (100 to 260), and player 2 falls at x 388 next to
    // the ladder at 400. Both land at y 186, 64 above the block and ladder top at y 250.
    PangThread t=Pang.level(applet, "player1 150 50 player2 388 50 nb_blocks 1 block 100 250 horizontal 160 fixed"
                            +" nb_balls 0 nb_ladders 1 ladder 400 250 16", 1, 1);
    Player players[]=(Player[])Pang.get(t, "player");
    for (int i=0 ; i<40 ; i++) {
      moves(applet, players[0], 1);
      moves(applet, players[1], 1);
    }
    assertEquals(186, players[0].rect.y);
    assertEquals(186, players[1].rect.y);
  }

  // Up climbs a ladder to stand on its top; down climbs back to the floor.
  @Test
  public void climbsUpAndDown() throws Exception {
    PangApplet applet=Pang.applet();
    // Player 0 starts at the ladder's foot, with a block beside the ladder's top at 440 to 504.
    PangThread t=Pang.level(applet, "player1 388 314 player2 100 314 nb_blocks 1 block 440 250 horizontal 64 fixed"
                            +" nb_balls 0 nb_ladders 1 ladder 400 250 16", 1, 0);
    Player player=player(t);
    Pang.down(applet, Pang.UP, 0);
    moves(applet, player, 60);
    Pang.up(applet, Pang.UP);
    assertEquals(186, player.rect.y);
    // After the climb the player stands on the top, with current_ladder_id reset to -1.
    assertEquals(-1, Pang.get(player, "current_ladder_id"));
    // Stepping right onto the block keeps y 186. Stepping back left puts the player over the
    // ladder again so Down can climb it.
    Pang.down(applet, Pang.RIGHT, 0);
    moves(applet, player, 5);
    Pang.up(applet, Pang.RIGHT);
    assertEquals(186, player.rect.y);
    Pang.down(applet, Pang.LEFT, 0);
    moves(applet, player, 5);
    Pang.up(applet, Pang.LEFT);
    Pang.down(applet, Pang.DOWN, 0);
    moves(applet, player, 60);
    Pang.up(applet, Pang.DOWN);
    assertEquals(314, player.rect.y);
  }

  // Fire keeps one harpoon up at a time, two with the double harpoon, and up to five laser shots.
  @Test
  public void harpoonAndShotLimits() throws Exception {
    PangApplet applet=Pang.applet();
    // weapons and limits pair by index: none allows 1 projectile, the double harpoon 2, and the
    // laser 5.
    String weapons[]={null, "has_double_harpoon", "has_laser"};
    int limits[]={1, 2, 5};
    for (int i=0 ; i<3 ; i++) {
      PangThread t=Pang.level(applet, "player1 150 314 player2 414 314 nb_blocks 0"+END, 1, 0);
      Player player=player(t);
      if (weapons[i]!=null)
        Pang.set(player, weapons[i], true);
      HarpoonPool harpoons=(HarpoonPool)Pang.get(t, "harpoon_pool");
      ShotPool shots=(ShotPool)Pang.get(t, "shot_pool");
      // most keeps the highest count of harpoons plus shots seen in any of the 60 frames with fire
      // held.
      int most=0;
      Pang.down(applet, Pang.SPACE, 0);
      for (int n=0 ; n<60 ; n++) {
        player.Move();
        harpoons.MoveAllHarpoons();
        shots.MoveAllShots();
        applet.RefreshScreen(0);
        most=Math.max(most, harpoons.GetNbHarpoons(0)+shots.GetNbShots(0));
      }
      Pang.up(applet, Pang.SPACE);
      assertEquals(limits[i], most);
    }
  }

  /**
   * Puts a bonus of the given type in slot 0 of the bonus pool at the player's position offset by
   * 32. One player move must then catch it and empty the pool.
   */
  static void catchBonus(PangApplet applet, PangThread t, int type) throws Exception {
    BonusPool pool=(BonusPool)Pang.get(t, "bonus_pool");
    Player player=player(t);
    Bonus bonus=new Bonus(applet, Pang.tracker(applet), (BlockPool)Pang.get(t, "block_pool"),
                          player.rect.x+32, player.rect.y+32, type);
    ((Bonus[])Pang.get(pool, "bonuses"))[0]=bonus;
    Pang.set(pool, "nb_bonuses", 1);
    moves(applet, player, 1);
    assertEquals(0, pool.GetNbBonuses());
  }

  // Each bonus changes the player or the balls when caught.
  @Test
  public void bonusesTakeEffect() throws Exception {
    PangApplet applet=Pang.applet();
    String level="player1 150 314 player2 414 314 nb_blocks 0 nb_balls 1 ball 500 100 1 big nb_ladders 0";
    // Indexed by bonus type 0 to 7; types with no flag are checked in the switch below.
    String flags[]={"has_fixed_harpoon", null, null, "has_laser", null, null, null, "has_double_harpoon"};
    for (int type=0 ; type<8 ; type++) {
      PangThread t=Pang.level(applet, level, 1, 0);
      BallPool balls=(BallPool)Pang.get(t, "ball_pool");
      Ball ball=BallRulesTest.balls(t)[0];
      // The ball's speed is set to 20 so that the hourglass result of 5 is a clear change.
      Pang.set(ball, "current_speed", 20);
      catchBonus(applet, t, type);
      Player player=player(t);
      if (flags[type]!=null)
        assertTrue(flags[type], (Boolean)Pang.get(player, flags[type]));
      switch (type) {
      // Player 0 started with 1 life, so the life bonus gives 2.
      case Bonus.LIFE: assertEquals(2, Pang.ints(t, "player_lives")[0]); break;
      case Bonus.DYNAMITE: assertTrue(balls.IsDynamiteTaken()); break;
      case Bonus.HOURGLASS: assertEquals(5, Pang.get(ball, "current_speed")); break;
      case Bonus.INVINCIBILITY: assertNotNull(Pang.get(player, "invincibility_spr")); break;
      case Bonus.CLOCK: assertTrue(balls.IsFrozen()); break;
      }
    }
  }

  // A second shield replaces the first; a shield pops the ball that touches the player and is lost.
  @Test
  public void shieldPopsBallAndIsLost() throws Exception {
    PangApplet applet=Pang.applet();
    PangThread t=Pang.level(applet, "player1 150 314 player2 414 314 nb_blocks 0 nb_balls 1 ball 500 100 1 big nb_ladders 0", 1, 0);
    catchBonus(applet, t, Bonus.INVINCIBILITY);
    Player player=player(t);
    // The first shield sprite is kept so the test can see the second catch deactivate it.
    Sprite first=(Sprite)Pang.get(player, "invincibility_spr");
    catchBonus(applet, t, Bonus.INVINCIBILITY);
    assertFalse(first.IsActive());
    BallPool balls=(BallPool)Pang.get(t, "ball_pool");
    // A ball at x 182, 32 right of the player at 150, touches him on the next move.
    balls.AddBall(182, 340, 0, 0, 3, 23, false, 0);
    moves(applet, player, 1);
    // Only the level's own ball is left: the shield popped the touching one and is then removed.
    assertEquals(1, BallRulesTest.balls(t).length);
    assertNull(Pang.get(player, "invincibility_spr"));
    assertFalse(player.IsDying());
    // Without a shield, a second touching ball leaves the player dying within 60 moves.
    balls.AddBall(182, 340, 0, 0, 3, 23, false, 0);
    moves(applet, player, 60);
    assertTrue(player.IsDying());
  }
}
