/*
 * Setup callbacks that AdvAct invokes in turn from onCreate.
 */
package com.elvator.velmerio;

public interface IActInit {
	public void getViews();
	public void iniDatas();
	public void setListeners();
	public void iniViews();

}
