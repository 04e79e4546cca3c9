package com.elvator.velmerio.storage;

/**
 * A HotCity with the upper-case first letter of its code, used to group the city picker. Not
 * stored.
 */
public class SortCity extends HotCity {

	private String sortKey;

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
}
