/*
 * Serializable search bar data with placeholder, default text, click URL and a hot search list; as
 * a BaseControl it also inherits name, prop, key and index.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

import java.io.Serializable;
import java.util.List;

public class SearchBarData extends BaseControl implements Serializable{

    public String placeholder;

    public String defaultText;

    public String clickUrl;

    public List<SearchBarHotSearchInfo> hotSearch;

}
