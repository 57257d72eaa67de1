/*
 * Robot session for Turtle whose id, 521, equals the key TurtleModule uses to register its
 * factory.
 */
package kr.dalbevio.physical.turtle;

import android.content.Context;

import org.sytenia.android.robot.RobotSession;

public final class TurtleConnection extends RobotSession {
    TurtleConnection(final Context context, final int index) {
        super(context, index, new TurtleModel());
    }

    @Override
    public int getId() {
        return 521;
    }
}
