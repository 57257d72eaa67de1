/*
 * Builds the settings dialog menu and handles clicks on its rows. createView inflates the layout
 * and binds every row with a title, an initial state and, for clickable rows, this fragment as
 * listener; onClick then dispatches by view id, opening an activity for arrow rows or toggling a
 * checkbox row and saving its state to the default shared preferences. The preferences field and
 * the two checkbox fields are assigned in createView, so onClick relies on it having run first.
 */
package org.sytenia.android.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.sytenia.android.activity.DialogMenuFragment;
import org.sytenia.android.compat.VersionUtils;
import org.sytenia.android.sound.SoundPlayer;
import org.smartrobot.sytenia.launcher.R;

public final class SettingsFragment extends DialogMenuFragment implements View.OnClickListener {
    /**
     * Held as fields because onClick must read and flip their checked state; arrow rows need no
     * field since their click only starts an activity.
     */
    private CheckBoxPreference connectionSoundPreference;
    private CheckBoxPreference bluetoothPreference;
    private SharedPreferences preferences;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Casts the row found by id, so the layout must hold a CheckBoxPreference under that id; a
     * missing id yields null and a NullPointerException on the next line.
     */
    private CheckBoxPreference bindCheckBoxPreference(View view, int id, int titleId,
                                                      boolean checked) {
        CheckBoxPreference preference = (CheckBoxPreference) view.findViewById(id);
        preference.setTitleText(titleId);
        preference.setChecked(checked);
        preference.setOnClickListener(this);
        return preference;
    }

    private void bindCategoryPreference(View view, int id, int titleId) {
        ((CategoryPreference) view.findViewById(id)).setTitleText(titleId);
    }

    private void bindVersionPreference(View view, int id, int titleId, CharSequence version) {
        VersionPreference preference = (VersionPreference) view.findViewById(id);
        preference.setTitleText(titleId);
        preference.setVersionText(version);
    }

    private void bindArrowPreference(View view, int id, int titleId) {
        ArrowPreference preference = (ArrowPreference) view.findViewById(id);
        preference.setTitleText(titleId);
        preference.setOnClickListener(this);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View fragment = inflater.inflate(R.layout.settings_fragment, container, false);
        bindCategoryPreference(fragment, R.id.category_display_sound, R.string.preferences_category_display_sound);
        bindArrowPreference(fragment, R.id.theme, R.string.preferences_theme_title);
        // This row starts from SoundPlayer's current state rather than from shared preferences,
        // while onClick also stores each change under the key connection_sound.
        connectionSoundPreference = bindCheckBoxPreference(fragment, R.id.connection_sound, R.string.preferences_connection_sound_title, SoundPlayer.isEnabled());
        bindCategoryPreference(fragment, R.id.category_system, R.string.preferences_category_system);

        FragmentActivity activity = getActivity();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Reads the key bluetooth, defaulting to true when it has never been written.
        bluetoothPreference = bindCheckBoxPreference(fragment, R.id.bluetooth, R.string.preferences_bluetooth_title, preferences.getBoolean("bluetooth", true));
        bindVersionPreference(fragment, R.id.version, R.string.preferences_version_title, VersionUtils.getVersionName(activity));
        bindArrowPreference(fragment, R.id.translation, R.string.preferences_translation_title);
        bindArrowPreference(fragment, R.id.license, R.string.preferences_license_title);
        bindArrowPreference(fragment, R.id.privacy, R.string.preferences_privacy_title);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Ids with no case, such as the category and version rows, which never get this listener,
        // fall through with nothing done.
        switch (view.getId()) {
            case R.id.theme:
                startActivity(new Intent(getActivity(), ThemeSettingActivity.class));
                break;

            case R.id.connection_sound:
                if (connectionSoundPreference != null) {
                    connectionSoundPreference.toggle();
                    // Read after toggle, so it is the new state: an unchecked row becomes true,
                    // which enables SoundPlayer and stores true.
                    boolean checked = connectionSoundPreference.isChecked();
                    SoundPlayer.setEnabled(checked);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("connection_sound", checked);
                    // commit writes synchronously on the calling thread and returns a success flag
                    // that is not checked here.
                    editor.commit();
                }
                break;

            case R.id.bluetooth:
                if (bluetoothPreference != null) {
                    bluetoothPreference.toggle();

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("bluetooth", bluetoothPreference.isChecked());
                    editor.commit();
                }
                break;

            case R.id.translation:
                startActivity(new Intent(getActivity(), TranslationActivity.class));
                break;

            case R.id.license:
                startActivity(new Intent(getActivity(), LicenseActivity.class));
                break;

            case R.id.privacy:
                startActivity(new Intent(getActivity(), PrivacyActivity.class));
                break;
        }
    }
}
