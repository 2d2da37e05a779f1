/*
 * Draws a scrolling tile map for a numbered level and keeps a per-cell type table that other code
 * can query. setLevel fills the level's settings and its route and animation tables through
 * loadLevel, then reads the level's three comma-separated layers (tiles, overlays, tileInfo)
 * through loadMapData and readMapFile. loadImages must fill the image table before paint. paint
 * rebuilds cellTypes, steps the route and animation counters on timers, and draws a 7 by 8 window
 * of 24-pixel cells starting at a map index that getViewIndex can supply. getCellType,
 * findOtherOfType and findExit read the cellTypes table that the last paint built.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map cells are stored row-major as index = row * width + col, while routes, animations and states
 * name a cell by the key row * 100 + col; for example, row 5, column 14 is key 514.
 */
public final class MapCanvas {
	/**
	 * Resource path built in loadLevel from /map/, the level number and .txt, and read by
	 * loadMapData.
	 */
	private String mapPath;
	/**
	 * Three times the cell count, with one value per cell for each of the tiles, overlays and
	 * tileInfo layers.
	 */
	private int dataSize;
	public byte width;
	public byte height;
	/**
	 * Picks the map corner where getViewIndex starts the view; values 1 to 4 are handled, and any
	 * other value starts at index 0 plus scrollX.
	 */
	private byte viewMode;
	/**
	 * Map index of the view's top-left cell as last passed to paint; drawAnimations and
	 * getTileValue convert between screen and map positions through it.
	 */
	private short viewOrigin;
	private byte scrollX;
	private byte level;
	public ResourceLoader imageLoader;
	/**
	 * The visible grid is viewCols columns by viewRows rows; both must be declared before
	 * highlighted, whose initializer reads them to size itself to 56.
	 */
	private byte viewCols = 7;
	private byte viewRows = 8;
	/**
	 * One-based picture numbers: paint draws value v with images[v - 1], so values 1 to 24 select
	 * the numbered tile pictures.
	 */
	public byte[] tiles;
	public byte[] overlays;
	/**
	 * Per-cell code read by drawTile: values above 1000 split into thousands, hundreds and tens
	 * digits, and values up to 999 into hundreds and tens; the last digit sets how far a route's
	 * counter runs.
	 */
	public short[] tileInfo;
	public short[] targets;
	/**
	 * Each row starts with a counter, set to -1 by loadLevel, followed by the keys of the cells it
	 * drives; paint advances the counter and drawTile turns it into a stage and a frame.
	 */
	private short[][] routes;
	/**
	 * One flag per visible cell, indexed row * viewCols + col, set by drawTile only when it draws
	 * a non-zero frame there.
	 */
	public boolean[] highlighted = new boolean[viewCols * viewRows];
	public short[] states;
	/**
	 * Each row holds its current position at element 0, then a sequence in which values above 100
	 * are cell keys and smaller values are codes that drawAnimations stores in frameIndex to pick
	 * among the dog pictures.
	 */
	private short[][] animations;
	private short currentFrame;
	/**
	 * Per-animation code from 1 to 4 that chooses a pair of pictures; values outside that range
	 * are replaced by the sequence's last element.
	 */
	private byte[] frameIndex;
	/**
	 * Set once any cell of an animation's sequence enters the view; only the new array made by
	 * loadLevel clears it.
	 */
	private boolean[] activated;
	public byte moveLimit;
	public byte timeLimit;
	public byte stageGroup;
	/**
	 * Counts paint calls between route steps; the step runs when the count reaches 5 and then
	 * restarts from 0, so routes advance on every sixth paint of a level other than 1.
	 */
	private byte waveTimer = 3;
	/**
	 * Starting at 7, which is already at least 5, makes the first qualifying paint step the
	 * animations at once, moving each from position 0 to 1 before drawAnimations reads it.
	 */
	public byte flashTimer = 7;
	private byte[] cellTypes;
	/**
	 * Slots 0 to 23 hold the numbered tile pictures, 24 to 31 the dog frames, 52 to 57 the two
	 * route picture sets used by drawTile, 61 the picture drawn in both top corners, and 66 to 68
	 * the door pictures; slots 49 and 62 to 65 are also filled.
	 */
	private Image[] images = new Image[69];
	/**
	 * Static, so all instances share the most recently parsed values; readMapFile replaces it with
	 * a new array on each call.
	 */
	public static int[] mapData;
	private InputStream mapStream;
	private byte[] mapBuffer;

	/**
	 * Only creates the loader; loadImages and setLevel must both run before paint.
	 */
	public MapCanvas() {
		imageLoader = new ResourceLoader();
	}

	/**
	 * Load failures are printed and skipped: in the two loops a missing file leaves only its own
	 * slot null, but in the last block one failure stops every load after it.
	 */
	public final void loadImages() {
		for (byte i = 0; i < 24; i++) {
			try {
				// Picture n goes into slot n - 1, matching the images[tiles[idx] - 1] lookup in
				// paint.
				images[i] = imageLoader
						.loadImage("/pic/" + (i + 1) + ".bin");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		for (byte i = 1; i <= 8; i++) {
			try {
				// dog1 to dog8 fill slots 24 to 31, the range drawAnimations indexes as 24 plus an
				// offset of up to 7.
				images[23 + i] = imageLoader
						.loadImage("/pic/dog" + i + ".bin");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			images[49] = imageLoader.loadImage("/pic/pure.bin");
			images[52] = imageLoader.loadImage("/pic/dq01.bin");
			images[53] = imageLoader.loadImage("/pic/dq02.bin");
			images[54] = imageLoader.loadImage("/pic/dq03.bin");
			images[55] = imageLoader.loadImage("/pic/hd01.bin");
			images[56] = imageLoader.loadImage("/pic/hd02.bin");
			images[57] = imageLoader.loadImage("/pic/hd03.bin");
			images[61] = imageLoader.loadImage("/pic/bt.bin");
			images[62] = imageLoader.loadImage("/pic/f01.bin");
			images[63] = imageLoader.loadImage("/pic/f02.bin");
			images[64] = imageLoader.loadImage("/pic/f03.bin");
			images[65] = imageLoader.loadImage("/pic/f04.bin");
			images[66] = imageLoader.loadImage("/pic/door.bin");
			images[67] = imageLoader.loadImage("/pic/door0.bin");
			images[68] = imageLoader.loadImage("/pic/door1.bin");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops every picture reference and asks for a collection; paint needs loadImages again
	 * afterwards, because it reads slot 61 and the tile slots.
	 */
	public final void unloadImages() {
		for (byte i = 0; i < images.length; i++) {
			images[i] = null;
		}
		System.gc();
	}

	/**
	 * Returns the map index of the view's top-left cell as startCol * width + startRow + scrollX.
	 * For level 3 (height 14, width 21, mode 4), startCol = 14 - 7 - 1 = 6 and startRow = 21 - 8 +
	 * 1 = 14, giving 6 * 21 + 14 = 140. Mode 1 and unknown modes give 0 plus scrollX.
	 */
	public final short getViewIndex() {
		byte startCol = 0;
		byte startRow = 0;
		switch (viewMode) {
		case 1:
			startCol = startRow = 0;
			break;
		case 2:
			startCol = startRow = 0;
			startRow = (byte) (width - viewRows + 1);
			break;
		case 3:
			startCol = (byte) (height - viewCols - 1);
			startRow = 0;
			break;
		case 4:
			startCol = (byte) (height - viewCols - 1);
			startRow = (byte) (width - viewRows + 1);
			break;
		}
		byte offset = (byte) (startRow + scrollX);
		return (short) (startCol * width + offset);
	}

	/**
	 * The order matters: loadLevel sets width, height and mapPath, which loadMapData needs to size
	 * and read the layers.
	 */
	public final void setLevel(byte lv) {
		level = lv;
		loadLevel(level);
		loadMapData();
	}

	/**
	 * Draws in layers: base tiles and overlays, then route frames, then dog animations, then the
	 * corner picture twice. viewIndex must leave 8 full rows and 7 columns inside the map arrays,
	 * and doorGap only matters when showDoor is set.
	 */
	public final void paint(Graphics g, short viewIndex, boolean showDoor,
			byte doorGap) {
		viewOrigin = viewIndex;
		// Rebuilt on every paint, so cellTypes follows any change made to tiles or overlays since
		// the last frame.
		classifyCells();
		// Level 1 has only placeholder route and animation tables, so its counters are not
		// stepped.
		if (level != 1) {
			if (waveTimer >= 5) {
				waveTimer = 0;
				for (byte r = 0; r < routes.length; r++) {
					byte row = (byte) (routes[r][1] / 100);
					byte col = (byte) (routes[r][1] % 100);
					// The last tileInfo digit of the route's first cell, times 3, is where the
					// counter wraps. For tileInfo 2344 the counter runs from 0 to 12 and back to
					// 0, and a fresh counter of -1 steps to 0.
					byte maxFrame = (byte) ((tileInfo[row * width + col] % 10) * 3);
					if (routes[r][0] == maxFrame)
						routes[r][0] = 0;
					else
						routes[r][0] += 1;
				}
			} else
				waveTimer++;
			if (flashTimer >= 5) {
				flashTimer = 0;
				for (byte a = 0; a < animations.length; a++) {
					// The position cycles from 1 up to the last index and back to 1, so after the
					// first step element 0 is never the position again.
					if (animations[a][0] == animations[a].length - 1)
						animations[a][0] = 1;
					else
						animations[a][0] += 1;
				}
			} else
				flashTimer++;
		}
		for (byte lin = 0; lin < viewRows; lin++) {
			for (byte col = 0; col < viewCols; col++) {
				// Map index of the screen cell: the view start plus lin full map rows plus col.
				short idx = (short) (viewIndex + (lin * width + col));
				// x = col * 24 + 4 leaves a 4-pixel left margin, and y = lin * 24.
				g.drawImage(images[tiles[idx]-1],
						col * 24 + 4, lin * 24, Graphics.TOP
								| Graphics.LEFT);
				// An overlay of 0 means nothing is drawn over the tile.
				if (overlays[viewIndex + (lin * width + col)] > 0) {
					g.drawImage(images[overlays[idx]-1],
							col * 24 + 4, lin * 24,
							Graphics.TOP | Graphics.LEFT);
					// With showDoor, overlay 21 also gets two door halves: the left one is shifted
					// left by doorGap and the right one starts 12 pixels in and is shifted right
					// by doorGap, so a larger gap pushes them apart.
					if (showDoor && overlays[idx] == 21) {
						g.drawImage(images[67], col * 24 + 4 - doorGap,
								lin * 24, Graphics.TOP | Graphics.LEFT);
						g.drawImage(images[68], col * 24 + 4 + 12 + doorGap,
								lin * 24, Graphics.TOP
										| Graphics.LEFT);
					}
				}
			}
		}
		for (byte lin = 0; lin < viewRows; lin++) {
			for (byte col = 0; col < viewCols; col++) {
				short idx = (short) (viewIndex + (lin * width + col));
				// Converts the map index back to a row * 100 + col key; with width 20, index 105
				// gives 5 * 100 + 5 = 505.
				short key = (short) (idx / width * 100 + idx % width);
				if (tileInfo[idx] == 2344) {
					System.out.println("sss");
				}
				// Only cells whose tileInfo is above 100 can belong to a route; each route that
				// lists this key draws its current frame through drawTile.
				if (tileInfo[idx] != 0 && tileInfo[idx] > 100) {
					for (byte r = 0; r < routes.length; r++) {
						for (byte q = 1; q < routes[r].length; q++) {
							if (key == routes[r][q])
								drawTile(tileInfo[idx], routes[r][0], lin,
										col, g);
						}
					}
				}
			}
		}
		// Activation is checked for every visible cell first, so drawAnimations sees each sequence
		// that has any cell in view.
		if (level != 1) {
			for (byte lin = 0; lin < viewRows; lin++) {
				for (byte col = 0; col < viewCols; col++)
					markActive(viewIndex, lin, col);
			}
			drawAnimations(g);
		}
		// Drawn last so the corner pictures sit above everything else; the second copy is
		// right-aligned to a 176-pixel width.
		g.drawImage(images[61], 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(images[61], 176 - images[61].getWidth(), 0,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Sets the flag for every sequence that lists this cell's key among elements 1 through length
	 * - 2, leaving out the position at element 0 and the final code.
	 */
	private void markActive(short viewIndex, byte lin, byte col) {
		short idx = (short) (viewIndex + (lin * width + col));
		short key = (short) (idx / width * 100 + idx % width);
		for (byte a = 0; a < animations.length; a++) {
			for (byte i = 1; i < animations[a].length - 1; i++) {
				if (key == animations[a][i])
					activated[a] = true;
			}
		}
	}

	/**
	 * For each activated sequence, the position in element 0 picks an entry. A cell key is drawn
	 * where it stands, while a code is drawn at the preceding cell and becomes the new frameIndex.
	 * Offsets are measured from the sequence's first cell, element 1. In level 2's sequence,
	 * position 7 holds code 1, so the dog is drawn at 605, five rows below 105.
	 */
	private void drawAnimations(Graphics g) {
		for (byte a = 0; a < animations.length; a++) {
			if (!activated[a])
				continue;
			byte i = (byte) animations[a][0];
			// A frameIndex of 0 after loadLevel, or anything else outside 1 to 4, is reset to the
			// sequence's last element, so each sequence starts with its final code.
			if (frameIndex[a] <= 0 || frameIndex[a] >= 5) {
				frameIndex[a] = (byte) animations[a][animations[a].length - 1];
			}
			byte imgIndex = (byte) (24 + (frameIndex[a] - 1) * 2);
			imgIndex = (byte) (imgIndex + animations[a][0] % 2);
			byte offsetRow;
			byte offsetCol;
			if (animations[a][i] > 100) {
				offsetRow = (byte) (animations[a][i] / 100 - animations[a][1] / 100);
				offsetCol = (byte) (animations[a][i] % 100 - animations[a][1] % 100);
				currentFrame = animations[a][i];
			} else {
				if (i <= 0)
					i = 1;
				offsetRow = (byte) (animations[a][i - 1] / 100 - animations[a][1] / 100);
				offsetCol = (byte) (animations[a][i - 1] % 100 - animations[a][1] % 100);
				frameIndex[a] = (byte) animations[a][i];
				currentFrame = animations[a][i - 1];
			}
			// Screen row and column of the sequence's first cell, found from the stored
			// viewOrigin; adding the offsets and scaling by 24 places the picture 2 pixels right
			// of and 2 pixels above the cell.
			byte row = (byte) (animations[a][1] / 100 - viewOrigin / width);
			byte col = (byte) (animations[a][1] % 100 - viewOrigin % width);
			g.drawImage(images[imgIndex], (col + offsetCol) * 24 + 2,
					(row + offsetRow) * 24 - 2, Graphics.TOP | Graphics.LEFT);
			// The public states array receives the key of the cell the dog occupies in this frame.
			states[a] = currentFrame;
		}
	}

	/**
	 * Splits value into a main type that picks the picture set (2 uses slots 55 to 57, and any
	 * other value uses 52 to 54) and two stage digits. The counter gives a stage of counter / 3 +
	 * 1 and a frame of counter % 3. For 2344 with counter 7, the main type is 2 and the stages are
	 * 3 and 4; the counter's stage is 3 and its frame 1, so slot 56 is drawn and the cell is
	 * highlighted.
	 */
	private void drawTile(short value, short counter, byte row, byte col,
			Graphics g) {
		byte mainType = 0;
		byte subType1 = 0;
		byte subType2 = 0;
		if (value > 1000) {
			mainType = (byte) (value / 1000);
			subType1 = (byte) (value % 1000 / 100);
			subType2 = (byte) (value % 1000 % 100 / 10);
		} else {
			mainType = (byte) (value / 100);
			subType1 = (byte) (value / 10 % 10);
			// For values up to 999, both stage digits are the tens digit, so 123 gives main type 1
			// and stages 2 and 2.
			subType2 = (byte) (value / 10 % 10);
		}
		int baseIndex = 0;
		switch (mainType) {
		case 1:
			baseIndex = 52;
			break;
		case 2:
			baseIndex = 55;
			break;
		default:
			baseIndex = 52;
			break;
		}
		byte stage = (byte) (counter / 3 + 1);
		byte frame = (byte) (counter % 3);
		if (stage == subType1
				|| stage == subType2) {
			// A route counter of -1 gives stage 1 through truncating division and frame -1, so the
			// frame is clamped to 0.
			if (frame < 0)
				frame = 0;
			g.drawImage(images[baseIndex + frame], col * 24 + 4,
					row * 24, Graphics.TOP
							| Graphics.LEFT);
			// Frame 0 still draws a picture but leaves the cell unmarked.
			highlighted[row * viewCols + col] = frame != 0;
		} else {
			highlighted[row * viewCols + col] = false;
		}
	}

	/**
	 * Tiles set each cell's type first: one group of tile values becomes 1, values 16 and 18 to 21
	 * keep their own number, and anything else becomes 0. Overlays then overwrite only the values
	 * they list, so an overlay of 18 marks the cell 18 whatever the tile is; unlisted overlays,
	 * including 0, keep the tile's type.
	 */
	private void classifyCells() {
		for (short t = 0; t < tiles.length; t++) {
			switch (tiles[t]) {
			case 2:
			case 3:
			case 5:
			case 6:
			case 8:
			case 9:
			case 14:
			case 15:
			case 17:
				cellTypes[t] = 1;
				break;
			case 16:
				cellTypes[t] = 16;
				break;
			case 18:
				cellTypes[t] = 18;
				break;
			case 19:
				cellTypes[t] = 19;
				break;
			case 20:
				cellTypes[t] = 20;
				break;
			case 21:
				cellTypes[t] = 21;
				break;
			default:
				cellTypes[t] = 0;
			}
		}
		for (short o = 0; o < overlays.length; o++) {
			switch (overlays[o]) {
			case 5:
			case 6:
			case 8:
			case 9:
			case 14:
			case 15:
				cellTypes[o] = 1;
				break;
			case 18:
				cellTypes[o] = 18;
				break;
			case 19:
				cellTypes[o] = 19;
				break;
			case 20:
				cellTypes[o] = 20;
				break;
			case 21:
				cellTypes[o] = 21;
				break;
			case 23:
				cellTypes[o] = 23;
				break;
			case 63:
				cellTypes[o] = 63;
				break;
			case 64:
				cellTypes[o] = 64;
				break;
			case 65:
				cellTypes[o] = 65;
				break;
			case 66:
				cellTypes[o] = 66;
				break;
			}
		}
	}

	private void loadMapData() {
		dataSize = height * width * 3;
		tiles = new byte[dataSize / 3];
		overlays = new byte[dataSize / 3];
		tileInfo = new short[dataSize / 3];
		readMapFile(1, dataSize, mapPath);
		// The file holds the three layers back to back. For level 1 (10 by 10), values 0 to 99 are
		// tiles, 100 to 199 overlays and 200 to 299 tileInfo. The short index fits, since the
		// largest level, 20 by 22, has 1320 values.
		for (short i = 0; i < mapData.length; i++) {
			if (i < dataSize / 3)
				tiles[i] = (byte) mapData[i];
			else if (i >= dataSize / 3 && i < dataSize / 3 * 2)
				overlays[i - dataSize / 3] = (byte) mapData[i];
			else if (i >= dataSize / 3 * 2)
				tileInfo[(i - dataSize / 3 * 2)] = (short) mapData[i];
		}
	}

	/**
	 * Sets the map size, view corner, limits and route, animation and target tables for levels 1
	 * to 11, then allocates the per-cell and per-animation arrays from them. Any other level
	 * number changes only mapPath and keeps the previous size and tables.
	 */
	private void loadLevel(int level) {
		mapPath = "/map/" + level + ".txt";
		switch (level) {
		case 1:
			height = 10;
			width = 10;
			moveLimit = 2;
			timeLimit = 8;
			viewMode = 2;
			scrollX = 0;
			stageGroup = 3;
			// Single-element placeholders: the route loop in paint starts at element 1, so these
			// draw nothing, and animations are skipped for level 1.
			routes = new short[][] { new short[1] };
			animations = new short[][] { new short[1] };
			targets = new short[1];
			break;
		case 2:
			width = 20;
			height = 10;
			moveLimit = 1;
			timeLimit = 1;
			viewMode = 1;
			scrollX = 0;
			stageGroup = 2;
			routes = new short[][] { new short[] { -1, 514, 515, 516 } };
			animations = new short[][] { new short[] { 0, 105, 205, 305, 405,
					505, 605, 1, 505, 405, 305, 205, 105, 2 } };
			targets = new short[] { 7034, 7111 };
			break;
		case 3:
			height = 14;
			width = 21;
			moveLimit = 6;
			timeLimit = 19;
			viewMode = 4;
			scrollX = 0;
			stageGroup = 2;
			routes = new short[][] { new short[] { -1, 214, 314, 215, 315 },
					new short[] { -1, 302, 303, 304, 305 },
					new short[] { -1, 501, 502, 503 } };
			animations = new short[][] { new short[] { 0, 607, 707, 1, 607, 2 },
					new short[] { 0, 1009, 1010, 1011, 3, 1010, 1009, 4 },
					new short[] { 0, 816, 916, 1016, 4, 1017, 1018, 1019, 3,
							1018, 1017, 1016, 1, 916, 816, 2 } };
			targets = new short[] { 4111, 8033 };
			break;
		case 4:
			width = 16;
			height = 16;
			moveLimit = 11;
			timeLimit = 13;
			viewMode = 4;
			scrollX = 0;
			stageGroup = 2;
			routes = new short[][] { new short[] { -1, 212, 211, 311, 312 },
					new short[] { -1, 710, 810 },
					new short[] { -1, 904, 905, 1003, 1004, 1005 },
					new short[] { -1, 1102, 1201, 1302, 1203 } };
			animations = new short[][] { new short[] { 0, 102, 202, 302, 1,
					202, 102, 2 }, new short[] { 0, 106, 105, 104, 4, 105,
					106, 3 }, new short[] { 0, 503, 504, 505, 506, 3, 505,
					504, 503, 4 }, new short[] { 0, 509, 510, 511, 512, 3,
					511, 510, 509, 4 }, new short[] { 0, 705, 704, 703, 4,
					704, 705, 3 }, new short[] { 0, 1206, 1207, 1208, 3, 1207,
					1206, 4 }, new short[] { 0, 1210, 1310, 1410, 1, 1310,
					1210, 2 } };
			targets = new short[] { 3054, 7121, 12022, 13114 };
			break;
		case 5:
			width = 7;
			height = 8;
			moveLimit = 6;
			timeLimit = 1;
			viewMode = 3;
			scrollX = 0;
			stageGroup = 4;
			routes = new short[][] { new short[] { -1, 101, 102, 103, 104,
					201, 302, 402 } };
			animations = new short[][] { new short[] { 0, 303, 403, 4, 404,
					405, 2, 505, 605, 1, 505, 405, 3, 404, 403, 1, 303, 2 } };
			targets = new short[] { 5033 };
			break;
		case 6:
			width = 10;
			height = 20;
			moveLimit = 18;
			timeLimit = 8;
			viewMode = 4;
			scrollX = 0;
			stageGroup = 1;
			routes = new short[][] { new short[] { -1, 201, 202, 302 },
					new short[] { -1, 205 },
					new short[] { -1, 502, 503, 504, 505 },
					new short[] { -1, 806, 807 },
					new short[] { -1, 1101, 1201, 1301, 1302 },
					new short[] { -1, 1105, 1106, 1205, 1206 },
					new short[] { -1, 1602, 1701, 1702 },
					new short[] { -1, 1605, 1606, 1607 } };
			animations = new short[][] { new short[] { 0, 101, 102, 103, 104,
					3, 103, 102, 101, 4 }, new short[] { 0, 701, 702, 2, 802,
					1, 702, 3, 701, 4 }, new short[] { 0, 1203, 1303, 1403, 1,
					1303, 1203, 2 }, new short[] { 0, 1405, 1406, 1407, 3,
					1406, 1405, 4 }, new short[] { 0, 1308, 1208, 1108, 1008,
					2, 1108, 1208, 1308, 1 } };
			targets = new short[] { 6082, 7043, 12023, 13054, 17032 };
			break;
		case 7:
			width = 14;
			height = 18;
			moveLimit = 1;
			timeLimit = 4;
			viewMode = 1;
			scrollX = 0;
			stageGroup = 3;
			routes = new short[][] { new short[] { -1, 311, 312, 411, 412,
					511, 512 },
					new short[] { -1, 904, 905, 906, 907, 1004, 1005, 1006,
							1007 },
					new short[] { -1, 1401, 1402, 1403, 1405, 1406, 1407 },
					new short[] { -1, 1510, 1511, 1610, 1611 } };
			animations = new short[][] { new short[] { 0, 202, 201, 2, 301,
					401, 4, 402, 403, 3, 402, 401, 1, 301, 201, 4, 202, 3 },
					new short[] { 0, 206, 207, 2, 307, 3, 306, 1, 206, 4 },
					new short[] { 0, 603, 703, 803, 1, 703, 603, 2 },
					new short[] { 0, 507, 508, 2, 608, 3, 607, 1, 507, 4 },
					new short[] { 0, 1208, 1108, 1008, 908, 2, 1008, 1108,
							1208, 1 },
					new short[] { 0, 1010, 1011, 1012, 3, 1011, 1010, 4 },
					new short[] { 0, 1503, 1504, 1505, 2, 1605, 3, 1604,
							1603, 1, 1503, 4 } };
			targets = new short[] { 2094, 6103, 9022, 14043 };
			break;
		case 8:
			width = 24;
			height = 12;
			moveLimit = 9;
			timeLimit = 4;
			viewMode = 3;
			scrollX = 0;
			stageGroup = 1;
			routes = new short[][] {
					new short[] { -1, 202, 203, 204, 302, 304 },
					new short[] { -1, 506, 606, 706 },
					new short[] { -1, 807, 808, 907, 908 },
					new short[] { -1, 411, 412, 511, 611, 612 },
					new short[] { -1, 114, 115, 214, 215, 216, 315, 316, 416,
							417 }, new short[] { -1, 521, 522, 621, 622 } };
			animations = new short[][] { new short[] { 0, 502, 602, 702, 4,
					703, 2, 803, 903, 3, 902, 901, 1, 801, 2, 901, 4, 902, 903,
					1, 803, 703, 3, 702, 1, 602, 502, 2 },
					new short[] { 0, 209, 208, 207, 1, 107, 4, 108, 2, 208, 4,
							3 }, new short[] { 0, 910, 909, 2, 1009, 1, 909, 4,
							910, 3 }, new short[] { 0, 1015, 915, 815, 2, 915,
							3, 914, 913, 4, 914, 2, 1014, 4, 1015, 1 },
					new short[] { 0, 222, 221, 1, 121, 2, 221, 3, 220, 219, 2,
							319, 1, 219, 4, 220, 221, 222, 3 } };
			targets = new short[] { 3072, 8024, 8164, 3213 };
			break;
		case 9:
			width = 15;
			height = 18;
			moveLimit = 1;
			timeLimit = 2;
			viewMode = 1;
			scrollX = 0;
			stageGroup = 2;
			routes = new short[][] {
					new short[] { -1, 301, 302, 303, 304, 402, 403 },
					new short[] { -1, 507, 606, 607, 608 },
					new short[] { -1, 411, 412, 511, 512, 513, 610, 710, 810 },
					new short[] { -1, 1002, 1003, 1102, 1103 },
					new short[] { -1, 1006, 1007, 1008, 1206, 1207, 1208 },
					new short[] { -1, 1501, 1502, 1504, 1602, 1603, 1604 },
					new short[] { -1, 1506, 1507, 1508, 1509, 1510, 1411, 1611,
							1512 } };
			animations = new short[][] {
					new short[] { 0, 405, 406, 407, 408, 409, 3, 408, 407,
							406, 405, 4 },
					new short[] { 0, 601, 602, 603, 604, 2, 704, 804, 3, 803,
							802, 801, 1, 701, 601, 4 },
					new short[] { 0, 611, 612, 613, 2, 713, 813, 3, 812, 811,
							1, 711, 611, 4 },
					new short[] { 0, 1106, 1107, 1108, 3, 1107, 1106, 4 },
					new short[] { 0, 1301, 1302, 1303, 1304, 3, 1303, 1302,
							1301, 4 } };
			targets = new short[] { 7023, 15032, 15114 };
			break;
		case 10:
			width = 20;
			height = 22;
			moveLimit = 1;
			timeLimit = 1;
			viewMode = 1;
			scrollX = 0;
			stageGroup = 4;
			routes = new short[][] { new short[] { -1, 103, 104, 105, 106 },
					new short[] { -1, 115, 116, 117 },
					new short[] { -1, 702, 703, 802, 803 },
					new short[] { -1, 707, 709, 807, 808, 809 },
					new short[] { -1, 913, 914, 1014 },
					new short[] { -1, 1009, 1011, 1209, 1211, 1309, 1310, 1311 },
					new short[] { -1, 1214, 1314 },
					new short[] { -1, 1217, 1218, 1317, 1318, 1417 },
					new short[] { -1, 1615, 1616, 1715, 1716, 1914, 1915, 2014,
							2015, 2016 },
					new short[] { -1, 1804, 1707, 1708, 1807, 1808, 1907, 1908,
							2003, 2004, 2005, 2006, 2007, 2008 } };
			animations = new short[][] {
					new short[] { 0, 304, 303, 302, 2, 402, 502, 4, 503, 504,
							3, 503, 502, 1, 402, 302, 4, 303, 304, 3 },
					new short[] { 0, 510, 410, 310, 4, 311, 312, 2, 412, 512,
							1, 412, 312, 3, 311, 310, 2, 410, 510, 1 },
					new short[] { 0, 1108, 1109, 1110, 1111, 3, 1110, 1109,
							1108, 4 },
					new short[] { 0, 1406, 1407, 1408, 3, 1407, 1406, 4 },
					new short[] { 0, 1103, 1104, 2, 1204, 1304, 3, 1303, 1302,
							1301, 1, 1201, 4, 1202, 1203, 1, 1103, 4 },
					new short[] { 0, 1709, 1809, 1909, 2009, 1, 1909, 4, 1910,
							1, 1810, 3, 1809, 1, 1709, 2 },
					new short[] { 0, 1015, 1016, 1017, 1, 917, 817, 3, 816,
							815, 4, 816, 817, 2, 917, 1017, 3, 1016, 1015, 4 },
					new short[] { 0, 2012, 1912, 1812, 4, 1813, 1814, 1815,
							1816, 1817, 3, 1816, 1815, 1814, 1813, 1812, 2,
							1912, 2012, 1 } };
			targets = new short[] { 10024, 10102, 9163, 15144, 19052 };
			break;
		case 11:
			width = 7;
			height = 16;
			moveLimit = 0;
			timeLimit = 3;
			viewMode = 1;
			scrollX = 0;
			stageGroup = 2;
			routes = new short[][] { new short[] { -1, 501, 502, 601, 602, 701 },
					new short[] { -1, 604, 605, 704, 705, 804, 805 },
					new short[] { -1, 1001, 1002, 1201, 1202 },
					new short[] { -1, 1104 } };
			animations = new short[][] { new short[] { 0, 101, 102, 103, 104,
					105, 3, 104, 103, 102, 101, 4 }, new short[] { 0, 305,
					304, 303, 302, 301, 4, 302, 303, 304, 305, 3 },
					new short[] { 0, 1203, 1204, 1205, 1, 1105, 1005, 3, 1004,
							1003, 4, 1003, 1004, 1005, 2, 1105, 1205, 3, 1204,
							1203, 4 },
					new short[] { 0, 1405, 1305, 3, 1304, 1303, 1302, 1301, 2,
							1401, 4, 1402, 1, 1302, 4, 1303, 1304, 2, 1404, 4 } };
			targets = new short[] { 2034, 11014 };
			break;
		}
		// Sized after the switch so every array matches the chosen level; frameIndex starts at 0,
		// which drawAnimations replaces with each sequence's last code, and activated starts all
		// false.
		cellTypes = new byte[width * height];
		states = new short[animations.length];
		frameIndex = new byte[animations.length];
		activated = new boolean[animations.length];
	}

	/**
	 * Uses the view origin from the last paint, so row and col are screen positions; returns the
	 * same leading digit drawTile uses as its main type, for example 2 for 2344 and 1 for 123.
	 */
	public final byte getTileValue(byte row, byte col) {
		short idx = (short) (viewOrigin + (row * width + col));
		return (byte) (tileInfo[idx] > 1000 ? tileInfo[idx] / 1000
				: tileInfo[idx] / 100);
	}

	/**
	 * Holds the types only once paint has run classifyCells; before that, every type is the 0 left
	 * by loadLevel's allocation.
	 */
	public final byte getCellType(short index) {
		return cellTypes[index];
	}

	/**
	 * Scans all cells and keeps the last match, so with several cells of that type the highest
	 * other index wins. 0 is returned when no other cell matches, the same as a match at index 0.
	 * With type 18 at indexes 12 and 40, 12 gives 40 and 40 gives 12.
	 */
	public final short findOtherOfType(short index) {
		short dest = 0;
		byte type = cellTypes[index];
		for (short t = 0; t < cellTypes.length; t++) {
			if (cellTypes[t] == type) {
				if (t != index)
					dest = t;
			}
		}
		return dest;
	}

	/**
	 * Returns the lowest index typed 21, the type classifyCells gives to tile or overlay 21, or 0
	 * when there is none, the same as a match at index 0.
	 */
	public final short findExit() {
		short i = 0;
		for (i = 0; i < cellTypes.length; i++) {
			if (cellTypes[i] == 21)
				return i;
		}
		return 0;
	}

	/**
	 * Fills mapData with sizes * count integers parsed from the first 5000 bytes of the resource.
	 * Each number must be followed by a comma, and parseInt gets the text between commas as it
	 * stands. Only IOException is caught: it prints a message and leaves the unread part of
	 * mapData at 0.
	 */
	private void readMapFile(int sizes, int count, String pathname) {
		mapData = new int[sizes * count];
		mapStream = this.getClass().getResourceAsStream(pathname);
		mapBuffer = new byte[5000];
		try {
			// A read may return fewer bytes than asked, so reading goes on to the end.
			int n = 0, r;
			while ((r = mapStream.read(mapBuffer, n, mapBuffer.length - n)) > 0)
				n += r;
			mapStream.close();
			// Bytes are decoded with the platform's default encoding; the unused buffer bytes
			// after the data are never parsed once the expected count of values has been read.
			String temp = new String(mapBuffer);
			int start = 0;
			int position = 0;
			for (int i = 0; i < sizes * count; i++) {
				position = temp.indexOf(",", start);
				mapData[i] = Integer.parseInt(temp.substring(start, position));
				start = position + 1;
			}
			// Zeroes the buffer once parsing is done; readMapFile allocates a new buffer at its
			// next call.
			clearBuffer();
		} catch (IOException e) {
			System.out.println(" - map not be created - ");
		}
	}

	private void clearBuffer() {
		for (int i = 0; i < mapBuffer.length; i++) {
			mapBuffer[i] = 0;
		}
	}
}
