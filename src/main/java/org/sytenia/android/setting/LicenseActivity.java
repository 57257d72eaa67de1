/*
 * Screen listing the licenses of third-party code and images used by the app. onCreate loads the
 * layout, sets the status and title bar colors and title, then fills two cards, one for
 * open-source libraries and one for image assets. Each card's body is an HTML string joined from
 * localized item names plus fixed license names and source sites, turned into styled text by
 * toSpanned. Pressing close just finishes the activity.
 */
package org.sytenia.android.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import org.sytenia.android.activity.ClosableActivity;
import org.sytenia.android.compat.VersionUtils;
import org.sytenia.android.view.CardView;
import org.smartrobot.sytenia.launcher.R;

public final class LicenseActivity extends ClosableActivity {
    /**
     * The flag overload of Html.fromHtml exists only from API 24, so the lint warning is silenced
     * and the version check picks the older single-argument call on earlier releases.
     */
    @SuppressLint("NewApi")
    private static Spanned toSpanned(String source) {
        return VersionUtils.isNougat() ?
                Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY) :
                Html.fromHtml(source);
    }

    @Override
    protected void onCloseClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_page);

        CardView openSourceCard = (CardView) findViewById(R.id.open_source);
        CardView imageCard = (CardView) findViewById(R.id.image);

        // Colors are ARGB ints with full opacity; this screen uses fixed colors rather than the
        // current theme's.
        setStatusBarColor(0xFF3D4F58);
        setTitleBarColor(0xFF607D8B);
        setTitleResource(R.string.title_license);
        openSourceCard.setTitle(R.string.license_title_open_source);
        imageCard.setTitle(R.string.license_title_image);

        // Each entry starts with a bullet entity and uses br for line breaks, and the non-breaking
        // spaces indent the developer and source lines under it, since HTML would collapse
        // ordinary spaces.
        openSourceCard.setContents(toSpanned(
                "&bull; " + getString(R.string.license_item_open_source_android) +
                        " Apache License<br/>" +
                        " &nbsp;&nbsp;&nbsp;android.googlesource.com<br/><br/>" +
                        "&bull; " + getString(R.string.license_item_open_source_ble_scanner) +
                        " BSD 3-Clause<br/>" +
                        " &nbsp;&nbsp;&nbsp;Developed by NordicSemiconductor<br/>" +
                        " &nbsp;&nbsp;&nbsp;github.com/NordicSemiconductor/Android-Scanner-Compat" +
                            "-Library/blob/master/LICENSE<br/><br/>" +
                        "&bull; " + getString(R.string.license_item_open_source_usb_serial) +
                        " MIT License<br/>" +
                        " &nbsp;&nbsp;&nbsp;Developed by serialdev<br/>" +
                        " &nbsp;&nbsp;&nbsp;github.com/serialdev/UsbSerial/blob/master/LICENSE"));
        // Same bullet and indent layout as the open-source card, with one entry.
        imageCard.setContents(toSpanned(
                "&bull; " + getString(R.string.license_item_image_icon) +
                        " CC-BY<br/>" +
                        " &nbsp;&nbsp;&nbsp;material.io/tools/icons"));
    }
}
