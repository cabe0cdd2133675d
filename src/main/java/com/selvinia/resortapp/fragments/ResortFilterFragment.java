/*
 * Builds a combined resort filter screen from a country spinner, a category grid with toggleable
 * selections, a reset button and a show button that displays the matching resort count. Country
 * choices come from a distinct query on stored resorts, and the chosen code is saved through
 * SettingsManager. Category selections are the "selected_resort" flags written through the
 * category content provider, and the grid reads them through a CursorLoader. After each change to
 * either filter, updateShowButton reruns the query from Resort.getResortContentQuerySettings and
 * puts the row count into the button title. The show button returns to RootActivity, clearing the
 * activities above it.
 */
package com.selvinia.resortapp.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.adapters.ResortCategoryCursorAdapter;
import com.selvinia.resortapp.adapters.ResortCountryAdapter;
import com.selvinia.resortapp.models.Category;
import com.selvinia.resortapp.models.CategoryContract;
import com.selvinia.resortapp.models.Country;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.SettingsManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ResortFilterFragment extends SelviniaBaseFragment implements AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {
	private Button resetButton;
	private Spinner countrySpinner;
	private GridView gridView;
	private Button showButton;
	
	/**
	 * Countries form a fixed list built in onCreateView, while categories arrive as a cursor from
	 * the loader.
	 */
	private ResortCountryAdapter resortCountryAdapter;
	private ResortCategoryCursorAdapter resortCategoryCursorAdapter;
	
	public static ResortFilterFragment newInstance() {
		return new ResortFilterFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.resort_filter_fragment, container, false);
		
		getBaseActivity().setDetailFragmentTitle(getString(R.string.resort_filter_title));
		
		this.resetButton = (Button) view.findViewById(R.id.reset_filter_button);
		this.resetButton.setTypeface(Helper.latoBoldTypeface(getActivity()));
		
		this.resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset stores the all-countries code, moves the spinner to the matching row and
				// clears every category flag, then recounts the resorts.
				SettingsManager.setFilterCountryCode(getActivity(), getString(R.string.all_countries_code));
				
				updateCountrySpinner();
				
				ContentValues values = new ContentValues();
				values.put("selected_resort", false);
				
				// A null where clause updates every category row, so no category stays selected.
				getActivity().getContentResolver().update(CategoryContract.CONTENT_URI, values, null, null);
				
				updateShowButton();
			}
		});
		
		ArrayList<Resort> countriesGivenByResorts = new ArrayList<Resort>();
		ArrayList<Country> countries = new ArrayList<Country>();
		
		RuntimeExceptionDao<Resort, Integer> resortRuntimeDao = getDatabaseHelper().getResortRuntimeDao();
		
		try {
			String[] columnNames = {"country_code", "country_name"};
			// Runs the same distinct code/name query as the countries tab, giving one partially
			// filled Resort per country, sorted by name.
			List<Resort> resorts = resortRuntimeDao.queryBuilder().orderBy("country_name", true).distinct().selectColumns(columnNames).query();
			
			if(resorts != null) {
				countriesGivenByResorts = new ArrayList<Resort>(resorts);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		Country allCountries = new Country();
		allCountries.code = getString(R.string.all_countries_code);
		allCountries.name = getString(R.string.all_countries_name);
		// The all-countries entry sits at position 0 and uses the same code resource that the
		// reset button stores.
		countries.add(allCountries);
		
		for (Resort resort : countriesGivenByResorts) {
			Country country = new Country();
			
			country.code = resort.getCountryCode();
			country.name = resort.getCountryName();
			
			countries.add(country);
		}
		
		this.resortCountryAdapter = new ResortCountryAdapter(getActivity(), getDatabaseHelper(), countries);
		
		this.countrySpinner = (Spinner) view.findViewById(R.id.country_spinner);
		this.countrySpinner.setAdapter(this.resortCountryAdapter);
		this.countrySpinner.setOnItemSelectedListener(this);
		
		// Moves the spinner to the stored country code, so it opens on the saved filter rather
		// than position 0.
		updateCountrySpinner();
		
		// There is no cursor until the loader started at the end of onCreateView delivers one.
		this.resortCategoryCursorAdapter = new ResortCategoryCursorAdapter(getActivity(), null, getDatabaseHelper());
		
		this.gridView = (GridView) view.findViewById(R.id.category_gridview);
		this.gridView.setAdapter(this.resortCategoryCursorAdapter);
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = (Cursor) resortCategoryCursorAdapter.getItem(position);
				
				Integer categoryId = cursor.getInt(cursor.getColumnIndex("_id"));
				// The stored flag is read as an integer, and any nonzero value counts as selected;
				// a row holding 1 is written back as false and a row holding 0 as true.
				Integer isSelected = cursor.getInt(cursor.getColumnIndex("selected_resort"));
				
				// Toggle the selection state of the clicked category
				ContentValues values = new ContentValues();
				// Only the tapped row changes, so unlike the category tab several categories can
				// be selected at once.
				if(isSelected != 0) {
					values.put("selected_resort", false);
				}
				else {
					values.put("selected_resort", true);
				}

				// The selection binds its single argument to the tapped category's _id through the
				// placeholder resource.
				String where = "_id" + getString(R.string.content_resolver_argument_placeholder);
				
				String selectionArgs[] = {categoryId.toString()};
				
				getActivity().getContentResolver().update(CategoryContract.CONTENT_URI, values, where, selectionArgs);
				
				// Recounting after each toggle keeps the button title in step with the flag just
				// written.
				updateShowButton();
			}
		});
		
		this.showButton = (Button) view.findViewById(R.id.show_button);
		this.showButton.setTypeface(Helper.latoBoldTypeface(getActivity()));
		// The first count is taken synchronously, before the loader delivers categories, from the
		// flags and settings already stored.
		updateShowButton();
		
		this.showButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RootActivity.class);
				
				// CLEAR_TOP together with SINGLE_TOP finishes the activities above an existing
				// RootActivity and delivers the intent to it rather than creating a new instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				getActivity().startActivity(intent);
			}
		});
		
		// initLoader reuses an existing loader with this id, so a recreated view gets the already
		// loaded cursor instead of running a new query.
		getLoaderManager().initLoader(this.getUniqueIntegerIdentifier(), null, this);
		
		return view;
	}
	
	private void updateCountrySpinner() {
		// When no adapter item's code matches the stored code, the spinner keeps its current
		// position.
		String filterCountryCode = SettingsManager.getFilterCountryCode(getActivity());
		
		for(int i = 0; i < this.resortCountryAdapter.getCount(); i++) {
			Country country = this.resortCountryAdapter.getItem(i);
			
			if(country.code.equals(filterCountryCode)) {
				this.countrySpinner.setSelection(i);
				
				break;
			}
		}		
	}
	
	private void updateShowButton() {
		ContentQuerySettings resortContentQuerySettings = Resort.getResortContentQuerySettings(getActivity(), getDatabaseHelper());
		
		// The query runs synchronously, only its row count is used, and the cursor is closed right
		// after.
		Cursor data = getActivity().getContentResolver().query(resortContentQuerySettings.uri, resortContentQuerySettings.projection, resortContentQuerySettings.selection, resortContentQuerySettings.selectionArgs, resortContentQuerySettings.sortOrder);
		
		Integer resortCount = data.getCount();
		// The count fills the button title format as a string; for example, 12 matching rows put
		// "12" in place of the placeholder.
		String title = String.format(getString(R.string.show_resorts_button_title), resortCount.toString());
		
		this.showButton.setText(title);
		
		data.close();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Country country = (Country) parent.getItemAtPosition(position);
		
		// The chosen country is stored at once, before the show button is pressed.
		SettingsManager.setFilterCountryCode(getActivity(), country.code);
		
		updateShowButton();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		
		// Only this fragment's own id builds a query; any other id gets a null loader.
		if(id == getUniqueIntegerIdentifier()) {
			ContentQuerySettings resortCategoryContentQuerySettings = Category.getResortCategoryContentQuerySettings(getActivity());
			loader = new CursorLoader(getActivity(), resortCategoryContentQuerySettings.uri, resortCategoryContentQuerySettings.projection, resortCategoryContentQuerySettings.selection, resortCategoryContentQuerySettings.selectionArgs, resortCategoryContentQuerySettings.sortOrder);
		}
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if(loader.getId() == getUniqueIntegerIdentifier())
		{
			// swapCursor leaves the old cursor open for the loader to close.
			this.resortCategoryCursorAdapter.swapCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if(loader.getId() == getUniqueIntegerIdentifier())
		{
			// Clearing the cursor keeps the adapter from reading one the loader is releasing.
			this.resortCategoryCursorAdapter.swapCursor(null);
		}
	}
}
