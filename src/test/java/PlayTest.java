/*
 * Tests the levels and play with the loop paused straight after start, so each tick and paint is
 * driven through Phone. Before each test the screen is put back on the menu with entry 0 and
 * savedLevel 1, and the tests then walk known routes across the levels' maps, checking cells, the
 * view, targets, the door, deaths and saving.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The levels and play, the loop paused and each tick driven by the test. */
public class PlayTest {

	private static GameScreen screen;

	@BeforeClass
	public static void start() {
		screen = Phone.start();
		Phone.midlet.pauseApp();
	}

	@Before
	public void toMenu() {
		// The first test needs ticks to pass the logo; after that the state is forced to MENU
		// whatever the last test left.
		Phone.ticksUntil(GameScreen.MENU, 40);
		screen.state = GameScreen.MENU;
		screen.menuIndex = 0;
		// Reset so a level saved by one test does not change where continue starts in the next.
		screen.savedLevel = 1;
	}

	/** New game, or continue, then FIRE on the level screen. */
	private static void play(int entry) {
		screen.menuIndex = (byte) entry;
		Phone.press(Canvas.FIRE);
		assertEquals(GameScreen.LEVEL, screen.state);
		Phone.press(Canvas.FIRE);
		assertEquals(GameScreen.PLAY, screen.state);
		// One tick and paint, so the first frame is drawn before the test moves.
		Phone.ticks(1);
	}

	private static void at(int row, int col) {
		assertEquals("row", row, screen.row);
		assertEquals("col", col, screen.col);
	}

	@Test
	public void newGameStartsLevelOneAtItsStart() {
		play(0);
		assertEquals(1, screen.level);
		assertEquals(3, screen.lives);
		at(2, 8);
		assertEquals(2, screen.dir);
		// Level 1 is 10 cells wide, so the view index splits into viewRow * 10 + viewCol.
		assertEquals(screen.levelData.getViewIndex(), screen.viewRow * 10 + screen.viewCol);
	}

	@Test
	public void aStepMovesOntoFloorAndPushesAgainstAWall() {
		play(0);
		Phone.walk(Canvas.UP, 1);
		at(1, 8);
		Phone.press(Canvas.UP);
		Phone.ticks(1);
		// After one tick the blocked step is under way; after all three the tortoise is still at
		// (1, 8), facing up.
		assertTrue(screen.buildUp);
		Phone.ticks(2);
		at(1, 8);
		assertEquals(1, screen.dir);
	}

	@Test
	public void theViewScrollsNearItsEdge() {
		play(0);
		// Four steps from row 2 reach row 6 with the view unmoved; at row 7 scroll gives max(0, 7
		// - 8 + 2) = 1.
		Phone.walk(Canvas.DOWN, 4);
		assertEquals(0, screen.viewRow);
		Phone.walk(Canvas.DOWN, 1);
		at(7, 8);
		assertEquals(1, screen.viewRow);
	}

	@Test
	public void aTeleportCarriesTheTortoiseToItsPair() {
		play(0);
		Phone.walk(Canvas.LEFT, 1);
		// One step left lands on a teleport whose pair is at (7, 2), and scroll follows it.
		at(7, 2);
		assertEquals("the view jumps to show it", 1, screen.viewCol);
	}

	@Test
	public void levelsOneAndTwoLeadToLevelThreeWhichContinueOpens() {
		play(0);
		// Level 1 has no targets, so its door opens at once and six steps down end on the exit.
		Phone.walk(Canvas.DOWN, 6);
		assertEquals(GameScreen.CLEARED, screen.state);
		Phone.ticksUntil(GameScreen.LEVEL, 40);
		assertEquals(2, screen.level);
		Phone.press(Canvas.FIRE);
		Phone.walk(Canvas.DOWN, 6);
		Phone.walk(Canvas.RIGHT, 2);
		assertEquals(1, screen.got);
		// 4 is the type digit of the first target taken.
		assertEquals(4, screen.info);
		Phone.walk(Canvas.DOWN, 1);
		// With one of two targets taken the door is shut, so the step down is blocked.
		assertEquals("the shut door pushes back", 0, screen.doorGap);
		at(7, 3);
		Phone.walk(Canvas.RIGHT, 8);
		assertEquals(2, screen.got);
		assertEquals(1, screen.info);
		Phone.walk(Canvas.LEFT, 8);
		assertEquals(12, screen.doorGap);
		Phone.walk(Canvas.DOWN, 1);
		assertEquals(GameScreen.CLEARED, screen.state);
		Phone.ticksUntil(GameScreen.LEVEL, 40);
		assertEquals(3, screen.level);
		// Clearing level 2 saved level 3 in the record.
		assertEquals(3, screen.store.getRecord(1)[0]);
		screen.keyPressed(-7);
		assertEquals(GameScreen.MENU, screen.state);
		play(1);
		assertEquals(3, screen.level);
		at(6, 19);
	}

	@Test
	public void aDogCostsALife() {
		// Continue with savedLevel 2 plays level 2.
		screen.savedLevel = 2;
		play(1);
		Phone.walk(Canvas.DOWN, 2);
		Phone.walk(Canvas.RIGHT, 4);
		at(3, 5);
		// Waits up to 200 ticks for a dog to reach the tortoise's cell.
		Phone.ticksUntil(GameScreen.DEAD, 200);
		assertEquals(GameScreen.DEAD, screen.state);
		assertEquals(2, screen.lives);
		Phone.ticksUntil(GameScreen.LEVEL, 40);
		assertEquals(GameScreen.LEVEL, screen.state);
		assertEquals(2, screen.level);
	}

	@Test
	public void aLiveTrapCostsTheLastLifeAndReturnsToTheMenu() {
		screen.savedLevel = 6;
		play(1);
		// Lives set to 1 so this death is the last one.
		screen.lives = 1;
		Phone.walk(Canvas.LEFT, 1);
		Phone.walk(Canvas.UP, 2);
		at(16, 7);
		Phone.ticksUntil(GameScreen.DEAD, 200);
		assertEquals(0, screen.lives);
		Phone.ticksUntil(GameScreen.MENU, 40);
		assertEquals(GameScreen.MENU, screen.state);
		// freeLevel frees the token images on the way back to the menu.
		assertNull(screen.bank.tokenImages[0]);
	}

	@Test
	public void theInGameMenuResumesPlayAndReturnsToTheMenu() {
		play(0);
		screen.keyPressed(-7);
		assertEquals(GameScreen.GAME_MENU, screen.state);
		Phone.press(Canvas.FIRE);
		assertEquals(GameScreen.PLAY, screen.state);
		screen.keyPressed(-7);
		// DOWN flips the choice to quit, so FIRE ends the level.
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
		assertEquals(GameScreen.MENU, screen.state);
		assertNull(screen.bank.tileImages[0]);
	}

	@Test
	public void everyLevelLoadsWithItsCellsOpen() {
		MapCanvas map = screen.levelData;
		map.loadImages();
		for (byte level = 1; level <= 11; level++) {
			map.setLevel(level);
			map.paint(Phone.graphics(), map.getViewIndex(), true, (byte) 0);
			// Each level must have an exit, a start that is neither a wall nor the exit, and no
			// target on a wall.
			short exit = map.findExit();
			assertEquals(21, map.getCellType(exit));
			assertNotEquals(1, map.getCellType((short) (map.moveLimit * map.width + map.timeLimit)));
			assertNotEquals(exit, map.moveLimit * map.width + map.timeLimit);
			for (int i = 0; i < map.targets.length; i++) {
				int t = map.targets[i];
				if (t != 0)
					assertFalse(level + ": " + t, map.getCellType((short) (t / 1000 * map.width + t % 1000 / 10)) == 1);
			}
		}
	}
}
