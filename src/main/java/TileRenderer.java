/*
 * Loads thirty decoded tile images once, at construction, and draws them on a grid of 24-pixel
 * cells, centring each image on its cell. drawTile draws a still tile and drawTileEx an animated
 * one chosen by direction and step. Both add a blinking marker through drawMarker, whose counter
 * and toggle are shared by every marker drawn.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileRenderer {

	private byte animTick;
	private boolean toggle;
	public ResourceLoader loader;
	public Image[] tiles;

	public TileRenderer() {
		loader = new ResourceLoader();
		reset();

		loadTiles();

	}

	private void reset() {
		animTick = 0; // 计数器
		toggle = true; // false时使用下一张图片.
	}

	private void loadTiles() {
		try {
			tiles = new Image[]{loader.loadImage("/t/t11.bin"),
					loader.loadImage("/t/t21.bin"), loader.loadImage("/t/t31.bin"),
					loader.loadImage("/t/t41.bin"), loader.loadImage("/t/t12.bin"),
					loader.loadImage("/t/t13.bin"), loader.loadImage("/t/t22.bin"),
					loader.loadImage("/t/t23.bin"), loader.loadImage("/t/t32.bin"),
					loader.loadImage("/t/t33.bin"), loader.loadImage("/t/t42.bin"),
					loader.loadImage("/t/t43.bin"), loader.loadImage("/t/t14.bin"),
					loader.loadImage("/t/t15.bin"), loader.loadImage("/t/t24.bin"),
					loader.loadImage("/t/t25.bin"), loader.loadImage("/t/t34.bin"),
					loader.loadImage("/t/t35.bin"), loader.loadImage("/t/t44.bin"),
					loader.loadImage("/t/t45.bin"),
					loader.loadImage("/t/s00.bin"), loader.loadImage("/t/s01.bin"),
					loader.loadImage("/t/s02.bin"), loader.loadImage("/t/s11.bin"),
					loader.loadImage("/t/s12.bin"), loader.loadImage("/t/s21.bin"),
					loader.loadImage("/t/s22.bin"), loader.loadImage("/t/s31.bin"),
					loader.loadImage("/t/s32.bin"), loader.loadImage("/t/s23.bin")};
		} // end try
		catch (IOException e) {
			e.printStackTrace();
		} // end catch
	}

	public final void drawTile(Graphics g, byte row, byte col, byte tile,
			byte info) {
		// Cell centre: row 2, col 3 gives posX = 72 + 4 + 12 = 88 and posY = 48 + 12 = 60.
		short posX = (short) (col * 24 + 4 + 12);
		short posY = (short) (row * 24 + 12);
		// Info 2 lifts the tile 10 pixels and draws image 29 underneath at the original centre.
		if (info == 2) {
			posY -= 10;
			g.drawImage(tiles[29], posX, posY + 10,
					Graphics.HCENTER | Graphics.VCENTER);
		}

		// tile is 1-based: tile 1 draws tiles[0].
		g.drawImage(tiles[tile - 1], posX, posY, Graphics.HCENTER | Graphics.VCENTER);

		if (info != 0) {
			drawMarker(g, posX, posY, info);
		}
	}

	public final void drawTileEx(Graphics g, byte row, byte col, byte dir,
			byte step, byte info, boolean buildUp, char cur) {
		short posX = (short) (col * 24 + 4 + 12);
		short posY = (short) (row * 24 + 12);
		int imgindex = 4;
		if (buildUp)
			imgindex = 12;
		else {
			// Only when cur is 'P', step 0 shifts the image 12 pixels and step 1 a full 24-pixel
			// cell in the direction dir.
			byte offset = (byte) ((step + 1) * 12);
			if (cur == 'P') {
				switch (dir) {
					case 1:// up
						posY -= offset;
						break;
					case 2:// down
						posY += offset;
						break;
					case 3:// left
						posX -= offset;
						break;
					case 4:// right
						posX += offset;
						break;
				}
			}
		}

		if (info == 2) {
			posY -= 10;
			g.drawImage(tiles[29], posX, posY + 10,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		// The index is base 4, or 12 when building up, plus two per direction and the step's
		// parity; dir 3 with step 1 gives 4 + 4 + 1 = 9.
		g.drawImage(tiles[imgindex + 2 * (dir - 1) + step % 2], posX, posY,
				Graphics.HCENTER | Graphics.VCENTER);
		if (info != 0) {
			drawMarker(g, posX, posY, info);
		}
	}

	private void drawMarker(Graphics g, short x, short y, byte type) {
		int id = 0;
		// Types 1 to 4 pick a pair of images starting at 27, 25, 21 or 23; any other type leaves
		// id at 0.
		switch (type) {
			case 1:
				id = 27;
				break;

			case 2:
				id = 25;
				break;

			case 3:
				id = 21;
				break;

			case 4:
				id = 23;
				break;
		}
		x += 10 - 1;
		y -= 10;

		// 光环背景
		g.drawImage(tiles[20], x, y, Graphics.HCENTER
				| Graphics.VCENTER);
		// 显示指示符,为了闪亮，每次锁定在两个图片上
		if (toggle)
			g.drawImage(tiles[id], x, y, Graphics.HCENTER | Graphics.VCENTER);
		else
			g.drawImage(tiles[id + 1], x, y, Graphics.HCENTER | Graphics.VCENTER);
		// animTick runs from 0 to 5, so the toggle flips every sixth marker drawn. The count runs
		// across all markers, not per frame.
		if (animTick >= 5) {
			animTick = 0;
			toggle = !toggle;
		} else {
			animTick++;
		}
	}
}
