/**
 * A projectile fired by a shooter cell that moves in a straight line at a fixed angle each frame
 * until it is blocked, hits a cell or leaves the level, then destroys itself, sometimes leaving an
 * impact effect. spawn allows at most 3 at once and refuses a shooter whose latest missile is
 * still current, and release keeps the count and the current missile in step.
 */
public final class Missile extends Cell {

	private Missile(Main main, Cell shooter, int startAngle) {
		super(main, (byte) 7, (byte) 10);
		followsGround = false;
		this.shooter = shooter;
		// Rounds the angle down to a multiple of 5, e.g. 93 becomes 90.
		angle = startAngle / 5 * 5;
		fired = false;
	}

	public static final Missile spawn(Main main, Cell shooter, long fromPos, long toPos) {
		if (activeCount < 3 && main.isPosInBounds(fromPos) && (current == null || current.shooter != shooter)) {
			int angleValue;
			angleValue = Main.angleOf(Main.subtractLong(toPos, fromPos));
			Missile missile;
			missile = new Missile(main, shooter, angleValue);
			missile.setPosition(fromPos);
			// Launched 2048 above the shooter; isTooFar subtracts the same offset.
			missile.z = shooter.z + 2048;
			main.playSound(5);
			++activeCount;
			current = missile;
			return missile;
		}

		return null;
	}

	public final void release() {
		if (current == this) {
			current = null;
		}
		--activeCount;
	}

	public final void updateFrame() {
		// Chooses one of 32 direction frames, e.g. angle 90 gives 95 * 32 / 360 = 8.
		super.engine.setSprite(this, 24, (angle + 5) * 32 / 360);
	}

	public final void move() {
		long packed;
		int px;
		int py;
		packed = offsetPosition(angle, 24576);
		// The packed position holds x in its high 32 bits and y in its low 32 bits, and dividing
		// by 65536 gives the tile.
		px = (int) (packed >> 32);
		py = (int) (packed & 0xFFFFFFFF);

		if (super.engine.checkBlocked(px / 65536, py / 65536, px, py, z) || collidesAt(packed)) {
			destroy();
			Cell.spawnEffect(super.engine, (byte) 11, offsetPosition(angle, 16384), z);
			return;
		}

		if (!super.engine.isPosInBounds(packed)) {
			destroy();
			return;
		}

		moveTo(packed);
		updateTile();

		if (!inBounds) {
			destroy();
		}
	}

	public final boolean isSolid() {
		return false;
	}

	public final int getHeight() {
		return 12288;
	}

	public final int getWidth() {
		return 24576;
	}

	public final boolean canHit(Cell other) {
		// Never hits its shooter, and before fired is set an allied shooter's missile passes
		// through allied creatures.
		if (other == shooter || !fired && ((Creature) shooter).isAllied() && other instanceof Creature && ((Creature) other).isAllied()) {
			return false;
		}
		if (other instanceof Tower) {
			return false;
		}

		if (isTooFar(z, other.z))
		{
			return false;
		}

		if (other instanceof Creature) {
			if (other.kind == 7 || other.kind == 6 || other.kind == 8 || other.kind == 11) {
				return false;
			}

			if (other.kind == 5)
			{
				return true;
			}
			// A deflected missile spawns its impact effect but is not counted as a hit.
			if (((Creature) other).deflects(this)) {
				Cell.spawnEffect(super.engine, (byte) 11, offsetPosition(angle, 16384), z);
				return false;
			}

			((Creature) other).hitBy(this);
		} else if (other instanceof Missile) {
			return false;
		}

		return true;
	}

	// true when the height gap, less the 2048 launch offset, is at least 3276
	public static final boolean isTooFar(final int pos, final int otherPos)
	{
		final int l2;
		final int sub;
		// For example, a height of 10000 against 8000 gives 10000 - 2048 - 8000 = -48, so the gap
		// is 48 and the target is in reach.
		sub = pos - 2048 - otherPos;
		l2 = sub < 0 ? -sub : sub;
		if (l2 >= 3276)
		{
			return true;
		}
		return false;
	}

	public final boolean isActive() {
		return true;
	}

	public Cell shooter;

	public boolean fired;

	public int angle;

	private static int activeCount = 0;

	private static Missile current;
}
