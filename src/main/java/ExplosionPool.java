/**
 * Holds live explosions packed in order at the front of a fixed array of 100, draws each one,
 * advances each per frame and drops any that end inactive.
 */
public class ExplosionPool
{
	private PangApplet		applet;
	private PangMediaTracker	tracker;

	static final int	MAX_EXPLOSIONS = 100;

	private int		nb_explosions;
	private Explosion[]	explosions;

	public ExplosionPool(PangApplet applet, PangMediaTracker tracker)
	{
		this.applet = applet;
		this.tracker = tracker;
		nb_explosions = 0;
		explosions = new Explosion[MAX_EXPLOSIONS];
	}

	public void AddExplosion(int size, int x, int y)
	{
		explosions[nb_explosions] = new Explosion(applet, tracker, size, x, y);
		nb_explosions++;
	}

	public void DisplayAllExplosions()
	{
		for(int i = 0; i < nb_explosions; i++)
			explosions[i].Display();
	}

	public void MoveAllExplosions()
	{
		for(int i = 0; i < nb_explosions; ) {
			explosions[i].Move();
			// Later entries shift down one slot and i stays put, so the explosion moved into slot
			// i is still moved this pass.
			if(!explosions[i].IsActive()) {
				for(int j = i; j < nb_explosions - 1; j++)
					explosions[j] = explosions[j+1];
				nb_explosions--;
			}
			else
				i++;
		}
	}

	public void RemoveAllExplosions()
	{
		nb_explosions = 0;
	}
}
