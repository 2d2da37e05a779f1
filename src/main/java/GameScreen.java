/*
 * Runs the game on one full-screen canvas. A 100 ms loop thread calls tick and then repaints,
 * while keyPressed and paint read and change the same fields under the object's lock. The byte
 * state decides what tick advances, what each key does and what paint draws. Menu choices lead
 * through enterLevel, startPlay and freeLevel, which load and free image groups in the bank as
 * each screen is entered and left. A step takes three ticks: keyPressed starts it, tick ends it,
 * and arrive moves the tortoise and handles teleports, targets, scrolling and the exit. Dog and
 * trap hits are checked while painting, and the saved record keeps the highest level reached and
 * the sound flag.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's one screen: it joins the level, the images and music, the tortoise, the texts and
 * the saved record, runs the loop and draws whichever screen the state names.
 */
public class GameScreen extends Canvas implements Runnable {

	/**
	 * tick, keyPressed and paint all switch on these values; GAME_MENU, DEAD and CLEARED fall to
	 * paint's default branch, so the play map stays drawn under their overlays.
	 */
	static final byte LOGO = 0, MENU = 1, HELP = 2, ABOUT = 3, LEVEL = 4, PLAY = 5,
			GAME_MENU = 6, DEAD = 7, CLEARED = 8;
	private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
	private static final int TOP_CENTRE = Graphics.TOP | Graphics.HCENTER;

	private TortoiseMIDlet midlet;
	ImageBank bank;
	public MapCanvas levelData;
	TileRenderer tortoise;
	WrappedText text;
	RecordStoreHelper store;
	/**
	 * run loops only while this field holds its own thread, so setting it to null or to a new
	 * thread ends the old loop after its current sleep.
	 */
	private Thread thread;
	private boolean paused;

	byte state = LOGO;
	// ticks since the logo, dead or cleared screen began
	short timer;
	byte menuIndex;
	/**
	 * The in-game menu's choice: true is continue, false is quit; an arrow flips it.
	 */
	boolean goOn = true;
	byte level;
	/**
	 * The highest level reached: continue starts here, and the level screen marks the levels below
	 * it as done.
	 */
	byte savedLevel;
	boolean soundOn;
	byte lives;

	// the tortoise's map cell; dir is 1 up, 2 down, 3 left, 4 right
	byte row, col, dir;
	// -1 standing; 0 an arrow pressed; 1 and 2 the two ticks of the step
	byte walkTick = -1;
	/**
	 * Set when the cell ahead is blocked: the step's three ticks still run and animate, but arrive
	 * is skipped, so the tortoise stays put.
	 */
	boolean buildUp;
	// the type of the last target taken, the marker above the tortoise
	byte info;
	boolean[] taken;
	byte got, total;
	/**
	 * Grows by 2 a tick up to 12 once got equals total; isOpen lets the tortoise onto the exit
	 * only at 12, and the map paint is given it.
	 */
	byte doorGap;
	/**
	 * Top-left map cell of the visible window of 8 rows by 7 columns.
	 */
	byte viewRow, viewCol;

	public GameScreen(TortoiseMIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		bank = new ImageBank();
		levelData = new MapCanvas();
		tortoise = new TileRenderer();
		text = new WrappedText();
		store = new RecordStoreHelper();
		store.openStore();
		// record 1: the highest level reached, then sound on (1) or off (0)
		if (store.getRecordCount() == 0)
			store.addRecord(new byte[] { 1, 1 }, 0, 2);
		// Record ids start at 1, so this is the record created just above on a first run.
		byte[] record = store.getRecord(1);
		savedLevel = record[0];
		soundOn = record[1] == 1;
		bank.loadLogo();
	}

	public void startGame() {
		// Music resumes only after a pauseGame; the first start plays nothing here.
		if (paused)
			bank.resumeMusic();
		paused = false;
		thread = new Thread(this);
		thread.start();
	}

	public void pauseGame() {
		paused = true;
		thread = null;
		bank.stopMusic();
	}

	public void run() {
		Thread me = Thread.currentThread();
		// Comparing with this thread's own reference lets a restart hand over cleanly: an old loop
		// still sleeping exits once the field names another thread.
		while (thread == me) {
			tick();
			repaint();
			// Waits for the paint to finish, so each tick is drawn before the next sleep.
			serviceRepaints();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	synchronized void tick() {
		timer++;
		switch (state) {
		case LOGO:
			// The logo stays for 20 ticks, about two seconds; paint swaps its image at 10.
			if (timer == 20)
				enterMenu();
			break;
		case PLAY:
			// A key sets walkTick to 0; the ticks then make it 1, 2 and 3, and at 3 the step ends,
			// so a step lasts three ticks.
			if (walkTick >= 0 && ++walkTick == 3) {
				walkTick = -1;
				if (!buildUp)
					arrive();
			}
			// From 0 the door needs six ticks to reach 12; a level with no targets has got equal
			// to total from the start, so its door opens at once.
			if (got == total && doorGap < 12)
				doorGap += 2;
			break;
		case DEAD:
			// lives was already lowered when the hit was painted, so 0 here means the last life is
			// gone.
			if (timer == 30) {
				bank.freeDeadImages();
				freeLevel();
				if (lives > 0)
					enterLevel();
				else
					enterMenu();
			}
			break;
		case CLEARED:
			if (timer == 30) {
				bank.freeGxiImages();
				freeLevel();
				// savedLevel never goes past 11; for example, clearing level 2 with savedLevel 2
				// saves 3.
				if (level < 11 && level + 1 > savedLevel) {
					savedLevel = (byte) (level + 1);
					save();
				}
				if (level == 11)
					enterMenu();
				else {
					level++;
					enterLevel();
				}
			}
			break;
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		// The soft keys -6 and -7 are taken as select and back and never passed to getGameAction.
		boolean select = keyCode == -6, back = keyCode == -7;
		int action = select || back ? 0 : getGameAction(keyCode);
		boolean fire = select || action == FIRE;
		boolean arrow = action == UP || action == DOWN || action == LEFT || action == RIGHT;
		switch (state) {
		case MENU:
			// Adding 5 modulo 6 steps back one entry, so 0 wraps to 5.
			if (action == LEFT || action == UP)
				menuIndex = (byte) ((menuIndex + 5) % 6);
			else if (action == RIGHT || action == DOWN)
				menuIndex = (byte) ((menuIndex + 1) % 6);
			else if (fire)
				choose();
			break;
		case HELP:
		case ABOUT:
			if (fire || back) {
				if (state == HELP)
					bank.freeHelpImages();
				else
					bank.freeAboutImages();
				state = MENU;
			}
			break;
		case LEVEL:
			// The number images stay loaded on FIRE because the play status bar draws digits; back
			// frees them too.
			if (fire || back) {
				bank.freeMapImages();
				bank.freeCharImages();
			}
			if (fire)
				startPlay();
			else if (back) {
				bank.freeNumberImages();
				enterMenu();
			}
			break;
		case PLAY:
			if (back) {
				goOn = true;
				state = GAME_MENU;
			} else if (arrow && walkTick < 0) {
				dir = (byte) (action == UP ? 1 : action == DOWN ? 2 : action == LEFT ? 3 : 4);
				// Whether the step is blocked is fixed at the key press, using the doorGap at that
				// moment.
				buildUp = !isOpen(row + ahead(dir, 1, 2), col + ahead(dir, 3, 4));
				walkTick = 0;
			}
			break;
		case GAME_MENU:
			if (arrow)
				goOn = !goOn;
			else if (back || fire && goOn)
				state = PLAY;
			else if (fire) {
				freeLevel();
				enterMenu();
			}
			break;
		}
	}

	/**
	 * Entries: 0 new game, 1 continue, 2 sound, 3 help, 4 about, 5 exit.
	 */
	private void choose() {
		switch (menuIndex) {
		case 0:
		case 1:
			level = menuIndex == 0 ? 1 : savedLevel;
			lives = 3;
			enterLevel();
			break;
		case 2:
			soundOn = !soundOn;
			save();
			if (soundOn)
				bank.playMusic((byte) 0);
			else
				bank.releaseMusic();
			break;
		case 3:
			bank.loadHelpImages();
			showText(HELP, "/txt/help.txt");
			break;
		case 4:
			bank.loadAboutImages();
			showText(ABOUT, "/txt/about.txt");
			break;
		case 5:
			// Stops the loop before the MIDlet quits.
			thread = null;
			bank.releaseMusic();
			store.closeStore();
			midlet.quit();
			break;
		}
	}

	private void showText(byte screen, String name) {
		// Lines are wrapped to 144 px, a 16 px margin each side; drawText starts them at x 16.
		text.wrapText(text.readResource(name), 176 - 2 * 16, Font.getDefaultFont());
		state = screen;
	}

	private void enterMenu() {
		// Menu images are loaded once and kept, since the menu is reached from the logo, the level
		// screen, the in-game menu and both end screens.
		if (bank.menuImages == null)
			bank.loadMenuImages();
		if (soundOn)
			bank.playMusic((byte) 0);
		state = MENU;
	}

	private void enterLevel() {
		levelData.setLevel(level);
		bank.loadMapImages();
		bank.loadCharImages();
		bank.loadNumberImages();
		bank.loadSmallImage(level);
		state = LEVEL;
	}

	private void startPlay() {
		levelData.loadImages();
		bank.loadTokenImages();
		bank.loadTileImages();
		// moveLimit and timeLimit hold the tortoise's start row and column.
		row = levelData.moveLimit;
		col = levelData.timeLimit;
		dir = 2;
		walkTick = -1;
		info = 0;
		doorGap = 0;
		// a target of 0 is level 1's placeholder, no target: it counts as taken
		taken = new boolean[levelData.targets.length];
		got = total = 0;
		for (byte i = 0; i < taken.length; i++) {
			taken[i] = levelData.targets[i] == 0;
			if (!taken[i])
				total++;
		}
		// The view index is a cell index row * width + col; with width 10, index 13 gives row 1,
		// column 3.
		short view = levelData.getViewIndex();
		viewRow = (byte) (view / levelData.width);
		viewCol = (byte) (view % levelData.width);
		if (soundOn)
			bank.playMusic(level);
		state = PLAY;
	}

	private void freeLevel() {
		levelData.unloadImages();
		bank.freeTokenImages();
		bank.freeTileImages();
		bank.freeNumberImages();
	}

	private void save() {
		store.setRecord(1, new byte[] { savedLevel, (byte) (soundOn ? 1 : 0) }, 0, 2);
	}

	/**
	 * Gives -1, 1 or 0: called with (1, 2) for rows, up is -1 and down +1; with (3, 4) for
	 * columns, left is -1 and right +1.
	 */
	private static int ahead(byte dir, int less, int more) {
		return dir == less ? -1 : dir == more ? 1 : 0;
	}

	private boolean isOpen(int r, int c) {
		// Cells off the map count as blocked.
		if (r < 0 || c < 0 || r >= levelData.height || c >= levelData.width)
			return false;
		byte type = levelData.getCellType((short) (r * levelData.width + c));
		// Type 1 is never open; type 21, the exit, opens only once doorGap reaches 12.
		return type != 1 && (type != 21 || doorGap == 12);
	}

	private void arrive() {
		row += ahead(dir, 1, 2);
		col += ahead(dir, 3, 4);
		short idx = (short) (row * levelData.width + col);
		byte type = levelData.getCellType(idx);
		// Types 16 and 18 to 20 carry the tortoise to the other cell of the same type; idx is
		// updated, so the exit check below uses the landing cell.
		if (type == 16 || type >= 18 && type <= 20) {
			idx = levelData.findOtherOfType(idx);
			row = (byte) (idx / levelData.width);
			col = (byte) (idx % levelData.width);
		}
		for (byte i = 0; i < taken.length; i++) {
			short t = levelData.targets[i];
			// A target packs row * 1000 + col * 10 + type: 7034 is row 7, column 3, type 4, and
			// the type becomes info.
			if (!taken[i] && t / 1000 == row && t % 1000 / 10 == col) {
				taken[i] = true;
				got++;
				info = (byte) (t % 10);
			}
		}
		// A step down from row 7 with viewRow 0 gives max(0, 7 - 8 + 2) = 1, then the clamp keeps
		// 1.
		viewRow = scroll(viewRow, row, 8, levelData.height);
		viewCol = scroll(viewCol, col, 7, levelData.width);
		if (levelData.getCellType(idx) == 21) {
			bank.loadGxiImages();
			timer = 0;
			state = CLEARED;
		}
	}

	// keeps pos at least one cell inside a window of cells, never past the map
	private static byte scroll(int view, int pos, int cells, int mapCells) {
		// After this pos lies between view + 1 and view + cells - 2; the next line then holds view
		// within 0 to mapCells - cells.
		view = Math.min(Math.max(view, pos - cells + 2), pos - 1);
		return (byte) Math.max(0, Math.min(view, mapCells - cells));
	}

	// a dog on the tortoise's cell, or a trap live under it, after the last paint
	private boolean hit() {
		for (byte a = 0; a < levelData.states.length; a++) {
			// Dog positions are kept as row * 100 + col.
			if (levelData.states[a] == row * 100 + col)
				return true;
		}
		byte r = (byte) (row - viewRow), c = (byte) (col - viewCol);
		// highlighted is indexed by the on-screen cell, seven to a row.
		return levelData.highlighted[r * 7 + c] && levelData.getTileValue(r, c) > 0;
	}

	protected synchronized void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		switch (state) {
		case LOGO:
			g.drawImage(timer < 10 ? bank.logo : bank.logoHj, 0, 0, TOP_LEFT);
			break;
		case MENU:
			Image[] menu = bank.menuImages;
			g.drawImage(menu[19], 0, 0, TOP_LEFT);
			// Each menu entry has its own banner at 13 + index; the sound entry adds its on or off
			// image below.
			g.drawImage(menu[13 + menuIndex], bank.bannerX, bank.bannerY, TOP_LEFT);
			if (menuIndex == 2)
				g.drawImage(menu[soundOn ? 2 : 3], 88, bank.bannerY + menu[13].getHeight() + 2, TOP_CENTRE);
			break;
		case HELP:
			drawText(g, bank.helpImages);
			break;
		case ABOUT:
			drawText(g, bank.aboutImages);
			break;
		case LEVEL:
			drawLevel(g);
			break;
		default:
			drawPlay(g);
		}
	}

	private void drawText(Graphics g, Image[] images) {
		g.drawImage(images[0], 0, 0, TOP_LEFT);
		g.drawImage(images[1], 88, 0, TOP_LEFT);
		g.drawImage(images[2], 0, 104, TOP_LEFT);
		g.drawImage(images[3], 88, 104, TOP_LEFT);
		g.drawImage(images[4], 88, 8, TOP_CENTRE);
		text.drawLines(g, (short) 16, (short) 32);
	}

	private void drawLevel(Graphics g) {
		Image[] map = bank.mapImages;
		for (int y = 0; y < getHeight(); y += map[0].getHeight()) {
			for (int x = 0; x < getWidth(); x += map[0].getWidth())
				g.drawImage(map[0], x, y, TOP_LEFT);
		}
		g.drawImage(map[9 + levelData.stageGroup], 88, 6, TOP_CENTRE);
		// Eleven level marks, 15 px apart, filled for the levels below savedLevel.
		for (byte i = 1; i <= 11; i++)
			g.drawImage(map[i < savedLevel ? 2 : 1], 6 + (i - 1) * 15, 94, TOP_LEFT);
		drawNumber(g, level, 20, 124);
		g.drawImage(map[3], 20, 146, TOP_LEFT);
		drawNumber(g, lives, 36, 146);
		g.drawImage(bank.smallImage, 112, 116, TOP_LEFT);
		g.drawImage(bank.charImages[1], 20, 170, TOP_LEFT);
	}

	private void drawPlay(Graphics g) {
		// dogs walk on past the view: the map keeps to its 192 px above the status bar
		g.setClip(0, 0, 176, 192);
		levelData.paint(g, (short) (viewRow * levelData.width + viewCol), true, doorGap);
		for (byte i = 0; i < taken.length; i++) {
			short t = levelData.targets[i];
			int r = t / 1000 - viewRow, c = t % 1000 / 10 - viewCol;
			// Only targets inside the 8 by 7 window are drawn, centred in their 24 px cell, which
			// starts 4 px from the left edge.
			if (!taken[i] && r >= 0 && r < 8 && c >= 0 && c < 7)
				g.drawImage(bank.tileImages[t % 10 - 1], c * 24 + 4 + 12, r * 24 + 12,
						Graphics.HCENTER | Graphics.VCENTER);
		}
		g.setClip(0, 0, getWidth(), getHeight());
		byte r = (byte) (row - viewRow), c = (byte) (col - viewCol);
		// A hit found only while in PLAY moves to DEAD with timer 0, and tick ends it 30 ticks
		// later.
		if (state == PLAY && hit()) {
			lives--;
			bank.loadDeadImages();
			timer = 0;
			state = DEAD;
		}
		if (state == PLAY || state == GAME_MENU) {
			// walkTick 1 and 2 give step frames 0 and 1; at 0 the key was pressed but no tick has
			// run yet, so the tortoise stands.
			if (walkTick > 0)
				tortoise.drawTileEx(g, r, c, dir, (byte) (walkTick - 1), info, buildUp, 'P');
			else
				tortoise.drawTile(g, r, c, dir, info);
		}
		g.drawImage(bank.tokenImages[1], 4, 198, TOP_LEFT);
		drawNumber(g, got, 20, 198);
		g.drawImage(bank.tokenImages[3], 50, 198, TOP_LEFT);
		drawNumber(g, lives, 66, 198);
		g.drawImage(bank.tokenImages[2], getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		if (state == GAME_MENU)
			g.drawImage(bank.menuImages[goOn ? 0 : 4], 88, bank.altBannerY, TOP_CENTRE);
		else if (state == DEAD || state == CLEARED) {
			Image[] images = state == DEAD ? bank.deadImages : bank.gxiImages;
			// For timer 0 to 17 the six frames images[1] to images[6] play, three ticks each, on
			// the tortoise's cell; after that the banner shows.
			if (timer < 18)
				g.drawImage(images[1 + timer / 3], c * 24 + 4, r * 24, TOP_LEFT);
			else {
				g.drawImage(images[0], 88, bank.altBannerY, TOP_CENTRE);
				if (state == CLEARED)
					g.drawImage(images[7], 88, bank.altBannerY + images[0].getHeight() + 4, TOP_CENTRE);
			}
		}
	}

	private void drawNumber(Graphics g, int n, int x, int y) {
		// Each decimal digit picks its numberImages entry by value, 9 px apart.
		String digits = String.valueOf(n);
		for (int i = 0; i < digits.length(); i++)
			g.drawImage(bank.numberImages[digits.charAt(i) - '0'], x + i * 9, y, TOP_LEFT);
	}
}
