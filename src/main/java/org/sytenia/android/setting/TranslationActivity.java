/*
 * Static page explaining how to contribute translations: it sets the bar colours and title,
 * numbers three steps 1 to 3, and fills the first and third step texts with a download address and
 * a contact address.
 */
package org.sytenia.android.setting;

import android.os.Bundle;
import android.widget.TextView;

import org.sytenia.android.activity.ClosableActivity;
import org.smartrobot.sytenia.launcher.R;

public final class TranslationActivity extends ClosableActivity {
    @Override
    protected void onCloseClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translation_page);

        TextView text1 = (TextView) findViewById(R.id.text1);
        TextView text3 = (TextView) findViewById(R.id.text3);

        setStatusBarColor(0xFF3D4F58);
        setTitleBarColor(0xFF607D8B);
        setTitleResource(R.string.title_translation);

        ((TextView) findViewById(R.id.number1)).setText("1");
        ((TextView) findViewById(R.id.number2)).setText("2");
        ((TextView) findViewById(R.id.number3)).setText("3");

        text1.setText(getString(R.string.setting_translation1) +
                "\nhttp://site.example/translate/sytenia.zip");
        // The contact address is passed as a format argument, so the setting_translation3 string
        // needs a placeholder for it to appear.
        text3.setText(getString(R.string.setting_translation3, "translator@mail.example"));
    }
}
