/*
 * Shared base of the item classes, giving each the bk and scp strings.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class BaseItem {

    public String bk;

    public String scp;
}
