package com.elvator.velmerio.storage;

import java.io.Serializable;

/**
 * A fixed serialVersionUID keeps serialized copies compatible. image must stay Serializable too,
 * as Image is.
 */
public class FittingRoom implements Serializable{
	private static final long serialVersionUID = -8855382823150615254L;

	/***fitting id*/
	public int fittingId;
	
	/***store id*/
	public String storeId;
	
	/***counter id*/
	public String counterId;
	
	/***快捷*/
	public String kuaijie;
	
	/****sku id*/
	public int skuId;
	
	/***activity product id*/
	public String activityProductId;
	
	/***image*/
	public Image image;
}
