/*
 * Checks that every levelN param in web/index.html parses cleanly into pools of the declared
 * sizes, and that bad tokens give a message naming their section. Parsing errors are caught from
 * System.err through Pang.err.
 */
import static org.junit.Assert.assertEquals;

import java.util.StringTokenizer;
import org.junit.Test;

public class LevelsTest {

  /**
   * Skips tokens up to the first one equal to word and parses the token after it. If word never
   * occurs, nextToken throws.
   */
  private static int count(String level_str, String word) {
    StringTokenizer tokens=new StringTokenizer(level_str);
    while (!tokens.nextToken().equals(word));
    return Integer.parseInt(tokens.nextToken());
  }

  // Every levelN of web/index.html builds its pools with no error message.
  @Test
  public void everyLevelBuilds() throws Exception {
    PangApplet applet=Pang.applet();
    // Levels 1 to 50 are read from the page's params.
    for (int n=1 ; n<=50 ; n++) {
      final String level_str=applet.getParameter("level"+n);
      final PangThread[] t=new PangThread[1];
      // The thread is written into a one-element array because the lambda cannot assign a local
      // variable.
      String err=Pang.err(() -> t[0]=Pang.level(applet, level_str, 1, 1));
      assertEquals("level"+n, "", err);
      assertEquals("level"+n, count(level_str, "nb_blocks"), ((BlockPool)Pang.get(t[0], "block_pool")).GetNbBlocks());
      assertEquals("level"+n, count(level_str, "nb_balls"), Pang.get(Pang.get(t[0], "ball_pool"), "nb_balls"));
      assertEquals("level"+n, count(level_str, "nb_ladders"), ((LadderPool)Pang.get(t[0], "ladder_pool")).GetNbLadders());
    }
  }

  // A bad token prints what was awaited, naming its section, and parsing stops there.
  @Test
  public void badTokensNameTheirSection() throws Exception {
    PangApplet applet=Pang.applet();
    String head="player1 150 314 player2 414 314 ";
    String cases[][]={
      {"player1 150 314 player2 x 314 nb_blocks 0", "NumberFormatException in 'player2' section"},
      {head+"nb_blocks 1 block 10 10 diagonal 32 fixed nb_balls 0", "'horizontal' or 'vertical' token awaited in block 0"},
      {head+"nb_blocks 0 nb_balls 1 ball 100 100 1 huge nb_ladders 0", "'big', 'medium', 'small' or 'tiny' token awaited in ball 0"},
      {head+"nb_blocks 0 nb_balls 0 nb_ladders 1 ladder 10 x 5", "NumberFormatException in ladder 0"},
      {head+"nb_blocks 0 nb_balls 1", "End of level description reached"},
    };
    for (final String[] c : cases) {
      final PangThread[] t=new PangThread[1];
      String err=Pang.err(() -> t[0]=Pang.level(applet, c[0], 1, 1));
      assertEquals(c[1], err.trim());
      // Even when parsing stops early, Pang.level still returns a thread, and its block pool holds
      // no blocks. In the second case the single declared block fails, so the count is 0 too.
      assertEquals(0, ((BlockPool)Pang.get(t[0], "block_pool")).GetNbBlocks());
    }
  }
}
