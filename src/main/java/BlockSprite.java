/*
 * Keeps a block's type number on a Sprite cut into 24×24 frames and picks frames from it: types 5
 * to 8 map back to base types 1 to 4, frames 1 to 5 count down through stepFrame, and animate
 * alternates types 5 to 8 between frames 6 and 7 or cycles type 0 through frames 0 to 7.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BlockSprite extends Sprite {

	public BlockSprite(Image image, int type) {
		// The image width and height must be multiples of 24, or the Sprite constructor throws.
		super(image, 24, 24);
		this.image = image;
		this.type = type;
		if (this.type > 0 && this.type < 5) {
			setFrame(0);
		} else {
			resetFrame();
		}
	}

	public BlockSprite(Image image, int type, int frame) {
		super(image, 24, 24);
		this.image = image;
		this.type = type;
		savedFrame = frame;
		setFrame(frame);
	}

	public Image getImage() {
		return image;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getBaseType() {
		if (type > 4) {
			return type - 4;
		} else {
			return type;
		}
	}

	public boolean isFrameActive() {
		if (getFrame() > 0 && getFrame() <= 5) {
			return true;
		} else {
			return false;
		}
	}

	public void stepFrame() {
		if (isFrameActive()) {
			// Example: built with frame 3, successive calls give frames 2, 1, 0, then it stays at
			// 0 because frame 0 is outside 1 to 5.
			savedFrame--;
		}
		setFrame(savedFrame);
	}

	public void animate() {
		switch (type) {
		case 5:
		case 6:
		case 7:
		case 8:
			switch (animStep) {
			case 0:
				setFrame(6);
				animStep++;
				break;

			case 1:
				setFrame(7);
				animStep--;
				break;
			}
			break;

		case 0:
			switch (animStep) {
			case 0:
				setFrame(0);
				break;
			case 1:
				setFrame(1);
				break;
			case 2:
				setFrame(2);
				break;
			case 3:
				setFrame(3);
				break;
			case 4:
				setFrame(4);
				break;
			case 5:
				setFrame(5);
				break;
			case 6:
				setFrame(6);
				break;
			case 7:
				setFrame(7);
				break;
			}

			animStep++;

			if (animStep > 7) {
				animStep = 0;
			}
			break;
		}
	}

	public void resetFrame() {
		switch (type) {
		case 5:
		case 6:
		case 7:
		case 8:
			setFrame(6);
			break;

		case 0:
			setFrame(0);
			break;
		}
	}

	private Image image;
	private int type;
	private int savedFrame;
	private int animStep = 0;
}
