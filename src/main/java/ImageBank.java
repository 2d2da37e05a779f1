/*
 * Holds the game's images and background music, loading each image group on demand through
 * ResourceLoader and dropping it again to save memory. Each load method fills its own public
 * fields, and most have a matching free method. A free method nulls the entries and asks for
 * garbage collection, so that group must be loaded again before it is drawn. loadMenuImages also
 * works out banner positions from one of the menu images. Music runs through a single Player and a
 * remembered track number, which playMusic, stopMusic, resumeMusic and releaseMusic all read and
 * change.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * load and free images from flash <br>
 * also for Sound <br>
 *
 */
public final class ImageBank {

	/**
	 * Plain PNG created directly with Image.createImage; it is the only image here that skips the
	 * .bin decoding done by ResourceLoader.
	 */
	public Image logo;

	// 棋盘显示图片
	public Image[] tileImages;

	// 游戏人物图片
	public Image[] charImages;

	// 游戏当前地图
	public Image[] mapImages;

	public Image[] tokenImages;
	public Image[] gxiImages;
	public Image[] deadImages;

	// 主菜单图片
	public Image[] menuImages;

	// 小的屏幕显示画面
	public Image smallImage;

	// 帮助界面
	public Image[] helpImages;

	public Image[] aboutImages;

	public Image[] numberImages;
	public Image logoHj;
	public ResourceLoader loader;
	public byte frameF = 24;
	public byte frameG = 30;
	public byte frameH = 38;
	public byte frameI = 76;
	/**
	 * Evaluates to 164; loadMenuImages centres bannerY vertically on this value.
	 */
	public short baseY = 4 + 80 + 80;

	/**
	 * bannerX, bannerY and altBannerY stay zero until loadMenuImages computes them from menu image
	 * 13.
	 */
	public byte bannerX;
	public short bannerY;
	public short altBannerY;
	private Player player;
	// 99 means no music track loaded
	private byte musicTrack;

	/**
	 * Sizes the fixed-length arrays that the load methods fill by index. menuImages, gxiImages and
	 * deadImages stay null here because their load methods build a new array on each call. No
	 * music is loaded yet, shown by the null player and track value 99.
	 */
	public ImageBank() {
		musicTrack = 99;
		loader = new ResourceLoader();
		player = null;
		tileImages = new Image[4];
		charImages = new Image[8];
		tokenImages = new Image[5];
		helpImages = new Image[12];
		aboutImages = new Image[8];
		numberImages = new Image[10];
		mapImages = new Image[14];
	}

	public final void loadLogo() {
		try {
			logo = Image.createImage("/tmpPNG/logo1.png");
			logoHj = loader.loadImage("/tmpPNG/logohj208.bin");

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills only slots 0 to 5 of the twelve-slot array, so the other six stay null. One try wraps
	 * every load, so an IOException ends the method early and the later slots keep their previous
	 * contents.
	 */
	public final void loadHelpImages() {
		try {

			helpImages[0] = loader.loadImage("/tmpPNG/ahk01.bin");
			helpImages[1] = loader.loadImage("/tmpPNG/ahk02.bin");
			helpImages[2] = loader.loadImage("/tmpPNG/ahk03.bin");
			helpImages[3] = loader.loadImage("/tmpPNG/ahk04.bin");
			helpImages[4] = loader.loadImage("/tmpPNG/help1.bin");
			helpImages[5] = loader.loadImage("/tmpPNG/help2.bin");

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops every reference, then requests garbage collection so the bitmaps can be reclaimed. The
	 * array itself is kept, so loadHelpImages can refill it in place.
	 */
	public final void freeHelpImages() {
		for (byte i = 0; i < helpImages.length; i++) {
			if (helpImages[i] != null) {
				helpImages[i] = null;
			}
		}
		System.gc();
	}

	/**
	 * The first four slots read the same files as help slots 0 to 3, but each call creates
	 * separate Image objects, so freeing one group does not empty the other.
	 */
	public final void loadAboutImages() {
		try {

			aboutImages[0] = loader.loadImage("/tmpPNG/ahk01.bin");
			aboutImages[1] = loader.loadImage("/tmpPNG/ahk02.bin");
			aboutImages[2] = loader.loadImage("/tmpPNG/ahk03.bin");
			aboutImages[3] = loader.loadImage("/tmpPNG/ahk04.bin");
			aboutImages[4] = loader.loadImage("/tmpPNG/ABOUT01.bin");
			aboutImages[5] = loader.loadImage("/tmpPNG/ABOUT02.bin");
			aboutImages[6] = loader.loadImage("/tmpPNG/ABOUT03.bin");
			aboutImages[7] = loader.loadImage("/tmpPNG/ABOUT04.bin");
		} // end try
		catch (IOException e) {
			e.printStackTrace();
		} // end catch
	}

	public final void freeAboutImages() {
		for (byte i = 0; i < aboutImages.length; i++) {
			if (aboutImages[i] != null) {
				aboutImages[i] = null;
			}
		}

		System.gc();
	}

	/**
	 * Fills all eight slots in order; an IOException stops the method, and the later slots keep
	 * whatever they held before.
	 */
	public final void loadCharImages() {
		try {
			charImages[0] = loader.loadImage("/tmpPNG/kin.bin");

			charImages[1] = loader.loadImage("/tmpPNG/gui.bin");

			charImages[2] = loader.loadImage("/tmpPNG/body.bin");

			charImages[3] = loader.loadImage("/tmpPNG/te01.bin");
			charImages[4] = loader.loadImage("/tmpPNG/te02.bin");
			charImages[5] = loader.loadImage("/tmpPNG/te03.bin");
			charImages[6] = loader.loadImage("/tmpPNG/lxj.bin");

			charImages[7] = loader.loadImage("/tmpPNG/caput.bin");
		} // end try
		catch (IOException e) {
			e.printStackTrace();
		} // end catch
	}

	public final void freeCharImages() {
		for (byte i = 0; i < charImages.length; i++) {
			if (charImages[i] != null) {
				charImages[i] = null;
			}
		}

		System.gc();
	}

	/**
	 * The path is built from w, so w = 3 reads /tmpPNG/sm3.bin. The field is cleared first, so if
	 * loading throws it stays null instead of keeping the previous picture.
	 */
	public final void loadSmallImage(byte w) {
		smallImage = null;
		try {
			smallImage = loader.loadImage("/tmpPNG/sm" + w + ".bin");

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public final void loadMenuImages() {
		try {
			// Builds a new 26-entry array on each call. If any load throws, the assignment never
			// happens and menuImages keeps what it held before.
			menuImages = new Image[]{

					loader.loadImage("/tmpPNG/goon.bin"), // [0]

					loader.loadImage("/tmpPNG/skip.bin"), // [1]

					loader.loadImage("/tmpPNG/daka.bin"), // [2]

					loader.loadImage("/tmpPNG/close.bin"), // [3]

					loader.loadImage("/tmpPNG/comeback.bin"), // [4]

					loader.loadImage("/tmpPNG/ok.bin"), // [5]

					loader.loadImage("/tmpPNG/sm3.bin"), // [6]
					loader.loadImage("/tmpPNG/sm5.bin"), // [7]
					loader.loadImage("/tmpPNG/goon.bin"), // [8]

					loader.loadImage("/tmpPNG/2.bin"), // [9]
					loader.loadImage("/tmpPNG/3.bin"), // [10]
					loader.loadImage("/tmpPNG/4.bin"), // [11]
					loader.loadImage("/tmpPNG/5.bin"), // [12]
					loader.loadImage("/tmpPNG/menuComic1.bin"), // [13]
					loader.loadImage("/tmpPNG/menuComic2.bin"), // [14]
					loader.loadImage("/tmpPNG/menuComic3.bin"), // [15]
					loader.loadImage("/tmpPNG/menuComic4.bin"), // [16]
					loader.loadImage("/tmpPNG/menuComic5.bin"), // [17]
					loader.loadImage("/tmpPNG/menuComic6.bin"), // [18]
					loader.loadImage("/tmpPNG/cover01.bin"),
					loader.loadImage("/tmpPNG/cover02s.bin"),
					loader.loadImage("/tmpPNG/cover02x.bin"),
					loader.loadImage("/tmpPNG/cover03s.bin"),
					loader.loadImage("/tmpPNG/cover03x.bin"),
					loader.loadImage("/tmpPNG/cover04s.bin"),
					loader.loadImage("/tmpPNG/cover04x.bin")
			};

		} // end try
		catch (IOException e) {
			e.printStackTrace();
		} // end catch

		// centre the banner image around the fixed reference points
		bannerX = (byte) (88 - menuImages[13].getWidth() / 2);

		// Worked example: for a banner 120 wide and 40 high, bannerX = 88 - 60 = 28, bannerY = 164
		// - 20 = 144 and altBannerY = 102 - 20 = 82.
		bannerY = (short) (baseY - menuImages[13].getHeight() / 2);
		altBannerY = (short) (102 - menuImages[13].getHeight() / 2);
	}

	public final void loadTileImages() {
		// load from flash, 4 tile images
		for (byte i = 0; i < tileImages.length; i++) {
			// The try sits inside the loop so one failing tile does not stop the rest; i from 0 to
			// 3 reads /t/t0.bin through /t/t3.bin.
			try {
				tileImages[i] = loader.loadImage("/t/t" + i + ".bin");

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public final void freeTileImages() {
		for (byte i = 0; i < tileImages.length; i++) {
			if (tileImages[i] != null) {
				tileImages[i] = null;
			}
		}

		System.gc();
	}

	/**
	 * Slots 0, 4 and 7 each load their own copy of the same file.
	 */
	public final void loadMapImages() {
		try {
			mapImages[0] = loader.loadImage("/pic/pure.bin"); // [0]
			mapImages[1] = loader.loadImage("/tmpPNG/mark0.bin"); // [1]
			mapImages[2] = loader.loadImage("/tmpPNG/mark1.bin"); // [2]
			mapImages[3] = loader.loadImage("/tmpPNG/life.bin"); // [3]
			mapImages[4] = loader.loadImage("/pic/pure.bin"); // [4]
			mapImages[5] = loader.loadImage("/tmpPNG/cook.bin"); // [5]
			mapImages[6] = loader.loadImage("/tmpPNG/tom.bin"); // [6]
			mapImages[7] = loader.loadImage("/pic/pure.bin"); // [7]
			mapImages[8] = loader.loadImage("/tmpPNG/kami.bin"); // [8]
			mapImages[9] = loader.loadImage("/tmpPNG/tt.bin"); // [9]
			mapImages[10] = loader.loadImage("/tmpPNG/smallMap01.bin"); // [10]
			mapImages[11] = loader.loadImage("/tmpPNG/smallMap02.bin"); // [11]
			mapImages[12] = loader.loadImage("/tmpPNG/smallMap03.bin"); // [12]
			mapImages[13] = loader.loadImage("/tmpPNG/smallMap04.bin"); // [13]
		} // end try
		catch (IOException e) {
			e.printStackTrace();
		} // end catch
	}

	public final void freeMapImages() {
		for (byte i = 0; i < mapImages.length; i++) {
			if (mapImages[i] != null) {
				mapImages[i] = null;
			}
		}

		System.gc();
	}

	public final void loadTokenImages() {
		try {
			tokenImages[0] = loader.loadImage("/tmpPNG/toke.bin");
			tokenImages[1] = loader.loadImage("/tmpPNG/tuo.bin");
			tokenImages[2] = loader.loadImage("/tmpPNG/caidan.bin");
			tokenImages[3] = loader.loadImage("/tmpPNG/life.bin");
			tokenImages[4] = loader.loadImage("/tmpPNG/ch.bin");
		} // end try
		catch (IOException e) {
			e.printStackTrace();
		} // end catch
	}

	public final void freeTokenImages() {
		for (byte i = 0; i < tokenImages.length; i++) {
			if (tokenImages[i] != null) {
				tokenImages[i] = null;
			}
		}

		System.gc();
	}

	public final void loadNumberImages() {
		try {
			numberImages[0] = loader.loadImage("/tmpPNG/n0.bin");
			numberImages[1] = loader.loadImage("/tmpPNG/n1.bin");
			numberImages[2] = loader.loadImage("/tmpPNG/n2.bin");
			numberImages[3] = loader.loadImage("/tmpPNG/n3.bin");
			numberImages[4] = loader.loadImage("/tmpPNG/n4.bin");
			numberImages[5] = loader.loadImage("/tmpPNG/n5.bin");
			numberImages[6] = loader.loadImage("/tmpPNG/n6.bin");
			numberImages[7] = loader.loadImage("/tmpPNG/n7.bin");
			numberImages[8] = loader.loadImage("/tmpPNG/n8.bin");
			numberImages[9] = loader.loadImage("/tmpPNG/n9.bin");

		} // end try
		catch (IOException e) {
			e.printStackTrace();
		} // end catch
	}

	public final void freeNumberImages() {
		for (byte i = 0; i < numberImages.length; i++) {
			if (numberImages[i] != null) {
				numberImages[i] = null;
			}
		}

		System.gc();
	}

	public final void loadGxiImages() {
		try {
			// Like loadMenuImages, this replaces the whole array on each call, so freeGxiImages
			// only empties the array currently held.
			gxiImages = new Image[]{loader.loadImage("/tmpPNG/gxi.bin"),
					loader.loadImage("/tmpPNG/v1.bin"),
					loader.loadImage("/tmpPNG/v2.bin"),
					loader.loadImage("/tmpPNG/v3.bin"),
					loader.loadImage("/tmpPNG/v4.bin"),
					loader.loadImage("/tmpPNG/v5.bin"),
					loader.loadImage("/tmpPNG/v6.bin"),
					loader.loadImage("/tmpPNG/guog.bin")
			};
		} // end try
		catch (IOException e) {
			e.printStackTrace();
		} // end catch
	}

	public final void freeGxiImages() {
		for (byte i = 0; i < gxiImages.length; i++) {
			if (gxiImages[i] != null) {
				gxiImages[i] = null;
			}
		}

		System.gc();
	}

	public final void loadDeadImages() {
		try {
			deadImages = new Image[]{loader.loadImage("/tmpPNG/shiba.bin"),
					loader.loadImage("/tmpPNG/dead1.bin"),
					loader.loadImage("/tmpPNG/dead2.bin"),
					loader.loadImage("/tmpPNG/dead3.bin"),
					loader.loadImage("/tmpPNG/dead4.bin"),
					loader.loadImage("/tmpPNG/dead5.bin"),
					loader.loadImage("/tmpPNG/dead6.bin"),};
		} // end try
		catch (IOException e) {
			e.printStackTrace();
		} // end catch
	}

	public final void freeDeadImages() {
		for (byte i = 0; i < deadImages.length; i++) {
			if (deadImages[i] != null) {
				deadImages[i] = null;
			}
		}
		System.gc();
	}

	public final void playMusic(byte level) {
		int track = 0;
		// Level 1 to 4 maps to track 1, 5 to 8 to track 2, 9 to 11 to track 3, and anything
		// else to track 0. The file read is "/music/<track>.mid".
		switch (level) {
			case 1:
			case 2:
			case 3:
			case 4:
				track = 1;
				break;

			case 5:
			case 6:
			case 7:
			case 8:
				track = 2;
				break;

			case 9:
			case 10:
			case 11:
				track = 3;
				break;

			default:
				track = 0;
				break;

		}

		// Reloads only when the level maps to a different track, so repeated calls within one
		// level group keep the current player running. After stopMusic the track is unchanged, so
		// this check skips reloading and resumeMusic is what restarts playback. No level maps to
		// 99, so the first call after construction or releaseMusic always loads.
		if (musicTrack != track) {
			// Stops and closes the old player before the new track is recorded.
			releaseMusic();
			// Recorded before the player is built, so resumeMusic can rebuild from this value even
			// if creation below throws.
			musicTrack = (byte) track;

			// load MIDI file from /music directory
			InputStream input = getClass().getResourceAsStream("/music/" + track + ".mid");


			try {
				player = Manager.createPlayer(input, "audio/midi");
				// Realizing and prefetching acquire the player's resources up front, so start
				// below can begin from a ready player.
				player.realize();
				player.prefetch();
				player.setLoopCount(-1); // play forever...
			} catch (IOException ioexc) {
				ioexc.printStackTrace();
			} catch (MediaException mexc) {
				mexc.printStackTrace();
			}
			try {
				// player is null here when createPlayer threw, because releaseMusic cleared it, so
				// start is skipped.
				if (player != null)
					player.start();
			} catch (MediaException mexc) {
				mexc.printStackTrace();
			}
		}

	}

	public final void resumeMusic() {
		// 99 means no track was ever loaded or releaseMusic has run, so there is nothing to
		// resume.
		if (musicTrack != 99) {
			// Closes the stopped player and rebuilds one for the remembered track. Player.start
			// realizes and prefetches it implicitly.
			if (player != null)
				player.close();
			player = null;
			InputStream input = getClass().getResourceAsStream("/music/" + musicTrack + ".mid");
			try {
				player = Manager.createPlayer(input, "audio/midi");
				player.setLoopCount(-1); // play forever...
			} catch (IOException ioexc) {
				ioexc.printStackTrace();
			} catch (MediaException mexc) {
				mexc.printStackTrace();
			}
			try {
				if (player != null)
					player.start();
			} catch (MediaException mexc) {
				mexc.printStackTrace();
			}
		}

	}

	/**
	 * Keeps both the player and musicTrack, so resumeMusic can rebuild playback for the same
	 * track.
	 */
	public final void stopMusic() {
		if (player != null) {
			try {
				player.stop();
			} catch (MediaException mexc) {
				mexc.printStackTrace();
			}
		}

	}

	/**
	 * Resets musicTrack to 99 only when a player existed; after that, playMusic always loads
	 * afresh and resumeMusic does nothing.
	 */
	public final void releaseMusic() {
		if (player != null) {
			try {
				player.stop();
				// close music system resource
				player.close();
			} catch (MediaException mexc) {
				mexc.printStackTrace();
			}
			player = null;
			musicTrack = 99;
		}

	}
}
