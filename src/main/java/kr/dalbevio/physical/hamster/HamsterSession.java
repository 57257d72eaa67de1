/*
 * Opens a robot session at the given index, backed by a new HamsterDevice, and reports a fixed id.
 */
package kr.dalbevio.physical.hamster;

import android.content.Context;

import org.sytenia.android.robot.RobotSession;

/**
 * 【햄스터】 하드웨어 클래스
 */
public final class HamsterSession extends RobotSession {

    HamsterSession(Context context, int index) {
        super(context, index, new HamsterDevice());
    }

    @Override
    public int getId() {
        return 516;
    }

}
