import java.awt.Rectangle;

public class Harpoon extends Sprite
{
	private PangMediaTracker	tracker;
	private PangThread		pang_thread;
	private BlockPool		block_pool;
	private BallPool		ball_pool;

	private int		player_id;
	private boolean		fixed_type;
	private int		timer_fixed;
	private boolean		is_fixed;

	public Harpoon(PangApplet applet, PangMediaTracker tracker, PangThread pang_thread, BlockPool block_pool, BallPool ball_pool, int player_id, int x, int y, int h, boolean fixed_type)
	{
		super(applet, 1);
		this.tracker = tracker;
		this.pang_thread = pang_thread;
		this.block_pool = block_pool;
		this.ball_pool = ball_pool;
		this.player_id = player_id;
		this.fixed_type = fixed_type;

		is_fixed = false;
		// Width 9 starting at x-4 centres the harpoon on x (x-4 to x+4).
		Activate(tracker.harpoon_img[0], x-4, y, 9, h);
	}

	public int GetPlayer()
	{
		return player_id;
	}

	public void Move()
	{
		// check collision with ball

		int ball_id = ball_pool.GetIntersectedBallID(rect.x, rect.y, rect.width, rect.height);
		// Balls are checked before the fixed state, so a fixed harpoon still pops balls; it pops
		// one ball and is gone.
		if(ball_id != -1) {
			applet.PlaySound("pop.au");
			pang_thread.AddScore(player_id, ball_pool.GetBallScore(ball_id));
			ball_pool.SplitBall(ball_id);
			Destroy();
			return;
		}

		// check for fixed harpoon state

		if(is_fixed) {
			timer_fixed--;
			// In the last 30 ticks the image alternates every two ticks (29,28 normal; 27,26
			// blinking). Bit 2 is clear at 0, so the destroy branch is still reached.
			if(timer_fixed < 30 && ((timer_fixed & 2) != 0)) {
				Move(tracker.harpoon_img[2], 0, 0, 0, 0);
				return;
			}
			else if(timer_fixed == 0) {
				Destroy();
				return;
			}
			else
				Move(tracker.harpoon_img[1], 0, 0, 0, 0);
			return;
		}

		// check collision with block

		int x1 = rect.x;
		int x2 = x1 + 9;
		// At most 5 pixels of climb per tick, never above y=10. For example, rect.y=12 gives
		// y1=10, a climb of 2.
		int y1 = Math.max(rect.y - 5, 10);
		int y2 = rect.y;

		// With no block in range, the ceiling counts as FIXED, so a fixed harpoon sticks there.
		int block_type = Block.FIXED;
		int block_id = 0;

		for(int i = 0; i < block_pool.GetNbBlocks(); i++) {
			// get the rectangle area of block
			Rectangle r = block_pool.GetBlockRectangle(i);
			int r_y2 = r.y + r.height;
			// check intersection and destination
			if(x1 >= r.x + r.width ||
			 x2 <= r.x ||
			 r_y2 > y2 || r_y2 <= y1)
				continue;
			// keep the nearest block above
			y1 = r_y2;
			block_type = block_pool.GetBlockType(i);
			block_id = i;
		}

		int dy = y2 - y1;

		// no more displacement

		if(dy == 0) {
			if(block_type == Block.FIXED && fixed_type) {
				int sound_random = applet.RandomInt(2) + 1;
				applet.PlaySound("harpoon" + sound_random + ".au");
				is_fixed = true;
				timer_fixed = 120;
				Move(tracker.harpoon_img[1], 0, 0, 0, 0);
			}
			else {
				// Destroyable blocks break for 500 points; other types just stop the harpoon.
				if(block_type == Block.DESTROYABLE) {
					int sound_random = applet.RandomInt(2) + 1;
					applet.PlaySound("block" + sound_random + ".au");
					pang_thread.AddScore(player_id, Block.SCORE);
					block_pool.BeginDecompositionBlock(block_id);
				}
				Destroy();
			}
			return;
		}

		// move up

		Move(tracker.harpoon_img[0], 0, -dy, 0, dy);
	}

	public void SetType(boolean fixed_type)
	{
		this.fixed_type = fixed_type;
	}
}
