package com.selvinia.resortapp.utilities;

/**
   Interface for map an object to a section <BR>
   see also: SectionAdapter
 */
public interface Sectionizer<T>
{
	/**
	 * Items with equal titles share one section, and the returned string is also the header text.
	 */
	String getSectionTitleForItem(T object);   
}
