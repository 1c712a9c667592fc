/**
 * A fixed spawner cell that creates creatures on its own tile while it is in bounds and its lane
 * allows it. charge runs between 0 and 32: a spawn drops targetCharge to 0, updateFrame steps
 * charge toward the target in mode 28, and at a charge of 0 the tower waits until no cell is
 * nearby before setting the target back to 32.
 */
public final class Tower extends Cell {

	private Tower(Main main, byte type) {
		super(main, (byte) 6, type);
		followsGround = true;
		charge = 32;
		targetCharge = 32;
		lane = -1;
	}

	public static final Tower create(Main main, byte type, int x, int y)
	{
		Tower tower;
		tower = new Tower(main, type);
		tower.placeAt(x, y);
		tower.snapToGrid();
		tower.register();
		return tower;
	}

	public final int getTeam() {
		return 0;
	}

	public final int getHeight() {
		return 16;
	}

	public final int getWidth() {
		return 16;
	}

	public final int getCost() {
		return 1000;
	}

	public final boolean isSolid() {
		return false;
	}

	public final boolean canHit(Cell other) {
		return true;
	}

	public final void explode() {
		this.destroy();
		Cell.spawnEffect(super.engine, (byte) 0, this.position, this.z);
	}

	public final void updateFrame()
	{
		int diff;
		if (LevelController.getMode() == 28)
		{
			diff = targetCharge - charge;
			if (diff != 0) {
				// diff divided by its absolute value is its sign, so charge moves one step per
				// frame, e.g. from 0 up toward 32.
				charge += diff / (diff < 0 ? -diff : diff);
			}
		}

		if (charge != 32) {
			super.engine.setAnimation(this, 55, 0, 55, 1);
		}
	}

	public final void trySpawn()
	{
		int tileX;
		int tileY;
		if (this.inBounds && super.engine.canPlaceAt(this.lane))
		{
			tileX = this.getTileX();
			tileY = this.getTileY();
			if (this.charge == 0)
			{
				if (super.engine.findNearbyCell(tileX, tileY) == null)
				{
					this.targetCharge = 32;
				}
				return;
			}
			if (this.charge == 32)
			{
				if (this.cooldown <= 0 || now() - this.cooldown >= 10000)
				{
					this.cooldown = 0;
					if (this.spawned < getSetting(2))
					{
						int chance;
						// Chance falls as more creatures are spawned, e.g. a setting of 60 with 2
						// spawned gives 60 / 3 = 20, or 60 once tripled for a lane.
						chance = getSetting(1) / (this.spawned > 0 ? this.spawned + 1 : 1);
						if (this.lane != -1)
						{
							chance *= 3;
						}
						// A spawn needs the random roll to pass, fewer than 7 creatures, a tile no
						// higher than the tower's own, and a free tile centre.
						if (Main.randomMod(100) <= chance && Creature.count < 7 && Main.tileHeight(super.engine.getTile(tileX, tileY)) <= Main.tileHeight(currentTile()) && !collidesAt(Main.tileCenterLong(tileX, tileY)))
						{
							Creature creature;
							creature = Creature.spawn(super.engine, (byte) getSetting(0), tileX, tileY, 0, 0, true);
							creature.tower = this;
							creature.spawnTimer = 32;
							creature.setState(creature.kind == 1 ? (byte) 25 : (byte) 46);
							++this.spawned;
							this.targetCharge = 0;
						}
					}
				}
			}
		}
	}

	public final void move() {
		updateTile();
	}

	public final boolean isActive() {
		if (this.charge != 0)
		{
			return true;
		}

		return false;
	}

	public final void release() {
		// Clears the tower's tile when it is released.
		super.engine.setTileAt(getTileX(), getTileY(), (byte) 0);
	}

	private int cooldown;

	public int charge;

	private int targetCharge;

	public int lane;

	public int spawned;
}
