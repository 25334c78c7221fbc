/*
 * Holds one section of a sectioned list: an integer type code, an optional header title and the
 * list of items shown in it. The type codes are the fifteen constants below, numbered zero to
 * fourteen with no gaps or repeats, and the fields are public, so callers may read them directly
 * or through the accessors.
 */
package com.velrilia.minasat3sk.models;

import java.util.ArrayList;

public class SectionDataModel {

    public String headerTitle;

    public ArrayList<SingleItemModel> allItemsInSection;
    /**
     * Codes for the type field, meant to be compared by value; a new code needs a number not
     * already taken here.
     */
    public static final int LOADING = 0;
    public static final int SLIDER_IMAGES = 1;
    public static final int CIRCULAR_TABS = 2;
    public static final int ADS = 3;
    public static final int LATEST_RELEASES = 4;
    public static final int TV_SERIES_TITLES = 5;
    public static final int MOVIES = 6;
    public static final int CompletedTvSeries = 7;
    public static final int LOADING_TITLES = 8;
    public static final int LOADING_SECTION = 9;

    public static final int LOADING_ROUNDED_SECTIONS = 10;
    public static final int LOADING_ADS = 11;
    public static final int LOADING_ADS_EMPTY_VIEW = 12;
    public static final int FAN_ADS_NATIVE_SCROLL = 13;
    public static final int FAN_ADS_NATIVE = 14;

    /**
     * Stays zero, equal to LOADING, when the no-argument constructor is used.
     */
    public int type;



    public SectionDataModel() {

    }
    public SectionDataModel(int type , ArrayList<SingleItemModel> allItemsInSection) {
        this.allItemsInSection = allItemsInSection ;
        this.type = type;
    }

    public SectionDataModel(int type , String headerTitle, ArrayList<SingleItemModel> allItemsInSection) {
        this.headerTitle = headerTitle ;
        this.allItemsInSection = allItemsInSection ;
        this.type = type;
    }

    /**
     * Leaves the title and item list null, so readers must allow for a section with no items.
     */
    public SectionDataModel(int type) {
        this.type = type;
    }
    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public ArrayList<SingleItemModel> getAllItemsInSection() {
        return allItemsInSection;
    }

    public void setAllItemsInSection(ArrayList<SingleItemModel> allItemsInSection) {
        this.allItemsInSection = allItemsInSection;
    }
}
