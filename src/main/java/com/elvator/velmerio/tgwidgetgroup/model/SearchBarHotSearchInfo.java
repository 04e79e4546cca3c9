/*
 * Serializable hot search entry pairing a title with a click URL.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

import java.io.Serializable;

public class SearchBarHotSearchInfo implements Serializable{

    public String title;

    public String clickUrl;
}
