/*
 * Menu panel for choosing an app category or a language filter and forwarding the choice to the
 * hosting AppsActivity. onCreate builds the language list: position 0 is all languages, position 1
 * the system language, and the rest come from a string array resource. The language dialog is
 * built from this same list and its result is used as an index into it. A chosen language is saved
 * in MarketConfig and in the default shared preferences before the activity is told to refilter.
 */
package org.sytenia.android.market;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.sytenia.android.activity.DialogMenuFragment;
import org.sytenia.android.popup.PopupDialog;
import org.smartrobot.sytenia.launcher.R;

public final class CategoryFragment extends DialogMenuFragment
		implements View.OnClickListener {
	
	/**
	 * Order matters: menu results index into this list and position 1 is the fallback in
	 * findLanguage.
	 */
	private final ArrayList languages = new ArrayList();
	private TextView languageText;

	static CategoryFragment newInstance() {
		return new CategoryFragment();
	}

	/**
	 * Returns the item whose key equals the given key; a null or unknown key falls back to the
	 * system language item. Needs onCreate to have filled the list, otherwise get(1) throws.
	 */
	private FilterItem findLanguage(String key) {
		if (key != null) {
			for (Iterator languageIt = languages.iterator(); languageIt.hasNext();) {
				final FilterItem language = (FilterItem) languageIt.next();
				if (key.equals(language.getKey())) {
					return language;
				}
			}
		}
		return (FilterItem) languages.get(1); // system language
	}
	
	@Override
	protected View createView(final LayoutInflater inflater,
			final ViewGroup container) {
		final View view = inflater.inflate(
				R.layout.market_apps_category_fragment, container, false);
		
		final View pulldown = view.findViewById(R.id.language_dropdown);
		final View category_all = view.findViewById(R.id.category_all);
		final View category_book = view.findViewById(R.id.category_book);
		final View category_card = view.findViewById(R.id.category_card);
		final View category_board = view.findViewById(R.id.category_board);
		final View category_coding = view.findViewById(R.id.category_coding);
		final View category_education = view.findViewById(R.id.category_education);
		final View category_entertainment = view.findViewById(R.id.category_entertainment);
		final View category_life = view.findViewById(R.id.category_life);
		final View category_tool = view.findViewById(R.id.category_tool);
		languageText = (TextView) view.findViewById(R.id.language);
		
		pulldown.setOnClickListener(this);
		category_all.setOnClickListener(this);
		category_book.setOnClickListener(this);
		category_card.setOnClickListener(this);
		category_board.setOnClickListener(this);
		category_coding.setOnClickListener(this);
		category_education.setOnClickListener(this);
		category_entertainment.setOnClickListener(this);
		category_life.setOnClickListener(this);
		category_tool.setOnClickListener(this);
		
		// E.g. a saved filter of "system" or an unknown key shows the system language label.
		final FilterItem language = findLanguage(MarketConfig.getLanguageFilter());
		try {
			languageText.setText(language.getLabel());
		} catch (Resources.NotFoundException e) {}
		
		return view;
	}

	@Override
	protected void onMenuEvent(final int id, final int result) {
		switch (id) {
		// result is the chosen position in the language dialog.
		case 102: // language menu
			final FilterItem language = (FilterItem) languages.get(result);
			try {
				languageText.setText(language.getLabel());
			} catch (Resources.NotFoundException e) {}
			final String key = language.getKey();
			MarketConfig.setLanguageFilter(key);
			// commit writes synchronously, so the saved key is on disk before the activity
			// refilters.
			final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
			editor.putString("language_filter", key);
			editor.commit();
			((AppsActivity) getActivity()).setLanguageFilter(language.getFilter());
			break;
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		languages.clear();
		// For all languages the key and the filter are both "all".
		languages.add(new FilterItem(0, getString(R.string.market_menu_all_languages), "all", "all"));
		languages.add(new FilterItem(1, getString(R.string.market_menu_system_language), "system", MarketConfig.getLanguage()));
		int index = 2;
		final String[] languageArray = getResources().getStringArray(R.array.language);
		if (languageArray != null) {
			for (final String value : languageArray) {
				// Each array entry is split on commas: the first field becomes both key and
				// filter, and the second becomes the label. Entries with fewer than two fields are
				// skipped, and index advances only for accepted entries.
				final String[] item = value.split(",");
				if (item != null && item.length >= 2) {
					languages.add(new FilterItem(index++, item[1], item[0], item[0]));
				}
			}
		}
	}

	@Override
	protected PopupDialog createMenu(final int id) {
		PopupDialog menu  = null;
		switch (id) {
		case 102: // language menu
			menu = LanguageDialog.create(getActivity(), languages);
			break;
		}
		return menu;
	}

	@Override
	public void onClick(View view) {
		final AppsActivity parent =
				(AppsActivity) getActivity();
		switch (view.getId()) {
		// Each category button sends a filter key and the string resource for its title.
		case R.id.category_all:
			parent.setCategoryFilter("all", R.string.market_category_all);
			break;
		case R.id.category_book:
			parent.setCategoryFilter("book", R.string.market_category_book);
			break;
		case R.id.category_card:
			parent.setCategoryFilter("card", R.string.market_category_card);
			break;
		case R.id.category_board:
			parent.setCategoryFilter("board", R.string.market_category_board);
			break;
		case R.id.category_coding:
			parent.setCategoryFilter("coding", R.string.market_category_coding);
			break;
		case R.id.category_education:
			parent.setCategoryFilter("education", R.string.market_category_education);
			break;
		case R.id.category_entertainment:
			parent.setCategoryFilter("entertainment", R.string.market_category_entertainment);
			break;
		case R.id.category_life:
			parent.setCategoryFilter("life", R.string.market_category_life);
			break;
		case R.id.category_tool:
			parent.setCategoryFilter("tool", R.string.market_category_tool);
			break;
		case R.id.language_dropdown:
			// 102 is the menu id shared by createMenu and onMenuEvent.
			showMenu(102);
			break;
		}
	}
	
}
