/*
 * JUnit tests that run the whole game: each test starts a fresh Config, drives it with key codes
 * from the test thread while Main's own thread runs the loop, and checks LevelController modes,
 * drawn text and game fields. Some tests call level methods directly instead of playing. The
 * record store is deleted after each test so saves do not carry over.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest
{
	/**
	 * Raw codes handed to keyPressed; the soft ones are the -6 and -7 that Main handles itself,
	 * the others go through getGameAction.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	Config config;

	Main main;

	@BeforeClass
	public static void phone() {
		// Starts the Headless environment from org.microemu once, before any MIDlet is built.
		org.microemu.app.Headless.main(new String[0]);
	}

	@Before
	public void start() throws Exception {
		config = new Config();
		config.startApp();
		main = config.main;
	}

	@After
	public void stop() throws Exception {
		config.destroyApp(true);
		try {
			RecordStore.deleteRecordStore("towers");
		} catch (Exception e) {
		}
	}

	void keys(int... codes) {
		for (int code : codes) {
			main.keyPressed(code);
			// A heading set here is cleared straight away; tests that move hold a key with
			// keyPressed alone.
			main.keyReleased(code);
		}
	}

	void await(int mode) throws Exception {
		// Polls up to 200 times 25 ms, about 5 seconds, before the assert fails.
		for (int i = 0; i < 200 && LevelController.getMode() != mode; i++) {
			Thread.sleep(25);
		}
		assertEquals(mode, LevelController.getMode());
	}

	// what the current screen draws, through paintStage
	String screen() {
		final StringBuffer text = new StringBuffer();
		// Holding the lock on main keeps the loop's step and paint from running while the stage is
		// drawn into the recorder.
		synchronized (main) {
			LevelController.requestRedraw(false);
			LevelController.paintStage(new Graphics() {
				public void drawString(String s, int x, int y, int anchor) {
					// Every string drawn is recorded with a '|' after it, so a screen reads as
					// title, text lines, entries and soft keys.
					text.append(s).append('|');
				}

				public void setColor(int color) {
				}

				public void fillRect(int x, int y, int w, int h) {
				}
			});
		}
		return text.toString();
	}

	void play() throws Exception {
		// From the title through modes 18 and 9 to mode 28, where step runs.
		await(11);
		keys(FIRE, FIRE);
		await(18);
		keys(FIRE);
		await(9);
		keys(FIRE, FIRE, FIRE);
		await(28);
	}

	@Test
	public void startsOnTheLoadingScreenThenTheTitle() throws Exception {
		assertEquals(6, LevelController.getMode());
		assertTrue(screen().startsWith("Loading|"));
		await(11);
		assertEquals("TOWERS|A tank against towers|Play|Back|OK|", screen());
	}

	@Test
	public void menusAreWalkedByKeys() throws Exception {
		await(11);
		keys(FIRE);
		await(2);
		assertEquals("TOWERS|New game|Options|Help|Quit|OK|", screen());
		keys(DOWN, FIRE);
		await(16);
		keys(RIGHT);
		assertEquals("Options|Sound Off|Change|OK|", screen());
		keys(SOFT_RIGHT);
		await(25);
		assertTrue(screen().contains("Sound Off"));
		await(2);
	}

	@Test
	public void theQuitPromptsAnswerDecidesWhetherTheGameEnds() throws Exception {
		await(11);
		keys(SOFT_LEFT);
		await(35);
		keys(SOFT_RIGHT);
		await(2);
		assertFalse(main.exited);
		keys(UP, FIRE);
		await(35);
		keys(LEFT);
		assertEquals("Quit?|Yes|Change|OK|", screen());
		keys(SOFT_RIGHT);
		assertTrue(main.exited);
	}

	@Test
	public void aLevelIsPlayedThroughItsLoop() throws Exception {
		play();
		Tower tower = (Tower) Main.cells.elementAt(1);
		main.keyPressed(DOWN);
		// Holds DOWN until the player's y passes tile row 4 by 20000 units, then waits for an
		// effect to appear.
		for (int i = 0; i < 200 && (int) main.player.position < 4 * 65536 + 20000; i++) {
			Thread.sleep(5);
		}
		main.keyReleased(DOWN);
		for (int i = 0; i < 400 && Main.effects.isEmpty(); i++) {
			Thread.sleep(25);
		}
		assertTrue(tower.spawned > 0);
		assertFalse(Main.effects.isEmpty());
		// RIGHT stays held, so the player keeps walking until mode 33 arrives.
		main.keyPressed(RIGHT);
		await(33);
		assertTrue(main.score > 1000);
	}

	@Test
	public void missilesHitCreaturesButNotTheirShooterTowersOrMissiles() {
		main.startNewLevel();
		Tower tower = (Tower) Main.cells.elementAt(1);
		Creature shooter = Creature.spawn(main, (byte) 1, 3, 1, 0, 0, true);
		Creature armoured = Creature.spawn(main, (byte) 4, 4, 1, 0, 0, true);
		Missile missile = Missile.spawn(main, shooter, shooter.position, main.player.position);
		missile.register();
		// A shooter with a missile already registered gets null from a second spawn.
		assertNull(Missile.spawn(main, shooter, shooter.position, main.player.position));
		Missile other = Missile.spawn(main, armoured, armoured.position, main.player.position);
		other.register();
		assertFalse(missile.canHit(shooter));
		assertFalse(missile.canHit(tower));
		assertFalse(missile.canHit(other));
		assertFalse(missile.canHit(armoured));
		assertEquals(10, armoured.health);
		assertTrue(missile.canHit(main.player));
		assertEquals(90, main.player.health);
		// With z raised to 8192 the same missile no longer hits the player.
		main.player.z = 8192;
		assertFalse(missile.canHit(main.player));
	}

	@Test
	public void towersSpawnUpToTheirMostAndNeverPastSevenCreatures() {
		main.startNewLevel();
		Tower tower = (Tower) Main.cells.elementAt(1);
		tower.move();
		int count = Creature.count;
		tower.spawned = 3;
		for (int i = 0; i < 50; i++) {
			tower.trySpawn();
		}
		// With Creature.count at 7, fifty tries must leave spawned at 0; restoring the count lets
		// one spawn through.
		Creature.count = 7;
		tower.spawned = 0;
		for (int i = 0; i < 50; i++) {
			tower.trySpawn();
		}
		assertEquals(0, tower.spawned);
		Creature.count = count;
		for (int i = 0; i < 50 && tower.spawned == 0; i++) {
			tower.trySpawn();
		}
		assertEquals(1, tower.spawned);
		assertEquals(count + 1, Creature.count);
	}

	@Test
	public void higherTilesStopMissilesAndCreatures() {
		main.startNewLevel();
		// Tile (0, 2) of the first map is a wall, (1, 2) floor.
		assertTrue(main.checkBlocked(0, 2, 0, 0, 2048));
		assertFalse(main.checkBlocked(1, 2, 0, 0, 2048));
		Creature shooter = Creature.spawn(main, (byte) 1, 1, 2, 0, 0, true);
		Missile missile = Missile.spawn(main, shooter, shooter.position, Main.tileCenterLong(0, 2));
		missile.register();
		for (int i = 0; i < 10 && Main.cells.contains(missile); i++) {
			missile.move();
		}
		assertFalse(Main.cells.contains(missile));
		assertEquals(1, Main.effects.size());
		main.heading = 180;
		// Heading 180 points at the wall to the west, so ten steps leave the player in tile column
		// 1.
		for (int i = 0; i < 10; i++) {
			main.player.move();
		}
		assertEquals(1, main.player.getTileX());
	}

	@Test
	public void aSavedGameContinuesAfterARestart() throws Exception {
		play();
		main.score = 1234;
		keys(FIRE);
		await(3);
		keys(DOWN, FIRE);
		await(29);
		keys(FIRE);
		await(13);
		// Restarting without stop keeps the record store, which stop would delete.
		config.destroyApp(true);
		start();
		await(11);
		keys(FIRE);
		await(2);
		assertEquals("TOWERS|Continue|New game|Options|Help|Quit|OK|", screen());
		keys(DOWN, FIRE);
		await(15);
		keys(DOWN, FIRE);
		await(2);
		keys(FIRE);
		await(28);
		assertEquals(1234, main.score);
	}

	@Test
	public void theLastLevelWonEndsTheGameAndUnlocksHardMode() throws Exception {
		play();
		for (int level = 1; level <= 3; level++) {
			synchronized (main) {
				// Towers are exploded under the lock so no step sees a level half cleared.
				for (int i = Main.cells.size(); --i >= 0;) {
					if (Main.cells.elementAt(i) instanceof Tower) {
						((Tower) Main.cells.elementAt(i)).explode();
					}
				}
			}
			await(33);
			keys(SOFT_RIGHT);
			if (level < 3) {
				await(37);
				keys(FIRE, FIRE);
				await(28);
			}
		}
		await(43);
		assertTrue(main.hard);
	}

	@Test
	public void pauseHoldsTheClock() throws Exception {
		play();
		keys(SOFT_LEFT);
		await(31);
		main.hideNotify();
		int time = LevelController.getTime();
		// With the canvas hidden the clock holds still; after showNotify it moves on.
		Thread.sleep(200);
		assertEquals(time, LevelController.getTime());
		main.showNotify();
		Thread.sleep(200);
		assertTrue(LevelController.getTime() > time);
		keys(FIRE);
		await(28);
	}
}
