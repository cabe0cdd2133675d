/*
 * Mutable holder for the data of one side menu row, filled through its setters and read back
 * through the getters. It does no checking, so unset text and enum fields stay null and the image
 * id stays 0.
 */
package com.selvinia.resortapp.models;

import com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType;
import com.selvinia.resortapp.utilities.Commons.SidemenuCellType;

/**
 * One entry of the side menu: the cell type picks the row layout, the selection type the screen
 * it opens.
 */
public class SidemenuItem
{
    private String title;
    /**
     * subtitle1 to subtitle3 are independent and may each be left null; nothing here requires them
     * to be filled in order.
     */
    private String subtitle1;
    private String subtitle2;
    private String subtitle3;
    /**
     * Stored as a plain int id; 0 until set.
     */
    private int imageStatelistId;
    /**
     * The two enums are independent: nothing here ties a cell type to a selection type.
     */
    private SidemenuCellType sidemenuCellType;
    private SideMenuSelectionType sideMenuSelectionType;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSubtitle1()
    {
        return subtitle1;
    }

    public void setSubtitle1(String subtitle1)
    {
        this.subtitle1 = subtitle1;
    }

    public String getSubtitle2()
    {
        return subtitle2;
    }

    public void setSubtitle2(String subtitle2)
    {
        this.subtitle2 = subtitle2;
    }

    public String getSubtitle3()
    {
        return subtitle3;
    }

    public void setSubtitle3(String subtitle3)
    {
        this.subtitle3 = subtitle3;
    }

    public int getImageStatelistId()
    {
        return imageStatelistId;
    }

    public void setImageStatelistId(int imageStatelistId)
    {
        this.imageStatelistId = imageStatelistId;
    }

    public SidemenuCellType getSidemenuCellType()
    {
        return sidemenuCellType;
    }

    public void setSidemenuCellType(SidemenuCellType sidemenuCellType)
    {
        this.sidemenuCellType = sidemenuCellType;
    }

    public SideMenuSelectionType getSideMenuSelectionType()
    {
        return sideMenuSelectionType;
    }

    public void setSideMenuSelectionType(SideMenuSelectionType sideMenuSelectionType)
    {
        this.sideMenuSelectionType = sideMenuSelectionType;
    }
}
