package kr.dalbevio.physical.brown;

import android.content.Context;

import org.sytenia.android.robot.RobotSession;

import kr.dalbevio.physical.turtle.TurtleModel;

/**
 * The Brown session: Turtle's model under Brown's element ids.
 */
public final class BrownSession extends RobotSession {
    BrownSession(final Context context, final int index) {
        // Brown ids start at 0x01000000, apart from Turtle's and Sally's id ranges.
        super(context, index, new TurtleModel(0x01000000));
    }

    @Override
    public int getId() {
        return 528;
    }
}
