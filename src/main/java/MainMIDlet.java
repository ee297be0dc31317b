/*
 * Starts the MIDlet by showing one puzzle canvas, and on pause writes fixed values straight into
 * that canvas's state fields.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMIDlet extends MIDlet {

	// メインキャンバス
	Display display = null;
	PuzzleCanvas canvas = null;

	// コンストラクタ
	public MainMIDlet() {
		display = Display.getDisplay(this);
		// An IOException from the canvas constructor is ignored, which leaves canvas null.
		try {
			canvas = new PuzzleCanvas(this);
		} catch (IOException e) {
		}
	}

	// アプリの開始
	protected void startApp() throws MIDletStateChangeException {
		display.setCurrent(canvas);
	}

	// アプリの中断時に使用
	protected void pauseApp() {
		canvas.state = 6;
		canvas.subState = 5;
	}

	// アプリの終了時に使用
	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	}

}
