/*
 * Tests the hall of fame against a local HTTP server. SiteServer serves web/, and a second server
 * serves a copy whose Pang_scores.html has its STAGES marker renamed. Both servers write mail into
 * one mailbox file. The applet opened from the first site is shared by every test except
 * missingSectionFallsBack, which opens one from the second site.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HallOfFameTest {

  private static HttpServer site, broken_site;
  private static File mailbox=new File("target/test-mailbox.txt");
  private static PangApplet applet;

  @BeforeClass
  public static void serve() throws Exception {
    // Deleting the mailbox first means highScoreIsMailed reads only this run's mail.
    mailbox.delete();
    // Port 0 lets the system pick a free port, which is then read back to build the page URL.
    site=SiteServer.start(0, new File("web"), mailbox);
    applet=Pang.open("http://127.0.0.1:"+site.getAddress().getPort()+"/index.html");
    File folder=new File("target/broken-site");
    folder.mkdirs();
    Files.copy(new File("web/index.html").toPath(), new File(folder, "index.html").toPath(),
               java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    String scores=new String(Files.readAllBytes(new File("web/Pang_scores.html").toPath()));
    FileWriter out=new FileWriter(new File(folder, "Pang_scores.html"));
    // Renaming the marker leaves the score page without its STAGES section.
    out.write(scores.replace("<!-- STAGES -->", "<!-- LEVELS -->"));
    out.close();
    broken_site=SiteServer.start(0, folder, mailbox);
  }

  @AfterClass
  public static void stop() {
    site.stop(0);
    broken_site.stop(0);
  }

  // J4: the table comes from the site's Pang_scores.html; fire leaves it for a game.
  @Test
  public void servedTableShowsUntilFire() throws Exception {
    PangThread t=new PangThread(applet, Pang.tracker(applet));
    String names[]=new String[10], scores[]=new String[10], stages[]=new String[10];
    t.ReadHallOfFame(names, scores, stages);
    assertEquals("Zorro", names[0]);
    assertEquals("52000", scores[0]);
    assertEquals("stage 1", stages[9]);
    assertEquals("40", scores[9]);
    // Enter is tapped from another thread, starting after 500 ms and repeating until done is set,
    // so HallOfFame cannot miss it.
    AtomicBoolean done=Pang.keys(applet, 500, 0, Pang.ENTER);
    assertEquals(1, t.HallOfFame());
    done.set(true);
  }

  // A score page with a section missing gives the built-in table.
  @Test
  public void missingSectionFallsBack() throws Exception {
    PangApplet other=Pang.open("http://127.0.0.1:"+broken_site.getAddress().getPort()+"/index.html");
    String names[]=new String[10], scores[]=new String[10], stages[]=new String[10];
    new PangThread(other, Pang.tracker(other)).ReadHallOfFame(names, scores, stages);
    assertEquals("Ace", names[0]);
    assertEquals("814850", scores[9]);
    assertEquals("stage 25", stages[9]);
  }

  /**
   * Scans the full 628 px width of rows y_top to y_bottom-1 for an exact colour, ignoring alpha.
   */
  private static boolean hasColor(BufferedImage img, int rgb, int y_top, int y_bottom) {
    for (int y=y_top ; y<y_bottom ; y++)
      for (int x=0 ; x<628 ; x++)
        if ((img.getRGB(x, y)&0xffffff)==rgb)
          return true;
    return false;
  }

  // The highlighted line is drawn white, the others grey.
  @Test
  public void highlightedLineStandsOut() throws Exception {
    PangThread t=new PangThread(applet, Pang.tracker(applet));
    String names[]=new String[10], scores[]=new String[10], stages[]=new String[10];
    t.ReadHallOfFame(names, scores, stages);
    t.DisplayHallOfFame(names, scores, stages, 3);
    applet.RefreshScreen(0);
    BufferedImage img=Pang.screen(applet);
    // line i has its baseline at 150+30*i
    assertTrue(hasColor(img, 0xffffff, 215, 245));
    assertFalse(hasColor(img, 0xffffff, 125, 155));
    assertTrue(hasColor(img, 0x9b9b9b, 125, 155));
  }

  // J11: a score that beats the table takes a typed name and is mailed through the site.
  @Test
  public void highScoreIsMailed() throws Exception {
    // Player 0 gets 1000 points on level 3, which must beat the served table so that EndOfGame
    // asks for a name.
    PangThread t=Pang.level(applet, applet.getParameter("level3"), 1, 0);
    Pang.set(t, "level", 3);
    Pang.ints(t, "player_score")[0]=1000;
    // The typed x is removed by Backspace, so the name sent is Bob.
    AtomicBoolean done=Pang.keys(applet, 800, 50, 'B', 'o', 'b', 'x', Pang.BACKSPACE, Pang.ENTER);
    t.EndOfGame(0);
    done.set(true);
    // EndOfGame has returned by this point, so the mail is already in the mailbox file.
    String mail=new String(Files.readAllBytes(mailbox.toPath()));
    assertTrue(mail, mail.contains("Subject: highscore\n\nname: Bob\nscore: 1000\nstage: stage 3\n"));
  }
}
