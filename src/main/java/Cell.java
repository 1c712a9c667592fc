/**
 * Base of every object on the map. A position packs x into the high 32 bits and y into the low 32,
 * in fixed point where 65536 is one tile, so a tile index is the coordinate shifted right by 16. A
 * cell sits in the engine's shared cells list from register until destroy, which removes it and
 * then calls the subclass's release hook.
 */
public abstract class Cell
{
	public Cell(Main engine, byte type, byte kind) {
		this.engine = engine;
		this.type = type;
		this.kind = kind;
	}

	public abstract void release();

	public abstract void updateFrame();

	public abstract void move();

	public abstract int getWidth();

	public abstract boolean canHit(Cell other);

	public abstract boolean isActive();

	public final void setPosition(long pos) {
		position = pos;
	}

	public final void moveTo(long pos) {
		setPosition(pos);
		// Ground-following cells take the height of the tile they land on, so stepping onto a wall
		// tile lifts z to 65536.
		if (followsGround) {
			z = Main.tileHeight(currentTile());
		}
	}

	public final void placeAt(int tx, int ty) {
		moveTo(Main.pack(tx << 16, ty << 16));
	}

	public final void snapToGrid() {
		moveTo(Main.tileCenterLong(getTileX(), getTileY()));
	}

	public final long offsetPosition(int angle, int dist) {
		double a;
		a = Math.toRadians(angle);
		// Example: angle 90 with dist 8192 leaves x unchanged, because the cosine term truncates
		// to 0, and adds 8192, an eighth of a tile, to y.
		return Main.pack((int) (position >> 32) + (int) (Math.cos(a) * dist), (int) position + (int) (Math.sin(a) * dist));
	}

	public final int getTileX() {
		return (int) (position >> 48);
	}

	public final int getTileY() {
		return (int) position >> 16;
	}

	public final byte currentTile() {
		return engine.getTile(getTileX(), getTileY());
	}

	public final void register() {
		engine.cells.addElement(this);
	}

	public final void destroy() {
		engine.cells.removeElement(this);
		release();
	}

	public final void updateTile() {
		inBounds = engine.isPosInBounds(position);
	}

	// another cell overlaps this one at pos and canHit says so
	public final boolean collidesAt(long pos) {
		for (int i = engine.cells.size(); --i >= 0;) {
			Cell other;
			other = (Cell) engine.cells.elementAt(i);
			long d;
			d = Main.subtractLong(pos, other.position);
			int size;
			size = (getWidth() + other.getWidth()) / 2;
			// canHit is tested last and only for overlapping cells, since subclasses act inside
			// it; two creatures of width 49152 overlap while both offsets stay under 49152.
			if (other != this && Math.abs((int) (d >> 32)) < size && Math.abs((int) d) < size && canHit(other)) {
				return true;
			}
		}
		return false;
	}

	public final int now() {
		return LevelController.getTime();
	}

	public final int getSetting(int i) {
		return Main.getTableValue(4, kind, i);
	}

	public static final void spawnEffect(Main engine, byte type, long pos, int z) {
		engine.effects.addElement(new Effect(type, pos));
	}

	public final Main engine;

	public final byte type;

	public final byte kind;

	public int z;

	public boolean followsGround;

	public boolean inBounds;

	public long position;

	public int frame;
}
