/*
 * SecKill control; checkControlVisible shows it whatever its data holds.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class SecKill extends BaseControl {

    public SecKillItems data;
}
