/*
 * Runs one player's sprite frame by frame. Move() is the per-frame entry and tries, in priority
 * order, the death fall, a running fire pose, a ladder pause, firing, walking left or right,
 * falling, climbing and ice sliding, returning after the first that applies. Every path ends in
 * Move(dx, dy), which draws the image picked by the shared sprite index from tracker.player_img
 * for this player and carries the invincibility shield along. Move(dx, dy) also applies caught
 * bonuses and checks ball contact, calling Die() on a hit. Fall() and Slide() compute the vertical
 * drop and the ice drift against the block and ladder pools, and fire requests go to the harpoon
 * or shot pool.
 */
import java.awt.Rectangle;

public class Player extends Sprite {

	// Player detection rectangles
	private final Rectangle SMALL_DETECTION_RECT = new Rectangle(22, 14, 22, 50);
	private final Rectangle LARGE_DETECTION_RECT = new Rectangle(12, 0, 40, 64);

	// Memory references
	private PangMediaTracker tracker;
	private PangThread pang_thread;
	private HarpoonPool harpoon_pool;
	private ShotPool shot_pool;
	private BlockPool block_pool;
	private BallPool ball_pool;
	private BonusPool bonus_pool;
	private LadderPool ladder_pool;

	// Player informations
	private int player_id;
	/**
	 * Counts down once per Move(dx, dy) call while is_blinking; at zero both blinking and
	 * invincibility end.
	 */
	private int timer_blinking;
	/**
	 * Column in tracker.player_img[player_id]: 0 and 8 stand, 1 to 4 and 9 to 12 walk, 5 and 13
	 * fire, 6, 7, 14 and 15 die, 16 to 21 use ladders and 22 is the blink image.
	 */
	private int sprite;
	/**
	 * Index into ladder_pool of the ladder being climbed, or -1 when off every ladder; while set,
	 * walking, falling and sliding are all disabled.
	 */
	private int current_ladder_id;
	/**
	 * Frames during which ladder input is ignored; when it reaches zero, sprites 20 and 21 finish
	 * a ladder exit or entry.
	 */
	private int timer_ladder;
	/**
	 * Horizontal ice drift in pixels per frame, set to -4 or 4 by walking and decayed by Slide().
	 */
	private int dx_slide;
	private int timer_slide;
	private boolean has_fixed_harpoon;
	private boolean has_double_harpoon;
	private boolean is_invincible;
	/**
	 * Cycles 0, 1, 2 to pick the shield image.
	 */
	private int timer_invincibility;
	/**
	 * Shield sprite, non-null only while an invincibility bonus is held; one ball hit uses it up.
	 */
	private Sprite invincibility_spr;
	private boolean has_laser;

	// Player dying movement
	private boolean is_blinking;
	private boolean is_dying;
	private int timer_death;
	/**
	 * Death position is kept in doubles so the 0.25 gravity and 1.5 drift accumulate; the sprite
	 * is moved to their truncated values.
	 */
	private double x_death;
	private double y_death;
	private double vx_death;
	private double vy_death;
	/**
	 * True until the first bounce at y 314.
	 */
	private boolean first_rebound_death;

	// Misc
	private int timer_fire;
	/**
	 * Muzzle flash sprite, live only while timer_fire is non-zero.
	 */
	private Sprite flash_spr;

	// Constructor
	public Player(PangApplet a, PangMediaTracker mt, PangThread pt, HarpoonPool hp, ShotPool sp, BlockPool bp, BallPool bap, BonusPool bop, LadderPool lp, int x, int y, int n) {
		super(a, 0);

		// Init. memory references
		tracker = mt;
		pang_thread = pt;
		harpoon_pool = hp;
		shot_pool = sp;
		block_pool = bp;
		ball_pool = bap;
		bonus_pool = bop;
		ladder_pool = lp;

		// Init. player datas
		player_id = n;
		sprite = 0;
		current_ladder_id = -1;
		dx_slide = 0;
		timer_slide = 0;

		// Init. player state
		is_blinking = true;
		// The player starts blinking and invincible for 30 Move(dx, dy) calls.
		timer_blinking = 30;
		has_fixed_harpoon = false;
		has_double_harpoon = false;
		is_invincible = true;
		invincibility_spr = null;
		is_dying = false;
		has_laser = false;
		timer_fire = 0;
		flash_spr = null;
		timer_ladder = 0;

		// Activate start sprite
		Activate(tracker.player_img[n][sprite], x, y, 64, 64);
	}

	// Init. player dying datas
	public void Die() {

		is_dying = true;
		// A flash still showing is erased here, as the dying Move never reaches its end.
		if (timer_fire != 0) flash_spr.Destroy();
		first_rebound_death = true;
		// For five frames the first death image stays still before the fall starts in Move().
		timer_death = 5;
		x_death = rect.x;
		y_death = rect.y;
		// Starts upward at 6 px per frame; Move() adds 0.25 each frame.
		vy_death = -6.0;

		// Sprites up to 5 bounce toward +x with death image 6; all others bounce toward -x with
		// 14.
		if (sprite <= 5) {
			vx_death = 1.5;
			sprite = 6;
		}
		else {
			vx_death = -1.5;
			sprite = 14;
		}
	}

	// Overridden Sprite.Display() method
	public void Display() {

		// The shield is displayed before the player so the player image is painted after it; its
		// animation counter also advances here.
		if (invincibility_spr != null) {
			timer_invincibility++;
			if (timer_invincibility == 3) {
				timer_invincibility = 0;
			}
			invincibility_spr.Display();
		}
		super.Display();
	}

	// Fall() method (used by Move())
	int Fall() {

		// Only falls when off a ladder and not at y 314, where the 64-high sprite's bottom rests
		// on 378.
		if (rect.y != 314 && current_ladder_id == -1) {
			int rect_left = rect.x + LARGE_DETECTION_RECT.x;
			int rect_right = rect_left + LARGE_DETECTION_RECT.width;
			int rect_bottom = rect.y + 64;
			// The drop is at most 6 px per frame and never goes past 378.
			int rect_bottom_max = Math.min(378, rect_bottom + 6);
			Rectangle bl_rect;
			int ladder_x;
			int ladder_top;

			// A horizontally overlapping block whose top lies between the current bottom and the
			// limit lowers the limit to that top.
			for (int i = 0; i < block_pool.GetNbBlocks(); i++) {
				bl_rect = block_pool.GetBlockRectangle(i);
				if (rect_left < bl_rect.x + bl_rect.width && rect_right > bl_rect.x && bl_rect.y < rect_bottom_max && bl_rect.y >= rect_bottom) {
					rect_bottom_max = bl_rect.y;
				}
			}

			for (int i = 0; i < ladder_pool.GetNbLadders(); i++) {
				ladder_x = ladder_pool.GetLadderCenter(i);
				ladder_top = ladder_pool.GetLadderTop(i);
				// Ladder tops count as landing spots 40 px wide around their centre.
				if (rect_left < ladder_x + 20 && rect_right > ladder_x - 20 && ladder_top < rect_bottom_max && ladder_top >= rect_bottom) {
					rect_bottom_max = ladder_top;
				}
			}

			// E.g. y 300 gives bottom 364 and a limit of 370; a block top at 368 cuts it to 368,
			// so the drop is 4.
			return rect_bottom_max - rect_bottom;
		}

		return 0;
	}

	// IsDying() accessor
	public boolean IsDying() {

		return is_dying;
	}

	// Move() : the player's movement manager (the most important method in this class)
	public void Move() {

		// Death
		if (is_dying) {
			// While timer_death counts down the body stays still; when it hits zero the image
			// advances once and the body follows a ballistic arc.
			if (timer_death == 0) {
				x_death += vx_death;
				y_death += vy_death;
				vy_death += 0.25;
				// Walls at x 10 and 554 reflect the horizontal drift.
				if (x_death < 10.0) {
					x_death = 10.0;
					vx_death = -vx_death;
				}
				if (x_death > 554.0) {
					x_death = 554.0;
					vx_death = -vx_death;
				}
				// The first time y passes 314 it is clamped there and thrown up at 4 px per frame;
				// after that the body falls off screen and is destroyed once y exceeds 388.
				if (first_rebound_death) {
					if (y_death > 314.0) {
						y_death = 314.0;
						vy_death = -4.0;
						first_rebound_death = false;
					}
				}
				else {
					if (y_death > 388.0) {
						is_dying = false;
						Destroy();
						return;
					}
				}
				int dx = (int)x_death - rect.x;
				int dy = (int)y_death - rect.y;
				int clip_bottom = 0;
				// Once the new bottom would pass 388, clip_bottom is the negative overshoot: with
				// height 64, y 330 and dy 5 it is 324 - 335 = -11.
				if (rect.y + dy > 388 - rect.height) {
					clip_bottom = (388 - rect.height) - rect.y - dy;
				}
				Move(tracker.player_img[player_id][sprite], dx, dy, 0, clip_bottom);
			}
			else {
				timer_death--;
				if (timer_death == 0) {
					sprite++;
				}
				Move(tracker.player_img[player_id][sprite], 0, 0, 0, 0);
			}
			return;
		}

		// Firing
		if (timer_fire != 0) {
			timer_fire--;
			if (timer_fire == 0) {
				flash_spr.Destroy();
				// Fire poses return to standing images 0 or 8.
				if (sprite == 5) sprite = 0;
				if (sprite == 13) sprite = 8;
			}
			else {
				flash_spr.Move(tracker.flash_img[2 - (timer_fire / 2)], 0, 0, 0, 0);
			}
			Move(0, Fall());
			return;
		}

		// Ladders
		if (timer_ladder != 0) {
			timer_ladder--;
			if (timer_ladder == 0) {
				if (sprite == 20) {
					sprite = 0;
					current_ladder_id = -1;
					dx_slide = 0;
					Move(0, -22);
					return;
				}
				if (sprite == 21) {
					sprite = 19;
					Move(0, 10);
					return;
				}
			}
			Move(0, 0);
			return;
		}

		// Fire
		if (applet.IsFirePressed(player_id) == 1) {
			boolean fired = false;
			if (has_laser) {
				if (shot_pool.GetNbShots(player_id) < 5) {
					applet.PlaySound("laser.au");
					// Shots and harpoons start at the sprite's horizontal middle, 32 px in.
					shot_pool.AddShot(player_id, rect.x + 32, rect.y);
					fired = true;
				}
			}
			else {
				int my_harpoons = harpoon_pool.GetNbHarpoons(player_id);
				if (my_harpoons == 0 || (my_harpoons == 1 && has_double_harpoon)) {
					harpoon_pool.AddHarpoon(player_id, rect.x + 32, rect.y, 64, has_fixed_harpoon);
					fired = true;
				}
			}

			if (fired) {
				// Sprites below 8 take fire pose 5 and 8 to 15 take 13; ladder images are kept.
				if (sprite < 8) { sprite = 5; }
				else if (sprite < 16) { sprite = 13; }
				timer_fire = 5;
				flash_spr = new Sprite(applet, 4);
				flash_spr.Activate(tracker.flash_img[0], rect.x + 16, rect.y - 6, 32, 32);
				Move(0, Fall());
				return;
			}
		}

		int limit_slide;
		int rect_x;
		int block_right;
		int rect_max;

		// Computed before walking so a step can also fall, and the block tests use the height
		// after the fall.
		int dy_fall = Fall();

		// Left
		if (applet.IsLeftPressed(player_id) == 1 && current_ladder_id == -1) {
			// Walking cycles images 1 to 4.
			if (sprite >= 1 && sprite <= 4) {
				sprite++;
				if (sprite == 5) sprite = 1;
			}
			else {
				sprite = 1;
			}

			// Slide() also advances the ice decay. Any rightward drift is dropped here, and when
			// there is no leftward drift a new -4 px one is started, which Slide() keeps only
			// while standing on ice.
			limit_slide = Slide();
			if (limit_slide < 0) limit_slide = 0;
			if (limit_slide == 0) {
				dx_slide = -4;
				timer_slide = 4;
			}
			rect_x = rect.x + LARGE_DETECTION_RECT.x;
			// The target left edge is 4 px left plus any drift, never below 10.
			rect_max = Math.max(10, rect_x - 4 + limit_slide);
			int rect_top = rect.y + LARGE_DETECTION_RECT.y + dy_fall;
			int rect_bottom = rect_top + LARGE_DETECTION_RECT.height;

			Rectangle bl_rect;
			for (int i = 0; i < block_pool.GetNbBlocks(); i++) {
				bl_rect = block_pool.GetBlockRectangle(i);
				// The nearest block right edge between the target and the player stops the move.
				block_right = bl_rect.x + bl_rect.width;
				if (rect_top < bl_rect.y + bl_rect.height && rect_bottom > bl_rect.y && block_right <= rect_x && block_right > rect_max) {
					rect_max = block_right;
				}
			}

			// E.g. left edge 112 with no drift aims at 108; a vertically overlapping block with
			// right edge 110 stops the player there, a 2 px step.
			Move(rect_max - rect_x, dy_fall);
			return;
		}

		// Right
		if (applet.IsRightPressed(player_id) == 1 && current_ladder_id == -1) {
			// Mirrors the left walk with images 9 to 12, the right edge, a +4 drift and a limit of
			// 618.
			if (sprite >= 9 && sprite <= 12) {
				sprite++;
				if (sprite == 13) sprite = 9;
			}
			else {
				sprite = 9;
			}

			limit_slide = Slide();
			if (limit_slide > 0) limit_slide = 0;
			if (limit_slide == 0) {
				dx_slide = 4;
				timer_slide = 4;
			}
			rect_x = rect.x + LARGE_DETECTION_RECT.x + LARGE_DETECTION_RECT.width;
			rect_max = Math.min(rect_x + 4 + limit_slide, 618);
			int rect_top = rect.y + LARGE_DETECTION_RECT.y + dy_fall;
			int rect_bottom = rect_top + LARGE_DETECTION_RECT.height;

			Rectangle bl_rect;
			for (int i = 0; i < block_pool.GetNbBlocks(); i++) {
				bl_rect = block_pool.GetBlockRectangle(i);
				// A block whose left side lies between the current right edge and the target stops
				// the player at that side.
				if (rect_top < bl_rect.y + bl_rect.height && rect_bottom > bl_rect.y && bl_rect.x < rect_max && bl_rect.x >= rect_x) {
					rect_max = bl_rect.x;
				}
			}

			Move(rect_max - rect_x, dy_fall);
			return;
		}

		// Without walking input the walking images go back to standing 0 or 8.
		if (current_ladder_id == -1) {
			if (sprite >= 1 && sprite <= 4) { sprite = 0; }
			else if (sprite >= 9 && sprite <= 12) { sprite = 8; }
		}

		// A falling player can neither use ladders nor slide.
		if (dy_fall != 0) {
			Move(0, dy_fall);
			return;
		}

		// Up (ladder)
		if (applet.IsUpPressed(player_id) == 1) {
			if (current_ladder_id != -1) {
				int ladder_top = ladder_pool.GetLadderTop(current_ladder_id);
				// Near the top (y + 24 at or above it) the player is set 42 px above the top with
				// exit image 20; the 22 px rise when timer_ladder ends leaves the bottom on the
				// top, as top - 42 - 22 = top - 64.
				if (rect.y + 24 <= ladder_top) {
					sprite = 20;
					timer_ladder = 4;
					Move(0, ladder_top - 42 - rect.y);
					return;
				}
				// Each climb step is 8 px, cycles images 16 to 19 and pauses input for 2 frames.
				timer_ladder = 2;
				sprite++;
				if (sprite == 20) sprite = 16;
				Move(0, -8);
				return;
			}
			else {
				for (int i = 0; i < ladder_pool.GetNbLadders(); i++) {
					// Stepping onto a ladder centres the sprite on it (centre - 32) and climbs the
					// first 8 px.
					if (ladder_pool.CanGoUpLadder(i, rect.x, rect.y)) {
						current_ladder_id = i;
						sprite = 17;
						Move(ladder_pool.GetLadderCenter(current_ladder_id) - 32 - rect.x, -8);
						return;
					}
				}
			}
		}

		// Down (ladder)
		if (applet.IsDownPressed(player_id) == 1) {
			if (current_ladder_id != -1) {
				int ladder_bottom = ladder_pool.GetLadderBottom(current_ladder_id);
				// Within 8 px of the bottom the player is snapped to stand on it and leaves the
				// ladder.
				if (rect.y + 64 + 8 >= ladder_bottom) {
					sprite = 0;
					current_ladder_id = -1;
					dx_slide = 0;
					Move(0, ladder_bottom - 64 - rect.y);
					return;
				}
				timer_ladder = 2;
				// Climbing down cycles the images from 19 down to 16.
				sprite--;
				if (sprite == 15) sprite = 19;
				Move(0, 8);
				return;
			}
			else {
				for (int i = 0; i < ladder_pool.GetNbLadders(); i++) {
					// Entering from the top uses the same 42 px position as the top exit, then
					// drops 10 px with image 19 when timer_ladder ends.
					if (ladder_pool.CanGoDownLadder(i, rect.x, rect.y)) {
						current_ladder_id = i;
						int ladder_top = ladder_pool.GetLadderTop(current_ladder_id);
						sprite = 21;
						timer_ladder = 3;
						Move(ladder_pool.GetLadderCenter(current_ladder_id) - 32 - rect.x, ladder_top - 42 - rect.y);
						return;
					}
				}
			}
		}

		// Slide
		limit_slide = Slide();

		// Standing still on ice, the remaining drift carries the player, stopped by blocks and by
		// the 10 and 618 side limits as in walking.
		if (limit_slide > 0) {
			rect_x = rect.x + LARGE_DETECTION_RECT.x + LARGE_DETECTION_RECT.width;
			rect_max = Math.min(rect_x + limit_slide, 618);
			int rect_top = rect.y + LARGE_DETECTION_RECT.y;
			int rect_bottom = rect_top + LARGE_DETECTION_RECT.height;

			Rectangle bl_rect;
			for (int i = 0; i < block_pool.GetNbBlocks(); i++) {
				bl_rect = block_pool.GetBlockRectangle(i);
				if (rect_top < bl_rect.y + bl_rect.height && rect_bottom > bl_rect.y && bl_rect.x < rect_max && bl_rect.x >= rect_x) {
					rect_max = bl_rect.x;
				}
			}

			Move(rect_max - rect_x, 0);
			return;
		}
		else if (limit_slide < 0) {
			rect_x = rect.x + LARGE_DETECTION_RECT.x;
			rect_max = Math.max(10, rect_x + limit_slide);
			int rect_top = rect.y + LARGE_DETECTION_RECT.y + dy_fall;
			int rect_bottom = rect_top + LARGE_DETECTION_RECT.height;

			Rectangle bl_rect;
			for (int i = 0; i < block_pool.GetNbBlocks(); i++) {
				bl_rect = block_pool.GetBlockRectangle(i);
				block_right = bl_rect.x + bl_rect.width;
				if (rect_top < bl_rect.y + bl_rect.height && rect_bottom > bl_rect.y && block_right <= rect_x && block_right > rect_max) {
					rect_max = block_right;
				}
			}

			Move(rect_max - rect_x, dy_fall);
			return;
		}

		// Standing still still goes through Move(dx, dy), so blinking, bonuses and ball hits are
		// handled every frame.
		Move(0, 0);
	}

	// Overloaded Sprite.Move() method (checks bonuses, balls, invincibility,...)
	void Move(int dx, int dy) {

		// Move player
		if (is_blinking) {
			timer_blinking--;
			// Bit 1 of the countdown shows image 22 for two calls out of every four.
			if ((timer_blinking & 2) != 0) {
				Move(tracker.player_img[player_id][22], dx, dy, 0, 0);
			}
			else {
				Move(tracker.player_img[player_id][sprite], dx, dy, 0, 0);
			}
			if (timer_blinking == 0) {
				is_blinking = false;
				is_invincible = false;
			}
		}
		else {
			Move(tracker.player_img[player_id][sprite], dx, dy, 0, 0);
		}

		// Move invincibility (if needed)
		if (invincibility_spr != null) {
			// The shield animates and moves by the same step as the player.
			timer_invincibility++;
			if (timer_invincibility == 3) {
				timer_invincibility = 0;
			}
			invincibility_spr.Move(tracker.invincibility_img[timer_invincibility], dx, dy, 0, 0);
		}

		// See if player has caught a bonus
		int sub_rect_x = rect.x + SMALL_DETECTION_RECT.x;
		int sub_rect_y = rect.y + SMALL_DETECTION_RECT.y;

		Rectangle bon_rect;
		for (int i = 0; i < bonus_pool.GetNbBonuses(); i++) {
			bon_rect = bonus_pool.GetBonusRectangle(i);
			// Each bonus overlapping the small detection rectangle applies its effect and is then
			// removed with CatchBonus(i).
			if (sub_rect_x < bon_rect.x + bon_rect.width && bon_rect.x < sub_rect_x + SMALL_DETECTION_RECT.width
											&& sub_rect_y < bon_rect.y + bon_rect.height && bon_rect.y < sub_rect_y + SMALL_DETECTION_RECT.height) {

				// A random number plus one picks which numbered bonus sound plays.
				int sound_no = applet.RandomInt(9) + 1;

				switch(bonus_pool.GetBonusType(i)) {

					// Fixed harpoon, double harpoon and laser exclude each other: taking one
					// clears the other two.
					case Bonus.FIXED_HARPOON:
						applet.PlaySound("bonus" + sound_no + ".au");
						has_fixed_harpoon = true;
						has_double_harpoon = false;
						has_laser = false;
						harpoon_pool.SetTypeMyHarpoons(player_id, true);
						break;

					case Bonus.LIFE:
						applet.PlaySound("life.au");
						pang_thread.AddLife(player_id);
						break;

					case Bonus.DYNAMITE:
						// The warning sound plays only with 8 or more balls and dynamite not yet
						// taken.
						if (ball_pool.GetNbTotBalls() >= 8 && !ball_pool.IsDynamiteTaken()) {
							int warning_no = applet.RandomInt(7) + 1;
							applet.PlaySound("warning" + warning_no + ".au");
						}
						ball_pool.TakeDynamite();
						break;

					case Bonus.LASER:
						if (!has_laser) {
							applet.PlaySound("bonus_laser.au");
						}
						has_laser = true;
						has_double_harpoon = false;
						has_fixed_harpoon = false;
						// Switching to the laser removes this player's harpoons.
						harpoon_pool.RemoveMyHarpoons(player_id);
						break;

					case Bonus.HOURGLASS:
						applet.PlaySound("bonus" + sound_no + ".au");
						ball_pool.SlowdownAllBalls();
						break;

					case Bonus.INVINCIBILITY:
						applet.PlaySound("invincibility.au");
						// Invincibility turns blinking off so the shield alone guards the player;
						// an older shield is destroyed before a new 54x72 one is placed 5 px right
						// and 4 px up.
						is_invincible = true;
						is_blinking = false;
						timer_invincibility = 0;
						if (invincibility_spr != null) invincibility_spr.Destroy();
						invincibility_spr = new Sprite(applet, 6);
						invincibility_spr.Activate(tracker.invincibility_img[0], rect.x + 5, rect.y - 4, 54, 72);
						break;

					case Bonus.CLOCK:
						applet.PlaySound("bonus" + sound_no + ".au");
						ball_pool.FreezeAllBalls();
						break;

					case Bonus.DOUBLE_HARPOON:
						applet.PlaySound("bonus" + sound_no + ".au");
						has_double_harpoon = true;
						has_fixed_harpoon = false;
						has_laser = false;
						harpoon_pool.SetTypeMyHarpoons(player_id, false);
						break;

					default:
						break;
				}

				bonus_pool.CatchBonus(i);
			}
		}

		// See if player is touched by a ball
		if (!ball_pool.IsFrozen()) {
			int ball_id = ball_pool.GetIntersectedBallID(sub_rect_x, sub_rect_y, SMALL_DETECTION_RECT.width, SMALL_DETECTION_RECT.height);

			if (ball_id != -1) {
				// A shield hit splits the ball and trades the shield for 60 blinking frames that
				// keep is_invincible; contact while blinking without a shield does nothing.
				if (is_invincible) {
					if (invincibility_spr != null) {
						applet.PlaySound("pop.au");
						ball_pool.SplitBall(ball_id);
						is_blinking = true;
						timer_blinking = 60;
						invincibility_spr.Destroy();
						invincibility_spr = null;
					}
				}
				else {
					Die();
				}
			}
		}
	}

	// Slide() method (used by Move())
	// Must be applied if player is on slippery blocks
	int Slide() {

		// A climbing player never slides.
		if (current_ladder_id != -1) return 0;

		int rect_x = rect.x + LARGE_DETECTION_RECT.x;
		int rect_right = rect_x + LARGE_DETECTION_RECT.width;

		Rectangle bl_rect;
		for (int i = 0; i < block_pool.GetNbBlocks(); i++) {
			bl_rect = block_pool.GetBlockRectangle(i);
			// Only a block whose top is exactly at the player's bottom counts, and the first
			// overlapping one decides.
			if (rect_x < bl_rect.x + bl_rect.width && rect_right > bl_rect.x && bl_rect.y == rect.y + 64) {
				// Iced blocks are slippery. Every 5 calls the slide loses 1 px, so a 4 px slide
				// lasts 20 calls.
				if (block_pool.GetBlockType(i) == Block.ICED) {

					if (dx_slide > 0) {
						timer_slide--;
						if (timer_slide < 0) {
							timer_slide = 4;
							dx_slide--;
						}
					}
					if (dx_slide < 0) {
						timer_slide--;
						if (timer_slide < 0) {
							timer_slide = 4;
							dx_slide++;
						}
					}

					return dx_slide;
				}
				else {
					// Any other floor, or none, cancels the drift.
					dx_slide = 0;
					return 0;
				}
			}
		}

		dx_slide = 0;
		return 0;
	}
}
