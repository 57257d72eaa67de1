/*
 * Builds a RobotSession around a new AlbertSchoolRobot and reports a fixed id.
 */
package kr.dalbevio.physical.albert.school;

import android.content.Context;

public final class AlbertSchoolConnection extends org.sytenia.android.robot.RobotSession {
    AlbertSchoolConnection(Context context, int index) {
        super(context, index, new AlbertSchoolRobot());
    }
    
    @Override
    public int getId() {
        // Every instance returns this same constant, whatever index it was built with.
        return 517;
    }
}
