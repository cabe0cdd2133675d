/*
 * Holds one settings row: its row type, action type, title, boolean value and language.
 */
package com.selvinia.resortapp.utilities;

import com.selvinia.resortapp.models.Language;

public class SettingsItem implements Commons
{
	public SettingsRowType settingsRowType;
	public SettingsActionType settingsActionType;
	public String title;
	public Boolean boolValue;
	public Language language;
}
