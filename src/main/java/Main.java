/*
 * Canvas and game loop of the tower game. A thread calls run, which every 40 ms, under the lock on
 * this object, advances LevelController's clock and tick and, while the mode is 28, runs one step
 * of the level, then asks for a repaint; paint and keyPressed hold the same lock, so they never
 * see half a step. Cells and effects live in two static lists shared with Cell, and positions use
 * Cell's 16.16 fixed point, drawn at 16 pixels a tile. The short public methods read or change the
 * game state or draw screens through draw, which needs setGraphics to have been called.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

public final class Main extends Canvas implements Runnable
{
	public Main(Config config) {
		this.config = config;
		setFullScreenMode(true);
	}

	public final void run() {
		// exited is set by destroyApp or exitGame and ends the loop after the current frame.
		while (!exited) {
			synchronized (this) {
				LevelController.updateClock();
				LevelController.tick();
				if (isRunning()) {
					step();
				}
			}
			repaint();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
			}
		}
	}

	// one frame of the level: every cell moves, towers spawn, effects move on
	final void step() {
		Cell[] all;
		// The loop walks a copy, because moving cells can destroy others or themselves; the
		// contains check skips any cell already removed in this frame.
		all = new Cell[cells.size()];
		cells.copyInto(all);
		boolean won;
		won = true;
		for (int i = 0; i < all.length; i++) {
			if (cells.contains(all[i])) {
				all[i].move();
				if (all[i] instanceof Tower) {
					((Tower) all[i]).trySpawn();
					// Any tower still present keeps the level going; with none left during play
					// the level ends with action 14.
					won = false;
				}
				all[i].updateFrame();
			}
		}
		// Walking backwards lets removeElementAt drop an effect without skipping the next one; an
		// effect goes once its frame passes 8.
		for (int i = effects.size(); --i >= 0;) {
			Effect effect;
			(effect = (Effect) effects.elementAt(i)).update();
			if (effect.frame > 8) {
				effects.removeElementAt(i);
			}
		}
		if (won && state == 1) {
			endLevel(14);
		}
	}

	final void endLevel(int action) {
		// The state changes to 2 and the high score is kept before the action runs.
		updateCurrentState();
		LevelController.runAction(action);
	}

	protected final synchronized void paint(Graphics g) {
		if (LevelController.hasPendingRedraw()) {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		LevelController.paintStage(g);
	}

	protected final synchronized void keyPressed(int keyCode) {
		// Soft keys bypass game actions: -6 becomes slot 0 and -7 slot 1, and key is set to 0 so
		// moveSelection leaves values alone.
		if (keyCode == -6 || keyCode == -7) {
			key = 0;
			LevelController.triggerSlot(-6 - keyCode);
		} else if (!LevelController.handleKey(key = getGameAction(keyCode))) {
			int n;
			n = LevelController.getEntryCount();
			if (key == FIRE) {
				LevelController.triggerSlot(3);
			} else if (isRunning()) {
				// Headings are angles with y growing downwards, so 90 moves down the screen; any
				// other key gives -1, no movement.
				heading = key == RIGHT ? 0 : key == DOWN ? 90 : key == LEFT ? 180 : key == UP ? 270 : -1;
			} else if ((key == UP || key == DOWN) && n > 0) {
				// UP adds n - 1, which modulo n is a step back: with 4 entries, 0 goes to 3.
				LevelController.setCounter((LevelController.getCounter() + (key == UP ? n - 1 : 1)) % n);
			}
		}
	}

	protected final void keyReleased(int keyCode) {
		// Any key release stops the tank, even one that did not set a heading.
		heading = -1;
	}

	protected final void showNotify() {
		shown = true;
		LevelController.resumeClock();
	}

	protected final void hideNotify() {
		LevelController.pauseClock();
		shown = false;
	}

	public final boolean isVisible() {
		return shown && !exited;
	}

	public final boolean isRunning() {
		return LevelController.getMode() == 28;
	}

	public final void onModeChanged() {
		hud = false;
		repaint();
	}

	// steps by the key that ran the action: LEFT back, soft keys not at all, others on
	public final int moveSelection(int value, int count, boolean wrap) {
		value += key == LEFT ? -1 : key == 0 ? 0 : 1;
		// Example: value 0, key LEFT, count 2 gives -1, which wraps to 1 or is clamped to 0.
		return wrap ? (value + count) % count : Math.max(0, Math.min(value, count - 1));
	}

	private final int slider() {
		// Mode 16 edits settings[0], the sound switch, with the first VALUES row; every other mode
		// edits settings[1], the quit answer.
		return LevelController.getMode() == 16 ? 0 : 1;
	}

	public final int getSliderSize() {
		return VALUES[slider()].length;
	}

	public final int getSliderValue() {
		return settings[slider()];
	}

	public final void setSliderValue(int value) {
		settings[slider()] = value;
	}

	public final Effect fetchCurrentItem() {
		// The effect is kept so that showGetReady can draw it, at the centre of tile (4, 3).
		return effect = new Effect((byte) 1, tileCenterLong(4, 3));
	}

	public final void setGraphics(Graphics g) {
		graphics = g;
	}

	public final void clearGraphics() {
		graphics = null;
	}

	public final void returnToStart() {
		LevelController.initialize(this, config);
	}

	public final String getActionName(int action) {
		return NAMES[action];
	}

	public final boolean isFirstLevel() {
		return unlocked == 1;
	}

	public final boolean isInPlayState() {
		return state == 1;
	}

	public final boolean isInTransition() {
		return state == 2;
	}

	public final boolean isInMenuState() {
		return state == 0;
	}

	// the one drawing method of the screens: title, text lines, list with its highlighted entry, soft keys
	private final void draw(String title, String text) {
		Graphics g;
		g = graphics;
		int w;
		w = getWidth();
		g.setColor(0);
		g.fillRect(0, 0, w, getHeight());
		g.setColor(0xFFFFFF);
		g.drawString(title, w / 2, 0, Graphics.TOP | Graphics.HCENTER);
		int y;
		// Text lines start at y 16 and step 14 pixels, list entries follow in steps of 16; for two
		// text lines and one entry the rows sit at 16, 30 and 46.
		y = 2;
		for (int i = 0, j; i < text.length(); i = j + 1) {
			if ((j = text.indexOf('\n', i)) < 0) {
				j = text.length();
			}
			g.drawString(text.substring(i, j), 4, y += 14, 0);
		}
		for (int i = 0; i < LevelController.getEntryCount(); i++) {
			// The entry at the controller's counter is drawn in yellow, the rest in blue.
			g.setColor(i == LevelController.getCounter() ? 0xFFFF00 : 0x8080FF);
			g.drawString(LevelController.getEntryName(i), w / 2, y += 16, Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(0xFFFFFF);
		for (int i = 0; i < 2; i++) {
			if (LevelController.getSlotName(i) != null) {
				// Slot 0 is anchored at the bottom left, slot 1 at the bottom right, as x is 0 or
				// the full width.
				g.drawString(LevelController.getSlotName(i), i * w, getHeight(), Graphics.BOTTOM | (i == 0 ? Graphics.LEFT : Graphics.RIGHT));
			}
		}
	}

	private final void drawEffect(Effect effect) {
		int r;
		r = effect.frame % 16;
		graphics.setColor(0xFF8000);
		// The radius cycles through 0 to 15 with the frame, and the centre uses the level screen's
		// pixel mapping: 8 plus x over 4096, 32 plus y over 4096.
		graphics.drawArc(8 + (int) (effect.pos >> 44) - r, 32 + ((int) effect.pos >> 12) - r, 2 * r, 2 * r, 0, 360);
	}

	private final String figures() {
		return "Level " + level + "\nScore " + score;
	}

	public final void showAlertPrompt() { draw("Destroyed!", "Your tank is lost"); }
	public final void openMainMenu() { draw("TOWERS", ""); }
	public final void showGameMenu() { draw("Game menu", figures()); }
	public final void showUrlPage() { draw("Web page", "FIRE: visit\n" + URL); }
	public final void paintLoading() { draw("Loading", Math.min(100, frame * 4) + "%"); }
	public final void showFinalScreen() { draw("The end", "Thanks for playing"); }
	public final void showGetReady() { draw("Get ready", ""); drawEffect(effect); }
	public final void showIntroSequence() { draw("Story", "Towers spawn tanks.\nRun into every tower."); }
	public final void showTitleScreen() { draw("TOWERS", "A tank against towers"); }
	public final void showTitleScreenAgain() { draw("TOWERS", "Score " + score); }
	public final void showMenuScreen() { draw("Choose level", "Level " + level + " of " + unlocked); }
	public final void showNoticePrompt() { draw("New game", "The saved game\nwill be lost."); }
	public final void openOptions() { draw("Options", "Sound " + VALUES[0][settings[0]]); }
	public final void showNewGame() { draw("New game", "Hard mode " + VALUES[0][hard ? 1 : 0]); }
	public final void showScores() { draw("Score", "Score " + score); }
	public final void showLevelProgress() { draw("Levels", unlocked + " of " + LEVELS.length + " open"); }
	public final void showHelpPage() { draw("Help", "Arrows move the tank.\nRun into the towers,\ndodge their shots."); }
	public final void showPlayProgress() { draw("Progress", figures()); }
	public final void showAboutPage() { draw("About", "Towers 1.0"); }
	public final void showSettingsPage() { draw("Settings", "Sound " + VALUES[0][settings[0]] + "\nHard mode " + VALUES[0][hard ? 1 : 0]); }
	public final void showCreditsPage() { draw("Credits", "The Towers team"); }
	public final void showIntroScreen() { draw("Level " + level, "Get ready"); }
	public final void showSaveScreen() { draw("Saved", "Quit to the menu?"); }
	/**
	 * Rank rises every 3000 points of high score and stops at the fourth: 7000 gives index 2.
	 */
	public final void showRankScreen() { draw("Rank", RANKS[Math.min(high / 3000, 3)]); }
	public final void showPauseScreen() { draw("Paused", "FIRE: go on"); }
	public final void showGameOverScreen() { draw("Game over", figures()); }
	public final void showWinScreen() { draw("Level done", hud ? figures() + "\nKills " + kills : "FIRE: figures"); }
	public final void showResultScreen() { draw("Result", "Score " + score + "\nBest " + high); }
	public final void showQuitPrompt() { draw("Quit?", VALUES[1][settings[1]]); }
	public final void showContinuePrompt() { draw("Next level", figures()); }
	public final void showRetryPrompt() { draw("Retry?", figures()); }
	public final void showLoadScreen() { draw("Loading", "Saved game"); }
	public final void showStatsScreen() { draw("Stats", "Kills " + kills + "\nMoves " + moves); }
	public final void showHighScores() { draw("High score", "" + high); }
	public final void showLevelMenu() { draw("Levels", unlocked + " open"); }
	public final void showEndScreen() { draw("Victory", "Hard mode unlocked"); }

	public final void showLevelScreen() {
		draw("Score " + score, "Health " + player.health + "  Time " + LevelController.getRemaining() / 1000);
		for (int i = 0; i < tiles.length; i++) {
			// Tile 1 is a wall, tile 2 carries a tower, anything else is floor; each is a 16-pixel
			// square in row-major order across W columns.
			graphics.setColor(tiles[i] == 1 ? 0x808080 : tiles[i] == 2 ? 0x804000 : 0x204020);
			graphics.fillRect(8 + i % W * 16, 32 + i / W * 16, 16, 16);
		}
		for (int i = 0; i < cells.size(); i++) {
			Cell cell;
			cell = (Cell) cells.elementAt(i);
			int s;
			// Squares shrink from 8 to 5 pixels as the frame counts up, are centred on the cell,
			// and are filled only once the cell is active.
			s = 8 - cell.frame % 4;
			int x;
			x = 8 + (int) (cell.position >> 44) - s / 2;
			int y;
			y = 32 + ((int) cell.position >> 12) - s / 2;
			graphics.setColor(cell == player ? 0xFFFF00 : 0xFF0000 + cell.type * 0x2010);
			if (cell.isActive()) {
				graphics.fillRect(x, y, s, s);
			} else {
				graphics.drawRect(x, y, s, s);
			}
		}
		for (int i = 0; i < effects.size(); i++) {
			drawEffect((Effect) effects.elementAt(i));
		}
	}

	public final void tickAnimation() { ++frame; }
	/**
	 * Only sound, unlocked levels, hard mode and high score come from the save here; level and
	 * score wait for loadGame.
	 */
	public final void startLoading() { int[] r; if ((r = load()) != null) { settings[0] = r[2]; unlocked = r[3]; hard = r[4] != 0; high = r[5]; } hasSave = r != null; LevelController.syncClock(); }
	public final void resetAnimFrame() { frame = 0; }
	public final void handleInputEnd() { heading = -1; }
	public final void resetMoves() { moves = 0; }
	public final void resetCounters() { kills = 0; }
	/**
	 * Hard mode stays on once the level number has passed the last map.
	 */
	public final void checkHardModeUnlock() { hard = hard || level > LEVELS.length; }
	public final void refreshMenu() { LevelController.resetIfIdle(); }
	public final void loadGame() { int[] r; r = load(); level = r[0]; score = r[1]; LevelController.syncClock(); }
	public final void startGame() { level = 1; score = 0; }
	/**
	 * Cycles through the open levels: with 3 open, 3 goes back to 1.
	 */
	public final void selectLevel() { level = level % unlocked + 1; }
	public final void clearPendingScreen() { LevelController.requestRedraw(true); }
	public final void restartMenu() { LevelController.setCounter(0); }
	/**
	 * The remaining health is a bonus: 70 health adds 700.
	 */
	public final void handleNextLevel() { score += player.health * 10; }
	/**
	 * Example after winning level 3 of 3: level becomes 4, unlocked stays 3 and state returns to
	 * 0, the menu; otherwise state is 2.
	 */
	public final void advanceLevel() { ++level; unlocked = Math.min(Math.max(unlocked, level), LEVELS.length); state = level > LEVELS.length ? 0 : 2; }
	/**
	 * Cells are destroyed one by one so each release hook runs, which keeps Creature.count in
	 * step.
	 */
	public final void quitToMenu() { while (!cells.isEmpty()) ((Cell) cells.lastElement()).destroy(); effects.removeAllElements(); state = 0; }
	/**
	 * levelScore is the score noted when the level was built.
	 */
	public final void retryLevel() { score = levelScore; }
	/**
	 * The game ends only when the quit answer is Yes.
	 */
	public final void exitGame() { if (settings[1] == 1) { exited = true; config.notifyDestroyed(); } }
	public final void updateCurrentState() { state = 2; high = Math.max(high, score); }
	public final void toggleHud() { hud = !hud; LevelController.requestRedraw(false); }
	public final void selectLastLevel() { level = unlocked; }
	public final void resumeAndRedraw() { LevelController.resumeClock(); LevelController.requestRedraw(true); }

	public final void openWebPage() {
		try {
			config.platformRequest(URL);
		} catch (Exception e) {
		}
	}

	public final void saveGame() {
		try {
			ByteArrayOutputStream bytes;
			DataOutputStream out;
			out = new DataOutputStream(bytes = new ByteArrayOutputStream());
			int[] r;
			// Six ints in this order make a 24-byte record, read back in the same order by load.
			r = new int[] { level, score, settings[0], unlocked, hard ? 1 : 0, high };
			for (int i = 0; i < r.length; i++) {
				out.writeInt(r[i]);
			}
			RecordStore store;
			store = RecordStore.openRecordStore(STORE, true);
			// A new store gets its first record, which record stores number 1; later saves
			// overwrite record 1.
			if (store.getNumRecords() == 0) {
				store.addRecord(bytes.toByteArray(), 0, bytes.size());
			} else {
				store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
			}
			store.closeRecordStore();
			// hasSave is set only when every step above succeeded; a failure is swallowed and the
			// clock is still synced.
			hasSave = true;
		} catch (Exception e) {
		}
		LevelController.syncClock();
	}

	// the saved game: level, score, sound, levels open, hard mode, high score; null when there is none
	private final int[] load() {
		try {
			RecordStore store;
			// Opening without create throws when nothing was ever saved, and any such failure
			// makes the result null.
			store = RecordStore.openRecordStore(STORE, false);
			DataInputStream in;
			in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			store.closeRecordStore();
			int[] r;
			r = new int[6];
			for (int i = 0; i < r.length; i++) {
				r[i] = in.readInt();
			}
			return r;
		} catch (Exception e) {
			return null;
		}
	}

	// builds the current level's map, its towers and the player
	public final void startNewLevel() {
		quitToMenu();
		String map;
		map = LEVELS[level - 1];
		tiles = new byte[map.length()];
		for (int i = 0; i < tiles.length; i++) {
			char c;
			// Maps are W = 10 columns, row-major: '#' is a wall, any lowercase letter a tower tile
			// whose kind is the letter minus 'a', and everything else, 'P' included, floor.
			// Example: 'b' at index 17 is a kind 1 tower at tile (7, 1).
			tiles[i] = (byte) ((c = map.charAt(i)) == '#' ? 1 : c >= 'a' ? 2 : 0);
			if (c >= 'a') {
				Tower.create(this, (byte) (c - 'a'), i % W, i / W);
			} else if (c == 'P') {
				player = Creature.spawn(this, (byte) 0, i % W, i / W, 0, 0, true);
			}
		}
		state = 1;
		// The score at the start of the level is what retryLevel restores.
		levelScore = score;
		LevelController.syncClock();
	}

	public final byte getTile(int tx, int ty) {
		return tiles[ty * W + tx];
	}

	public final void setTileAt(int tx, int ty, byte tile) {
		tiles[ty * W + tx] = tile;
	}

	public static final int tileHeight(byte tile) {
		// Walls stand one tile unit, 65536, high; other tiles are flat.
		return tile == 1 ? 65536 : 0;
	}

	public static final long pack(int x, int y) {
		// y is masked so a negative value does not fill the x half with sign bits.
		return (long) x << 32 | y & 0xFFFFFFFFL;
	}

	public static final long tileCenterLong(int tx, int ty) {
		return pack(tx * 65536 + 32768, ty * 65536 + 32768);
	}

	public static final long subtractLong(long a, long b) {
		return pack((int) (a >> 32) - (int) (b >> 32), (int) a - (int) b);
	}

	public final boolean isPosInBounds(long pos) {
		// pos >= 0 checks that x is not negative; the tile rows are tiles.length / W, 8 for the
		// shown maps.
		return pos >= 0 && (int) (pos >> 48) < W && (int) pos >= 0 && (int) pos >> 16 < tiles.length / W;
	}

	public final boolean checkBlocked(int tx, int ty, int px, int py, int z) {
		// Only the tile height against z decides: with z 2048 a wall at 65536 blocks and a floor
		// at 0 does not.
		return tileHeight(getTile(tx, ty)) > z;
	}

	public static final int angleOf(long vector) {
		int best;
		best = 0;
		double most;
		most = -1e18;
		// Tries every 5 degrees and keeps the angle whose direction has the largest dot product
		// with the vector; (0, 65536) gives 90, and a zero vector gives 0.
		for (int a = 0; a < 360; a += 5) {
			double d;
			if ((d = Math.cos(Math.toRadians(a)) * (int) (vector >> 32) + Math.sin(Math.toRadians(a)) * (int) vector) > most) {
				most = d;
				best = a;
			}
		}
		return best;
	}

	public static final int randomMod(int n) {
		return random.nextInt(n);
	}

	public final void playSound(int id) {
		if (settings[0] == 1) {
			try {
				// Plays only with sound on, as a tone of note 60 + id for 60 ms at volume 60;
				// failures are ignored.
				Manager.playTone(60 + id, 60, 60);
			} catch (Exception e) {
			}
		}
	}

	public final void setSprite(Cell cell, int sprite, int frame) {
		cell.frame = frame;
	}

	public final void setAnimation(Cell cell, int sprite, int from, int lastSprite, int to) {
		// Steps the frame from the first to the last given value every 200 ms of level time, then
		// wraps: 2 to 4 at time 1000 gives 4.
		cell.frame = from + LevelController.getTime() / 200 % (to - from + 1);
	}

	public final boolean canPlaceAt(int lane) {
		return lane == -1;
	}

	// a cell other than a tower on or next to the tile
	public final Cell findNearbyCell(int tx, int ty) {
		for (int i = 0; i < cells.size(); i++) {
			Cell cell;
			// Looks at the 3 by 3 tiles around (tx, ty) and returns the first such cell in list
			// order.
			if (!((cell = (Cell) cells.elementAt(i)) instanceof Tower) && Math.abs(cell.getTileX() - tx) <= 1 && Math.abs(cell.getTileY() - ty) <= 1) {
				return cell;
			}
		}
		return null;
	}

	public static final int getTableValue(int table, int row, int col) {
		return TABLES[table][row][col];
	}

	public static final int getTableRows(int table) {
		return TABLES[table].length;
	}

	private static final int W = 10;

	private static final String URL = "http://localhost/towers";

	private static final String STORE = "towers";

	private static final String[] LEVELS = {
		"##########" + "#P.......#" + "#........#" + "#..###...#" + "#......a.#" + "#........#" + "#........#" + "##########",
		"##########" + "#P...#...#" + "#....#.b.#" + "#........#" + "#..###...#" + "#.a......#" + "#......a.#" + "##########",
		"##########" + "#P.#.....#" + "#..#..c..#" + "#..#.....#" + "#.....##.#" + "#.b...#..#" + "#...#...a#" + "##########"
	};

	private static final String[][] VALUES = { { "Off", "On" }, { "No", "Yes" } };

	private static final String[] RANKS = { "Private", "Sergeant", "Captain", "General" };

	private static final String[] NAMES = { "Next", "Yes", "No", "Select", "Scores", "Change", "Back", "Scores", "Continue", "Pause", "Stats", "Level", "Play", "Menu", "Visit", "OK", "New game", "Save", "Lost", "Options", "Help", "Quit", "Time" };

	// 0: per mode: script after first drawn, time, redraw, FIRE action, list type, script on entering, every tick, on leaving
	// 1: per action: where offered (0/1 soft keys, 2 list, 3 FIRE); 2: branches; 3: rules; 4: per tower kind: creature, chance, most
	private static final int[][][] TABLES = {
		{
			{ 0, 0, 0, -1, 0, 0, 0, 0 }, { 0, 2000, 0, 22, 0, 0, 0, 0 }, { 8, 0, 0, -1, 0, 13, 0, 0 }, { 16, 0, 0, -1, 0, 0, 0, 0 },
			{ 0, 0, 0, -1, 0, 0, 0, 0 }, { 0, 5000, 0, 14, 0, 0, 0, 0 }, { 2, 1500, 1, -1, 0, 3, 1, 0 }, { 0, 4000, 0, 22, 0, 0, 0, 0 },
			{ 0, 2000, 1, 22, 1, 0, 0, 0 }, { 0, 5000, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, -1, 0, 0, 0, 0 }, { 0, 0, 0, 15, 0, 0, 0, 0 },
			{ 0, 0, 0, -1, 0, 0, 0, 0 }, { 0, 0, 0, 15, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 15, 0, 0, 0, 0 },
			{ 0, 0, 0, -1, 2, 0, 0, 0 }, { 0, 0, 0, -1, 0, 0, 0, 0 }, { 0, 0, 0, 15, 0, 6, 0, 0 }, { 0, 0, 0, -1, 0, 0, 0, 0 },
			{ 0, 0, 0, 22, 0, 0, 0, 0 }, { 0, 0, 0, 22, 0, 0, 0, 0 }, { 0, 0, 0, 22, 0, 0, 0, 0 }, { 0, 0, 0, 22, 0, 0, 0, 0 },
			{ 0, 0, 0, 22, 0, 0, 0, 0 }, { 0, 1500, 0, 22, 0, 0, 0, 0 }, { 0, 0, 0, 22, 0, 0, 0, 0 }, { 17, 1500, 0, 22, 0, 5, 0, 0 },
			{ 0, 120000, 1, -1, 0, 12, 0, 4 }, { 0, 0, 0, 15, 0, 0, 0, 0 }, { 0, 0, 0, 22, 0, 0, 0, 0 }, { 0, 0, 0, 22, 0, 0, 0, 0 },
			{ 0, 3000, 0, 22, 0, 0, 0, 0 }, { 0, 0, 0, -1, 0, 0, 0, 0 }, { 0, 0, 0, -1, 0, 0, 0, 0 }, { 0, 0, 0, -1, 2, 0, 0, 0 },
			{ 0, 0, 0, -1, 0, 0, 0, 0 }, { 0, 0, 0, 15, 0, 0, 0, 0 }, { 0, 0, 0, 15, 0, 0, 0, 0 }, { 9, 1000, 0, 22, 0, 0, 0, 0 },
			{ 0, 0, 0, 22, 0, 0, 0, 0 }, { 0, 0, 0, 22, 0, 0, 0, 0 }, { 0, 0, 0, 22, 0, 25, 0, 0 }, { 0, 0, 0, -1, 0, 0, 0, 0 }
		},
		{ { 1 }, { 2 }, { 2 }, { 3 }, { 0 }, { 2 }, { 0 }, { 0 }, { 2 }, { 0 }, { 3 }, { 0 }, { 2 }, { 3 }, { 3 }, { 1 }, { 2 }, { 2 }, { 3 }, { 2 }, { 2 }, { 2 }, { 3 } },
		{ { 5, 15, 18, 0, 0 }, { 2, 3, 2, 0, 0 }, { 4, 43, 37, 7, 0 }, { 3, 37, 28, 0, 27 }, { 1, 9, 42, 10, 10 } },
		{
			{ 6, 22, 11, 0, 0 }, { 11, 6, 35, 0, 0 }, { 11, 12, 2, 0, 0 }, { 11, 15, -2, 0, 0 }, { 13, 6, 35, 0, 0 }, { 13, 15, 2, 0, 0 },
			{ 2, 3, -2, 0, 0 }, { 2, 15, -2, 0, 0 }, { 2, 8, 39, 0, 5 }, { 2, 16, 44, 0, 0 }, { 2, 19, 16, 0, 0 }, { 2, 20, 22, 0, 0 }, { 2, 21, 35, 0, 0 },
			{ 3, 3, -2, 0, 0 }, { 3, 15, -2, 0, 0 }, { 3, 8, 28, 27, 0 }, { 3, 17, 29, 22, 0 }, { 3, 19, 16, 0, 0 }, { 3, 20, 22, 0, 0 }, { 3, 21, 35, 0, 0 },
			{ 15, 15, -2, 0, 0 }, { 15, 1, 18, 0, 0 }, { 15, 2, 2, 0, 0 }, { 18, 6, 2, 0, 0 }, { 18, 12, 48, 0, 0 }, { 18, 15, -2, 0, 0 },
			{ 42, 22, 14, 0, 0 }, { 14, 0, -2, 0, 0 }, { 14, 11, 0, 11, 0 }, { 14, 12, 27, 0, 0 },
			{ 9, 0, -2, 0, 0 }, { 9, 12, 8, 0, 0 }, { 9, 22, 8, 0, 0 }, { 8, 22, 27, 0, 0 }, { 27, 22, 28, 0, 0 },
			{ 28, 9, 31, 0, 0 }, { 28, 13, 3, 0, 0 }, { 28, 15, 3, 0, 0 }, { 28, 14, 33, 14, 0 }, { 28, 18, 1, 0, 0 }, { 28, 22, 1, 23, 0 },
			{ 31, 22, 28, 27, 0 }, { 1, 22, 32, 0, 0 }, { 32, 22, 38, 0, 0 },
			{ 38, 3, -2, 0, 0 }, { 38, 15, -2, 0, 0 }, { 38, 1, 27, 19, 0 }, { 38, 2, 34, 18, 0 },
			{ 34, 4, 41, 0, 0 }, { 34, 10, 40, 0, 0 }, { 34, 15, 20, 20, 0 }, { 20, 22, 13, 0, 0 }, { 41, 22, 30, 0, 0 }, { 30, 22, 45, 0, 0 },
			{ 40, 22, 23, 0, 0 }, { 23, 22, 21, 0, 0 }, { 21, 22, 45, 0, 0 },
			{ 33, 0, -2, 0, 0 }, { 33, 12, 46, 15, 0 }, { 37, 6, 29, 22, 0 }, { 37, 12, 27, 0, 0 }, { 37, 15, -2, 0, 0 },
			{ 29, 15, -2, 0, 0 }, { 29, 1, 13, 18, 0 }, { 29, 2, 47, 0, 0 }, { 43, 7, 41, 0, 0 }, { 43, 13, 7, 0, 0 }, { 7, 22, -1, 0, 0 },
			{ 16, 3, 0, 0, 0 }, { 16, 5, 0, 0, 0 }, { 16, 15, 25, 0, 0 }, { 25, 22, 45, 0, 0 }, { 35, 3, 0, 0, 0 }, { 35, 5, 0, 0, 0 }, { 35, 15, 45, 21, 0 },
			{ 22, 22, 24, 0, 0 }, { 24, 22, 26, 0, 0 }, { 26, 22, 5, 0, 0 }, { 5, 14, 45, 26, 0 }, { 5, 22, 45, 0, 0 }, { 39, 22, 27, 0, 0 }
		},
		{ { 1, 40, 3 }, { 3, 30, 4 }, { 4, 20, 2 } }
	};

	private static final Random random = new Random();

	/**
	 * Static, so every Main shares it; quitToMenu empties it.
	 */
	public static final Vector cells = new Vector();

	public static final Vector effects = new Vector();

	public boolean hasSave;

	public boolean hard;

	public boolean exited;

	public Creature player;

	/**
	 * -1 means no direction; otherwise an angle in degrees that the player walks along.
	 */
	public int heading = -1;

	public int score;

	public int kills;

	public int moves;

	private final Config config;

	private Graphics graphics;

	private Effect effect;

	private byte[] tiles;

	/**
	 * Index 0 is sound (0 off, 1 on), index 1 the quit answer (0 No, 1 Yes).
	 */
	private final int[] settings = { 1, 0 };

	/**
	 * The last game action pressed, or 0 after a soft key.
	 */
	private int key;

	/**
	 * 0 menu, 1 playing, 2 between levels, as the isIn methods read it.
	 */
	private int state;

	/**
	 * 1-based index into LEVELS.
	 */
	private int level = 1;

	private int unlocked = 1;

	private int levelScore;

	private int high;

	private int frame;

	private boolean shown;

	/**
	 * Toggled by toggleHud and cleared on every mode change; showWinScreen shows the figures while
	 * it is set.
	 */
	private boolean hud;
}
