package kr.dalbevio.physical.turtle;

import android.content.Context;

import org.sytenia.android.connection.SyteniaConnection;

public final class TurtleConnection extends SyteniaConnection {
    TurtleConnection(final Context context, final int connection) {
        super(context, connection, new TurtleModule2());
    }

    @Override
    public int getId() {
        return 521;
    }
}
