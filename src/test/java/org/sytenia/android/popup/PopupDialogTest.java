/*
 * Checks the order of callbacks when a menu item is picked: notifyItemSelected must first report
 * the dismissal with the dialog's id, 100, and only then the chosen item index.
 */
package org.sytenia.android.popup;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PopupDialogTest {

    @Test
    public void pickingAnItemClosesTheMenuForItsOwner() {
        final ArrayList<String> events = new ArrayList<String>();
        // An empty anonymous subclass of MenuDialog; 100 is the id the dismiss listener is
        // expected to receive.
        PopupDialog menu = new MenuDialog(RuntimeEnvironment.getApplication(), 100, 0) {
        };
        // The owner drops the menu from its cache on this call (DialogActivity/DialogMenuFragment).
        menu.setDismissListener(new DismissListener() {
            @Override
            public void onDismissed(int id) {
                events.add("closed " + id);
            }
        });
        menu.setItemSelectListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int id, int item) {
                events.add("item " + item);
            }
        });

        menu.notifyItemSelected(2);

        // The string pins the order: "closed" must precede "item", so the owner has already
        // dropped the menu before the selection is handled.
        assertEquals("[closed 100, item 2]", events.toString());
    }
}
