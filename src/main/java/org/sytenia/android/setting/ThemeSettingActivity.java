/*
 * Settings screen that shows the available themes in a grid and applies the one tapped. onCreate
 * gets the ThemeManager from the application, fills the grid through ThemeAdapter with the
 * manager's theme list, and colors the bars from the current theme. A tap passes the grid position
 * to the manager as the theme index and closes the screen.
 */
package org.sytenia.android.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import org.sytenia.android.activity.ClosableActivity;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.status.Theme;
import org.sytenia.android.status.ThemeManager;
import org.smartrobot.sytenia.launcher.R;

public final class ThemeSettingActivity extends ClosableActivity implements AdapterView.OnItemClickListener {
    private ThemeManager themeManager;

    @Override
    protected void onCloseClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeManager = ((SyteniaApplication) getApplication()).getThemeManager();
        setContentView(R.layout.settings_theme_page);

        GridView themeList = (GridView) findViewById(R.id.items);
        // The adapter shows the manager's list in order, so a grid position equals an index into
        // that list.
        themeList.setAdapter(new ThemeAdapter(this, themeManager.getThemes()));
        themeList.setOnItemClickListener(this);

        Theme themeStyle = themeManager.getTheme();
        setStatusBarColor(themeStyle.getStatusBarColor());
        setTitleBarColor(themeStyle.getTitleBarColor());
        setTitleResource(R.string.title_settings_theme);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int index, long id) {
        // The new theme is stored, but this screen closes without recoloring itself.
        themeManager.selectTheme(index);
        finish();
    }
}
