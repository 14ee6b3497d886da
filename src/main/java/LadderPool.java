/**
 * Stores up to 50 ladders in creation order and forwards climb checks and bound queries to the
 * ladder at an index below GetNbLadders.
 */
public class LadderPool
{
	private PangApplet		applet;
	private PangMediaTracker	tracker;

	private static final int	MAX_LADDERS = 50;

	private int		nb_ladders;
	private Ladder[]	ladders;

	public LadderPool(PangApplet applet, PangMediaTracker tracker)
	{
		this.applet = applet;
		this.tracker = tracker;
		nb_ladders = 0;
		ladders = new Ladder[MAX_LADDERS];
	}

	/**
	 * Constructing the ladder also places its background blocks, so this one call both registers
	 * and draws it.
	 */
	public void AddLadder(int x, int y, int nb_blocks)
	{
		ladders[nb_ladders] = new Ladder(applet, tracker, x, y, nb_blocks);
		nb_ladders++;
	}

	public boolean CanGoDownLadder(int ladder_id, int x, int y)
	{
		return ladders[ladder_id].CanGoDown(x, y);
	}

	public boolean CanGoUpLadder(int ladder_id, int x, int y)
	{
		return ladders[ladder_id].CanGoUp(x, y);
	}

	public int GetLadderBottom(int ladder_id)
	{
		return ladders[ladder_id].GetBottom();
	}

	public int GetLadderCenter(int ladder_id)
	{
		return ladders[ladder_id].GetCenter();
	}

	public int GetLadderTop(int ladder_id)
	{
		return ladders[ladder_id].GetTop();
	}

	public int GetNbLadders()
	{
		return nb_ladders;
	}

	public void RemoveAllLadders()
	{
		// Only the count resets; later additions overwrite the old slots.
		nb_ladders = 0;
	}
}
