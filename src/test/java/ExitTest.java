import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit ends the MIDlet, so it runs in a JVM of its own.
 */
public class ExitTest {

	@Test
	public void lastMenuEntryEndsTheMidlet() throws Exception {
		Game.start();
		Game.set("menuIndex", 5);
		Game.press(GameTexts.KEY_FIRE);
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != Game.midlet;
			}
		});
	}
}
