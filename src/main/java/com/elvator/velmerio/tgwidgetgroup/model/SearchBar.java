/*
 * Search bar control; checkControlVisible has no case for its name and reports it hidden.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class SearchBar extends BaseControl{

    public SearchBarData data;
}
