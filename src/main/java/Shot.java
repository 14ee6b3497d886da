/*
 * Animates one laser shot that rises 10 px per frame while widening through images 0 to 3 (15 to
 * 30 px), stopping at y 10 or under the nearest block bottom. When it can no longer rise it shows
 * the 32 px image 4, then image 5, and is destroyed. A ball hit instead scores for the owner,
 * splits the ball and destroys the shot.
 */
import java.awt.Rectangle;

public class Shot extends Sprite {

	// Static shot informations
	private static final int[] SHOT_WIDTH = { 15, 20, 25, 30, 32 };

	// Memory references
	private PangMediaTracker tracker;
	private PangThread pang_thread;
	private BlockPool block_pool;
	private BallPool ball_pool;

	// My informations
	private int player_id;
	private int xc;
	private int sprite;

	// Constructor
	public Shot(PangApplet a, PangMediaTracker mt, PangThread pt, BlockPool bp, BallPool bap, int n, int x, int y) {
		super(a, 1);

		// Init. memory references
		tracker = mt;
		pang_thread = pt;
		block_pool = bp;
		ball_pool = bap;

		// Init. player informations
		player_id = n;
		xc = x;
		sprite = 0;

		// Activate 1st sprite
		Activate(tracker.shot_img[sprite], xc - SHOT_WIDTH[sprite] / 2, y, SHOT_WIDTH[sprite], 20);
	}

	// GetPlayer() accessor
	public int GetPlayer() {
		return player_id;
	}

	// Move() : the shot movement manager (the most important method in this class)
	public void Move() {

		// Shot disappearing (animation)
		if (sprite == 4) {
			sprite = 5;
			Move(tracker.shot_img[sprite], 0, 0, 0, 0);
			return;
		}
		if (sprite == 5) {
			Destroy();
			return;
		}

		int rect_x = rect.x;
		int rect_right = rect_x + rect.width;
		int rect_min = Math.max(rect.y - 10, 10);
		int rect_bottom = rect.y;
		Rectangle bl_rect;
		int rect_y;

		for (int i = 0; i < block_pool.GetNbBlocks(); i++) {
			bl_rect = block_pool.GetBlockRectangle(i);
			rect_y = bl_rect.y + bl_rect.height;
			// A block whose bottom lies at or above the shot's top and below the 10 px target caps
			// the rise.
			if (rect_x < bl_rect.x + bl_rect.width && rect_right > bl_rect.x && rect_y <= rect_bottom && rect_y > rect_min) {
				rect_min = rect_y;
			}
		}

		int dy = rect_bottom - rect_min;
		int dx = 0;

		if (dy == 0) {
			// Width changes are split around the centre: growing from 15 to 20 gives dx 5, so x
			// shifts by -5 / 2 = -2.
			dx = SHOT_WIDTH[4] - SHOT_WIDTH[sprite];
			sprite = 4;
		}
		else {
			if (sprite < 3) {
				sprite++;
				dx = SHOT_WIDTH[sprite] - SHOT_WIDTH[sprite - 1];
			}

			int ball_id = ball_pool.GetIntersectedBallID(rect.x, rect.y, rect.width, rect.height);
			if (ball_id != -1) {
				pang_thread.AddScore(player_id, ball_pool.GetBallScore(ball_id));
				ball_pool.SplitBall(ball_id);
				Destroy();
				return;
			}
		}

		Move(tracker.shot_img[sprite], -dx / 2, -dy, dx, 0);
	}
}
