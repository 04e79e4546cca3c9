/*
 * Share-control record whose single field carries the share details.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class WcShareInfo extends BaseControl {

	public WcShareInfoData data;

}
