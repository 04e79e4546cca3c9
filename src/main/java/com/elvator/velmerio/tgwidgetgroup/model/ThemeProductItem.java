/*
 * One theme product entry: id, title, image, prices, sales, promotion, store, link, tag and two
 * click indexes; SecKillItems reuses it.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class ThemeProductItem extends BaseItem {

    public long id;

    public String title;

    public String imageUrl;

    public double price;

    public double originalPrice;

    public long soldQty;

    public String promotion;

    public String clickUrl;

    public String storeName;

    public long storeId;

    public int itemTag;

    public int clickIndex;

    public int mallClickIndex;
}
