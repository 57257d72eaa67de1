package kr.dalbevio.physical.zerone;

import android.content.Context;

import org.sytenia.android.connection.HardwareConnection;

public final class ZeroneHardware extends HardwareConnection {

    ZeroneHardware(Context context, int hardwareId) {
        super(context, hardwareId, new ZeroneDevice());
    }

    @Override
    public int getDomainId() {
        return 527;
    }
}
