/*
 * Base of the control types parsed from a control group response. name decides the visibility
 * rule, and prop carries the type used to pair products and the next page URL. The fragment runs
 * checkControlVisible on each incoming control and drops those that fail, so a name missing from
 * its switch is never displayed.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

import com.elvator.velmerio.utils.EmptyUtils;

public class BaseControl {

    public static final String TYPE_SLIDER = "slider";
    public static final String TYPE_SCROLLMESSAGE = "scrollMessage";
    public static final String TYPE_TABBAR = "tabBar";
    public static final String TYPE_PRODUCT = "product";
    public static final String TYPE_SECKILL = "secKill";
    public static final String TYPE_TABPRODUCT = "tabProduct";
    public static final String TYPE_LINETITLE = "lineTitle";
    public static final String TYPE_THEMEPRODUCT = "themeProduct";
    public static final String TYPE_BRAND = "brandTree";
    public static final String TYPE_CLASSIFY = "categoryTree";
    public static final String TYPE_WCSHAREINFO = "wcShareInfo";
    public static final String TYPE_ADPOSTER = "adPoster";
    public static final String TYPE_SEARCHBAR = "searchBar";

    /**
     * Type tag matched against the TYPE_ constants; checkControlVisible switches on it, so it must
     * be non-null and match the subclass it is cast to.
     */
    public String name;

    /**
     * Read by the fragment: type 2 pairs products, and httpUrl on the last listed control is the
     * next page URL.
     */
    public Prop prop;

    public String key;

    public int index;

    /**
     * Returns whether a control has enough data to show, judged by its name; each case first casts
     * to the subclass for that name. Example: a themeProduct with three items returns false, with
     * four returns true.
     */
    public static boolean checkControlVisible(BaseControl baseControl){
        boolean visible = true;
        switch (baseControl.name){
            case TYPE_SLIDER:
                Slider slider = (Slider)baseControl;
                if(slider == null || slider.data == null || EmptyUtils.isEmpty(slider.data.items))
                    visible = false;
                break;
            case TYPE_SCROLLMESSAGE:
                ScrollMessage scrollMessage = (ScrollMessage)baseControl;
                if(scrollMessage == null || scrollMessage.data == null || EmptyUtils.isEmpty(scrollMessage.data.items))
                    visible = false;
                break;
            case TYPE_LINETITLE:
                LineTitle lineTitle = (LineTitle)baseControl;
                if(lineTitle == null || lineTitle.data == null || EmptyUtils.isEmpty(lineTitle.data.title))
                    visible = false;
                break;
            case TYPE_THEMEPRODUCT:
                ThemeProduct themeProduct = (ThemeProduct)baseControl;
                if(themeProduct == null || themeProduct.data == null || EmptyUtils.isEmpty(themeProduct.data.items) || themeProduct.data.items.size() < 4)
                    visible = false;
                break;
            case TYPE_BRAND:
                Brand brand = (Brand)baseControl;
                if(brand == null || brand.data == null || EmptyUtils.isEmpty(brand.data.items))
                    visible = false;
                break;
            case TYPE_CLASSIFY:
                Classify classify = (Classify)baseControl;
                // Only a null data hides a classify control; its items are not checked.
                if(classify == null || classify.data == null)
                    visible = false;
                break;
            case TYPE_ADPOSTER:
                AdPoster adPoster = (AdPoster)baseControl;
                // A poster needs items, then a minimum count set by data.type. Example: type 5
                // with three items is hidden, with four shown; any type other than 1 to 6, 9 or 12
                // is hidden.
                if(adPoster != null && adPoster.data != null && !EmptyUtils.isEmpty(adPoster.data.items)){
                    // Each poster layout needs a minimum number of items
                    switch (adPoster.data.type){
                        case 1:
                            if(adPoster.data.items.size() <= 0)
                                visible = false;
                            break;
                        case 2:
                            if(adPoster.data.items.size() < 2)
                                visible = false;
                            break;
                        case 3:
                            if(adPoster.data.items.size() < 3)
                                visible = false;
                            break;
                        case 4:
                            if(adPoster.data.items.size() < 2)
                                visible = false;
                            break;
                        case 5:
                            if(adPoster.data.items.size() < 4)
                                visible = false;
                            break;
                        case 6:
                            if(adPoster.data.items.size() < 3)
                                visible = false;
                            break;
                        case 9:
                            if(adPoster.data.items.size() < 3)
                                visible = false;
                            break;
                        case 12:
                            if(adPoster.data.items.size() < 4)
                                visible = false;
                            break;
                        default:
                            visible = false;
                            break;
                    }
                }else{
                    visible = false;
                }
                break;
            // These names are shown without any data check.
            case TYPE_PRODUCT:
            case TYPE_SECKILL:
            case TYPE_TABPRODUCT:
            case TYPE_TABBAR:
                break;
            // Any other name, searchBar among them, is hidden.
            default:
                visible = false;
                break;
        }
        return visible;
    }
}
