/*
 * Builds the settings list: a language section with one row per supported language, a GPS toggle,
 * and imprint and about entries, with separator rows between the groups. Tapping a row acts by its
 * action type. A new language is saved, localized caches are reset and the app restarts at
 * RootActivity. GPS flips its stored flag, imprint and about open detail screens through the
 * selection listener, and notifications opens a popover. onResume re-reads the preferences and
 * sets the check marks again, so they match the stored settings each time the screen resumes.
 */
package com.selvinia.resortapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.PopoverActivity;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.adapters.SettingsArrayAdapter;
import com.selvinia.resortapp.models.Language;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.selvinia.resortapp.utilities.SettingsItem;
import com.selvinia.resortapp.utilities.SettingsManager;

import java.util.ArrayList;

public class SettingsMasterFragment extends SelviniaListViewFragment implements android.widget.AdapterView.OnItemSelectedListener,
		android.widget.AdapterView.OnItemClickListener {

	/**
	 * This fragment's own list reference, assigned in onCreateView and used by each check-state
	 * update below.
	 */
	private ListView listView;
	private SettingsArrayAdapter settingsArrayAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		screenName = getString(R.string.screen_name_settings_list);

		View rootView = inflater.inflate(R.layout.settings_master_fragment, container, false);
		settingsArrayAdapter = new SettingsArrayAdapter(getActivity(), createSettingsItems());
		listView = (ListView) rootView.findViewById(R.id.settings_listview);
		listView.setAdapter(settingsArrayAdapter);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemSelectedListener(this);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateSettingsSelection();
	}

	/**
	 * Row order with two languages, for example: 0 language section, 1–2 languages, 3 separator, 4
	 * GPS section, 5 GPS row, 6–7 separators, 8 imprint, 9 separator, 10 about, 11 separator,
	 * making 12 rows. Section and separator rows are given no action type here.
	 */
	private ArrayList<SettingsItem> createSettingsItems() {
		final ArrayList<SettingsItem> settingsItems = new ArrayList<SettingsItem>();

		// section title
		SettingsItem sectionSettingsItem = new SettingsItem();
		sectionSettingsItem.settingsRowType = Commons.SettingsRowType.SETTINGS_ROW_TYPE_SECTION;
		sectionSettingsItem.title = getString(R.string.settings_section_title_language);
		settingsItems.add(sectionSettingsItem);

		// loop through supported languages and add them to the list
		for (final Language language : SettingsManager.getLanguages(getActivity())) {
			// Each language row keeps its Language object, which the click and selection code
			// compare by language identifier.
			final SettingsItem languageItem = new SettingsItem();
			languageItem.settingsRowType = Commons.SettingsRowType.SETTINGS_ROW_TYPE_SETTING;
			languageItem.settingsActionType = Commons.SettingsActionType.SETTINGS_ACTION_TYPE_LANGUAGE;
			languageItem.title = language.getTitle();
			languageItem.language = language;
			settingsItems.add(languageItem);
		}

		SettingsItem seperatorItem = new SettingsItem();
		seperatorItem.settingsRowType = Commons.SettingsRowType.SETTINGS_ROW_TYPE_SEPERATOR;
		settingsItems.add(seperatorItem);

		// GPS
		// section title
		final SettingsItem gpsSectionItem = new SettingsItem();
		gpsSectionItem.settingsRowType = Commons.SettingsRowType.SETTINGS_ROW_TYPE_SECTION;
		gpsSectionItem.title = getString(R.string.settings_section_title_gps);
		settingsItems.add(gpsSectionItem);

		// GPS setting item
		final SettingsItem gpsItem = new SettingsItem();
		gpsItem.settingsRowType = Commons.SettingsRowType.SETTINGS_ROW_TYPE_SETTING;
		gpsItem.settingsActionType = Commons.SettingsActionType.SETTINGS_ACTION_TYPE_GPS;
		gpsItem.title = getString(R.string.settings_item_title_gps);
		// The GPS value is read once, when the list is built; later changes show up through the
		// checked state set in updateSettingsSelection.
		gpsItem.boolValue = SettingsManager.getGpsEnabled(getActivity());
		settingsItems.add(gpsItem);

		// seperator
		SettingsItem gpsSeperatorItem = new SettingsItem();
		gpsSeperatorItem.settingsRowType = Commons.SettingsRowType.SETTINGS_ROW_TYPE_SEPERATOR;
		settingsItems.add(gpsSeperatorItem);

		// seperator
		SettingsItem firstSeperatorItem = new SettingsItem();
		firstSeperatorItem.settingsRowType = Commons.SettingsRowType.SETTINGS_ROW_TYPE_SEPERATOR;
		settingsItems.add(firstSeperatorItem);

		// Imprint
		SettingsItem imprintItem = new SettingsItem();
		imprintItem.settingsRowType = Commons.SettingsRowType.SETTINGS_ROW_TYPE_CONTENT;
		imprintItem.settingsActionType = Commons.SettingsActionType.SETTINGS_ACTION_TYPE_IMPRINT;
		imprintItem.title = getString(R.string.settings_item_title_imprint);
		settingsItems.add(imprintItem);

		// seperator
		SettingsItem imprintSepItem = new SettingsItem();
		imprintSepItem.settingsRowType = Commons.SettingsRowType.SETTINGS_ROW_TYPE_SEPERATOR;
		settingsItems.add(imprintSepItem);

		// About
		SettingsItem aboutItem = new SettingsItem();
		aboutItem.settingsRowType = Commons.SettingsRowType.SETTINGS_ROW_TYPE_CONTENT;
		aboutItem.settingsActionType = Commons.SettingsActionType.SETTINGS_ACTION_TYPE_ABOUT;
		aboutItem.title = getString(R.string.settings_item_title_about);
		settingsItems.add(aboutItem);

		// seperator
		SettingsItem aboutSepItem = new SettingsItem();
		aboutSepItem.settingsRowType = Commons.SettingsRowType.SETTINGS_ROW_TYPE_SEPERATOR;
		settingsItems.add(aboutSepItem);

		return settingsItems;
	}

	/**
	 * Derives check marks from the stored settings. Each language row is checked or unchecked by
	 * comparing its identifier with the app language. The GPS row is only set to checked, and only
	 * when GPS is enabled. Rows without an action type are skipped.
	 */
	private void updateSettingsSelection() {

		Language appLanguage = SettingsManager.getAppLanguage(getActivity());
		Boolean gpsEnabled = SettingsManager.getGpsEnabled(getActivity());

		// select/deselect the the correct list view row depending on the settings changes
		for (SettingsItem rowItem : settingsArrayAdapter.getAllItems()) {
			if (rowItem.settingsActionType != null) {
				switch (rowItem.settingsActionType) {
				case SETTINGS_ACTION_TYPE_LANGUAGE:
					if (appLanguage.getLanguageIdentifier().equals(rowItem.language.getLanguageIdentifier())) {
						listView.setItemChecked(settingsArrayAdapter.getPosition(rowItem), true);
					} else {
						listView.setItemChecked(settingsArrayAdapter.getPosition(rowItem), false);
					}
					break;
				case SETTINGS_ACTION_TYPE_GPS:
					if (gpsEnabled) {
						listView.setItemChecked(settingsArrayAdapter.getPosition(rowItem), true);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected String getMasterFragmentTitle() {
		return getString(R.string.settings_master_fragment);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {

		// pos indexes the adapter directly, so it follows the row order built in
		// createSettingsItems.
		final SettingsItem rowItem = settingsArrayAdapter.getItem(pos);
		switch (rowItem.settingsActionType) {
		case SETTINGS_ACTION_TYPE_LANGUAGE:
		// The default branch shares the language handling, so an action type without its own case
		// is handled as a language row.
		default:
			final Language appLanguage = SettingsManager.getAppLanguage(getActivity());
			if (rowItem.language.getLanguageIdentifier().equals(appLanguage.getLanguageIdentifier())) {
				// the selected language row is already set as application language so restore row selection state
				listView.setItemChecked(settingsArrayAdapter.getPosition(rowItem), true);
			} else {
				// Only the other language rows are unchecked; the tapped row itself is left as it
				// is.
				for (SettingsItem settingItem : settingsArrayAdapter.getAllItems()) {
					if (!rowItem.equals(settingItem) && settingItem.settingsActionType == Commons.SettingsActionType.SETTINGS_ACTION_TYPE_LANGUAGE)
						listView.setItemChecked(settingsArrayAdapter.getPosition(settingItem), false);
				}
				// save the new language choice in preferences
				SettingsManager.setAppLanguage(getActivity(), rowItem.language);

				// reset request cache for all localized objects
				QueryHelper.resetCacheForAllLocalizedObjects(getDatabaseHelper());
				
				// These flags drop the existing activities and start RootActivity in a new task,
				// so the screens are created again under the new language setting.
				Intent i = new Intent(getActivity(), RootActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				
			}
			break;
		case SETTINGS_ACTION_TYPE_GPS:
			// Stores the inverse of the stored value, so every tap switches it.
			SettingsManager.setGpsEnabled(getActivity(), !SettingsManager.getGpsEnabled(getActivity()));
			break;
		case SETTINGS_ACTION_TYPE_NOTIFICATIONS:
			// Before the notifications popover opens, the imprint, about and notifications rows
			// are unchecked, so none of them stays marked while it is shown.
			for (SettingsItem settingItem : settingsArrayAdapter.getAllItems()) {
				if (settingItem.settingsActionType == Commons.SettingsActionType.SETTINGS_ACTION_TYPE_IMPRINT || settingItem.settingsActionType == Commons.SettingsActionType.SETTINGS_ACTION_TYPE_ABOUT
						|| settingItem.settingsActionType == Commons.SettingsActionType.SETTINGS_ACTION_TYPE_NOTIFICATIONS)
					listView.setItemChecked(settingsArrayAdapter.getPosition(settingItem), false);
			}

			Intent intent = new Intent(getActivity(), PopoverActivity.class);
			// The popover activity receives the class of the fragment to show as an extra under
			// POPOVER_FRAGMENT_CLASS_INTENT_EXTRA_KEY.
			intent.putExtra(POPOVER_FRAGMENT_CLASS_INTENT_EXTRA_KEY, SpecialActivityNotificationsFragment.class);
			startActivity(intent);
			break;
		case SETTINGS_ACTION_TYPE_IMPRINT:
			// About and notifications are unchecked but imprint is not, so only the tapped imprint
			// row can stay marked while its detail screen is open.
			for (SettingsItem settingItem : settingsArrayAdapter.getAllItems()) {
				if (settingItem.settingsActionType == Commons.SettingsActionType.SETTINGS_ACTION_TYPE_ABOUT || settingItem.settingsActionType == Commons.SettingsActionType.SETTINGS_ACTION_TYPE_NOTIFICATIONS)
					listView.setItemChecked(settingsArrayAdapter.getPosition(settingItem), false);
			}
			masterFragmentSelectionListener.handleMasterFragmentSelection(Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_SETTINGS_IMPRINT, null, null);
			break;
		case SETTINGS_ACTION_TYPE_ABOUT:
			// Mirrors the imprint case: imprint and notifications are unchecked, and the about
			// detail is requested with no ID.
			for (SettingsItem settingItem : settingsArrayAdapter.getAllItems()) {
				if (settingItem.settingsActionType == Commons.SettingsActionType.SETTINGS_ACTION_TYPE_IMPRINT || settingItem.settingsActionType == Commons.SettingsActionType.SETTINGS_ACTION_TYPE_NOTIFICATIONS)
					listView.setItemChecked(settingsArrayAdapter.getPosition(settingItem), false);
			}
			masterFragmentSelectionListener.handleMasterFragmentSelection(Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_SETTINGS_ABOUT, null, null);
			break;
		}
	}

}
