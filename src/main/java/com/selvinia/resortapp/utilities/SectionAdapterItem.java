package com.selvinia.resortapp.utilities;

/**
 * One row of the flattened list. Section rows carry a title and a null object; data rows carry an
 * object and a null title.
 */
public class SectionAdapterItem
{	
	// every array element can be a :
	//		SECTION_ADAPTER_ITEM_TYPE_SECTION	- represent beginning of a section, gap without any Data 
	//		SECTION_ADAPTER_ITEM_TYPE_DATA		- represent a regular data item
	public enum SectionAdapterItemType
	{
		SECTION_ADAPTER_ITEM_TYPE_DATA,
		SECTION_ADAPTER_ITEM_TYPE_SECTION
	}

	public SectionAdapterItemType itemType;
	public Object object;
	public String sectionTitle;
	public int sectionPosition;
	/**
	 * Index of this row in the flattened list, headers included.
	 */
	public int listPosition;

	public SectionAdapterItem(
		SectionAdapterItemType	itemType,
		Object					object,
		String					sectionTitle,
		int						sectionPosition,
		int						listPosition)

	{
		this.itemType = itemType;
		this.object = object;
		this.sectionTitle = sectionTitle;
		this.sectionPosition = sectionPosition;
		this.listPosition = listPosition;
	}	

	@Override
	public String toString()
	{
		// The title is what SectionIndexer consumers display. It is null for data rows.
		return sectionTitle;
	}
}
