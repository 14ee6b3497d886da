import java.awt.Event;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Hosts the applet through the stand-in host, takes over from its own game thread so that tests
 * can run PangThread's loops from the test thread, and sends keys through keyDown and keyUp.
 */
class Pang {
  static final int SPACE=32, ENTER=10, ESC=27, BACKSPACE=8, LEFT=107, RIGHT=108, UP=115, DOWN=120;

  private static PangApplet page_applet;

  /** The applet of web/index.html, opened once. */
  static synchronized PangApplet applet() throws Exception {
    if (page_applet==null)
      page_applet=open("web/index.html");
    return page_applet;
  }

  /**
   * Opens a page in the stand-in host, stops the game thread that start() began, and waits until
   * the three image groups are in.
   */
  static PangApplet open(String page) throws Exception {
    PangApplet applet=(PangApplet)AppletHost.open(page);
    Thread own=(Thread)get(applet, "pang_thread");
    own.stop();
    own.join();
    for (int id=0 ; id<PangMediaTracker.MAX_ID ; id++)
      tracker(applet).WaitForImages(id);
    return applet;
  }

  /** Writes target/NAME.html, a page with the images and sounds of web/ and these params. */
  static PangApplet page(String name, String params) throws Exception {
    File file=new File("target/"+name+".html");
    FileWriter out=new FileWriter(file);
    out.write("<applet code=\"PangApplet.class\" width=\"628\" height=\"548\">\n"
              +"<param name=\"gif_dir\" value=\"../web/gif\">\n<param name=\"audio_dir\" value=\"../web/sounds\">\n"
              +params+"</applet>\n");
    out.close();
    return open(file.getPath());
  }

  static String level(int n, String level_str) {
    return "<param name=\"level"+n+"\" value=\""+level_str+"\">\n";
  }

  static PangMediaTracker tracker(PangApplet applet) throws Exception {
    return (PangMediaTracker)get(applet, "tracker");
  }

  /**
   * A game thread with its pools built as Demo and Game build them, the level string parsed, and
   * the game screen drawn; lives0 and lives1 are the players' lives.
   */
  static PangThread level(PangApplet applet, String level_str, int lives0, int lives1) throws Exception {
    PangMediaTracker tracker=tracker(applet);
    PangThread t=new PangThread(applet, tracker);
    set(t, "player", new Player[2]);
    set(t, "player_score", new int[2]);
    set(t, "player_lives", new int[] {lives0, lives1});
    set(t, "x0_player", new int[2]);
    set(t, "y0_player", new int[2]);
    set(t, "max_ball_speed", 23);
    BlockPool block_pool=new BlockPool(applet, tracker);
    BonusPool bonus_pool=new BonusPool(applet, tracker, block_pool);
    block_pool.SetBonusPool(bonus_pool);
    ExplosionPool explosion_pool=new ExplosionPool(applet, tracker);
    BallPool ball_pool=new BallPool(applet, tracker, block_pool, bonus_pool, explosion_pool, 23);
    set(t, "block_pool", block_pool);
    set(t, "bonus_pool", bonus_pool);
    set(t, "explosion_pool", explosion_pool);
    set(t, "ball_pool", ball_pool);
    set(t, "harpoon_pool", new HarpoonPool(applet, tracker, t, block_pool, ball_pool));
    set(t, "shot_pool", new ShotPool(applet, tracker, t, block_pool, ball_pool));
    set(t, "ladder_pool", new LadderPool(applet, tracker));
    set(t, "level", 1);
    set(t, "time", 505);
    set(t, "timer_time", 5);
    t.InitCurrentLevel(level_str);
    t.DisplayGameScreen();
    return t;
  }

  static Object get(Object o, String name) throws Exception {
    return field(o.getClass(), name).get(o);
  }

  static void set(Object o, String name, Object value) throws Exception {
    field(o.getClass(), name).set(o, value);
  }

  private static Field field(Class c, String name) throws Exception {
    try {
      Field f=c.getDeclaredField(name);
      f.setAccessible(true);
      return f;
    } catch (NoSuchFieldException e) {
      return field(c.getSuperclass(), name);
    }
  }

  /** Calls one of PangThread's private loops (Demo, Game, OneTurn) from this thread. */
  static Object call(PangThread t, String name, Object... args) throws Exception {
    Class types[]=new Class[args.length];
    for (int i=0 ; i<args.length ; i++)
      types[i]=int.class;
    Method m=PangThread.class.getDeclaredMethod(name, types);
    m.setAccessible(true);
    try {
      return m.invoke(t, args);
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof Error)
        throw (Error)e.getCause();
      throw (Exception)e.getCause();
    }
  }

  /** A field read inside a condition. */
  static Object value(Object o, String name) {
    try {
      return get(o, name);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** An int field, or an int element of an int[] field, read inside a condition. */
  static int num(Object o, String name, int... index) {
    Object value=value(o, name);
    return index.length==0 ? (Integer)value : ((int[])value)[index[0]];
  }

  static int[] ints(Object o, String name) throws Exception {
    return (int[])get(o, name);
  }

  static void down(PangApplet applet, int key, int modifiers) {
    applet.keyDown(new Event(applet, 0, Event.KEY_PRESS, 0, 0, key, modifiers), key);
  }

  static void up(PangApplet applet, int key) {
    applet.keyUp(new Event(applet, 0, Event.KEY_RELEASE, 0, 0, key, 0), key);
  }

  /** Holds a key for 0.3 s, long enough for a frame to see it. */
  static void tap(PangApplet applet, int key) throws InterruptedException {
    down(applet, key, 0);
    Thread.sleep(300);
    up(applet, key);
    Thread.sleep(100);
  }

  /**
   * From another thread: after wait_ms, taps each key in turn, gap_ms apart, then taps the last
   * one again every gap_ms until the returned flag is set (at most 30 s), so that the loop it ends
   * cannot miss it.
   */
  static AtomicBoolean keys(final PangApplet applet, final int wait_ms, final int gap_ms, final int... keys) {
    final AtomicBoolean done=new AtomicBoolean();
    Thread thread=new Thread(() -> {
      try {
        Thread.sleep(wait_ms);
        for (int key : keys) {
          tap(applet, key);
          Thread.sleep(gap_ms);
        }
        for (long end=System.currentTimeMillis()+30000 ; !done.get() && System.currentTimeMillis()<end ; ) {
          tap(applet, keys[keys.length-1]);
          Thread.sleep(gap_ms);
        }
      } catch (InterruptedException e) {
      }
    });
    thread.setDaemon(true);
    thread.start();
    return done;
  }

  /** Taps the key until the condition holds; false when it doesn't within timeout_ms. */
  static boolean tapUntil(PangApplet applet, int key, BooleanSupplier condition, long timeout_ms) throws Exception {
    long end=System.currentTimeMillis()+timeout_ms;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis()>end)
        return false;
      tap(applet, key);
    }
    return true;
  }

  static boolean waitFor(BooleanSupplier condition, long timeout_ms) throws InterruptedException {
    long end=System.currentTimeMillis()+timeout_ms;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis()>end)
        return false;
      Thread.sleep(20);
    }
    return true;
  }

  /** Runs a loop of PangThread's on a thread of its own, as PangApplet.start runs the game. */
  static Thread play(final PangThread t, final String name, final Object... args) {
    Thread thread=new Thread(() -> {
      try {
        call(t, name, args);
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    thread.start();
    return thread;
  }

  /** What the applet shows: its buffer as paint draws it. */
  static BufferedImage screen(PangApplet applet) {
    BufferedImage img=new BufferedImage(628, 548, BufferedImage.TYPE_INT_RGB);
    applet.paint(img.getGraphics());
    return img;
  }

  interface Action {
    void run() throws Exception;
  }

  /** What the action prints on System.err. */
  static String err(Action action) throws Exception {
    PrintStream old=System.err;
    ByteArrayOutputStream bytes=new ByteArrayOutputStream();
    System.setErr(new PrintStream(bytes, true));
    try {
      action.run();
    } finally {
      System.setErr(old);
    }
    return bytes.toString();
  }
}
