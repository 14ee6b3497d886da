/*
 * Provides the display, keyboard and sound layer of a two-player game applet, driven through
 * public calls by a PangThread started in start(). Drawing calls paint into an offscreen buffer
 * and queue dirty rectangles or sprites, then RefreshScreen composites the queued sprites, copies
 * the dirty parts (or the whole buffer) to the screen and paces frames. A level background of
 * brick border, level picture and stamped blocks is kept in its own image and re-laid as the
 * picture arrives through imageUpdate. Key handlers set per-player flags that the game polls, or
 * recorded demo tables stand in for them, and most shared state is guarded by the applet's
 * monitor.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class PangApplet extends Applet implements ImageObserver {

    /**
     * Game loop thread, replaced on each start() and stopped and cleared by stop() and destroy().
     */
    private PangThread pang_thread=null;

    Font font1, font2, font3;
    FontMetrics mfont1, mfont2, mfont3;
    /**
     * Ten greys filled in init: a ramp up over five steps followed by the same ramp mirrored back
     * down.
     */
    Color grey_colors[];

    private static final int MAX_BACKGROUND_BLOCKS=150;
    /**
     * Number of filled slots in the three parallel block arrays below; blocks are kept in
     * insertion order so UpdateBackground re-stamps them in that order.
     */
    private int nb_background_blocks;
    private Image background_blocks_img[];
    private int background_blocks_x[], background_blocks_y[];

    /**
     * Starts at -1 in init, so the first NewLevelBackground call always loads a picture, even for
     * level 0.
     */
    private int current_level;
    /**
     * last_level_update_img holds the level picture alone, without blocks, and is the source for
     * erasing a removed block.
     */
    private Image background_img, last_level_update_img, level_img;
    private Graphics background_gr, last_level_update_gr;
    /**
     * Row reported by the previous incremental imageUpdate for level_img, or -1 right after a new
     * level is set up.
     */
    private int last_y_update;
    private boolean is_background_shown, is_background_loaded;
    /**
     * Replaced level pictures still loading wait in background_loading_vec; once finished,
     * imageUpdate moves them to background_to_flush_vec, and the next NewLevelBackground flushes
     * them.
     */
    private Vector background_to_flush_vec, background_loading_vec;

    private Image buffer_img, backup_img;
    private Graphics buffer_gr, screen_gr;

    private static final int MAX_SPRITE_PLANES=8;
    private static final int MAX_SPRITES=200;
    /**
     * Per-plane count of sprites queued for the current frame; RefreshSprites resets every count
     * to zero after drawing.
     */
    private int nb_sprites[];
    private Sprite sprites_spr[][];
    private Image sprites_img[][];
    /**
     * Sprite image and rectangle are copied at queue time, so later changes to the Sprite do not
     * alter this frame's drawing.
     */
    private int x_sprites[][], y_sprites[][], w_sprites[][], h_sprites[][];

    private static final int MAX_REFRESH_AREAS=500;
    /**
     * Count of queued dirty rectangles; AddRefreshRect does not check it against
     * MAX_REFRESH_AREAS, so at most 500 may be queued between two RefreshScreen calls.
     */
    private int nb_refresh_areas;
    private int x_refresh[], y_refresh[], w_refresh[], h_refresh[];
    private boolean refresh_whole_screen;
    /**
     * -1 means no frame has been shown yet, so the first RefreshScreen does not sleep.
     */
    private long last_screen_refresh_time=-1;

    /**
     * Indexed by player; keyDown and keyUp set 1 while the key is held and 0 after release, and
     * only indices 0 and 1 are written.
     */
    private int fire_pressed[], left_pressed[], right_pressed[],
	up_pressed[], down_pressed[], next_level_pressed, quit_pressed,
	pause_pressed, sound_pressed;

    /**
     * Code of the most recent keyDown, or -1 after init and ForgetLastPressedKey.
     */
    private int last_pressed_key;

    private PangMediaTracker tracker=null;

    public String gif_dir, level_ext, audio_dir;
    private int nb_level_images;
    private int sound_on;
    private Hashtable sounds_hash;

    public Random random;

    /**
     * 1 while demo playback is on; the Is*Pressed(player) methods then read the tables below
     * instead of the key flags.
     */
    private int demo_mode;
    /**
     * Read positions into the demo tables; each DemoNext call returns the current entry and
     * advances by one.
     */
    private int bonus_type_demo_index, fire_demo_index, left_demo_index,
	right_demo_index, up_demo_index, down_demo_index;

    // expands a list of frame numbers into a per-frame table (1 on those frames, 0 elsewhere)
    private static int[] demo_frames(int nb_frames, int frames[]) {
      // Example: nb_frames 5 with frames {1, 3} gives {0, 1, 0, 1, 0}; a frame number at or above
      // nb_frames throws while the class is initialised.
      int table[]=new int[nb_frames];
      for (int i=0 ; i<frames.length ; i++)
        table[frames[i]]=1;
      return table;
    }

    /**
     * Read one entry per DemoNextBonusType call, in order; a thirteenth call runs past the end and
     * throws.
     */
    private static final int bonus_type_demo[]={
	-1, 2, -1, 2, -1, 6, -1, -1, -1, -1, -1, 7,
    };

    /**
     * Fire held on the listed frames only; frames 0 to 938 exist, and reading past them throws.
     */
    private static final int fire_demo[]=demo_frames(939, new int[]{
	126, 217, 322, 323, 336, 347, 348, 350,	373, 379, 388, 398,	399,
	409, 503, 563, 564, 607, 622, 694, 720,	827,
    });

    private static final int left_demo[]=demo_frames(920, new int[]{
	0, 1, 2, 3, 4, 5, 6, 7, 8,
	9, 10, 11, 12, 13, 
	14, 15, 16, 17, 18, 
	19, 20, 21, 22, 23, 
	32, 33, 34, 35, 
	127, 128, 129, 130, 131,
	132, 133, 134, 135, 136, 
	137, 138, 139, 140, 
	141, 142, 143, 144, 
	145, 146, 147, 148,	149, 
	
	150, 151, 152, 153, 
	154, 155, 156, 157,	158, 
	159, 160, 161, 162, 163, 164, 165, 166, 
	167, 168, 169, 170,	171,

	172, 173, 174, 175, 176, 177, 178, 179, 
	180, 181, 182, 183, 184, 185, 186, 187, 
	188, 189, 190, 191, 192, 193, 194, 
	195, 196, 197, 198, 199, 
	200, 201, 202, 203, 204, 
	205, 206, 207, 208, 209, 210, 211, 212, 
	213, 214, 215, 238, 239, 
	240, 241, 242, 243, 244, 245, 246, 247, 248, 272, 273, 
	274, 275, 276, 277, 278, 279, 280, 281, 
	282, 283, 284, 285, 286, 287, 302, 303, 
	304, 305, 306, 307, 308, 309, 310, 311, 312, 313, 314, 325, 326, 
	327, 328, 356, 357, 358, 359, 360, 361, 
	366, 
	367, 492, 493, 494, 
	495, 496, 497, 498, 499, 500, 501, 
	515, 516, 517, 518, 519, 520, 521, 522, 
	523, 524, 525, 526, 527, 528, 529, 530, 
	531, 532, 533, 534, 535, 536, 537, 538, 
	539, 540, 541, 542, 543, 544, 591, 

	
	592, 678, 679,
	680, 681, 682, 683, 684, 716, 717, 718, 719,
	
	720, 721, 722, 723, 724, 725, 726, 727, 728, 729, 730, 731, 
	732, 733, 734, 735, 736, 737, 738, 739, 740, 741, 742, 743, 
	744, 745, 746, 747, 748, 749, 750, 751, 752, 753, 754, 
	755, 756, 757, 758, 

	793, 794, 
	795, 796, 797, 798, 814, 815, 816, 817, 818,

	819, 820, 821, 822, 823,	824, 825, 826, 827, 828, 829, 830, 831,

	832, 833, 834, 835, 836, 837, 838, 839, 840, 841, 842, 843, 844,

	845, 846, 847, 848, 849, 850, 851, 868,	869, 870, 871, 872, 873,

	874, 914, 915, 916, 917, 918, 919,
    });

    private static final int right_demo[]=demo_frames(602, new int[]{
	15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28,
	29, 30, 31, 32, 33, 34, 35, 36, 37, 38,	39, 40, 41, 42,
	43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56,
	57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73,
	74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89,
	99, 100, 
	101, 102, 103, 104, 105, 
	106, 107, 108, 
	109, 110, 111, 113, 
	114, 115, 116, 137, 138, 139, 140, 141, 142, 
	144, 145, 146, 147, 148,	149, 150, 151, 152, 153, 154, 158, 
	159, 160, 200, 201, 202, 203,
	213, 214, 215, 216, 217, 218, 219, 220, 224, 225, 226, 227, 228, 229, 238, 
	239, 240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 250, 251, 252, 253, 
	254, 255, 256, 257, 258, 259, 260, 261, 262, 263, 
	264, 265, 266, 267, 268, 269, 270, 271, 272, 273, 274, 275, 276, 277, 
	278, 279, 280, 281, 282, 283, 284, 285, 286, 287, 288, 289, 290, 291,
	292, 293, 294, 295, 296, 297, 298, 299, 300, 301, 302, 303, 304, 305,
	306, 307, 308, 309, 310, 311, 312, 313, 314, 315, 316, 317, 318, 319,
	320, 321, 322, 393, 394,	431, 432, 433, 434, 435, 436, 437, 438,
	439, 440, 441, 442, 443, 444, 445, 446, 447, 448, 449, 450, 
	451, 452, 453, 454,	455, 456, 457, 458, 459, 460, 461, 462,
	463, 464, 465, 469, 470, 471, 472, 473, 474, 475,
	476, 477, 501, 502, 503, 504, 534, 535, 536, 537,
	538, 539, 540, 
    });

    /**
     * All zeros, so during playback up is never reported as held.
     */
    private static final int up_demo[]=new int[316];

    private static final int down_demo[]=new int[316];

  /**
   * Draws the block into both the buffer and the background image so it survives later background
   * repaints, and records it so UpdateBackground can re-stamp it over a newly arrived picture. At
   * 150 blocks further calls are reported and ignored.
   */
  public synchronized void AddBackgroundBlock(Image imgv, int x, int y) {
    if (nb_background_blocks==MAX_BACKGROUND_BLOCKS) {
      System.err.println("PangApplet: too many background blocks!");
      return;
    }
    buffer_gr.drawImage(imgv, x, y, this);
    background_gr.drawImage(imgv, x, y, this);
    background_blocks_img[nb_background_blocks]=imgv;
    background_blocks_x[nb_background_blocks]=x;
    background_blocks_y[nb_background_blocks]=y;
    nb_background_blocks++;
  }

  /**
   * Queues a screen area for RefreshScreen to copy from the buffer; callers hold the monitor, and
   * the counter is reset only by RefreshScreen.
   */
  private synchronized void AddRefreshRect(int x, int y, int width, int height) {
    x_refresh[nb_refresh_areas]=x;
    y_refresh[nb_refresh_areas]=y;
    w_refresh[nb_refresh_areas]=width;
    h_refresh[nb_refresh_areas]=height;
    nb_refresh_areas++;
  }

  /**
   * Blacks out the buffer and forces the next RefreshScreen to copy the whole buffer instead of
   * only the queued rectangles.
   */
  public synchronized void ClearScreen() {
    buffer_gr.setColor(Color.black);
    buffer_gr.fillRect(0, 0, 628, 518);
    refresh_whole_screen=true;
  }

  /**
   * Returns the next recorded bonus value; the index advances even when demo mode is off.
   */
  public int DemoNextBonusType() {
    return bonus_type_demo[bonus_type_demo_index++];
  }

  private int DemoNextDown() {
    return down_demo[down_demo_index++];
  }

  private int DemoNextFire() {
    return fire_demo[fire_demo_index++];
  }

  private int DemoNextLeft() {
    return left_demo[left_demo_index++];
  }

  private int DemoNextRight() {
    return right_demo[right_demo_index++];
  }

  private int DemoNextUp() {
    return up_demo[up_demo_index++];
  }

  /**
   * Centres against the 628-pixel width: a string 200 wide gets x = (628 - 200) / 2 = 214, and a
   * string wider than 628 gets a negative x.
   */
  public void DirectDrawCenteredString(String str, Font font, Color col, int y) {
    FontMetrics fm;
    int swidth, x;

    fm=getFontMetrics(font);
    swidth=fm.stringWidth(str);
    x=(628-swidth)/2;
    DirectDrawString(str, font, col, x, y);
  }

  /**
   * The Direct* methods draw straight to the screen, bypassing the buffer, so the next refresh of
   * that area overwrites what they drew.
   */
  public synchronized void DirectDrawRect(Color col, int x, int y, int width, int height) {
    screen_gr.setColor(col);
    screen_gr.drawRect(x, y, width, height);
  }

  public synchronized void DirectDrawString(String str, Font font, Color col, int x, int y) {
    screen_gr.setColor(col);
    screen_gr.setFont(font);
    screen_gr.drawString(str, x, y);
  }

  public synchronized void DirectFillRect(Color col, int x, int y, int width, int height) {
    screen_gr.setColor(col);
    screen_gr.fillRect(x, y, width, height);
  }

  public void DrawCenteredString(String str, Font font, Color col, int y) {
    FontMetrics fm;
    int swidth, x;

    fm=getFontMetrics(font);
    swidth=fm.stringWidth(str);
    x=(628-swidth)/2;
    DrawString(str, font, col, x, y);
  }

  /**
   * Draws through a copy of the buffer's Graphics so the clip does not stay on buffer_gr, and
   * marks only the clipped area dirty.
   */
  public synchronized void DrawClippedImage(Image imgv, int x, int y, 
		     int x_clip, int y_clip, int w_clip, int h_clip,
		     ImageObserver obs) {
    Graphics gr;
    gr=buffer_gr.create();
    gr.clipRect(x_clip, y_clip, w_clip, h_clip);
    gr.drawImage(imgv, x, y, obs);
    gr.dispose();
    AddRefreshRect(x_clip, y_clip, w_clip, h_clip);
  }

  public synchronized void DrawImage(Image imgv, int x, int y, ImageObserver obs) {
    buffer_gr.drawImage(imgv, x, y, obs);
    // Dirty size comes from the image itself; while it is unknown, getWidth and getHeight return
    // -1 and the queued rectangle covers nothing.
    AddRefreshRect(x, y, imgv.getWidth(obs), imgv.getHeight(obs));
  }

  /**
   * Queues the sprite for this frame without repainting anything under it, unlike DrawSprite.
   */
  public synchronized void DrawNewSprite(Sprite spv) {
    int i;
    i=nb_sprites[spv.plane];
    sprites_spr[spv.plane][i]=spv;
    sprites_img[spv.plane][i]=spv.img;
    x_sprites[spv.plane][i]=spv.rect.x;
    y_sprites[spv.plane][i]=spv.rect.y;
    w_sprites[spv.plane][i]=spv.rect.width;
    h_sprites[spv.plane][i]=spv.rect.height;
    nb_sprites[spv.plane]++;
    AddRefreshRect(spv.rect.x, spv.rect.y, spv.rect.width, spv.rect.height);
  }

  public synchronized void DrawRect(Color col, int x, int y, int width, int height) {
    buffer_gr.setColor(col);
    buffer_gr.drawRect(x, y, width, height);
    // An AWT drawRect outline spans width+1 by height+1 pixels, so the dirty area is grown to
    // match.
    AddRefreshRect(x, y, width+1, height+1);
  }

  /**
   * Restores the background under the sprite's previous rectangle in the buffer, queues the sprite
   * at its new rectangle to be drawn by RefreshSprites, and marks the sprite's own refresh
   * rectangle dirty.
   */
  public synchronized void DrawSprite(Sprite spv) {
    Graphics gr;
    int i;

    gr=buffer_gr.create();
    gr.clipRect(spv.x_old, spv.y_old, spv.w_old, spv.h_old);
    gr.drawImage(background_img, 0, 0, this);
    gr.dispose();

    i=nb_sprites[spv.plane];
    sprites_spr[spv.plane][i]=spv;
    sprites_img[spv.plane][i]=spv.img;
    x_sprites[spv.plane][i]=spv.rect.x;
    y_sprites[spv.plane][i]=spv.rect.y;
    w_sprites[spv.plane][i]=spv.rect.width;
    h_sprites[spv.plane][i]=spv.rect.height;
    nb_sprites[spv.plane]++;
    AddRefreshRect(spv.x_refresh, spv.y_refresh, spv.w_refresh, spv.h_refresh);
  }

  public synchronized void DrawString(String str, Font font, Color col, int x, int y) {
    buffer_gr.setColor(col);
    buffer_gr.setFont(font);
    int width=getFontMetrics(font).stringWidth(str);
    int height_up=getFontMetrics(font).getAscent();
    int height_down=getFontMetrics(font).getDescent();
    buffer_gr.drawString(str, x, y);
    // The string's box runs from the baseline up by the ascent and down by the descent: baseline
    // 100, ascent 20 and descent 5 give rows 80 to 104.
    AddRefreshRect(x, y-height_up, width, height_up+height_down);
  }

  public synchronized void DrawVerticalLine(Color col, int x, int y1, int y2) {
    buffer_gr.setColor(col);
    buffer_gr.drawLine(x, y1, x, y2);
    // Covers both endpoints whichever is larger: y1 = 50 and y2 = 40 give a 1-by-11 area starting
    // at row 40.
    AddRefreshRect(x, Math.min(y1, y2), 1, Math.abs(y1-y2)+1);
  }

  /**
   * A sprite queued this frame is dropped from its plane's queue, shifting later entries left to
   * keep their drawing order, and nothing is repainted. A sprite not queued has the background
   * painted over its current rectangle in the buffer.
   */
  public synchronized void EraseSprite(Sprite spv) {
    int i;
    for (i=0 ; i<nb_sprites[spv.plane] ; i++)
      if (sprites_spr[spv.plane][i]==spv)
	break;
    if (i<nb_sprites[spv.plane]) {
      for (int j=i ; j<nb_sprites[spv.plane]-1 ; j++) {
	sprites_spr[spv.plane][j]=sprites_spr[spv.plane][j+1];
	sprites_img[spv.plane][j]=sprites_img[spv.plane][j+1];
	x_sprites[spv.plane][j]=x_sprites[spv.plane][j+1];
	y_sprites[spv.plane][j]=y_sprites[spv.plane][j+1];
	w_sprites[spv.plane][j]=w_sprites[spv.plane][j+1];
	h_sprites[spv.plane][j]=h_sprites[spv.plane][j+1];
      }
      nb_sprites[spv.plane]--;
    }
    else {
      Graphics gr;
      gr=buffer_gr.create();
      gr.clipRect(spv.rect.x, spv.rect.y, spv.rect.width, spv.rect.height);
      gr.drawImage(background_img, 0, 0, this);
      gr.dispose();
      AddRefreshRect(spv.rect.x, spv.rect.y, spv.rect.width, spv.rect.height);
    }
  }

  public synchronized void FillRect(Color col, int x, int y, int width, int height) {
    buffer_gr.setColor(col);
    buffer_gr.fillRect(x, y, width, height);
    // Dirty area is one pixel wider and taller than the fill, matching the DrawRect padding.
    AddRefreshRect(x, y, width+1, height+1);
  }

  public synchronized void ForgetLastPressedKey() {
    last_pressed_key=-1;
  }

  public synchronized void HideBackground() {
    is_background_shown=false;
  }

  public int IsDemoMode() {
    return demo_mode;
  }

  /**
   * In demo mode the player argument is ignored and each call consumes one frame, so the game must
   * ask exactly once per frame per control to stay in step with the recording.
   */
  public synchronized int IsDownPressed(int player) {
    if (demo_mode==1)
      return DemoNextDown();
    else
      return down_pressed[player];
  }

  public synchronized int IsFirePressed(int player) {
    if (demo_mode==1)
      return DemoNextFire();
    else
      return fire_pressed[player];
  }

  public synchronized int IsLeftPressed(int player) {
    if (demo_mode==1)
      return DemoNextLeft();
    else
      return left_pressed[player];
  }

  /**
   * Next level, pause, quit and sound flags come only from the keyboard, even in demo mode.
   */
  public synchronized int IsNextLevelPressed() {
    return next_level_pressed;
  }

  public synchronized int IsPausePressed() {
    return pause_pressed;
  }

  public synchronized int IsQuitPressed() {
    return quit_pressed;
  }

  public synchronized int IsRightPressed(int player) {
    if (demo_mode==1)
      return DemoNextRight();
    else
      return right_pressed[player];
  }

  public synchronized int IsSoundOn() {
    return sound_on;
  }

  public synchronized int IsSoundPressed() {
    return sound_pressed;
  }

  public synchronized int IsUpPressed(int player) {
    if (demo_mode==1)
      return DemoNextUp();
    else
      return up_pressed[player];
  }

  public synchronized int LastPressedKey() {
    return last_pressed_key;
  }

  /**
   * Flushes replaced pictures that have finished loading, then, only if the level changed, swaps
   * in a new level picture and blanks the picture area. It then rebuilds the border and picture in
   * the background image, drops all blocks and copies the whole background into the buffer.
   */
  public synchronized void NewLevelBackground(int level) {
    Image imgv;
    int i, x, y;

    for (i=0 ; i<background_to_flush_vec.size() ; i++) {
      imgv=(Image)background_to_flush_vec.elementAt(i);
      imgv.flush();
    }
    background_to_flush_vec=new Vector();
    if (level!=current_level) {
      try {
	i=0;
	// Level 0 always uses picture 0; other levels pick at random: with nb_level_images 25,
	// RandomInt gives 0 to 24, so i is 1 to 25.
	if (level!=0)
	  i=RandomInt(nb_level_images)+1;
	if (level_img!=null) {
	  // A replaced picture that is still loading is not flushed yet; imageUpdate moves it to the
	  // flush list once it finishes.
	  if (is_background_loaded)
	    level_img.flush();
	  else
	    background_loading_vec.addElement(level_img);
	}
	// With the default parameters this builds gif/level3.gif for i = 3, relative to the page; the
	// image only starts loading when StartLoadingBackground calls prepareImage.
	level_img=getImage(new URL(getDocumentBase(),
				   gif_dir+"/level"+i+"."+level_ext));
	is_background_loaded=false;
      } catch (Exception e) {
	System.out.println("PangApplet exception: "+e);
      }
      last_level_update_gr.setColor(Color.black);
      last_level_update_gr.fillRect(0, 0, 608, 368);
    }
    current_level=level;
    background_gr.setColor(Color.black);
    background_gr.fillRect(0, 0, 628, 388);
    // Side columns are drawn one 10-pixel cell at a time through a clip at x = 0 and x = 618, for
    // y from 0 to 370.
    for (y=0 ; y<378 ; y+=10) {
      Graphics gr;
      gr=background_gr.create();
      gr.clipRect(0, y, 10, 10);
      gr.drawImage(tracker.brick_img, 0, y, this);
      gr.dispose();
      gr=background_gr.create();
      gr.clipRect(618, y, 10, 10);
      gr.drawImage(tracker.brick_img, 618, y, this);
      gr.dispose();
    }
    for (x=-10 ; x<628 ; x+=20) {
      background_gr.drawImage(tracker.brick_img, x, 0, this);
      background_gr.drawImage(tracker.brick_img, x, 378, this);
    }
    // Copies whatever part of the level picture has arrived so far; imageUpdate later fills in the
    // rest.
    background_gr.drawImage(last_level_update_img, 10, 10, this);
    nb_background_blocks=0;
    // Resetting to -1 means the first incremental update of the new picture never counts as a
    // restart.
    last_y_update=-1;
    is_background_shown=true;
    DrawImage(background_img, 0, 0, this);
  }

  public synchronized void PlaySound(String filename) {
    AudioClip audv;
    // Silent while sound is off; names with no clip registered through SoundLoaded are ignored.
    if (sound_on==0)
      return;
    audv=(AudioClip)sounds_hash.get(filename);
    if (audv!=null)
      audv.play();
  }

  /**
   * nextDouble lies in [0, 1), so the result is 0 to n-1: n = 25 gives 0 to 24, and n = 0 gives 0.
   */
  public int RandomInt(int n) {
    int i;
    i=(int)(random.nextDouble()*n);
    // guard against the product rounding up to n
    if (i==n)
      return(0);
    return i;
  }

  /**
   * Copies the whole background into the buffer, wiping sprites and text drawn over it, and forces
   * a full screen copy.
   */
  public synchronized void RefreshBackground() {
    buffer_gr.drawImage(background_img, 0, 0, this);
    refresh_whole_screen=true;
  }

  /**
   * Composites the queued sprites into the buffer first, then copies to the screen only the queued
   * rectangles, each through its own clip, unless a full copy was requested.
   */
  public synchronized void RefreshScreen(long period) {
    long time, total_time;
    int i;

    RefreshSprites();
    if (!refresh_whole_screen) {
      for (i=0 ; i<nb_refresh_areas ; i++) {
	Graphics gr;
	gr=screen_gr.create();
	gr.clipRect(x_refresh[i], y_refresh[i], w_refresh[i], h_refresh[i]);
	gr.drawImage(buffer_img, 0, 0, this);
	gr.dispose();
      }
    }
    else {
      refresh_whole_screen=false;
      screen_gr.drawImage(buffer_img, 0, 0, this);
    }
    // Flushes pending drawing to the display before the frame is timed.
    getToolkit().sync();
    nb_refresh_areas=0;

    // Pacing: if 12 ms passed since the previous call and period is 30, this sleeps 18 ms. The
    // time stored is taken after sleeping, so each frame lasts at least period ms.
    time=System.currentTimeMillis();
    if (last_screen_refresh_time!=-1) {
      total_time=time-last_screen_refresh_time;
      if (total_time<period)
	try {
	  Thread.sleep(period-total_time);
	} catch (Exception e) {
	}
    }
    last_screen_refresh_time=System.currentTimeMillis();
  }

  /**
   * Planes are drawn from the highest index down, so plane 0 ends up on top; within a plane,
   * sprites are drawn in queue order. Queues are emptied afterwards, so sprites must be queued
   * again each frame.
   */
  synchronized void RefreshSprites() {
    int i, j;

    for (i=MAX_SPRITE_PLANES-1 ; i>=0 ; i--) {
      for (j=0 ; j<nb_sprites[i] ; j++) {
	Graphics gr;
	gr=buffer_gr.create();
	gr.clipRect(x_sprites[i][j], y_sprites[i][j], w_sprites[i][j], h_sprites[i][j]);
	gr.drawImage(sprites_img[i][j], x_sprites[i][j], y_sprites[i][j], this);
	gr.dispose();
      }
      nb_sprites[i]=0;
    }
  }

  public synchronized void RefreshWholeScreen(long val) {
    refresh_whole_screen=true;
    RefreshScreen(val);
  }

  /**
   * Only the first block matching the same Image reference and the same position is removed; its
   * area is repainted from the block-free level picture in both the background and the buffer.
   */
  public synchronized void RemoveBackgroundBlock(Image imgv, int x, int y) {
    Graphics gr;
    for (int i=0 ; i<nb_background_blocks ; i++)
      if (background_blocks_img[i]==imgv &&
	  background_blocks_x[i]==x &&
	  background_blocks_y[i]==y) {
	gr=background_gr.create();
	// The block's size is read from the image, so removing a block whose image size is not yet
	// known repaints nothing.
	gr.clipRect(x, y, imgv.getWidth(this), imgv.getHeight(this));
	gr.drawImage(last_level_update_img, 10, 10, this);
	gr.dispose();
	gr=buffer_gr.create();
	gr.clipRect(x, y, imgv.getWidth(this), imgv.getHeight(this));
	gr.drawImage(last_level_update_img, 10, 10, this);
	gr.dispose();
	for (int j=i ; j<nb_background_blocks-1 ; j++) {
	  background_blocks_img[j]=
	    background_blocks_img[j+1];
	  background_blocks_x[j]=background_blocks_x[j+1];
	  background_blocks_y[j]=background_blocks_y[j+1];
	}
	nb_background_blocks--;
	return;
      }
  }

  public void ResetDemoMode() {
    demo_mode=0;
  }

  /**
   * Draws the snapshot taken by SaveScreen back into the buffer and marks the same 628-by-518 area
   * dirty, then flushes the snapshot, so each restore needs a fresh SaveScreen.
   */
  public synchronized void RestoreScreen() {
    buffer_gr.drawImage(backup_img, 0, 0, this);
    backup_img.flush();
    AddRefreshRect(0, 0, 628, 518);
  }

  /**
   * Each call allocates a new 628-by-518 image holding a copy of the buffer's upper part.
   */
  public synchronized void SaveScreen() {
    backup_img=createImage(628, 518);
    Graphics gr=backup_img.getGraphics();
    gr.drawImage(buffer_img, 0, 0, this);
    gr.dispose();
  }

  /**
   * Rewinds every demo table, so playback always starts from frame 0.
   */
  public void SetDemoMode() {
    demo_mode=1;
    bonus_type_demo_index=0;
    fire_demo_index=0;
    left_demo_index=0;
    right_demo_index=0;
    up_demo_index=0;
    down_demo_index=0;
  }

  public synchronized void ShowBackground() {
    is_background_shown=true;
  }

  public synchronized void SoundLoaded(String filename, AudioClip audv) {
    sounds_hash.put(filename, audv);
  }

  /**
   * Starts loading the current level picture with this applet as observer, which makes imageUpdate
   * receive its progress.
   */
  public void StartLoadingBackground() {
    prepareImage(level_img, this);
  }

  public synchronized void ToggleSound() {
    if (sound_on==0)
      sound_on=1;
    else
      sound_on=0;
  }

  /**
   * Redraws the level picture at its current load state, re-stamps every block over it, and shows
   * the result only while the background is marked shown.
   */
  synchronized void UpdateBackground() {
    last_level_update_gr.drawImage(level_img, 0, 0, this);
    background_gr.drawImage(last_level_update_img, 10, 10, this);
    for (int i=0 ; i<nb_background_blocks ; i++)
      background_gr.drawImage(background_blocks_img[i], 
			      background_blocks_x[i],
			      background_blocks_y[i], 
			      this);
    if (is_background_shown)
      RefreshBackground();
  }

  /**
   * Loops while pause or any movement or fire key of player 0 or 1 is held; wait() releases the
   * monitor so keyDown and keyUp can run and wake it with notifyAll. Called on the thread that
   * delivers key events, it would never return.
   */
  public synchronized void WaitForAllKeysReleased() {
    int i;
    boolean b;

    while (true) {
      b=true;
      if (pause_pressed==1)
	b=false;
      for (i=0 ; i<2 ; i++)
	if (fire_pressed[i]==1 ||
	    left_pressed[i]==1 ||
	    right_pressed[i]==1 ||
	    up_pressed[i]==1 ||
	    down_pressed[i]==1)
	  b=false;
      if (b==true)
	break;
      try {
	wait();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Stops both worker threads and clears the references so a later start() builds new ones.
   */
  public void destroy() {
    if (tracker!=null && tracker.isAlive()) {
      tracker.stop();
      tracker=null;
    }
    if (pang_thread!=null && pang_thread.isAlive()) {
      pang_thread.stop();
      pang_thread=null;
    }
  }


  public boolean imageUpdate(Image img, int flags, int x, int y, 
			     int width, int height) {
    int i;
    // Any other image here is a replaced level picture; it is handed to the flush list only once
    // it is finished, errored or aborted.
    if (img!=level_img) {
      if ((flags & ALLBITS)==0 &&
	  (flags & ERROR)==0 &&
	  (flags & ABORT)==0)
	return (true);
      for (i=0 ; i<background_loading_vec.size() ; i++) {
	if (background_loading_vec.elementAt(i)==img) {
	  background_to_flush_vec.addElement(img);
	  background_loading_vec.removeElementAt(i);
	}
      }
      return (true);
    }
    else {
      // While the level picture is still arriving, a reported row above the previous one means a
      // new pass has begun, so the partly loaded picture is redrawn. Example: rows 100 then 0
      // trigger UpdateBackground, while the first report after -1 never does.
      if ((flags & ALLBITS)==0 &&
	  (flags & ERROR)==0 &&
	  (flags & ABORT)==0) {
	if (y<last_y_update)
	  UpdateBackground();
	last_y_update=y;
	return (true);
      }
      // Marked loaded even on error or abort so a later level change flushes it, but the
      // background is redrawn only when all bits have arrived.
      is_background_loaded=true;
      if ((flags & ALLBITS)!=0)
	UpdateBackground();
      // Every branch returns true, so the toolkit keeps sending progress for every image.
      return (true);
    }
  }


  public void init() {
    int i;

    // The buffer and window are 628 by 548; the background image is 628 by 388, and the level
    // picture area inside its 10-pixel border is 608 by 368.
    resize(628, 548);
    screen_gr=getGraphics();
    buffer_img=createImage(628, 548);
    buffer_gr=buffer_img.getGraphics();
    buffer_gr.setColor(Color.black);
    buffer_gr.fillRect(0, 0, 628, 548);
    background_img=createImage(628, 388);
    background_gr=background_img.getGraphics();
    background_gr.setColor(Color.black);
    background_gr.fillRect(0, 0, 628, 388);
    background_to_flush_vec=new Vector();
    background_loading_vec=new Vector();
    last_level_update_img=createImage(608, 368);
    last_level_update_gr=last_level_update_img.getGraphics();
    nb_background_blocks=0;
    background_blocks_img=new Image[MAX_BACKGROUND_BLOCKS];
    background_blocks_x=new int[MAX_BACKGROUND_BLOCKS];
    background_blocks_y=new int[MAX_BACKGROUND_BLOCKS];
    level_img=null;
    current_level=-1;
    nb_refresh_areas=0;
    refresh_whole_screen=false;
    x_refresh=new int[MAX_REFRESH_AREAS];
    y_refresh=new int[MAX_REFRESH_AREAS];
    w_refresh=new int[MAX_REFRESH_AREAS];
    h_refresh=new int[MAX_REFRESH_AREAS];
    nb_sprites=new int[MAX_SPRITE_PLANES];
    sprites_spr=new Sprite[MAX_SPRITE_PLANES][];
    sprites_img=new Image[MAX_SPRITE_PLANES][];
    x_sprites=new int[MAX_SPRITE_PLANES][];
    y_sprites=new int[MAX_SPRITE_PLANES][];
    w_sprites=new int[MAX_SPRITE_PLANES][];
    h_sprites=new int[MAX_SPRITE_PLANES][];
    for (i=0 ; i<MAX_SPRITE_PLANES ; i++) {
      nb_sprites[i]=0;
      sprites_spr[i]=new Sprite[MAX_SPRITES];
      sprites_img[i]=new Image[MAX_SPRITES];
      x_sprites[i]=new int[MAX_SPRITES];
      y_sprites[i]=new int[MAX_SPRITES];
      w_sprites[i]=new int[MAX_SPRITES];
      h_sprites[i]=new int[MAX_SPRITES];
    }
    font1=new Font("TimesRoman", Font.PLAIN, 30);
    font2=new Font("TimesRoman", Font.PLAIN, 13);
    font3=new Font("TimesRoman", Font.PLAIN, 20);
    mfont1=getFontMetrics(font1);
    mfont2=getFontMetrics(font2);
    mfont3=getFontMetrics(font3);
    grey_colors=new Color[10];
    for (i=0 ; i<5 ; i++)
      grey_colors[i]=new Color(55+50*i, 55+50*i, 55+50*i);
    for (i=0 ; i<5 ; i++)
      grey_colors[i+5]=grey_colors[4-i];
    fire_pressed=new int[3];
    up_pressed=new int[3];
    down_pressed=new int[3];
    left_pressed=new int[3];
    right_pressed=new int[3];
    for (i=0 ; i<3 ; i++) {
      fire_pressed[i]=0;
      left_pressed[i]=0;
      right_pressed[i]=0;
      up_pressed[i]=0;
      down_pressed[i]=0;
    }
    next_level_pressed=0;
    quit_pressed=0;
    pause_pressed=0;
    sound_pressed=0;
    last_pressed_key=-1;
    sound_on=1;
    sounds_hash=new Hashtable();
    random=new Random();
    // Demo playback is off until SetDemoMode is called.
    ResetDemoMode();
  }


  /**
   * Sets the held flag for player 0 or player 1, records the key for LastPressedKey, and wakes
   * WaitForAllKeysReleased. Returning false leaves the event unhandled, so it can pass on to
   * containers.
   */
  public synchronized boolean keyDown(Event event, int key) {
    last_pressed_key=key;
    switch (key) {
/* player 1 */
    case 83: case 115: up_pressed[0]=1;  break;
    case 88: case 120: down_pressed[0]=1;  break;
    case 75: case 107: left_pressed[0]=1;  break;
    case 76: case 108: right_pressed[0]=1;  break;
    case 32: fire_pressed[0]=1; break;

/* player 2 */
    case Event.UP: case 56: up_pressed[1]=1;  break;
    case Event.DOWN: case 50: down_pressed[1]=1;  break;
    case Event.LEFT: case 52: left_pressed[1]=1;  break;
    case Event.RIGHT: case 54: right_pressed[1]=1;  break;
    case Event.ENTER: case 65421: fire_pressed[1]=1; break;

    // The next-level flag is set only while the ALT modifier is down, but keyUp clears it whatever
    // the modifiers.
    case 78: case 110: if ((event.modifiers & Event.ALT_MASK)!=0) next_level_pressed=1; break;
    case Event.ESCAPE: quit_pressed=1;  break;
    case 112: case 80: pause_pressed=1;  break;
    case 116: case 84: sound_pressed=1;  break;
    }
    notifyAll();
    return(false);
  }

  public synchronized boolean keyUp(Event event, int key) {
    switch (key) {
/* player 1 */
    case 83: case 115: up_pressed[0]=0;  break;
    case 88: case 120: down_pressed[0]=0;  break;
    case 75: case 107: left_pressed[0]=0;  break;
    case 76: case 108: right_pressed[0]=0;  break;
    case 32: fire_pressed[0]=0; break;

/* player 2 */
    case Event.UP: case 56: up_pressed[1]=0;  break;
    case Event.DOWN: case 50: down_pressed[1]=0;  break;
    case Event.LEFT: case 52: left_pressed[1]=0;  break;
    case Event.RIGHT: case 54: right_pressed[1]=0;  break;
    case Event.ENTER: case 65421: fire_pressed[1]=0; break;

    case 78: case 110: next_level_pressed=0; break;
    case Event.ESCAPE: quit_pressed=0;  break;
    case 112: case 80: pause_pressed=0;  break;
    case 116: case 84: sound_pressed=0;  break;
    }
    notifyAll();
    return(false);
  }

  /**
   * Asks for keyboard focus so key events reach keyDown and keyUp.
   */
  public boolean mouseDown(Event evt, int x, int y) {
    requestFocus();
    return true;
  }

  public boolean mouseEnter(Event evt, int x, int y) {
    requestFocus();
    return true;
  }

  /**
   * Repaints the window from the buffer without drawing anything new.
   */
  public synchronized void paint(Graphics gr) {
    gr.drawImage(buffer_img, 0, 0, this);
    gr.dispose();
    getToolkit().sync();
  }

  /**
   * Reads applet parameters with defaults, then replaces any running media tracker and game thread
   * with fresh ones, the game thread at one priority level above the tracker.
   */
  public void start() {
    gif_dir=getParameter("gif_dir");
    if (gif_dir==null)
      gif_dir="gif";
    level_ext=getParameter("level_ext");
    if (level_ext==null)
      level_ext="gif";
    audio_dir=getParameter("audio_dir");
    if (audio_dir==null)
      audio_dir="sounds";
    try {
      String str;
      str=getParameter("nb_level_images");
      if (str==null)
	nb_level_images=25;
      else
	nb_level_images=Integer.parseInt(str);
    } catch (NumberFormatException e) {
      System.err.println("Exception in reading nb_level_images");
    }
    if (tracker!=null)
      tracker.stop();
    tracker=new PangMediaTracker(this);
    tracker.setPriority(Thread.MIN_PRIORITY);
    tracker.start();
    if (pang_thread!=null)
      pang_thread.stop();
    pang_thread=new PangThread(this, tracker);
    pang_thread.setPriority(Thread.MIN_PRIORITY+1);
    pang_thread.start();
  }

  public void stop() {
    if (tracker!=null && tracker.isAlive()) {
      tracker.stop();
      tracker=null;
    }
    if (pang_thread!=null && pang_thread.isAlive()) {
      pang_thread.stop();
      pang_thread=null;
    }
  }

  /**
   * Overriding update skips AWT's default clear-then-paint and copies the buffer directly, so the
   * window does not flash black.
   */
  public synchronized void update(Graphics gr) {
    gr.drawImage(buffer_img, 0, 0, this);
    gr.dispose();
    getToolkit().sync();
  }

}
