/*
 * Plain holder for one promoted product, with prices and discount kept as strings; the no-argument
 * constructor leaves every field null, the other sets all six.
 */
package com.elvator.velmerio.json;

public class BestProduct {
	public String name;
	public String description;
	public String img;
	public String price;
	public String discountPrice;
	public String discount;
	public BestProduct(){}
	public BestProduct(String name, String description, String img,
			String price, String discountPrice, String discount) {
		super();
		this.name = name;
		this.description = description;
		this.img = img;
		this.price = price;
		this.discountPrice = discountPrice;
		this.discount = discount;
	}
	
	
}
