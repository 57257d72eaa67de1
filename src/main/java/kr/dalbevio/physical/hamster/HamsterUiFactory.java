package kr.dalbevio.physical.hamster;

import android.content.Context;

import org.sytenia.android.robot.Robot;
import org.sytenia.android.robot.RobotFactory;

class HamsterUiFactory implements RobotFactory {
    @Override
    public Robot createRobot(Context context, int extra) {
        return new HamsterHardware(context, extra);
    }
}
