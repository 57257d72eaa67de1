package kr.dalbevio.physical.hamster;

import android.content.Context;

import org.sytenia.android.robot.RobotSession;
import org.sytenia.android.robot.RobotFactory;

class HamsterUiFactory implements RobotFactory {
    @Override
    public RobotSession createRobot(Context context, int index) {
        return new HamsterHardware(context, index);
    }
}
