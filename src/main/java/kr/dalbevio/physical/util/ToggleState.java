package kr.dalbevio.physical.util;

/**
 * Button gesture detector fed with the button state of every sensor frame (about 50 frames a second).
 * Each getter is true only on the frame its gesture is recognised: clicked (released before a long press),
 * double clicked (a second click within half a second), long pressed (held 1 s).
 */
public final class ToggleState {
    private static final int LONG_FRAMES = 50;
    private static final int DOUBLE_FRAMES = 25;

    private boolean pressed;
    private int frames;
    private int sinceClick;
    private boolean clicked;
    private boolean doubleClicked;
    private boolean longPressed;

    public ToggleState() {
        reset();
    }

    public void reset() {
        pressed = false;
        frames = 0;
        sinceClick = DOUBLE_FRAMES + 1;
        clicked = false;
        doubleClicked = false;
        longPressed = false;
    }

    public void update(final boolean down) {
        clicked = false;
        doubleClicked = false;
        longPressed = false;
        if (sinceClick <= DOUBLE_FRAMES) {
            sinceClick++;
        }
        if (down) {
            if (!pressed) {
                pressed = true;
                frames = 0;
            }
            frames++;
            if (frames == LONG_FRAMES) {
                longPressed = true;
                sinceClick = DOUBLE_FRAMES + 1;
            }
        } else if (pressed) {
            pressed = false;
            if (frames < LONG_FRAMES) {
                clicked = true;
                if (sinceClick <= DOUBLE_FRAMES) {
                    doubleClicked = true;
                    sinceClick = DOUBLE_FRAMES + 1;
                } else {
                    sinceClick = 0;
                }
            }
        }
    }

    public boolean isClicked() {
        return clicked;
    }

    public boolean isDoubleClicked() {
        return doubleClicked;
    }

    public boolean isLongPressed() {
        return longPressed;
    }
}
