import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the web browser that hosted the applet: a plain applet host, JDK only. It opens an
 * applet page (a file or an http URL), reads the applet tag's code, width and height and its param
 * tags, creates that class in a window of that size, and calls init() and start(); closing the
 * window calls stop() then destroy(). getImage returns at once and loads as the image is drawn or
 * prepared; getAudioClip is Applet.newAudioClip; the rest of the context does nothing.
 */
public class AppletHost implements AppletStub, AppletContext {

  private static final Pattern ATTRIBUTE=Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

  private URL document_base;
  private Hashtable params=new Hashtable();

  public static void main(String args[]) throws Exception {
    open(args[0]);
  }

  /**
   * Opens the page, shows its applet and returns it once init() and start() have run.
   */
  public static Applet open(String page) throws Exception {
    AppletHost host=new AppletHost();
    host.document_base=page.indexOf("://")>0 ? new URL(page) : new File(page).getAbsoluteFile().toURI().toURL();
    InputStream input=host.document_base.openStream();
    String html=new String(input.readAllBytes(), "ISO-8859-1");
    input.close();
    Matcher tag=Pattern.compile("<applet\\s([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
    if (!tag.find())
      throw new IllegalArgumentException("no applet tag in "+page);
    Hashtable attributes=attributes(tag.group(1));
    Matcher param=Pattern.compile("<param\\s([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
    while (param.find()) {
      Hashtable p=attributes(param.group(1));
      host.params.put(((String)p.get("name")).toLowerCase(), p.get("value"));
    }
    String code=((String)attributes.get("code")).replaceAll("\\.class$", "");
    final Applet applet=(Applet)Class.forName(code).getDeclaredConstructor().newInstance();
    applet.setStub(host);
    applet.setPreferredSize(new Dimension(Integer.parseInt((String)attributes.get("width")),
                                          Integer.parseInt((String)attributes.get("height"))));
    final Frame frame=new Frame(code);
    frame.add(applet);
    frame.pack();
    frame.setResizable(false);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        frame.dispose();
        System.exit(0);
      }
    });
    frame.setVisible(true);
    applet.init();
    applet.start();
    return applet;
  }

  private static Hashtable attributes(String text) {
    Hashtable result=new Hashtable();
    Matcher m=ATTRIBUTE.matcher(text);
    while (m.find())
      result.put(m.group(1).toLowerCase(), m.group(2));
    return result;
  }

  // AppletStub

  public boolean isActive() {
    return true;
  }

  public URL getDocumentBase() {
    return document_base;
  }

  public URL getCodeBase() {
    try {
      return new URL(document_base, ".");
    } catch (Exception e) {
      return document_base;
    }
  }

  public String getParameter(String name) {
    return (String)params.get(name.toLowerCase());
  }

  public AppletContext getAppletContext() {
    return this;
  }

  public void appletResize(int width, int height) {
  }

  // AppletContext

  public AudioClip getAudioClip(URL url) {
    return Applet.newAudioClip(url);
  }

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().createImage(url);
  }

  public Applet getApplet(String name) {
    return null;
  }

  public Enumeration getApplets() {
    return new Vector().elements();
  }

  public void showDocument(URL url) {
  }

  public void showDocument(URL url, String target) {
  }

  public void showStatus(String status) {
  }

  public void setStream(String key, InputStream stream) {
  }

  public InputStream getStream(String key) {
    return null;
  }

  public Iterator getStreamKeys() {
    return new Vector().iterator();
  }
}
