/*
 * Runs the game as a MIDlet. startApp shows the GameScreen only the first time but calls startGame
 * on every start, pauseApp pauses it, and quit clears levelData before destroyApp and
 * notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TortoiseMIDlet extends MIDlet {

	private boolean firstStart = true;
	public Display display;
	public GameScreen game;

	public TortoiseMIDlet() {
		display = Display.getDisplay(this);
		game = new GameScreen(this);
	}

	public void startApp()
			throws MIDletStateChangeException {
		if (firstStart) {
			firstStart = false;
			display.setCurrent(game);
		}
		game.startGame();
	}

	public final void quit() {
		try {
			game.levelData = null;
			destroyApp(false);

		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
		notifyDestroyed();
	}

	public void pauseApp() {
		game.pauseGame();
	}

	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	}
}
