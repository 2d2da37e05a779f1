import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless phone, as the phone does, and drives its screen. */
final class Phone {

	static TortoiseMIDlet midlet;
	static GameScreen screen;
	private static Graphics graphics;

	static Graphics graphics() {
		return graphics;
	}

	static GameScreen start() {
		Headless.main(new String[] { "--appclassloader", "system", "TortoiseMIDlet" });
		midlet = (TortoiseMIDlet) MIDletBridge.getCurrentMIDlet();
		screen = midlet.game;
		graphics = Image.createImage(176, 220).getGraphics();
		return screen;
	}

	/** Waits, the loop running, until the screen shows the state. */
	static void await(byte state) throws InterruptedException {
		for (int i = 0; i < 100 && screen.state != state; i++)
			Thread.sleep(100);
	}

	/** One tick of the loop, then its paint, n times. */
	static void ticks(int n) {
		for (int i = 0; i < n; i++) {
			screen.tick();
			screen.paint(graphics);
		}
	}

	/** Ticks until the screen shows the state, at most n times. */
	static void ticksUntil(byte state, int n) {
		for (int i = 0; i < n && screen.state != state; i++)
			ticks(1);
	}

	static void press(int gameAction) {
		screen.keyPressed(screen.getKeyCode(gameAction));
	}

	/** Arrow steps, each drawn over its ticks. */
	static void walk(int gameAction, int steps) {
		for (int i = 0; i < steps; i++) {
			press(gameAction);
			ticks(3);
		}
	}
}
