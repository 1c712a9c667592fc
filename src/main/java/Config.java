/*
 * Runs the game as a MIDlet: startApp builds Main and starts its loop thread only once, and every
 * start or pause resumes or pauses the level clock.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Config extends MIDlet
{
	protected final void startApp() {
		if (main == null) {
			main = new Main(this);
			LevelController.initialize(main, this);
			Display.getDisplay(this).setCurrent(main);
			new Thread(main).start();
		}
		LevelController.resumeClock();
	}

	protected final void pauseApp() {
		LevelController.pauseClock();
	}

	protected final void destroyApp(boolean unconditional) {
		main.exited = true;
	}

	public Main main;
}
