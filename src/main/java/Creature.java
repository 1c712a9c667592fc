/**
 * Tank on the map: kind 0 is the player, steered by the engine's heading, and any other kind
 * chases the player and now and then fires a missile. Creatures follow the ground and stop where a
 * tile stands higher than their z. A static count goes up on each spawn and down in release.
 */
public final class Creature extends Cell
{
	private Creature(Main main, byte kind) {
		super(main, (byte) 1, kind);
		followsGround = true;
		// The player starts with 100 health, or 50 in hard mode, other kinds with 10, so one
		// missile hit of 10 kills an enemy.
		health = kind != 0 ? 10 : main.hard ? 50 : 100;
	}

	public static final Creature spawn(Main main, byte kind, int tx, int ty, int dx, int dy, boolean register) {
		Creature creature;
		creature = new Creature(main, kind);
		creature.moveTo(Main.tileCenterLong(tx, ty) + ((long) dx << 32) + dy);
		if (register) {
			creature.register();
		}
		++count;
		return creature;
	}

	public final void setState(byte state) {
		this.state = state;
	}

	public final boolean isAllied() {
		return kind == 0;
	}

	public final boolean deflects(Missile missile) {
		return kind == 4;
	}

	public final void hitBy(Missile missile) {
		health -= 10;
		if (health <= 0) {
			destroy();
			if (isAllied()) {
				super.engine.endLevel(18);
			} else {
				++super.engine.kills;
			}
		}
	}

	public final void move() {
		Creature player;
		player = super.engine.player;
		if (spawnTimer > 0) {
			--spawnTimer;
		} else if (isAllied()) {
			if (super.engine.heading >= 0) {
				walk(super.engine.heading, 8192);
				++super.engine.moves;
			}
		} else {
			walk(Main.angleOf(Main.subtractLong(player.position, position)), 4096);
			// A 3 in 100 chance each step; spawn may return null, and then no missile is added.
			if (Main.randomMod(100) < 3) {
				Missile missile;
				if ((missile = Missile.spawn(super.engine, this, position, player.position)) != null) {
					missile.register();
				}
			}
		}
	}

	private final void walk(int angle, int speed) {
		long next;
		next = offsetPosition(angle, speed);
		if (!super.engine.checkBlocked((int) (next >> 48), (int) next >> 16, (int) (next >> 32), (int) next, z)) {
			moveTo(next);
			// Its result is ignored: it is called for the side effects of canHit, which for the
			// player blow up towers it touches.
			collidesAt(next);
		}
	}

	// the player runs into a tower: it explodes and its cost is scored
	public final boolean canHit(Cell other) {
		if (isAllied() && other instanceof Tower) {
			((Tower) other).explode();
			super.engine.score += ((Tower) other).getCost();
		}
		return false;
	}

	public final void updateFrame() {
		super.engine.setSprite(this, state, spawnTimer / 8);
	}

	public final void release() {
		--count;
	}

	public final int getWidth() {
		return 49152;
	}

	public final boolean isActive() {
		return spawnTimer == 0;
	}

	public static int count;

	public Cell tower;

	public int spawnTimer;

	public int health;

	private byte state;
}
