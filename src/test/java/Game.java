import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Runs the game in MicroEmulator's headless host, as the phone does, and reads and sets the
 * canvas's fields for the tests.
 */
class Game {
	static MainMIDlet midlet;
	static PuzzleCanvas canvas;
	/**
	 * The first exception that ended a thread, such as the game loop's.
	 */
	static Throwable crash;

	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * The first call launches the MIDlet; each later call retires the last canvas (state 8 draws
	 * nothing) and gives the MIDlet a new one. Returns once the main menu is up.
	 */
	static PuzzleCanvas start() throws Exception {
		if (midlet == null) {
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread thread, Throwable e) {
					if (crash == null) {
						crash = e;
					}
				}
			});
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"--resizableDevice", "240", "320", "MainMIDlet" });
			waitFor(new Condition() {
				public boolean holds() {
					return MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet;
				}
			});
			midlet = (MainMIDlet) MIDletBridge.getCurrentMIDlet();
			canvas = midlet.canvas;
		} else {
			canvas.state = 8;
			canvas = new PuzzleCanvas(midlet);
			midlet.canvas = canvas;
			midlet.display.setCurrent(canvas);
		}
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return num("introFrame") == 35;
			}
		});
		return canvas;
	}

	/**
	 * Sets the paid flag the way a stored purchase would, then chooses Start on the menu and waits
	 * for READY/FIGHT to end in play.
	 */
	static void play() throws Exception {
		set("paid", true);
		set("menuIndex", 0);
		press(GameTexts.KEY_FIRE);
		waitForState(5);
	}

	/**
	 * Stops play (state 8 draws nothing), lays blocks of the given types from index 72 upward (0
	 * leaves a cell empty) and puts the falling pair in a column: pieces[3] of type lower sits one
	 * row above where it lands, pieces[2] of type upper on top of it.
	 */
	static void layOut(int[] cells, int column, int upper, int lower) throws Exception {
		hold();
		for (int i = 0; i < 78; i++) {
			canvas.board[i] = null;
		}
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] != 0) {
				canvas.board[72 - (i / 6) * 6 + i % 6] = block(cells[i]);
			}
		}
		canvas.paintBoard();
		canvas.pieces[2] = block(upper);
		canvas.pieces[3] = block(lower);
		int top = canvas.findColumnRow(column);
		canvas.pieces[3].setPosition(14 + 24 * column, 24 * top - 23 - 48);
		canvas.pieces[2].setPosition(14 + 24 * column, 24 * top - 23 - 72);
	}

	static void hold() throws InterruptedException {
		canvas.state = 8;
		Thread.sleep(150);
	}

	static BlockSprite block(int type) throws Exception {
		Image[] images = (Image[]) get("puzzleImages");
		return new BlockSprite(images[type > 4 ? type - 4 : type], type);
	}

	static void press(int key) {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	static void type(String keys) {
		for (int i = 0; i < keys.length(); i++) {
			press(keys.charAt(i));
		}
	}

	static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the game");
			}
			Thread.sleep(5);
		}
	}

	static void waitForState(final int state) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return canvas.state == state;
			}
		});
	}

	static void waitForScore(final long score) throws Exception {
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return num("score") == score;
			}
		});
	}

	/**
	 * The value of a record of the "GameData" store.
	 */
	static long record(int id) throws Exception {
		return SaveDataStore.readValue(SaveDataStore.openStore().getRecord(id));
	}

	/**
	 * The colour of a pixel on the emulator's screen.
	 */
	static int screen(int x, int y) {
		int[] rgb = new int[1];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	static Object get(String name) throws Exception {
		return field(name).get(canvas);
	}

	static long num(String name) throws Exception {
		return ((Number) get(name)).longValue();
	}

	static void set(String name, Object value) throws Exception {
		field(name).set(canvas, value);
	}

	static Object call(String name) throws Exception {
		Method method = PuzzleCanvas.class.getDeclaredMethod(name);
		method.setAccessible(true);
		return method.invoke(canvas);
	}

	private static Field field(String name) throws Exception {
		Field field = PuzzleCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
