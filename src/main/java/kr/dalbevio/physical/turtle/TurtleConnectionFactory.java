package kr.dalbevio.physical.turtle;

import android.content.Context;

import org.sytenia.android.connection.ConnectionFactory;
import org.sytenia.android.connection.SyteniaConnection;

class TurtleConnectionFactory implements ConnectionFactory {
    TurtleConnectionFactory() {
    }

    @Override
    public SyteniaConnection create(final Context context, final int connectionType) {
        return new TurtleConnection(context, connectionType);
    }
}
