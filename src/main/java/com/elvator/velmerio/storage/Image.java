/*
 * Serializable holder for one image, with URL, file name, resource id and path fields plus upload
 * and selection state.
 */
package com.elvator.velmerio.storage;

import java.io.Serializable;

public class Image implements Serializable {
	public int	position;
	public String url;
	public String fileName;
	public int resId;
	public String path;
	public boolean usePool;
	public boolean croped;
	public int progress;
	public Integer productId;
	
	public int id;
	public String username;
	public boolean selected;
	public int uploadFlag = 1;
	
	private static final long serialVersionUID = 1L;
}
