/*
 * Data for one Product control: identity, store, prices, sales count, country, promotion, click
 * URL and tag fields, plus a click index.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class ProductItem extends BaseItem {

    public long id;

    public String title;

    public long storeId;

    public String storeName;

    public String imageUrl;

    public double price;

    public String countryImageUrl;

    public double originalPrice;

    public long soldQty;

    public String promotion;

    public String clickUrl;

    public String countryName;

    public int itemTag;

    public int clickIndex;
}
