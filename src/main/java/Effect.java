/**
 * Pairs a fixed type and position with a frame count that each update increments.
 */
public final class Effect
{
	public Effect(byte type, long pos) {
		this.type = type;
		this.pos = pos;
	}

	public final void update() {
		++frame;
	}

	public final byte type;

	public final long pos;

	public int frame;
}
