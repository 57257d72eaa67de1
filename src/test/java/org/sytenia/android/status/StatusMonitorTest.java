package org.sytenia.android.status;

import static org.junit.Assert.assertSame;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatusMonitorTest {

    @Test
    public void selectedThemeIsAnnouncedAndKeptInPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        StatusMonitor monitor = new StatusMonitor(context);
        monitor.start();
        final ArrayList<CellSize> seen = new ArrayList<CellSize>();
        monitor.addListener(new StatusListener() {
            @Override
            public void onStatusChanged(CellSize status) {
                seen.add(status);
            }
        });

        monitor.selectTheme(2);

        assertSame(monitor.getThemes().get(2), seen.get(0));
        StatusMonitor restarted = new StatusMonitor(context);
        restarted.start();
        assertSame(restarted.getThemes().get(2), restarted.getStatus());
    }
}
