/*
 * Opens a page with no extra params, checks the sizes of images cut from their sheets, then loads
 * the sounds on the tracker's thread and expects no error output and 48 sounds.
 */
import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import org.junit.Test;

public class LoadingTest {

  // J1: the three image groups come out of their sheets, then all 48 sounds load.
  @Test
  public void imagesThenSoundsLoad() throws Exception {
    // Empty params leave only the image and sound folders that Pang.page always writes.
    PangApplet applet=Pang.page("loading", "");
    final PangMediaTracker tracker=Pang.tracker(applet);
    assertEquals(20, tracker.brick_img.getWidth(null));
    assertEquals(528, tracker.title_img[1].getWidth(null));
    assertEquals(82, tracker.ball_img[0].getWidth(null));
    assertEquals(608, tracker.block_img[109].getWidth(null));
    assertEquals(30, tracker.sound_on_img.getHeight(null));
    // The tracker thread is joined for at most 20 s while System.err is captured.
    String err=Pang.err(() -> {
      tracker.StartLoadingSounds();
      tracker.join(20000);
    });
    assertEquals("", err);
    assertEquals(48, ((Hashtable)Pang.get(applet, "sounds_hash")).size());
  }
}
