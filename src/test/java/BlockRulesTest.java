/*
 * Checks block rules: a harpoon decomposes a destroyable block, fixed and iced blocks stop
 * harpoons, ice makes a player slide, and AddBlock refuses bad arguments. Each case builds its own
 * level through Pang.level and steps the pools or the player by hand from the test thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BlockRulesTest {

  private static final String START="player1 150 314 player2 414 314 ";

  /**
   * Runs n harpoon frames and returns how many harpoons player 0 still has, so callers can see
   * whether a harpoon has ended.
   */
  static int moveHarpoons(PangApplet applet, PangThread t, int n) throws Exception {
    HarpoonPool pool=(HarpoonPool)Pang.get(t, "harpoon_pool");
    for (int i=0 ; i<n ; i++) {
      pool.MoveAllHarpoons();
      applet.RefreshScreen(0);
    }
    return pool.GetNbHarpoons(0);
  }

  // A harpoon starts a destroyable block's decomposition for 500 points; four moves later it is
  // gone from the pool.
  @Test
  public void destroyableBlockDecomposes() throws Exception {
    PangApplet applet=Pang.applet();
    // The block spans x 292 to 324, so a harpoon at x 300 hits it.
    PangThread t=Pang.level(applet, START+"nb_blocks 1 block 292 150 horizontal 32 destroyable nb_balls 0 nb_ladders 0", 1, 0);
    BlockPool blocks=(BlockPool)Pang.get(t, "block_pool");
    ((HarpoonPool)Pang.get(t, "harpoon_pool")).AddHarpoon(0, 300, 250, 64, false);
    // Within 30 moves the harpoon has ended, 500 points are scored, and the block has stopped
    // being solid.
    assertEquals(0, moveHarpoons(applet, t, 30));
    assertEquals(500, Pang.ints(t, "player_score")[0]);
    assertFalse(blocks.IsBlockSolid(0));
    // Three more block moves keep the decomposing block in the pool; the fourth removes it.
    for (int i=0 ; i<3 ; i++)
      blocks.MoveAllBlocks();
    assertEquals(1, blocks.GetNbBlocks());
    blocks.MoveAllBlocks();
    assertEquals(0, blocks.GetNbBlocks());
  }

  // Fixed and iced blocks stop a harpoon; a fixed block and the ceiling hold a fixed harpoon for
  // 120 moves.
  @Test
  public void fixedAndIcedStopHarpoons() throws Exception {
    PangApplet applet=Pang.applet();
    // Each x in xs picks a target: 130 lies over the fixed block (100 to 164), 330 over the iced
    // block (300 to 364), and 500 over neither, so that harpoon rises to the ceiling.
    String level=START+"nb_blocks 2 block 100 150 horizontal 64 fixed block 300 150 horizontal 64 iced nb_balls 0 nb_ladders 0";
    int xs[]={130, 330, 500};
    for (int x : xs) {
      PangThread t=Pang.level(applet, level, 1, 0);
      HarpoonPool pool=(HarpoonPool)Pang.get(t, "harpoon_pool");
      pool.AddHarpoon(0, x, 250, 64, false);
      // A plain harpoon ends within 60 moves in every case.
      assertEquals(0, moveHarpoons(applet, t, 60));
      pool.AddHarpoon(0, x, 250, 64, true);
      // rise is the moves a fixed harpoon needs to reach its stop: 30 to the blocks at y 150, 50
      // to the ceiling. After rise+100 moves, a fixed block or the ceiling still holds it (count
      // 1), while the iced block does not. Twenty moves more and the held harpoon is gone.
      int rise=x==500 ? 50 : 30;
      assertEquals(x==330 ? 0 : 1, moveHarpoons(applet, t, rise+100));
      if (x!=330)
        assertEquals(0, moveHarpoons(applet, t, 20));
      // No points and both blocks still present: neither block type is broken by a harpoon.
      assertEquals(0, Pang.ints(t, "player_score")[0]);
      assertEquals(2, ((BlockPool)Pang.get(t, "block_pool")).GetNbBlocks());
    }
  }

  // A player who stops walking on ice slides on; on the floor he stops at once.
  @Test
  public void iceSlides() throws Exception {
    PangApplet applet=Pang.applet();
    // Two cases by index: the plain floor, or an iced block at y 362 spanning 10 to 618. Players
    // start at y 298 there so they stand on the block.
    String floors[]={"nb_blocks 0", "nb_blocks 1 block 10 362 horizontal 608 iced"};
    int ys[]={314, 298};
    int slides[]=new int[2];
    for (int i=0 ; i<2 ; i++) {
      PangThread t=Pang.level(applet, "player1 150 "+ys[i]+" player2 414 "+ys[i]+" "+floors[i]+" nb_balls 0 nb_ladders 0", 1, 0);
      Player player=((Player[])Pang.get(t, "player"))[0];
      // Right is held for three moves to get the player walking, then released. The drift over the
      // next 30 moves is stored: 0 on the floor, more than 20 px on ice.
      Pang.down(applet, Pang.RIGHT, 0);
      for (int n=0 ; n<3 ; n++)
        player.Move();
      Pang.up(applet, Pang.RIGHT);
      int x=player.rect.x;
      for (int n=0 ; n<30 ; n++) {
        player.Move();
        applet.RefreshScreen(0);
      }
      slides[i]=player.rect.x-x;
    }
    assertEquals(0, slides[0]);
    assertTrue(slides[1]>20);
  }

  // A wrong length, direction or type prints its message and puts nothing on the background.
  @Test
  public void wrongBlocksAreRefused() throws Exception {
    PangApplet applet=Pang.applet();
    PangThread t=Pang.level(applet, START+"nb_blocks 0 nb_balls 0 nb_ladders 0", 1, 0);
    final BlockPool blocks=(BlockPool)Pang.get(t, "block_pool");
    // The background block count is read after the level is built, so only the refused AddBlock
    // calls could change it.
    int before=(Integer)Pang.get(applet, "nb_background_blocks");
    assertEquals("Illegal block size: 80", Pang.err(() -> blocks.AddBlock(10, 10, 80, Block.HORIZONTAL, Block.DESTROYABLE)).trim());
    assertEquals("Illegal block size: 272", Pang.err(() -> blocks.AddBlock(10, 10, 272, Block.VERTICAL, Block.FIXED)).trim());
    assertEquals("Illegal direction", Pang.err(() -> blocks.AddBlock(10, 10, 32, Block.VERTICAL, Block.ICED)).trim());
    assertEquals("Illegal block type", Pang.err(() -> blocks.AddBlock(10, 10, 32, Block.HORIZONTAL, 3)).trim());
    assertEquals(before, Pang.get(applet, "nb_background_blocks"));
  }
}
