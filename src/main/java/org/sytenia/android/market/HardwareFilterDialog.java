/*
 * A menu dialog titled with the hardware label, whose items are MarketConfig's hardware filter
 * entries added in order when it is built. The constructor is private, so create is the only way
 * to obtain one from outside.
 */
package org.sytenia.android.market;

import android.content.Context;

import java.util.ArrayList;

import org.sytenia.android.popup.MenuDialog;
import org.smartrobot.sytenia.launcher.R;

public final class HardwareFilterDialog extends MenuDialog {
    
    private HardwareFilterDialog(Context context) {
        super(context, 101, R.string.market_title_hardware);
        clearItems();
        for(HardwareFilterItem item : (ArrayList<HardwareFilterItem>) MarketConfig.getItems()) {
            addItem(item);
        }
    }

    public static HardwareFilterDialog create(Context context) {
        return new HardwareFilterDialog(context);
    }
}
