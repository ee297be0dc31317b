import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One explosion animation. Frames are 72x72 cells of the image, three board cells wide, so it is
 * placed one cell up and left of its block.
 */
public class Explosion {

	public Explosion(Image image) {
		sprite = new Sprite(image, 72, 72);
	}

	public void setPosition(int x, int y) {
		sprite.setPosition(x, y);
	}

	public void setFrame(int frame) {
		sprite.setFrame(frame);
	}

	public void paint(Graphics g) {
		sprite.paint(g);
	}

	/**
	 * Shows the next frame and returns its index, or -1 once the last frame has passed.
	 */
	public int nextFrame() {
		if (sprite.getFrame() == sprite.getFrameSequenceLength() - 1) {
			return -1;
		}
		sprite.nextFrame();
		return sprite.getFrame();
	}

	private Sprite sprite;
}
