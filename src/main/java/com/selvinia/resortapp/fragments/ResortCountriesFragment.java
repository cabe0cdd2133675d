/*
 * Lists the countries found among stored resorts, headed by an "all countries" entry, as one tab
 * of the filter screen. The list is built once in onCreateView from a distinct ORMLite query on
 * the resort table. onResume marks the row whose code matches the stored country filter. Tapping a
 * row stores its code and name as the filter and logs a Firebase screen-view event. It then resets
 * the category and query-string filters and finishes the activity.
 */
package com.selvinia.resortapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.ResortFilterActivity;
import com.selvinia.resortapp.adapters.ResortCountryAdapter;
import com.selvinia.resortapp.models.Country;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.utilities.SelviniaApplication;
import com.selvinia.resortapp.utilities.SettingsManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ResortCountriesFragment extends FilterFragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private ResortCountryAdapter resortCountryAdapter;
	
	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.resort_filter_countries_title);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.resort_countries_fragment, container, false);
		
		this.listView = (ListView) view.findViewById(R.id.resort_countries_fragment_listview);
		
		ArrayList<Resort> countriesGivenByResorts = new ArrayList<Resort>();
		ArrayList<Country> countries = new ArrayList<Country>();
		
		RuntimeExceptionDao<Resort, Integer> resortRuntimeDao = getDatabaseHelper().getResortRuntimeDao();
		
		try {
			String[] columnNames = {"country_code", "country_name"};
			// Selecting only the code and name columns with distinct gives one partially filled
			// Resort per country, sorted by name; for example, three resorts in two countries
			// yield two rows.
			List<Resort> resorts = resortRuntimeDao.queryBuilder().orderBy("country_name", true).distinct().selectColumns(columnNames).query();
			
			if(resorts != null) {
				countriesGivenByResorts = new ArrayList<Resort>(resorts);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// Adding a fake country to "reset" country specific filtering
		Country allCountries = new Country();
		// This is the same code resource that ResortFilterFragment's reset button stores, so after
		// a reset this row is the one that gets checked.
		allCountries.code = getString(R.string.all_countries_code);
		allCountries.name = getString(R.string.all_countries_name);
		// Added first so it sits at position 0, ahead of the name-sorted real countries.
		countries.add(allCountries);
		
		for (Resort resort : countriesGivenByResorts) {
			Country country = new Country();
			
			country.code = resort.getCountryCode();
			country.name = resort.getCountryName();
			
			countries.add(country);
		}
		
		this.resortCountryAdapter = new ResortCountryAdapter(getActivity(), getDatabaseHelper(), countries);
		
		this.listView.setAdapter(this.resortCountryAdapter);
		this.listView.setOnItemClickListener(this);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		updateContent();
	}
	
	public void updateContent() {
		// If no item's code equals the stored code, the list is neither scrolled nor checked.
		String filterCountryCode = SettingsManager.getFilterCountryCode(getActivity());
		
		for(int i = 0; i < this.resortCountryAdapter.getCount(); i++) {
			Country country = this.resortCountryAdapter.getItem(i);
			
			if(country.code.equals(filterCountryCode)) {
				// setSelection scrolls the row into view and setItemChecked marks it; the break
				// keeps only the first match.
				this.listView.setSelection(i);
				this.listView.setItemChecked(i, true);
				
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is the Country stored in the adapter, so the "all countries" entry at position
		// 0 is saved like any real country.
		Country country = (Country) parent.getItemAtPosition(position);
		
		SettingsManager.setFilterCountryCode(getActivity(), country.code);
		SettingsManager.setResortFilterDisplayString(getActivity(), country.name);

        // Track the screen view
        FirebaseAnalytics tracker = ((SelviniaApplication) getActivity().getApplication()).getTracker();
        Bundle params = new Bundle();
        Resort.getSelectedResort(this.getDatabaseHelper());
        // Uses the same screen-class format as the category tab, with the country name in place of
        // the category name.
        String keyScreenClass = getString(R.string.screen_name_activity_filter) + "/" + country.name;
        keyScreenClass = keyScreenClass.toLowerCase().replace(" ", "");
        SettingsManager.getAppLanguage(getContext());
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, keyScreenClass);
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, getString(R.string.screen_name_activity_filter));
        tracker.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
		
		// Choosing a country clears the category and query-string filters, as the category tab
		// clears the country filter.
		ResortFilterActivity.resetCategoryFilter(getActivity());
		ResortFilterActivity.resetQueryStringFilter(getActivity());
		
		getActivity().finish();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
