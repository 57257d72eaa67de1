/*
 * Creates a new TurtleConnection for each requested context and index; TurtleModule registers this
 * factory under robot id 521.
 */
package kr.dalbevio.physical.turtle;

import android.content.Context;

import org.sytenia.android.robot.RobotFactory;
import org.sytenia.android.robot.RobotSession;

class TurtleConnectionFactory implements RobotFactory {
    TurtleConnectionFactory() {
    }

    @Override
    public RobotSession createRobot(final Context context, final int index) {
        return new TurtleConnection(context, index);
    }
}
