/**
 * Keys are tracked as bitmasks. pressedKeys stays set until release, while heldKeys and
 * releasedKeys collect events only until the next commitState. Queries read the committed copies,
 * so input shows up one commit late.
 */
public abstract class TouchControl implements ControlNode {

	public boolean frozen = false;

	/** bitmask of virtual keys that are pressed and not yet released */
	private int pressedKeys;

	/** bitmask of virtual keys pressed since the last commit */
	private int heldKeys;

	/** bitmask of virtual keys released since the last commit */
	private int releasedKeys;

	/** pressed keys as of the last commit */
	private int lastPressedKeys;

	/** held keys as of the last commit */
	private int lastHeldKeys;

	/** current touch pointer X position (-1 if no pointer) */
	private int pointerX = -1;

	/** current touch pointer Y position (-1 if no pointer) */
	private int pointerY = -1;

	/** current touch pointer X position when dragging (-1 if not dragging) */
	private int dragX = -1;

	/** current touch pointer Y position when dragging (-1 if not dragging) */
	private int dragY = -1;

	/** last frame's touch pointer X position when dragging (-1 if not dragging) */
	private int lastDragX = -1;

	/** last frame's touch pointer Y position when dragging (-1 if not dragging) */
	private int lastDragY = -1;

	/** current touch pointer X position when released (-1 if not released) */
	private int releaseX = -1;

	/** current touch pointer Y position when released (-1 if not released) */
	private int releaseY = -1;

	/** last frame's touch pointer X position when released (-1 if not released) */
	private int lastReleaseX = -1;

	/** last frame's touch pointer Y position when released (-1 if not released) */
	private int lastReleaseY = -1;

	/** parent control node in the input handling chain (may be {@code null}) */
	private ControlNode parent;

	/** indicates whether this control node is currently active */
	public boolean active;

	/**
	 * Converts a virtual key code to its corresponding bitmask flag.
	 * @param keyCode virtual key code
	 * @return bitmask representing the key, or {@code 0} for unknown codes
	 */
	private static int keyToFlag(int keyCode) {
		// Digits '0' to '9' take bits 0 to 9, '*' and '#' take bits 10 and 11, and codes -1 to -7
		// take bits 12 to 18. Codes -21 and -22 share bits 17 and 18 with -6 and -7, so they
		// cannot be told apart. Unknown codes give 0 and leave every mask unchanged.
		switch (keyCode) {
			case '*': return 1 << 10; // 1024
			case '#': return 1 << 11; // 2048
			case -1: return 1 << 12; // 4096
			case -2: return 1 << 13; // 8192
			case -3: return 1 << 14; // 16384
			case -4: return 1 << 15; // 32768
			case -5: return 1 << 16; // 65536
			case -6: return 1 << 17; // 131072
			case -7: return 1 << 18; // 262144
			case 48:  return 1 << 0; // 1
			case 49:  return 1 << 1; // 2
			case 50:  return 1 << 2; // 4
			case 51:  return 1 << 3; // 8
			case 52:  return 1 << 4; // 16
			case 53:  return 1 << 5; // 32
			case 54:  return 1 << 6; // 64
			case 55:  return 1 << 7; // 128
			case 56:  return 1 << 8; // 256
			case 57:  return 1 << 9; // 512
			case -21: return 1 << 17; // 131072
			case -22: return 1 << 18; // 262144
			default: return 0;
		}
	}

	/**
	 * Checks whether the specified key was held during the last update cycle.
	 * @param keyFlag bitmask of the key to query
	 * @return {@code true} if the key was held; {@code false} otherwise
	 */
	public final boolean wasHeld(int keyFlag) {
		return (lastHeldKeys & keyFlag) != 0;
	}

	/**
	 * Checks whether the specified key was pressed during the last update cycle.
	 * @param keyFlag bitmask of the key to query
	 * @return {@code true} if the key was pressed; {@code false} otherwise
	 */
	public final boolean wasPressed(int keyFlag) {
		return (lastPressedKeys & keyFlag) != 0;
	}

	/**
	 * Clears all key states, drag information, and forwards the reset to the parent node.
	 */
	public final void reset() {
		pressedKeys = 0;
		heldKeys = 0;
		releasedKeys = 0;
		lastPressedKeys = 0;
		lastHeldKeys = 0;
		// Drag and release are shifted into the last-frame fields rather than set to -1. A drag or
		// release recorded since the last commit therefore stays visible after reset. The pointer
		// position is kept.
		advanceDragState();
		if (parent != null) {
			parent.reset();
		}
	}

	/**
	 * Indicates whether no key is pressed.
	 * @return {@code true} if no pressed keys are recorded now or at the last commit
	 */
	 protected final boolean isIdle() {
	 	// Checking both means a key released since the last commit still counts as pressed until
	 	// the next commit.
	 	return (this.lastPressedKeys == 0 && this.pressedKeys == 0);
	 }

	/**
	 * Advances per-frame state of the control node.
	 * Current pressed and held keys become last frame's keys and drag/release state is cleared.
	 */
	public final void commitState() {
		// Call this once per frame. wasPressed, wasHeld, dragWithin and releaseWithin reflect only
		// events recorded before this call.
		lastPressedKeys = pressedKeys;
		lastHeldKeys = heldKeys;
		// cleared every frame
		heldKeys = 0;
		releasedKeys = 0;
		advanceDragState();
	}

	public final void setHeldKeys(int bitmask) {
		heldKeys = bitmask;
	}

	/**
	 * Records a virtual key press and propagates it to the parent control node.
	 * Ignored if the control is frozen.
	 * @param keyCode virtual key code
	 */
	public final void pressKey(int keyCode) {
		if (frozen) {
			return;
		}
		int keyFlag = keyToFlag(keyCode);
		heldKeys |= keyFlag;
		pressedKeys |= keyFlag;
		if (parent != null) {
			parent.pressKey(keyCode);
		}
	}

	/**
	 * Records a virtual key release and propagates it to the parent control node.
	 * Ignored if the control is frozen.
	 * @param keyCode virtual key code
	 */
	public final void releaseKey(int keyCode) {
		if (frozen) {
			return;
		}
		int keyFlag = keyToFlag(keyCode);
		releasedKeys |= keyFlag;
		pressedKeys &= ~keyFlag;
		if (parent != null) {
			parent.releaseKey(keyCode);
		}
	}

	public void setActive(boolean b) {
		// Resetting first drops keys pressed before the switch, so no earlier press carries over.
		reset();
		this.active = b;
	}

	/**
	 * Sets the parent control node in the input chain.
	 * Detaches and deactivates any previous parent before assigning the new one.
	 * @param parent control node to inherit input events (may be {@code null})
	 */
	protected final void setParent(ControlNode parent) {
		// The old parent is deactivated before the new one is activated, so at most one parent
		// gets input forwarded from this node.
		if (this.parent != null) {
			this.parent.setActive(false);
			this.parent = null;
		}
		if (parent != null) {
			parent.setActive(true);
			this.parent = parent;
		}
	}

	/**
	 * Updates drag and release coordinates, advancing last-frame values and clearing current ones.
	 */
	private void advanceDragState() {
		lastDragX = dragX;
		lastDragY = dragY;
		lastReleaseX = releaseX;
		lastReleaseY = releaseY;

		// After this, a drag or release stays in the last-frame fields for one commit only, then
		// reads -1.
		if (dragX != -1 || dragY != -1 || releaseX != -1 || releaseY != -1) {
			dragX = -1;
			dragY = -1;
			releaseX = -1;
			releaseY = -1;
		}
	}

	public final void clearPointer() {
		pointerX = -1;
		pointerY = -1;
	}

	/**
	 * Checks whether the last frame's drag position is inside the specified rectangle.
	 * @param x left coordinate of the rectangle
	 * @param y top coordinate of the rectangle
	 * @param width rectangle width
	 * @param height rectangle height
	 * @return {@code true} if the drag point is within the rectangle; {@code false} otherwise
	 */
	public final boolean dragWithin(int x, int y, int width, int height) {
		// -1 on either axis means no drag, so a real coordinate of -1 is treated as absent.
		if (lastDragX == -1 || lastDragY == -1) {
			return false;
		}
		// Both edges are inclusive: x=0 with width=30 accepts 0 to 30, which is 31 pixels.
		return (lastDragX >= x && lastDragX <= x + width && lastDragY >= y && lastDragY <= y + height);
	}

	/**
	 * Checks whether the last frame's release position is inside the specified rectangle.
	 * @param x left coordinate of the rectangle
	 * @param y top coordinate of the rectangle
	 * @param width rectangle width
	 * @param height rectangle height
	 * @return {@code true} if the release point is within the rectangle; {@code false} otherwise
	 */
	public final boolean releaseWithin(int x, int y, int width, int height) {
		if (lastReleaseX == -1 || lastReleaseY == -1) {
			return false;
		}
		return (lastReleaseX >= x && lastReleaseX <= x + width && lastReleaseY >= y && lastReleaseY <= y + height);
	}

	/**
	 * Checks whether the current pointer position is inside the specified rectangle.
	 * @param x left coordinate of the rectangle
	 * @param y top coordinate of the rectangle
	 * @param width rectangle width
	 * @param height rectangle height
	 * @return {@code true} if the pointer is within the rectangle; {@code false} otherwise
	 */
	public final boolean pointerWithin(int x, int y, int width, int height) {
		if (pointerX == -1 || pointerY == -1) {
			return false;
		}
		return (pointerX >= x && pointerX <= x + width && pointerY >= y && pointerY <= y + height);
	}

	/**
	 * Checks whether the last release occurred in the bottom-right 30×30-pixel screen corner.
	 * @return {@code true} if the release was in the bottom-right corner; {@code false} otherwise
	 */
	public final boolean inBottomRight() {
		// On a 240-wide screen this accepts a release X from 210 to 240.
		return releaseWithin(BaseGameScreen.getScreenWidth() - 30, BaseGameScreen.getScreenHeight() - 30, 30, 30);
	}

	/**
	 * Checks whether the last release occurred in the bottom-left 30×30-pixel screen corner.
	 * @return {@code true} if the release was in the bottom-left corner; {@code false} otherwise
	 */
	public final boolean inBottomLeft() {
		return releaseWithin(0, BaseGameScreen.getScreenHeight() - 30, 30, 30);
	}

	/**
	 * Checks whether the last release occurred anywhere within the screen bounds.
	 * @return {@code true} if the release is within the screen rectangle; {@code false} otherwise
	 */
	public final boolean inScreen() {
		return releaseWithin(0, 0, BaseGameScreen.getScreenWidth(), BaseGameScreen.getScreenHeight());
	}

	public final int getPointerX() {
		return pointerX;
	}

	public final int getPointerY() {
		return pointerY;
	}

	public final int getLastDragY() {
		return lastDragY;
	}

	public final int getLastDragX() {
		return lastDragX;
	}

	public final int getLastReleaseY() {
		return lastReleaseY;
	}

	public final int getLastReleaseX() {
		return lastReleaseX;
	}

	public final void setPointerY(int pointerY) {
		this.pointerY = pointerY;
	}

	/**
	 * Unlike setRelease, these setters ignore frozen, leave the pointer alone and do not reach the
	 * parent.
	 */
	public final void setReleaseX(int releaseX) {
		this.releaseX = releaseX;
	}

	public final void setReleaseY(int releaseY) {
		this.releaseY = releaseY;
	}

	/**
	 * Sets the current pointer position and propagates it to the parent node.
	 * Ignored if the control is frozen.
	 * @param x new pointer X coordinate
	 * @param y new pointer Y coordinate
	 */
	public final void setPointer(int x, int y) {
		// Frozen drops input without forwarding it, so the parent chain also misses it.
		if (frozen) {
			return;
		}
		pointerX = x;
		pointerY = y;
		if (parent != null) {
			parent.setPointer(x, y);
		}
	}

	/**
	 * Sets the drag position and propagates it to the parent control node.
	 * Ignored if the control is frozen.
	 * @param x X coordinate of the drag point
	 * @param y Y coordinate of the drag point
	 */
	public final void setDrag(int x, int y) {
		if (frozen) {
			return;
		}
		dragX = x;
		dragY = y;
		if (parent != null) {
			parent.setDrag(x, y);
		}
	}

	public final void setRelease(int x, int y) {
		if (frozen) {
			return;
		}
		releaseX = x;
		releaseY = y;
		// A release lifts the pointer, so pointerWithin is false until the next setPointer.
		pointerX = -1;
		pointerY = -1;
		if (parent != null) {
			parent.setRelease(x, y);
		}
	}

}
