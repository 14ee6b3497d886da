import java.awt.Image;
import java.awt.Rectangle;

public class Sprite {
  protected PangApplet applet;
  
  public int plane;
  public Image img; 
  public Rectangle rect;
  public int x_old, y_old, w_old, h_old;
  public int x_refresh, y_refresh, w_refresh, h_refresh;
  private boolean active;

  protected Sprite(PangApplet applet, int plane) {
    this.applet = applet;
    this.plane = plane;
    
    rect = new Rectangle();
    active = false;
  }
  
  /**
   * Displays a Sprite for the first time.
   * @param x location of the Sprite within the offscreen image buffer.
   * @param y location of the Sprite within the offscreen image buffer.
   * @param width width of the Sprite within the offscreen image buffer.
   * @param height height of the Sprite within the offscreen image buffer. 
   */
  public void Activate(Image img, int x, int y, int width, int height) {
    this.img = img; 
    rect.x = x; rect.y = y; rect.width = width; rect.height = height;
    active = true;
     
    applet.DrawNewSprite(this);
  }
  
  /**
   * Destroys the Sprite.
   */
  public void Destroy() {
    active = false;
    
    applet.EraseSprite(this);
  }
  
  // Re-displays the sprite after its coordinate have changed
  public void Display() {
    // Current location of the Sprite
    x_old = rect.x;
    y_old = rect.y;
    w_old = rect.width;
    h_old = rect.height;
    
    // No move, so refresh area same as current area
    x_refresh = rect.x;
    y_refresh = rect.y;
    w_refresh = rect.width;
    h_refresh = rect.height;
    
    applet.DrawSprite(this);
  }
  
  // Returns the rectangle
  public Rectangle GetRectangle() {
    // This is the sprite's own rectangle, so changing it moves the sprite.
    return rect;
  }
  
  /**
   * Returns whether the sprite is still active or not.
   */
  public boolean IsActive() {
    return active;
  }
  
  /**
   * Moves the Sprite.
   * @param img Image of the Sprite, can be same or change, depending if we are in the middle of an animation.
   * @param dx horizontal delta.  Can be positive, zero, or negative.
   * @param dy vertical delta. Can be positive, zero, or negative.
   * @param dw width delta.  Can be positive, zero, or negative.
   * @param dh height delta. Can be positive, zero, or negative.
   */
  public void Move(Image img, int dx, int dy, int dw, int dh) {
    this.img = img;
    
    // Current location of the Sprite
    x_old = rect.x;
    y_old = rect.y;
    w_old = rect.width;
    h_old = rect.height;
    
    // Moves the sprite
    rect.x += dx;
    rect.y += dy;
    rect.width += dw;
    rect.height += dh;

    // Due to movement / width change, there may be a refresh area
    
    // Horizontal
    if (dx >= 0) {
      x_refresh = x_old;
      w_refresh = w_old;
      
      // The refresh area covers both old and new areas, and widens only if the new right edge
      // passes the old one. E.g. x_old=10, w_old=20, dx=4, dw=-1 gives wGrow=3 and a refresh from
      // 10 to 33.
      int wGrow = dx + dw;
      if (wGrow > 0) {
        w_refresh +=wGrow;   
      }
    } else /* dx < 0 */ {
      // Moved left
      x_refresh = rect.x;
      // Moving left starts the refresh at the new left edge. E.g. x_old=10, w_old=20, dx=-3 gives
      // x_refresh=7, w_refresh=23; with dw=5, wGrow=2 makes it 25.
      w_refresh = w_old - dx;
      
      int wGrow = dx + dw;
      if (wGrow > 0) w_refresh +=wGrow;
    }
    
    // Vertical 
    if (dy >= 0) {
      y_refresh = y_old;
      h_refresh = h_old;
      
      int hGrow = dy + dh;
      if (hGrow > 0) {
        h_refresh +=hGrow;   
      }
    } else /* dy < 0 */ {
      // Moved up
      y_refresh = rect.y;
      // Same rule as the horizontal case, using dy and dh.
      h_refresh = h_old - dy;
      
      int hGrow = dy + dh;
      if (hGrow > 0) h_refresh +=hGrow;
    }
    applet.DrawSprite(this);
  }

  

  
 }
