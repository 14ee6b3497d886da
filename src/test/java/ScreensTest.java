import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;

public class ScreensTest {

  // J2: the title scrolls up, then the credits under it, until fire; Space starts a game for player 1, Enter for player 2.
  @Test
  public void titleUntilFire() throws Exception {
    PangApplet applet=Pang.applet();
    PangThread t=new PangThread(applet, Pang.tracker(applet));
    AtomicBoolean done=Pang.keys(applet, 4000, 0, Pang.SPACE);
    assertEquals(0, t.Presentation());
    done.set(true);
    BufferedImage img=Pang.screen(applet);
    assertEquals(0xe0c020, img.getRGB(300, 200)&0xffffff); // the second title frame
    assertEquals(0x20a0a0, img.getRGB(300, 400)&0xffffff); // the credits scrolling under it
    done=Pang.keys(applet, 500, 0, Pang.ENTER);
    assertEquals(1, t.Presentation());
    done.set(true);
  }

  // J3: level29 plays from the recorded tables until the demo player is hit; T toggles sound.
  @Test
  public void demoPlaysUntilPlayerIsHit() throws Exception {
    PangApplet applet=Pang.applet();
    PangThread t=new PangThread(applet, Pang.tracker(applet));
    int sound_on=applet.IsSoundOn();
    Pang.keys(applet, 2000, 0, 't').set(true);
    assertEquals(-1, Pang.call(t, "Demo"));
    assertEquals(1-sound_on, applet.IsSoundOn());
    assertEquals(0, applet.IsDemoMode());
    AtomicBoolean done=Pang.keys(applet, 1000, 0, Pang.SPACE);
    assertEquals(0, Pang.call(t, "Demo"));
    done.set(true);
  }

  // J5: down moves the flashing line, fire takes it.
  @Test
  public void skillLevelChosen() throws Exception {
    PangApplet applet=Pang.applet();
    PangThread t=new PangThread(applet, Pang.tracker(applet));
    AtomicBoolean done=Pang.keys(applet, 300, 100, Pang.DOWN, Pang.DOWN, Pang.UP, Pang.DOWN, Pang.SPACE);
    assertEquals(2, t.EnterSkillLevel(0));
    done.set(true);
  }

  // J6: the cursor moves a cell at a time and the stage follows; the other player joins with fire.
  @Test
  public void startLevelChosen() throws Exception {
    PangApplet applet=Pang.applet();
    PangThread t=Pang.level(applet, applet.getParameter("level1"), 4, 0);
    AtomicBoolean done=Pang.keys(applet, 300, 1500, Pang.LEFT, Pang.UP, Pang.RIGHT, Pang.DOWN, Pang.SPACE);
    Pang.keys(applet, 2500, 0, Pang.ENTER).set(true);
    t.EnterFirstLevel(0);
    done.set(true);
    assertEquals(10, Pang.get(t, "level"));
    assertEquals(4, Pang.ints(t, "player_lives")[1]);
  }
}
