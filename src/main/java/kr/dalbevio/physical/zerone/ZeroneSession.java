/*
 * Robot session built on a fresh ZeroneDevice, with a constant id.
 */
package kr.dalbevio.physical.zerone;

import android.content.Context;

import org.sytenia.android.robot.RobotSession;

public final class ZeroneSession extends RobotSession {

    /**
     * Package-private, so only code in this package can create sessions.
     */
    ZeroneSession(Context context, int index) {
        super(context, index, new ZeroneDevice());
    }

    @Override
    public int getId() {
        return 527;
    }
}
