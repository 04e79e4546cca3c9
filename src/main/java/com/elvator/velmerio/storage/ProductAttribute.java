/*
 * Serializable tree of product attributes in which each node may hold child nodes in childs.
 */
package com.elvator.velmerio.storage;

import java.io.Serializable;
import java.util.List;

public class ProductAttribute implements Serializable{
	private static final long serialVersionUID = 199044653405433702L;

	public int id;
	public String name;
	public String groupName;
	public List<ProductAttribute> childs;
	public int lockId;
	public boolean isLeaf; 
	public boolean isCheck; //是否选中
	
	@Override
	public String toString() {
		// Printing a node yields only its name, or null if none was set.
		return name;
	}
}
