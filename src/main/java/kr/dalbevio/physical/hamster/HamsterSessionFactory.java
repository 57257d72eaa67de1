/*
 * Creates a new session on each call, passing the context and index straight through.
 */
package kr.dalbevio.physical.hamster;

import android.content.Context;

import org.sytenia.android.robot.RobotSession;
import org.sytenia.android.robot.RobotFactory;

class HamsterSessionFactory implements RobotFactory {
    @Override
    public RobotSession createRobot(Context context, int index) {
        return new HamsterSession(context, index);
    }
}
