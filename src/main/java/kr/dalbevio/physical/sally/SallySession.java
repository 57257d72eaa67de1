package kr.dalbevio.physical.sally;

import android.content.Context;

import org.sytenia.android.robot.RobotSession;

import kr.dalbevio.physical.turtle.TurtleModel;

/**
 * The Sally session: Turtle's model under Sally's element ids.
 */
public final class SallySession extends RobotSession {
    SallySession(final Context context, final int index) {
        // Sally ids start at 0x01100000, apart from Turtle's and Brown's id ranges.
        super(context, index, new TurtleModel(0x01100000));
    }

    @Override
    public int getId() {
        return 529;
    }
}
