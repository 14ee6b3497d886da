/*
 * Runs the whole game loop end to end. Some tests write a page with chosen levelN params through
 * Pang.page, run PangThread's Game loop on its own thread through Pang.play, and then tap keys and
 * poll fields until a condition holds. Others call a single OneTurn from the test thread with keys
 * held around it. Shown messages are detected by the colour of one screen pixel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Event;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import java.util.Hashtable;
import org.junit.Test;

public class GameTest {

  private static final String START="player1 150 314 player2 414 314 nb_blocks 0 nb_balls 1 ";

  /**
   * A pure yellow pixel at 314,194, with alpha masked off, is taken as a message on screen, such
   * as pause or GAME OVER.
   */
  private static boolean showsMessage(PangApplet applet) {
    return (Pang.screen(applet).getRGB(314, 194)&0xffffff)==0xffff00;
  }

  // J7: a level is played until its balls are gone; the time bonus is paid, and past the last
  // levelN the game ends.
  @Test
  public void levelClearedThenGameEnds() throws Exception {
    // The page defines only level1, with one tiny ball at 182,200.
    PangApplet applet=Pang.page("play", Pang.level(1, START+"ball 182 200 0 tiny nb_ladders 0"));
    final PangThread t=new PangThread(applet, Pang.tracker(applet));
    Thread game=Pang.play(t, "Game", 0);
    // Space is tapped until the Game loop returns on its own, which happens after the single level
    // is cleared.
    assertTrue(Pang.tapUntil(applet, Pang.SPACE, () -> !game.isAlive(), 40000));
    assertEquals(2, Pang.get(t, "level"));
    assertEquals(8, Pang.get(t, "max_ball_speed"));
    int score=Pang.ints(t, "player_score")[0];
    // The score is passed as the failure message. It must exceed 40000 and be a whole multiple of
    // 100.
    assertTrue(String.valueOf(score), score>40000 && score%100==0);
  }

  // J8: fire from the other player during a level brings him in at the level's start position.
  @Test
  public void secondPlayerJoins() throws Exception {
    PangApplet applet=Pang.applet();
    // Player 1 is given 0 lives, so he is absent until Enter brings him in during one OneTurn.
    PangThread t=Pang.level(applet, applet.getParameter("level5"), 4, 0);
    Pang.down(applet, Pang.ENTER, 0);
    Pang.call(t, "OneTurn");
    Pang.up(applet, Pang.ENTER);
    Player second=((Player[])Pang.get(t, "player"))[1];
    assertEquals(414, second.rect.x);
    assertEquals(298, second.rect.y);
    assertEquals(4, Pang.ints(t, "player_lives")[1]);
    assertEquals(0, Pang.ints(t, "player_score")[1]);
  }

  // J9: a hit costs a life and replays the level; Esc ends the game and GAME OVER shows.
  @Test
  public void deathReplaysThenEscEnds() throws Exception {
    // The tiny ball at y 330 is placed to hit player 0 once the level starts.
    final PangApplet applet=Pang.page("death", Pang.level(1, START+"ball 182 330 0 tiny nb_ladders 0"));
    final PangThread t=new PangThread(applet, Pang.tracker(applet));
    Thread game=Pang.play(t, "Game", 0);
    // A non-null block_pool shows the loop has left the title screen and built the level.
    assertTrue(Pang.tapUntil(applet, Pang.SPACE, () -> Pang.value(t, "block_pool")!=null, 10000));
    assertTrue(Pang.waitFor(() -> Pang.num(t, "player_lives", 0)==3, 20000));
    // The replay builds player 0 again, so the test waits for his entry to be non-null before
    // pressing Esc.
    assertTrue(Pang.waitFor(() -> ((Player[])Pang.value(t, "player"))[0]!=null, 5000));
    assertTrue(Pang.tapUntil(applet, Pang.ESC, () -> Pang.num(t, "player_lives", 0)==0, 15000));
    assertTrue(Pang.waitFor(() -> showsMessage(applet), 5000));
    // Thread.stop ends the Game loop, which is still showing GAME OVER.
    game.stop();
  }

  // J10: P holds the game until P again, T toggles the sound, Alt+N goes to the next level.
  @Test
  public void pauseSoundAndSkip() throws Exception {
    final PangApplet applet=Pang.applet();
    PangThread t=Pang.level(applet, START+"ball 400 100 1 big nb_ladders 0", 4, 0);
    // A one-element array lets the helper thread's lambda report whether the pause message
    // appeared.
    final boolean paused[]=new boolean[1];
    // P is held before OneTurn starts. The helper releases it after 500 ms, checks for the message
    // within 500 ms, waits 300 ms, and then taps P to resume. OneTurn must therefore block for at
    // least 500+300 = 800 ms.
    Pang.down(applet, 'p', 0);
    new Thread(() -> {
      try {
        Thread.sleep(500);
        Pang.up(applet, 'p');
        paused[0]=Pang.waitFor(() -> showsMessage(applet), 500);
        Thread.sleep(300);
        Pang.tap(applet, 'p');
      } catch (InterruptedException e) {
      }
    }).start();
    long start=System.currentTimeMillis();
    Pang.call(t, "OneTurn");
    assertTrue(System.currentTimeMillis()-start>=800);
    assertTrue(paused[0]);
    assertFalse(showsMessage(applet));

    // IsSoundOn returns 0 or 1, so one press of T is expected to give 1-sound_on.
    int sound_on=applet.IsSoundOn();
    Pang.down(applet, 't', 0);
    Pang.call(t, "OneTurn");
    Pang.up(applet, 't');
    assertEquals(1-sound_on, applet.IsSoundOn());

    // A second page with two levels is run as a real game, so Alt+N can be seen moving it from
    // level 1 to level 2.
    final PangApplet two=Pang.page("skip", Pang.level(1, START+"ball 400 100 1 big nb_ladders 0")
                                   +Pang.level(2, START+"ball 400 100 1 medium nb_ladders 0"));
    final PangThread game_thread=new PangThread(two, Pang.tracker(two));
    Thread game=Pang.play(game_thread, "Game", 0);
    assertTrue(Pang.tapUntil(two, Pang.SPACE, () -> Pang.value(game_thread, "block_pool")!=null, 10000));
    Pang.down(two, 'n', Event.ALT_MASK);
    assertTrue(Pang.waitFor(() -> Pang.num(game_thread, "level")==2, 15000));
    Pang.up(two, 'n');
    game.stop();
  }

  // J12: the page's params replace the folders, the number of level images and the texts.
  @Test
  public void pageParamsReplaceDefaults() throws Exception {
    // The page sets one level image, the gif extension, and a 26-character hall of fame title.
    final PangApplet applet=Pang.page("params", "<param name=\"nb_level_images\" value=\"1\">\n"
                                      +"<param name=\"level_ext\" value=\"gif\">\n"
                                      +"<param name=\"text_hall_of_fame\" value=\"WWWWWWWWWWWWWWWWWWWWWWWWWW\">\n");
    PangMediaTracker tracker=Pang.tracker(applet);
    assertEquals(82, tracker.ball_img[0].getWidth(null));
    tracker.StartLoadingSounds();
    tracker.join(20000);
    assertEquals(48, ((Hashtable)Pang.get(applet, "sounds_hash")).size());

    // Reads the colour at 0,0 of level1.gif. With nb_level_images 1, the background for level 7 is
    // expected to show that same image.
    final int level1=ImageIO.read(new File("web/gif/level1.gif")).getRGB(0, 0)&0xffffff;
    applet.NewLevelBackground(7);
    applet.StartLoadingBackground();
    assertTrue(Pang.waitFor(() -> (Pang.screen(applet).getRGB(300, 200)&0xffffff)==level1, 5000));

    PangThread t=new PangThread(applet, tracker);
    String names[]=new String[10], scores[]=new String[10], stages[]=new String[10];
    t.ReadHallOfFame(names, scores, stages);
    t.DisplayHallOfFame(names, scores, stages, -1);
    applet.RefreshScreen(0);
    BufferedImage img=Pang.screen(applet);
    // Finds the leftmost pure red pixel in rows 30 to 64. The long title must start within 100 px
    // of the left edge.
    int left=628;
    for (int y=30 ; y<65 ; y++)
      for (int x=0 ; x<628 ; x++)
        if ((img.getRGB(x, y)&0xffffff)==0xff0000)
          left=Math.min(left, x);
    assertTrue(String.valueOf(left), left<100);
  }
}
