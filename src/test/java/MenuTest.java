/*
 * Tests one started MIDlet with its loop running, sorted by name so each test starts where the
 * last left off: from the logo to the menu, menu movement, the sound setting saved to the store,
 * the wrapped help and about text, pause and resume, and exit last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The frame and the menu side, with the loop running as on the phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	private static GameScreen screen;

	@BeforeClass
	public static void start() {
		screen = Phone.start();
	}

	/**
	 * DOWN wraps modulo 6, so this loop ends for any entry 0 to 5 before FIRE is pressed.
	 */
	private static void choose(int entry) {
		while (screen.menuIndex != entry)
			Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
	}

	@Test
	public void a_logoThenMenu() throws Exception {
		assertEquals(GameScreen.LOGO, screen.state);
		Phone.await(GameScreen.MENU);
		assertEquals(GameScreen.MENU, screen.state);
		// LOGO leaves at timer 20, so by MENU the timer is at least 20.
		assertTrue(screen.timer >= 20);
	}

	@Test
	public void b_menuMovesThroughSixEntriesBothWays() {
		assertEquals(0, screen.menuIndex);
		for (int i = 1; i <= 6; i++) {
			Phone.press(Canvas.RIGHT);
			assertEquals(i % 6, screen.menuIndex);
		}
		// Six RIGHT presses bring the index back to 0, so UP wraps it to 5.
		Phone.press(Canvas.UP);
		assertEquals(5, screen.menuIndex);
		Phone.press(Canvas.LEFT);
		assertEquals(4, screen.menuIndex);
		Phone.press(Canvas.DOWN);
		assertEquals(5, screen.menuIndex);
	}

	@Test
	public void c_soundOffIsSavedAndReadBack() {
		assertTrue(screen.soundOn);
		choose(2);
		assertFalse(screen.soundOn);
		assertEquals(0, screen.store.getRecord(1)[1]);
		// A new GameScreen reads record 1, so its soundOn shows what was saved.
		assertFalse("a new start reads sound off", new GameScreen(Phone.midlet).soundOn);
		// menuIndex is still 2, so FIRE turns the sound back on and saves 1.
		Phone.press(Canvas.FIRE);
		assertTrue(new GameScreen(Phone.midlet).soundOn);
	}

	@Test
	public void d_helpAndAboutWrapTheirText() {
		for (int entry = 3; entry <= 4; entry++) {
			choose(entry);
			assertEquals(entry == 3 ? GameScreen.HELP : GameScreen.ABOUT, screen.state);
			assertTrue(screen.text.lines.size() > 2);
			for (int i = 0; i < screen.text.lines.size(); i++) {
				String line = (String) screen.text.lines.elementAt(i);
				assertTrue(line, line.length() > 0 && Font.getDefaultFont().stringWidth(line) <= 176 - 32);
			}
			// -7 is the back key; leaving frees the screen's images, checked after the loop.
			screen.keyPressed(-7);
			assertEquals(GameScreen.MENU, screen.state);
		}
		assertNull(screen.bank.helpImages[0]);
		assertNull(screen.bank.aboutImages[0]);
	}

	@Test
	public void d_wrapKeepsTheLastWordLongTextsAndWordsWithNoSpace() {
		String words = "";
		for (int i = 0; i < 30; i++)
			words += "word" + i + " ";
		// A short text, thirty words that must break, and one long word with no spaces.
		String[] texts = { "two words", words.trim(), words.replace(' ', 'x') };
		WrappedText wrap = new WrappedText();
		for (int t = 0; t < texts.length; t++) {
			wrap.wrapText(texts[t] + "#", 144, Font.getDefaultFont());
			String joined = "";
			for (int i = 0; i < wrap.lines.size(); i++) {
				String line = (String) wrap.lines.elementAt(i);
				assertTrue(line, Font.getDefaultFont().stringWidth(line) < 144);
				joined += line + " ";
			}
			// The appended '#' does not appear in the lines, and with spaces removed they must
			// equal the text.
			assertEquals(texts[t].replace(" ", ""), joined.replace(" ", ""));
			if (t == 0)
				assertEquals("[two words]", wrap.lines.toString());
		}
	}

	@Test
	public void e_pauseEndsTheLoopAndStartResumesIt() throws Exception {
		Field player = ImageBank.class.getDeclaredField("player");
		player.setAccessible(true);
		// The player is read before the pause so its state can be checked afterwards.
		Player playing = (Player) player.get(screen.bank);
		Phone.midlet.pauseApp();
		// The wait lets the loop finish its last tick; the timer must then stay still for 400 ms.
		Thread.sleep(300);
		short paused = screen.timer;
		Thread.sleep(400);
		assertEquals(paused, screen.timer);
		Phone.midlet.startApp();
		Thread.sleep(400);
		assertTrue(screen.timer > paused);
		assertEquals("the stopped player is closed", Player.CLOSED, playing.getState());
	}

	@Test
	public void f_exitEndsTheMidlet() throws Exception {
		// Exit comes last in name order, since it ends the MIDlet that the other tests use.
		choose(5);
		Thread.sleep(300);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof TortoiseMIDlet);
		assertNull(screen.levelData);
	}
}
