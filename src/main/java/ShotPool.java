public class ShotPool {

	// Memory references
	private PangApplet applet;
	private PangMediaTracker tracker;
	private PangThread pang_thread;
	private BlockPool block_pool;
	private BallPool ball_pool;

	// Pool informations
	private static final int NB_MAX_SHOTS = 100;
	private int nb_shots;
	private Shot[] shot;

	// Constructor
	public ShotPool(PangApplet pa, PangMediaTracker mt, PangThread pth, BlockPool bpl, BallPool bal) {

		applet = pa;
		tracker = mt;
		pang_thread = pth;
		block_pool = bpl;
		ball_pool = bal;

		nb_shots = 0;
		shot = new Shot[NB_MAX_SHOTS];
	}

	// Add a shot in pool
	public void AddShot(int player, int x, int y) {
		shot[nb_shots] = new Shot(applet, tracker, pang_thread, block_pool, ball_pool, player, x, y);
		nb_shots++;
	}

	// Display all shots
	public void DisplayAllShots() {
		for (int i = 0; i < nb_shots; i++) {
			shot[i].Display();
		}
	}

	// GetNbShots() accessor : returns the number of player's shots
	public int GetNbShots(int player) {
		int count = 0;
		for (int i = 0; i < nb_shots; i++) {
			if (shot[i].GetPlayer() == player) {
				count++;
			}
		}
		return count;
	}

	// Move all shots
	public void MoveAllShots() {
		int i = 0;
		while (i < nb_shots) {
			shot[i].Move();
			// Removed shots are compacted out in order. i stays put because the next shot now
			// occupies slot i.
			if (!shot[i].IsActive()) {

				// Remove shot from the pool
				for (int j = i; j < nb_shots - 1; j++) {
					shot[j] = shot[j + 1];
				}
				nb_shots--;
			}
			else {
				i++;
			}
		}
	}

	// RemoveAllShots() method ( called to initialize a level )
	public void RemoveAllShots() {
		// Old Shot objects stay in the array until AddShot overwrites their slots.
		nb_shots = 0;
	}
}
