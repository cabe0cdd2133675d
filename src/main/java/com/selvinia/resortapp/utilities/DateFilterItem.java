/*
 * A mutable row model that pairs a title and a selected flag with a DateFilterType.
 */
package com.selvinia.resortapp.utilities;

public class DateFilterItem implements Commons{

    public String title;
    public Boolean selected;
    public Commons.DateFilterType dateFilterType;


}
