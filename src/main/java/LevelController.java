/*
 * Runs a table-driven screen state machine in which the current mode picks a row of Main's tables
 * naming the scripts to run on entry, on exit and on each tick, a time limit, and how the mode is
 * drawn. Keys and menu choices go through runAction, which finds the rule for the pair of mode and
 * action, checks its condition, runs its effect script, then dispatches its result to another
 * mode, a submenu row, the selected entry or a reset. enterMode runs enterLoad while the old mode
 * is still set, swaps the mode, then loadPending rebuilds the entries and slots and restarts the
 * timer. All state is static, and initialize must run first because it sets the game reference
 * most methods call.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelController
{
	public static final int getTime() {
		return clock.time;
	}

	public static final int getElapsed() {
		// Counts from baseTime, which startTimer sets each time a mode is loaded.
		return getTime() - baseTime;
	}

	public static final int getRemaining() {
		// Goes negative once the limit has passed.
		return limit - getTime();
	}

	public static final int getMode() {
		return mode;
	}

	public static final Menu getClock() {
		return clock;
	}

	public static final String getSlotName(int slot) {
		int index;
		// A slot holds an action id, or -1 when empty, so an empty slot gives null instead of a
		// name.
		if ((index = slots[slot]) == -1) return null;
		return game.getActionName(index);
	}

	public static final void triggerSlot(int slot) {
		int action;
		if ((action = slots[slot]) != -1) {
			runAction(action);
		}
	}

	public static final int getEntryCount() {
		return entryCount;
	}

	public static final int getCounter() {
		// Each mode keeps its own selected index, so returning to a mode restores its earlier
		// selection.
		return counters[mode];
	}

	public static final void setCounter(int value) {
		counters[mode] = value;
		requestRedraw(false);
	}

	public static final String getEntryName(int index) {
		// The index must be below getEntryCount; slots past it keep ids left over from earlier
		// modes.
		return game.getActionName(entries[index]);
	}

	public static final void requestRedraw(boolean force) {
		redraw = true;
		// The forced flag is ORed in, so a later unforced request cannot cancel a forced one
		// before paintStage consumes it.
		pendingRedraw = pendingRedraw || force;
	}

	public static final boolean needsRedraw() {
		// A nonzero column 2 in the mode's row of table 0 makes this mode want a repaint on every
		// check, as does a running game.
		boolean flag = Main.getTableValue(0, mode, 2) != 0;
		if (!redraw && !flag && !game.isRunning()) return false;
		return true;
	}

	public static final boolean hasPendingRedraw() {
		// lastRedraw is true only while paintStage draws a forced repaint.
		if (!lastRedraw && !game.isRunning()) return false;
		return true;
	}

	public static final void updateClock() {
		clock.update();
	}

	public static final void pauseClock() {
		if (game.isVisible()) {
			clock.pause();
		}
	}

	public static final void resumeClock() {
		if (game.isVisible()) {
			clock.resume();
		}
	}

	private static final void enterDefaultMode() {
		enterMode(6);
	}

	private static final void enterMode(int newMode) {

		int oldMode;
		oldMode = mode;
		// While this is set, resetIfIdle does nothing, so the entries are not rebuilt halfway
		// through a switch.
		switching = true;

		// enterLoad reads the current mode's row, so it must run before mode is replaced.
		enterLoad();

		mode = newMode;
		loadPending();
		switching = false;

		game.onModeChanged();

		// The redraw is forced only when the mode really changed.
		requestRedraw(oldMode != newMode);
	}

	private static final boolean runFireAction() {
		int a;

		// Column 3 of the mode's row is the action bound to key 8, with -1 meaning none.
		if ((a = Main.getTableValue(0, mode, 3)) != -1) {
			runAction(a);
			return true;
		}

		return false;
	}

	public static final boolean handleKey(int key) {
		// Key 8 tries the table's fire action first, and the hard-coded cases below apply only
		// when that action is -1.
		if (key == 8 && runFireAction()) return true;

		// Returns false for any key not handled here, so the caller can deal with it.
		switch (mode) {
			case 2:
				switch (key) {
					case 5:
						runAction(3);
						return true;
				}

				break;

			case 3:
				switch (key) {
					case 5:
						runAction(3);
						return true;
				}

				break;

			case 11:
				switch (key) {
					case 2:
						runAction(6);
						return true;
				}

				break;

			case 13:
				switch (key) {
					case 2:
						runAction(6);
						return true;
				}

				break;

			case 16:
				switch (key) {
					case 5:
						runAction(3);
						return true;
					case 2:
						runAction(5);
						return true;
				}

				break;

			case 18:
				switch (key) {
					case 2:
						runAction(6);
						return true;
				}

				break;

			case 33:
				switch (key) {
					case 8:
						runScriptAction(24);
						return true;
				}

				break;

			case 35:
				switch (key) {
					case 5:
						runAction(3);
						return true;
					case 2:
						runAction(5);
						return true;
				}

				break;

			case 37:
				switch (key) {
					case 2:
						runAction(6);
						return true;
				}

				break;

			case 38:
				switch (key) {
					case 5:
						runAction(3);
						return true;
				}

				break;
		}

		return false;
	}

	public static final void runAction(int action) {
		if (game.isVisible()) {
			// In a mode with a slider (sliderSize set by loadPending), every action first moves
			// the slider and pushes a changed value back to the game.
			if (sliderSize > 0) {
				int oldValue;
				oldValue = sliderValue;
				sliderValue = game.moveSelection(sliderValue, sliderSize, true);

				if (sliderValue != oldValue) {
					requestRedraw(false);
					game.setSliderValue(sliderValue);
				}
			}

			int oldMode;
			// Remembered because the effect script may switch modes itself.
			oldMode = mode;

			int cost;
			// The cost column holds a condition id; 0 means no condition, and a failed condition
			// drops the action silently.
			if ((cost = ruleCost(action)) == 0 || checkCondition(cost)) {

				int effect;
				if ((effect = ruleEffect(action)) != 0) {
					runScriptAction(effect);
				}

				// ruleResult looks rules up under the current mode, so after a switch it would
				// read the new mode's rule; skipping the dispatch avoids that.
				if (oldMode == mode) {
					dispatchAction(ruleResult(action));
				}
			}
		}
	}

	private static final void runScriptAction(int action) {
		// Maps script ids from the tables to game calls; 0 and unknown ids do nothing, which lets
		// table columns use 0 for no script.
		switch (action) {
			case 1:
				game.tickAnimation();
				return;

			case 2:
				game.startLoading();
				return;

			case 3:
				game.resetAnimFrame();
				return;

			case 4:
				game.handleInputEnd();
				return;

			case 5:
				game.resetMoves();
				return;

			case 6:
				game.resetCounters();
				return;

			case 7:
				game.checkHardModeUnlock();
				return;

			case 8:
				game.refreshMenu();
				return;

			case 9:
				game.loadGame();
				return;

			case 10:
				game.startGame();
				return;

			case 11:
				game.selectLevel();
				return;

			case 12:
				game.clearPendingScreen();
				return;

			case 13:
				game.restartMenu();
				return;

			case 14:
				game.handleNextLevel();
				return;

			case 15:
				game.advanceLevel();
				return;

			case 16:
				game.refreshMenu();
				return;

			case 17:
				game.startNewLevel();
				return;

			case 18:
				game.quitToMenu();
				return;

			case 19:
				game.retryLevel();
				return;

			case 20:
				game.quitToMenu();
				return;

			case 21:
				game.exitGame();
				return;

			case 22:
				game.saveGame();
				return;

			case 23:
				game.updateCurrentState();
				return;

			case 24:
				game.toggleHud();
				return;

			case 25:
				game.selectLastLevel();
				return;

			case 26:
				game.openWebPage();
				return;

			case 27:
				game.resumeAndRedraw();
				return;
		}
	}

	public static final void runSelectedEntry() {
		if (game.isVisible()) {
			int index;
			// buildEntries clamps the counter so that it indexes a built entry when the list is
			// not empty.
			index = counters[mode];
			runAction(entries[index]);
		}
	}

	private static final void dispatchAction(int action) {
		// Both 0 and -3 leave the current mode as it is.
		if (action == 0 || action == -3) {
			return;
		}

		if (action == -2) {
			runSelectedEntry();
			return;
		}

		if (action == -1) {
			resetToStart();
			return;
		}

		// Results of 44 and above address rows of table 2, and smaller ones are mode numbers; for
		// example 46 runs submenu row 2.
		if (action >= 44) {
			runSubmenu(action);
			return;
		}

		enterMode(action);
	}

	private static final void resetToStart() {
		// Sets the mode directly, without the exit and entry scripts that enterMode runs.
		mode = 0;
		clearSlots();
		game.returnToStart();
	}

	private static final void runSubmenu(int action) {
		int idx;
		idx = action - 44;
		boolean ok;

		// In a table 2 row, column 0 is the condition, columns 3 and 4 the script for pass and
		// fail, and columns 1 and 2 the next result, which may reach another submenu row.
		ok = checkCondition(Main.getTableValue(2, idx, 0));
		runScriptAction(Main.getTableValue(2, idx, ok ? 3 : 4));
		dispatchAction(Main.getTableValue(2, idx, ok ? 1 : 2));
	}

	private static final boolean checkCondition(int condition) {
		// Unknown ids, including 0, return false; runAction treats 0 as unconditional before
		// calling, but runSubmenu passes 0 through and so takes its fail branch.
		switch (condition) {
			case 1:
				return game.isFirstLevel();

			case 2:
				return game.isInPlayState();

			case 3:
				return game.isInTransition();

			case 4:
				return game.isInMenuState();

			case 5:
				return game.hasSave;
		}

		return false;
	}

	public static final void paintStage(Graphics graphics) {
		if (game.isVisible() && needsRedraw()) {
			redraw = false;
			// lastRedraw carries the forced flag only for the duration of this paint.
			lastRedraw = pendingRedraw;
			pendingRedraw = false;

			game.setGraphics(graphics);

			// Modes with no case here (0, 4, 10, 12, 17, 19, 36) draw nothing but still count as
			// drawn.
			switch (mode) {
				case 1:
					game.showAlertPrompt();
					break;

				case 2:
					game.openMainMenu();
					break;

				case 3:
					game.showGameMenu();
					break;

				case 5:
					game.showUrlPage();
					break;

				case 6:
					game.paintLoading();
					break;

				case 7:
					game.showFinalScreen();
					break;

				case 8:
					game.showGetReady();
					break;

				case 9:
					game.showIntroSequence();
					break;

				case 11:
					game.showTitleScreen();
					break;

				case 13:
					game.showTitleScreenAgain();
					break;

				case 14:
					game.showMenuScreen();
					break;

				case 15:
					game.showNoticePrompt();
					break;

				case 16:
					game.openOptions();
					break;

				case 18:
					game.showNewGame();
					break;

				case 20:
					game.showScores();
					break;

				case 21:
					game.showLevelProgress();
					break;

				case 22:
					game.showHelpPage();
					break;

				case 23:
					game.showPlayProgress();
					break;

				case 24:
					game.showAboutPage();
					break;

				case 25:
					game.showSettingsPage();
					break;

				case 26:
					game.showCreditsPage();
					break;

				case 27:
					game.showIntroScreen();
					break;

				case 28:
					game.showLevelScreen();
					break;

				case 29:
					game.showSaveScreen();
					break;

				case 30:
					game.showRankScreen();
					break;

				case 31:
					game.showPauseScreen();
					break;

				case 32:
					game.showGameOverScreen();
					break;

				case 33:
					game.showWinScreen();
					break;

				case 34:
					game.showResultScreen();
					break;

				case 35:
					game.showQuitPrompt();
					break;

				case 37:
					game.showContinuePrompt();
					break;

				case 38:
					game.showRetryPrompt();
					break;

				case 39:
					game.showLoadScreen();
					break;

				case 40:
					game.showStatsScreen();
					break;

				case 41:
					game.showHighScores();
					break;

				case 42:
					game.showLevelMenu();
					break;

				case 43:
					game.showEndScreen();
					break;
			}

			game.clearGraphics();
			lastRedraw = false;
			// Lets tick fire the mode's column 0 action, but only after the mode has been painted
			// once.
			drawn = true;
		}
	}

	public static final void syncClock() {
		clock.sync();
	}

	public static final void tick() {
		// Past the limit, action 22 goes through the normal rule lookup and the rest of this tick
		// is skipped; a limit of Integer.MAX_VALUE is never exceeded.
		if (getTime() > limit) {
			runAction(22);
			return;
		}

		runScriptAction(Main.getTableValue(0, mode, 6));

		int a;
		a = Main.getTableValue(0, mode, 0);
		// The column 0 action fires once per mode entry; if it has not fired by the time the mode
		// is left, enterLoad runs it then.
		if (drawn && !wasHandled && a != 0) {
			wasHandled = true;
			runScriptAction(a);
		}

		if (activeEffect != null) {
			activeEffect.update();
		}
	}

	public static final void resetIfIdle() {
		if (!switching) {
			// clearSlots also resets entryCount, so buildEntries starts from an empty list.
			clearSlots();
			buildEntries();
			game.onModeChanged();
		}
	}

	private static final void loadPending() {
		wasHandled = false;
		drawn = false;

		// Column 5 is the entry script; it runs before the entries are built, so the conditions
		// checked there see its changes.
		runScriptAction(Main.getTableValue(0, mode, 5));

		int a;
		// Column 4 picks a per-mode extra: 1 fetches an effect that tick updates, and 2 sets up a
		// slider.
		if ((a = Main.getTableValue(0, mode, 4)) == 1) {
			activeEffect = game.fetchCurrentItem();
		} else if (a == 2) {
			sliderSize = game.getSliderSize();
			sliderValue = game.getSliderValue();

			// Clamps a stale value to the last position, e.g. size 5 and value 7 become 4, which
			// is written back.
			if (sliderValue >= sliderSize) {
				sliderValue = sliderSize - 1;
				game.setSliderValue(sliderValue);
			}
		}

		buildEntries();
		// The timer starts last, so the elapsed time counts from the end of loading.
		startTimer();
	}

	private static final void enterLoad() {
		int action;
		action = Main.getTableValue(0, mode, 0);

		if (!wasHandled && action != 0) {
			runScriptAction(action);
			wasHandled = true;
		}

		// Column 7 is the exit script of the mode being left.
		runScriptAction(Main.getTableValue(0, mode, 7));

		activeEffect = null;
		sliderSize = 0;
		sliderValue = 0;
		clearSlots();
	}

	private static final int findRule(int action) {
		int s;
		// Linear scan of table 3, where the first row matching the mode in column 0 and the action
		// in column 1 wins; column 2 is the result, 3 the effect and 4 the cost.
		s = Main.getTableRows(3);
		for (int i2 = 0; i2 < s; i2++) {
			if (Main.getTableValue(3, i2, 0) == mode && Main.getTableValue(3, i2, 1) == action) {
				return i2;
			}
		}

		return -1;
	}

	private static final int ruleResult(int action) {
		int rule;
		// With no rule, 0 means no result, no effect and no condition.
		if ((rule = findRule(action)) == -1) return 0;

		return Main.getTableValue(3, rule, 2);
	}

	private static final int ruleEffect(int action) {
		int rule;
		if ((rule = findRule(action)) == -1) return 0;

		return Main.getTableValue(3, rule, 3);
	}

	private static final int ruleCost(int action) {
		int rule;
		if ((rule = findRule(action)) == -1) return 0;

		return Main.getTableValue(3, rule, 4);
	}

	public static final void initialize(Main game, Config config) {
		LevelController.game = game;
		clearSlots();

		// per-mode bit masks of the entries offered in that mode
		timers[1] = 0L;
		timers[2] = 3768584L;
		timers[3] = 3834120L;
		timers[4] = 0L;
		timers[5] = 0L;
		timers[6] = 0L;
		timers[7] = 0L;
		timers[8] = 0L;
		timers[9] = 4097L;
		timers[10] = 0L;
		timers[11] = 36928L;
		timers[12] = 0L;
		timers[13] = 32832L;
		timers[14] = 6145L;
		timers[15] = 32774L;
		timers[16] = 32808L;
		timers[17] = 0L;
		timers[18] = 36928L;
		timers[19] = 0L;
		timers[20] = 0L;
		timers[21] = 0L;
		timers[22] = 0L;
		timers[23] = 0L;
		timers[24] = 0L;
		timers[25] = 0L;
		timers[26] = 0L;
		timers[27] = 0L;
		timers[28] = 41472L;
		timers[29] = 32774L;
		timers[30] = 0L;
		timers[31] = 0L;
		timers[32] = 0L;
		timers[33] = 4097L;
		timers[34] = 33808L;
		timers[35] = 32808L;
		timers[36] = 0L;
		timers[37] = 36928L;
		timers[38] = 32774L;
		timers[39] = 0L;
		timers[40] = 0L;
		timers[41] = 0L;
		timers[42] = 0L;
		timers[43] = 8320L;

		// mode is still 0 here, so enterMode first runs mode 0's exit scripts.
		enterDefaultMode();
	}

	private static final void buildEntries() {
		long mask;

		int bit = 0;

		// Bit i of the mask stands for action i; for example a mask of 5 (binary 101) tests
		// actions 0 and 2, each subject to its rule's condition.
		for (mask = timers[mode]; mask != 0L; mask >>= 1) {

			int cost;
			if (mask % 2L != 0L && ((cost = ruleCost(bit)) == 0 || checkCondition(cost))) {
				addEntry(bit);
			}

			++bit;
		}

		int count;
		// Pulls the selection back when the list has shrunk, e.g. a counter of 4 with 3 entries
		// becomes 2.
		if ((count = counters[mode]) > 0 && count > entryCount - 1) {
			counters[mode] = entryCount - 1;
		}
	}

	public static final void addEntry(int action) {
		int a;
		// Column 0 of the action's row in table 1: a value of 2 adds the action to the entry list,
		// and any other value is used as its slot index, which must be 0 to 3.
		if ((a = Main.getTableValue(1, action, 0)) == 2) {
			entries[entryCount++] = action;
		} else {
			slots[a] = action;
		}
	}

	private static final void startTimer() {
		clock.sync();
		baseTime = getTime();

		int cost;
		// The limit is set only when action 22 is allowed in this mode, and otherwise keeps its
		// old value; for example a base of 1000 and a column 1 duration of 3000 give a limit of
		// 4000.
		if ((cost = ruleCost(22)) == 0 || checkCondition(cost)) {

			int duration;
			if ((duration = Main.getTableValue(0, mode, 1)) > 0) {
				limit = baseTime + duration;
			} else {
				limit = Integer.MAX_VALUE;
			}
		}
	}

	private static final void clearSlots() {
		entryCount = 0;
		for (int i1 = 0; i1 < slots.length; i1++) {
			slots[i1] = -1;
		}
	}

	private static long[] timers;

	/**
	 * Selected entry index, one per mode.
	 */
	private static int[] counters;

	private static Main game;

	/**
	 * Used here only as the time source and its pause, resume and sync controls.
	 */
	private static final Menu clock;

	private static int mode;

	private static int[] slots;

	private static int[] entries;

	private static int entryCount;

	private static int baseTime;

	private static int limit;

	private static boolean redraw;

	private static boolean pendingRedraw;

	private static boolean lastRedraw;

	private static Effect activeEffect;

	private static int sliderSize;

	private static int sliderValue;

	private static boolean wasHandled;

	private static boolean drawn;

	private static boolean switching;

	static {
		// The sizes of 44 match mode numbers 0 to 43.
		timers = new long[44];
		counters = new int[44];
		clock = new Menu(null);
		mode = 0;
		slots = new int[4];
		entries = new int[16];
		limit = Integer.MAX_VALUE;
		switching = false;
	}
}
