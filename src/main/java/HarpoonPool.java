/**
 * Tracks every player's harpoons in one packed array and builds each with the shared pools and
 * thread it needs for collisions and scoring. Each frame moves every harpoon and removes those
 * that deactivate; per-player methods count, remove or retype only harpoons whose owner id
 * matches.
 */
public class HarpoonPool
{
	private PangApplet		applet;
	private PangMediaTracker	tracker;
	private PangThread		pang_thread;
	private BlockPool		block_pool;
	private BallPool		ball_pool;

	private static final int	MAX_HARPOONS = 100;

	private int		nb_harpoons;
	private Harpoon[]	harpoons;

	public HarpoonPool(PangApplet applet, PangMediaTracker tracker, PangThread pang_thread, BlockPool block_pool, BallPool ball_pool)
	{
		this.applet = applet;
		this.tracker = tracker;
		this.pang_thread = pang_thread;
		this.block_pool = block_pool;
		this.ball_pool = ball_pool;
		nb_harpoons = 0;
		harpoons = new Harpoon[MAX_HARPOONS];
	}

	/**
	 * Callers must keep nb_harpoons below 100, or this store throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void AddHarpoon(int player_id, int x, int y, int h, boolean fixed_type)
	{
		harpoons[nb_harpoons] = new Harpoon(applet, tracker, pang_thread, block_pool, ball_pool, player_id, x, y, h, fixed_type);
		nb_harpoons++;
	}

	public void DisplayAllHarpoons()
	{
		for(int i = 0; i < nb_harpoons; i++)
			harpoons[i].Display();
	}

	public int GetNbHarpoons(int player_id)
	{
		int nb = 0;
		for(int i = 0; i < nb_harpoons; i++)
			if(harpoons[i].GetPlayer() == player_id)
				nb++;
		return nb;
	}

	public void MoveAllHarpoons()
	{
		for(int i = 0; i < nb_harpoons; ) {
			harpoons[i].Move();
			// Removal shifts later harpoons down and leaves i unchanged, so the next harpoon is
			// not skipped.
			if(!harpoons[i].IsActive()) {
				for(int j = i; j < nb_harpoons - 1; j++)
					harpoons[j] = harpoons[j+1];
				nb_harpoons--;
			}
			else
				i++;
		}
	}

	public void RemoveAllHarpoons()
	{
		nb_harpoons = 0;
	}

	public void RemoveMyHarpoons(int player_id)
	{
		for(int i = 0; i < nb_harpoons; ) {
			if(harpoons[i].GetPlayer() == player_id) {
				// The harpoon is destroyed before the shift overwrites its slot; i advances only
				// past other players' harpoons.
				harpoons[i].Destroy();
				for(int j = i; j < nb_harpoons - 1; j++)
					harpoons[j] = harpoons[j+1];
				nb_harpoons--;
			}
			else
				i++;
		}
	}

	public void SetTypeMyHarpoons(int player_id, boolean fixed_type)
	{
		for(int i = 0; i < nb_harpoons; i++)
			if(harpoons[i].GetPlayer() == player_id)
				harpoons[i].SetType(fixed_type);
	}
}
