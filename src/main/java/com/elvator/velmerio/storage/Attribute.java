/*
 * Serializable pair of an integer id and a name.
 */
package com.elvator.velmerio.storage;

import java.io.Serializable;

public class Attribute implements Serializable{
	private static final long serialVersionUID = 7457284475504991993L;

	public int id;
	public String name;
}
