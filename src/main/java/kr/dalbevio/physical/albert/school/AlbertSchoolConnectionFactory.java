/*
 * Hands the robot framework a new AlbertSchoolConnection on each createRobot call, built from the
 * given context and index.
 */
package kr.dalbevio.physical.albert.school;

import android.content.Context;

import org.sytenia.android.robot.RobotFactory;
import org.sytenia.android.robot.RobotSession;

class AlbertSchoolConnectionFactory implements RobotFactory {
	@Override
	public RobotSession createRobot(Context context, int index) {
		return new AlbertSchoolConnection(context, index);
	}
}
