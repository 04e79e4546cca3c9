/*
 * Callback pair for reacting to a member logging in and logging out.
 */
package com.elvator.velmerio.interfaces;

public interface IUser {
	void onUserLogin();
	void onUserLogout();
}
