/*
 * Runs under a plain Application, so only ThemeManager and its preferences are exercised.
 * Selecting theme 2 must hand listeners the very instance that getThemes returns at that position,
 * since assertSame compares identity.
 */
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
public class ThemeManagerTest {

    @Test
    public void selectedThemeIsAnnouncedAndKeptInPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        ThemeManager monitor = new ThemeManager(context);
        monitor.start();
        final ArrayList<Theme> seen = new ArrayList<Theme>();
        monitor.addListener(new ThemeListener() {
            @Override
            public void onThemeChanged(Theme status) {
                seen.add(status);
            }
        });

        monitor.selectTheme(2);

        assertSame(monitor.getThemes().get(2), seen.get(0));
        // A second manager on the same context, once started, must come back with theme 2 already
        // current, read from what the first one stored.
        ThemeManager restarted = new ThemeManager(context);
        restarted.start();
        assertSame(restarted.getThemes().get(2), restarted.getTheme());
    }
}
