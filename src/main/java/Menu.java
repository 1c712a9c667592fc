/**
 * Keeps a pausable millisecond count in time: update adds the gap since the last reading unless
 * paused, readings come from system time or the source Menu's time, and sync drops the pending
 * gap.
 */
public final class Menu
{
	public Menu(Menu source) {
		this.source = source;
		last = now();
	}

	private final long now() {
		return source == null ? System.currentTimeMillis() : source.time;
	}

	public final void update() {
		long t;
		t = now();
		if (!paused) {
			time += (int) (t - last);
		}
		last = t;
	}

	public final void pause() {
		paused = true;
	}

	public final void resume() {
		paused = false;
	}

	public final void sync() {
		last = now();
	}

	public int time;

	private long last;

	private boolean paused;

	private final Menu source;
}
