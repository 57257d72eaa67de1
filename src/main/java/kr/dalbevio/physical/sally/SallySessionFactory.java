/*
 * Creates a SallySession for the given context and index each time the robot factory is asked.
 */
package kr.dalbevio.physical.sally;

import android.content.Context;

import org.sytenia.android.robot.RobotFactory;
import org.sytenia.android.robot.RobotSession;

class SallySessionFactory implements RobotFactory {
    @Override
    public RobotSession createRobot(final Context context, final int index) {
        return new SallySession(context, index);
    }
}
