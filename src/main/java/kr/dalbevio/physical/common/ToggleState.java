package kr.dalbevio.physical.common;

/**
 * Button gesture detector fed with the button state of every sensor frame (about 50 frames a second).
 * Each getter is true only on the frame its gesture is recognised:
 * rising edge = clicked (released before a long press), falling edge = long pressed (held 1 s),
 * dual = long-long pressed (held 3 s).
 */
public final class ToggleState
{
	private static final int LONG_FRAMES = 50;
	private static final int LONG_LONG_FRAMES = 150;

	private boolean pressed;
	private int frames;
	private boolean clicked;
	private boolean longPressed;
	private boolean longLongPressed;

	public void reset()
	{
		pressed = false;
		frames = 0;
		clicked = false;
		longPressed = false;
		longLongPressed = false;
	}

	public void set_button( boolean down )
	{
		clicked = false;
		longPressed = false;
		longLongPressed = false;
		if ( down )
		{
			if ( !pressed )
			{
				pressed = true;
				frames = 0;
			}
			frames++;
			if ( frames == LONG_FRAMES )
				longPressed = true;
			else if ( frames == LONG_LONG_FRAMES )
				longLongPressed = true;
		}
		else if ( pressed )
		{
			pressed = false;
			if ( frames < LONG_FRAMES )
				clicked = true;
		}
	}

	public boolean get_RisingEdge()
	{
		return clicked;
	}

	public boolean get_FallingEdge()
	{
		return longPressed;
	}

	public boolean get_Dual()
	{
		return longLongPressed;
	}
}
