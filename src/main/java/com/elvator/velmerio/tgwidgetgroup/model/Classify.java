/*
 * Classify control, shown whenever its data object is non-null.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class Classify extends BaseControl {

    public ClassifyItems data;
}
