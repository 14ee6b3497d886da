/*
 * Loads the applet's cropped image frames and its sound clips, drawing a labelled progress bar
 * while they arrive. The constructor cuts each sprite sheet into sub-images through RegisterImage,
 * which files each crop under one of three group IDs and a rank, in parallel arrays and two
 * hashtables. run then takes the groups in ID order: it starts each group's images with
 * prepareImage and waits on this object's monitor until imageUpdate, through ImageLoaded, has
 * counted them all and called notifyAll. WaitForImages lets other threads block on the same
 * counts, and after StartLoadingSounds run fetches each sound and hands it to the applet.
 */
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Image;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Acts both as the loading thread and as the ImageObserver given to prepareImage, so
 * image-producer callbacks and waiting threads meet on this one monitor.
 */
public class PangMediaTracker extends Thread implements ImageObserver {
  
  /**
   * Group IDs index nb_images, nb_images_loaded and description; MAX_ID is the number of groups,
   * and run loads groups in ascending ID order.
   */
  public static final int ACCESSING_ID    = 0;
  public static final int PRESENTATION_ID = 1;
  public static final int GAME_ID         = 2;
  public static final int MAX_ID          = 3;

  // Reference to applet
  // -------------------
  private PangApplet applet = null;


  // Loading sounds
  // --------------
  private boolean start_loading_sounds;
  /**
   * Each name is resolved against applet.audio_dir and also serves as the ID string passed to
   * SoundLoaded.
   */
  private final String[] sounds_str = {
    "pop.au", "get_ready1.au", "get_ready2.au", "die1.au",
    "die2.au", "die3.au", "die4.au", "die5.au", "die6.au", "die7.au",
    "die8.au", "die9.au", "end_level1.au", "end_level2.au", "end_level3.au",
    "end_level4.au", "end_level5.au", "end_level6.au", "end_level7.au",
    "end_level8.au", "end_level9.au", "end_level10.au", "end_level11.au",
    "block1.au", "block2.au", "invincibility.au", "bonus1.au", "bonus2.au",
    "bonus3.au", "bonus4.au", "bonus5.au", "bonus6.au", "bonus7.au",
    "bonus8.au", "bonus9.au", "bonus_laser.au", "game_over.au", "harpoon1.au",
    "harpoon2.au", "laser.au", "life.au", "warning1.au", "warning2.au",
    "warning3.au", "warning4.au", "warning5.au", "warning6.au", "warning7.au"
  };


  // Images
  // ------
  private Image   accessing_img;
  /**
   * Public frames are crops of shared sheets filled in by the constructor; an entry stays null if
   * RegisterImage refused it or an exception cut construction short.
   */
  public  Image[] title_img;
  public  Image   credits_img;
  public  Image   brick_img;
  public  Image[] life_img;
  public  Image[] ball_img;
  public  Image[] block_img;
  public  Image[][] bonus_img;
  public  Image[][] explosion_img;
  public  Image[] harpoon_img;
  public  Image   ladder_img;
  public  Image[][] player_img;
  public  Image[] flash_img;
  public  Image[] invincibility_img;
  public  Image[] shot_img;
  public  Image   get_ready_img;
  public  Image   pause_img;
  public  Image   game_over_img;
  public  Image   sound_off_img;
  public  Image   sound_on_img;
  public  Image   cursor_img;


  // Info on images
  private Hashtable images_id_hash;
  /**
   * images_id_hash maps each cropped Image to its group ID, and images_rank_hash maps it to its
   * index in the parallel arrays below, so imageUpdate can get from the Image it is handed back to
   * its slot.
   */
  private Hashtable images_rank_hash;


  // Info on images
  private static final int MAX_IMAGES = 250;
  /**
   * Parallel arrays indexed by rank, the order of registration; only the first nb_tot_images slots
   * are used, and images_last_y_update starts at -1 so the first update never looks like a
   * restarted pass.
   */
  private URL[]     images_url;
  private Image[]   images_img;
  private int[]     images_last_y_update;
  private boolean[] images_is_loaded;
  private int nb_tot_images;


  // Info on images for a slice
  private int[]   nb_images;
  /**
   * Per group, registered versus finished images; a group is done when the two counts are equal.
   */
  private int[]   nb_images_loaded;
  private String[] description;

  // Drawing
  // -------
  private int x_status;

  // Constructor
  // -----------
  public PangMediaTracker(PangApplet applet_arg) {
    applet = applet_arg;
    start_loading_sounds = false;

    images_id_hash   = new Hashtable();
    images_rank_hash = new Hashtable();
    images_url          = new URL[MAX_IMAGES];
    images_img          = new Image[MAX_IMAGES];
    images_last_y_update = new int[MAX_IMAGES];
    images_is_loaded     = new boolean[MAX_IMAGES];

    nb_images        = new int[MAX_ID];
    nb_images_loaded = new int[MAX_ID];
    description      = new String[MAX_ID];

    nb_tot_images = 0;
    for (int i = 0; i < MAX_ID; i++) {
      nb_images[i]        = 0;
      nb_images_loaded[i] = 0;
    }

    // Applet parameters, when given, replace the default loading labels shown beside the bar.
    if (applet.getParameter("text_accessing") != null)
      description[ACCESSING_ID] = applet.getParameter("text_accessing");
    else
      description[ACCESSING_ID] = "Loading accessing...";

    if (applet.getParameter("text_presentation") != null)
      description[PRESENTATION_ID] = applet.getParameter("text_presentation");
    else
      description[PRESENTATION_ID] = "Loading presentation...";

    if (applet.getParameter("text_game") != null)
      description[GAME_ID] = applet.getParameter("text_game");
    else
      description[GAME_ID] = "Loading game...";


    // An exception from any URL stops the remaining registrations; later fields stay null, but the
    // counts cover only what was registered, so waits on them can still finish.
    try {

      URL url;

      // Load ACCESSING images
      // ---------------------

      // Accessing image
      // ---------------
      accessing_img = RegisterImage(new URL(applet.getDocumentBase(),
				                   applet.gif_dir+"/access.gif"), ACCESSING_ID,
                           0, 0, 320, 200);


      // Load PRESENTATION images
      // ------------------------

      // Title image
      // -----------
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/title.gif");
      // The two 528x292 title frames sit side by side, so frame 1 is cropped at x=528.
      title_img = new Image[2];
      for (int i = 0; i < 2; i++)
	title_img[i] = RegisterImage(url, PRESENTATION_ID, i*528, 0, 528, 292);


      // Credits image
      // -------------
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/credits.gif");
      credits_img = RegisterImage(url, PRESENTATION_ID, 0, 0, 450, 800);


      // Load GAME images
      // ----------------

      // Brick image
      // -----------
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/brick.gif");
      brick_img = RegisterImage(url, GAME_ID, 0, 0, 20, 10);

      // Cursor image
      // ------------
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/cursor.gif");
      cursor_img = RegisterImage(url, GAME_ID, 0, 0, 76, 52);


      // Life images
      // -----------
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/life.gif");
      life_img = new Image[2];
      for (int i = 0; i < 2; i++)
	life_img[i] = RegisterImage(url, GAME_ID, i*16, 0, 16, 16);


      // Ball images
      // -----------
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/ball.gif");

      // The first four crops shrink through 82, 64, 32 and 14 pixels, and each x offset is the sum
      // of the widths before it; the fifth is another 82-pixel crop at x=192.
      ball_img = new Image[5];
      int k = 0;
      ball_img[k++] = RegisterImage(url, GAME_ID, 0, 0, 82, 82);
      ball_img[k++] = RegisterImage(url, GAME_ID, 82, 0, 64, 64);
      ball_img[k++] = RegisterImage(url, GAME_ID, 146, 0, 32, 32);
      ball_img[k++] = RegisterImage(url, GAME_ID, 178, 0, 14, 14);
      ball_img[k++] = RegisterImage(url, GAME_ID, 192, 0, 82, 82);


      // Block images
      // ------------
      block_img = new Image[110];

      // Row i of the horizontal sheet holds five blocks 16*(i+1) wide; for i=2 that gives 48-pixel
      // crops at x=0, 48, 96, 144 and 192, y=32, stored in slots 10 to 14.
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/block_h_d.gif");
      for (int i = 0; i < 4; i++) {
        int x_size = 16*(i+1);
        for (int j = 0; j < 5; j++)
          block_img[i*5+j] =
            RegisterImage(url, GAME_ID, j*x_size, i*16, x_size, 16);
      }

      // The vertical sheet mirrors that layout by columns, and its crops fill slots 20 to 39.
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/block_v_d.gif");
      for (int i = 0; i < 4; i++) {
        int y_size = 16*(i+1);
        for (int j = 0; j < 5; j++)
          block_img[i*5+j+20] =
            RegisterImage(url, GAME_ID, i*16, j*y_size, 16, y_size);
      }

      // Thirty-five bars stacked one per 16-pixel row, growing by 16 pixels each, fill slots 40 to
      // 74.
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/block_h_f.gif");
      for (int i = 0;  i < 35; i++)
        block_img[i+40] =
          RegisterImage(url, GAME_ID, 0, i*16, 16*(i+1), 16);

      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/block_v_f.gif");
      // Sixteen columns growing by 16 pixels in height fill slots 75 to 90.
      for (int i = 0; i < 16; i++)
        block_img[i+75] =
          RegisterImage(url, GAME_ID, i*16, 0, 16, 16*(i+1));

      // Ice bars grow by 32 pixels, the last being 608 wide, and slots 91 to 109 complete the
      // 110-slot array exactly.
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/ice.gif");
      for (int i = 0; i < 19; i++)
        block_img[i+91] =
          RegisterImage(url, GAME_ID, 0, i*16, 32*(i+1), 16);


      // Bonus images
      // ------------
      final int nb_bonus_img[] =
        { 1, 1, 1, 1, 1, 4, 1, 1, 1 };

      // Column i of the bonus sheet holds nb_bonus_img[i] frames stacked downward; only column 5
      // has four.
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/bonus.gif");
      bonus_img = new Image[9][];
      for (int i = 0; i < 9; i++) {
        bonus_img[i] = new Image[nb_bonus_img[i]];
        for (int j = 0; j < nb_bonus_img[i]; j++)
          bonus_img[i][j] =
            RegisterImage(url, GAME_ID, i*32, j*32, 32, 32);
      }


      // Explosion images
      // ----------------
      url = new URL(applet.getDocumentBase(),
		    applet.gif_dir+"/explosion.gif");

      // Four explosion sizes, each with three frames stacked vertically; the column offsets 0,
      // 100, 164 and 196 are running sums of the widths 100, 64 and 32.
      explosion_img = new Image[4][];
      for (int i = 0; i < 4; i++)
	explosion_img[i] = new Image[3];

      for (int i = 0; i < 3; i++) {
	explosion_img[0][i] =
	  RegisterImage(url, GAME_ID, 0, i*100, 100, 100);
	explosion_img[1][i] =
	  RegisterImage(url, GAME_ID, 100, i*64, 64, 64);
	explosion_img[2][i] =
	  RegisterImage(url, GAME_ID, 164, i*32, 32, 32);
	explosion_img[3][i] =
	  RegisterImage(url, GAME_ID, 196, i*20, 20, 20);
      }


      // Harpoon images
      // --------------
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/harpoon.gif");
      harpoon_img = new Image[3];
      for (int i = 0; i < 3; i++)
	harpoon_img[i] = RegisterImage(url, GAME_ID, i*9, 0, 9, 480);


      // Ladder image
      // ------------
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/ladder.gif");
      ladder_img = RegisterImage(url, GAME_ID, 0, 0, 40, 8);


      // Player images
      // -------------
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/player.gif");
      player_img = new Image[2][];
      // Row i of the sheet (y = i*64) gives 22 frames, but the array has 23 slots so the copies
      // below can fill the last one.
      for (int i = 0; i < 2; i++) {
        player_img[i] = new Image[23];
	for (int j = 0; j < 22; j++)
	  player_img[i][j] =
	    RegisterImage(url, GAME_ID, j*64, i*64, 64, 64);

        // Shift the last frame to slot 22 and repeat frame 20 in slot 21
        player_img[i][22] = player_img[i][21];
        player_img[i][21] = player_img[i][20]; 
      }


      // Flash shot image
      // ----------------
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/flash.gif");
      flash_img = new Image[3];
      for (int i = 0; i< 3; i++)
	flash_img[i] = RegisterImage(url, GAME_ID, i*32, 0, 32, 32);


      // Player invincibility image
      // --------------------------
      url = new URL(applet.getDocumentBase(),
                    applet.gif_dir+"/invincibility.gif");
      invincibility_img = new Image[3];
      for (int i = 0; i < 3; i++)
	invincibility_img[i] = RegisterImage(url, GAME_ID, i*54, 0, 54, 72);


      // Shot image
      // ----------
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/shot.gif");
      // Shot widths grow from 15 to 32 pixels, and each x offset is the sum of the widths before
      // it.
      shot_img = new Image[6];
      shot_img[0] = RegisterImage(url, GAME_ID, 0,   0, 15, 20);
      shot_img[1] = RegisterImage(url, GAME_ID, 15,  0, 20, 20);
      shot_img[2] = RegisterImage(url, GAME_ID, 35,  0, 25, 20);
      shot_img[3] = RegisterImage(url, GAME_ID, 60,  0, 30, 20);
      shot_img[4] = RegisterImage(url, GAME_ID, 90,  0, 32, 20);
      shot_img[5] = RegisterImage(url, GAME_ID, 122, 0, 32, 20);


      // Messages image
      // --------------
      url = new URL(applet.getDocumentBase(), applet.gif_dir+"/messages.gif");
      // Message strips are stacked at 30-pixel steps on one sheet.
      get_ready_img = RegisterImage(url, GAME_ID, 0, 0,  200, 30);
      pause_img     = RegisterImage(url, GAME_ID, 0, 30, 200, 30);
      game_over_img = RegisterImage(url, GAME_ID, 0, 60, 200, 30);
      sound_off_img = RegisterImage(url, GAME_ID, 0, 90, 200, 30);
      sound_on_img  = RegisterImage(url, GAME_ID, 0, 120, 200, 30);
    }
    catch (Exception e) {
      // The failure is only printed; the constructor still returns, and whatever was registered is
      // loaded as usual.
      System.err.println("Exception in loading images: "+e);
    }
  }

  // Draw the progress bar
  // ---------------------
  private void DisplayStatusArea(int cur_nb_img, int nb_img) {
    // The bar is drawn as a share of a 100-pixel outline, both through FillRect and
    // DirectFillRect; for example 3 of 12 images gives 25 pixels, and a zero total draws it full.
    int status_width;
    if (nb_img == 0)
      status_width = 100;
    else
      status_width = cur_nb_img*100/nb_img;
    applet.FillRect(Color.red, x_status, 528, status_width, 10);
    applet.DirectFillRect(Color.red, x_status, 528, status_width, 10);
  }


  // Image loaded
  // ------------
  private synchronized void ImageLoaded(Image img, int rank) {
    // The flag stops one image from being counted twice, as imageUpdate can reach this method both
    // through its restarted-pass test and through a later ALLBITS, ERROR or ABORT.
    if (images_is_loaded[rank] == false) {
      int     ID     = ((Integer) images_id_hash.get(img)).intValue();

      images_is_loaded[rank] = true;
      nb_images_loaded[ID]++;

      DisplayStatusArea(nb_images_loaded[ID], nb_images[ID]);

      // Waiters in run and WaitForImages wake and recheck the counts themselves.
      if (nb_images_loaded[ID] == nb_images[ID])
	notifyAll();
    }
  }


  // Load sound
  // ----------
  private void LoadSound(URL audio_url, String ID_string) {
    // getContent fetches the resource first; an IOException is printed and that sound is skipped,
    // and a null clip is never handed to SoundLoaded.
    try {

      // Fetch the content before requesting the audio clip
      // --------------------------------------------------
      audio_url.getContent();

      AudioClip  clip = applet.getAudioClip(audio_url);
      if (clip != null)
	applet.SoundLoaded(ID_string, clip);
    }
    catch (IOException e) {
      System.err.println("Exception in loading "+ID_string+": "+e);
    }
  }


  // Register image
  // --------------
  private Image RegisterImage(URL url, int ID,
                              int x, int y, int width, int height) {
    // Refuses with null, after printing an error, when the ID is out of range or the table is
    // full; otherwise it records the crop's group and rank and adds it to its group's count, so
    // the image must later be reported before that group is done.
    CropImageFilter crop_filter = new CropImageFilter(x, y, width, height);
    FilteredImageSource crop_image_src =
      new FilteredImageSource(applet.getImage(url).getSource(), crop_filter);
    Image crop_image = applet.createImage(crop_image_src);

    if (ID >= MAX_ID) {
      System.err.println("Error: ImageID >= 3");
      return null;
    }
    else {
      if (nb_tot_images >= MAX_IMAGES) {
        System.err.println("Error: nb_tot_images >= 250");
        return null;
      }
      else {
        images_id_hash.put(crop_image, new Integer(ID));
        images_rank_hash.put(crop_image, new Integer(nb_tot_images));
        images_img[nb_tot_images] = crop_image;
        images_url[nb_tot_images] = url;
        images_last_y_update[nb_tot_images] = -1;
        images_is_loaded[nb_tot_images] = false;
        nb_images[ID]++;
        nb_tot_images++;
        return crop_image;
      }
    }
  }


  // Start sound loading
  // -------------------
  public synchronized void StartLoadingSounds() {
    // run blocks on this flag only after all image groups are done, so sounds start no earlier
    // than that and no earlier than this call.
    start_loading_sounds = true;
    notifyAll();
  }


  // Wait for images
  // ---------------
  public synchronized void WaitForImages(int arg_ID) throws InterruptedException {
    // Returns at once for a finished group; for other groups than ACCESSING_ID it saves the
    // screen, shows the accessing image at (154,174) while waiting, and restores the screen
    // afterwards. Counts only advance once run has started that group with prepareImage.
    if (nb_images_loaded[arg_ID] != nb_images[arg_ID]) {
      if (arg_ID != ACCESSING_ID) {
	int x, y;
	x = 154;
	y = 174;
	applet.SaveScreen();
	applet.ClearScreen();
	applet.DrawImage(accessing_img, x, y, applet);
	applet.RefreshScreen(0);
      }

      // wait sits in a loop so every wake-up, spurious or meant for another group, rechecks the
      // count.
      while (true) {
        if (nb_images_loaded[arg_ID] == nb_images[arg_ID])
          break;
        else
          wait();
      }

      if (arg_ID != ACCESSING_ID) applet.RestoreScreen();
    }
  }


  // Image update
  // ------------
  public boolean imageUpdate(Image img, int fl, int x, int y, int wdth, int hght) {
    // ALLBITS, ERROR and ABORT all count as finished so a broken image cannot block its group
    // forever; both branches return true, asking for further updates.
    int rank = ((Integer) images_rank_hash.get(img)).intValue();

    if (((fl & ALLBITS) != 0) || // Are all the bits available ?
        ((fl & ERROR) != 0) ||
        ((fl & ABORT) != 0)) {
      ImageLoaded(img, rank);
      return true;
    }
    else {
      // A new pass restarting from the top means the previous one is complete
      if ((y < images_last_y_update[rank]) && (images_is_loaded[rank] == false))
        ImageLoaded(img, rank);

      images_last_y_update[rank] = y;
      return true;
    }
  }


  // Run method
  // ----------
  public void run() {
    try {

      // Wait for images
      // ---------------
      synchronized(this) {
        // Groups with no images are skipped; the label is centred with a 120-pixel allowance for
        // the bar, which starts 10 pixels after the text, so a 200-pixel label gives x=154 and
        // x_status=364.
        for (int ID = 0; ID < MAX_ID; ID++) {
          if (nb_images[ID] == 0)
            continue;

          String s;
          applet.DirectFillRect(Color.black, 0, 518, 628, 30);
          s = description[ID];
          int dx = applet.mfont3.stringWidth(s);

          int x, y;
          x = (628-dx-120)/2;
          y = 538;

          x_status = x+dx+10;
          applet.DrawString(s, applet.font3, Color.yellow, x, y);
          applet.DrawRect(Color.red, x_status, 528, 100, 10);
          applet.DirectDrawString(s, applet.font3, Color.yellow, x, y);
          applet.DirectDrawRect(Color.red, x_status, 528, 100, 10);

          // Only this group's images are started, so later groups begin loading only after earlier
          // ones finish.
          for (int i = 0; i < nb_tot_images; i++)
            if (((Integer)images_id_hash.get(images_img[i])).intValue() == ID)
              applet.prepareImage(images_img[i], this);

	  while (true) {
	    if (nb_images_loaded[ID] == nb_images[ID])
	      break;
	    else
	      wait();
          }

          // Clears the status strip before the next group's label is drawn.
          applet.FillRect(Color.black, 0, 518, 628, 30);
          applet.DirectFillRect(Color.black, 0, 518, 628, 30);
        }
      }


      // Load sounds
      // -----------
      synchronized(this) {
	// Waits for StartLoadingSounds to set the flag and wake this thread.
	while (true) {
	  if (start_loading_sounds)
	    break;
	  else
	    wait();
	}
      }

      String s;
      s = "Loading sounds...";
      if (applet.getParameter("text_sounds") != null)
        s = applet.getParameter("text_sounds");

      int dx = applet.mfont3.stringWidth(s);
      int x, y;
      x = (628-dx-120)/2;
      y = 538;
      x_status = x+dx+10;
      applet.DrawString(s, applet.font3, Color.yellow, x, y);
      applet.DrawRect(Color.red, x_status, 528, 100, 10);
      applet.DirectDrawString(s, applet.font3, Color.yellow, x, y);
      applet.DirectDrawRect(Color.red, x_status, 528, 100, 10);

      int nb_snd_loaded = 0;
      // Sounds load one after another on this thread; the counter advances even when a load fails,
      // so the bar still reaches its full width.
      for (int i = 0; i < sounds_str.length; i++) {
        URL audio_url =
          new URL(applet.getDocumentBase(),
                  applet.audio_dir+"/"+sounds_str[i]);
        LoadSound(audio_url, sounds_str[i]);
        nb_snd_loaded++;
        DisplayStatusArea(nb_snd_loaded, sounds_str.length);
      }

      // Clears the strip once all sounds have been attempted.
      applet.FillRect(Color.black, 0, 518, 628, 30);
      applet.DirectFillRect(Color.black, 0, 518, 628, 30);
    }
    catch (Exception e) {
      // Any exception here is printed and ends the thread, leaving the remaining media unloaded.
      System.err.println("Exception in PangMediaTracker: "+e);
    }
  }
}
