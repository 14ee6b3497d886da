public class Ladder
{
	private PangMediaTracker	tracker;
	private int			x, y;
	private int			w, h;
	private int			x_center;

	public Ladder(PangApplet applet, PangMediaTracker tracker, int x, int y, int nb_blocks)
	{
		this.x = x;
		this.y = y;
		w = 40;
		// Each block is 8 pixels tall, so 5 blocks give a 40-pixel ladder.
		h = nb_blocks * 8;
		x_center = x + w/2;

		// base the ladder with blocks

		int h_cumul = y;
		for(int i = 0; i < nb_blocks; i++) {
			applet.AddBackgroundBlock(tracker.ladder_img, x, h_cumul);
			h_cumul += 8;
		}
	}

	public boolean CanGoDown(int new_x, int old_y)
	{
		// ladder must be touching the feet of player
		if(y != old_y + 64)
			return false;

		// check for player center in ladder range

		int new_x_center = new_x + 32;

		return new_x_center >= x && new_x_center <= x + w;
	}

	public boolean CanGoUp(int new_x, int old_y)
	{
		// ladder must be touching the feet or body of player
		if(!(y + h <= old_y + 64 && y + h >= old_y + 32))
			return false;

		// check for player center in ladder range

		int new_x_center = new_x + 32;

		// Inclusive at both ends: x=100 accepts new_x from 68 to 108.
		return new_x_center >= x && new_x_center <= x + w;
	}

	public int GetBottom()
	{
		return y + h;
	}

	public int GetCenter()
	{
		return x_center;
	}

	public int GetTop()
	{
		return y;
	}
}
