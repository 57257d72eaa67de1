/*
 * Shows a popup list of languages and reports which one is picked. create wraps a caller-supplied
 * list, onCreate binds that list to the items view through a MenuAdapter, and a tap passes the
 * chosen entry's id to notifyItemSelected.
 */
package org.sytenia.android.market;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.sytenia.android.popup.PopupDialog;
import org.smartrobot.sytenia.launcher.R;

public final class LanguageDialog extends PopupDialog implements AdapterView.OnItemClickListener {
  /**
   * Each element must be a FilterItem, because onItemClick casts entries by position.
   */
  private final ArrayList languages;

  private LanguageDialog(Context context, ArrayList languages) {
    super(context, 102, R.string.market_title_language);
    this.languages = languages;
  }

  public static LanguageDialog create(Context context, ArrayList languages) {
    return new LanguageDialog(context, languages);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ListView listView = (ListView)findViewById(R.id.items);
    listView.setAdapter(new MenuAdapter(getContext(), this.languages));
    listView.setOnItemClickListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The position indexes the same list the adapter displays, so a tap maps directly to its
    // entry.
    notifyItemSelected(((FilterItem)this.languages.get(position)).getId());
  }
}
