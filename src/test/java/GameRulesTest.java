import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;

public class GameRulesTest {

  private static final String LEVEL="player1 150 314 player2 414 314 nb_blocks 0 nb_balls 1 ball 500 100 1 big nb_ladders 0";

  // Time runs down one unit every five turns; at zero every player present dies.
  @Test
  public void timeRunsOut() throws Exception {
    PangApplet applet=Pang.applet();
    PangThread t=Pang.level(applet, LEVEL, 1, 1);
    Pang.set(t, "time", 2);
    Player players[]=(Player[])Pang.get(t, "player");
    for (int i=0 ; i<9 ; i++)
      t.DecrementTime();
    assertEquals(1, Pang.get(t, "time"));
    assertFalse(players[0].IsDying());
    t.DecrementTime();
    assertTrue(players[0].IsDying());
    assertTrue(players[1].IsDying());
  }

  // Clearing a level pays 100 points a unit of time left to each player.
  @Test
  public void timeBonusPays() throws Exception {
    PangApplet applet=Pang.applet();
    PangThread t=Pang.level(applet, LEVEL, 1, 1);
    Pang.set(t, "time", 23);
    t.TimeBonus();
    assertEquals(0, Pang.get(t, "time"));
    assertEquals(2300, Pang.ints(t, "player_score")[0]);
    assertEquals(2300, Pang.ints(t, "player_score")[1]);
  }

  // The level-choice cursor stops at level 50 in the map's last row.
  @Test
  public void cursorKeepsInsideLevels() throws Exception {
    PangApplet applet=Pang.applet();
    PangThread t=Pang.level(applet, LEVEL, 4, 0);
    AtomicBoolean done=Pang.keys(applet, 300, 1200, Pang.DOWN, Pang.DOWN, Pang.DOWN, Pang.DOWN, Pang.DOWN, Pang.DOWN,
              Pang.RIGHT, Pang.RIGHT, Pang.DOWN, Pang.SPACE);
    t.EnterFirstLevel(0);
    done.set(true);
    assertEquals(50, Pang.get(t, "level"));
  }

  // Each frame lasts its period, so 20 frames of 50 ms take a second.
  @Test
  public void framesLastTheirPeriod() throws Exception {
    PangApplet applet=Pang.applet();
    applet.RefreshScreen(0);
    long start=System.currentTimeMillis();
    for (int i=0 ; i<20 ; i++)
      applet.RefreshScreen(50);
    assertTrue(System.currentTimeMillis()-start>=950);
  }
}
