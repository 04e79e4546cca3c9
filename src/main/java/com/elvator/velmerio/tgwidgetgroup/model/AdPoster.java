/*
 * Ad poster control; checkControlVisible needs enough items for its type.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class AdPoster extends BaseControl{

    public AdPosterItems data;
}
