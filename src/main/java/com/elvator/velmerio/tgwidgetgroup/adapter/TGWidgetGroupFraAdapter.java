/*
 * Renders a list of page widgets in a RecyclerView, where each row is a BaseControl and its string
 * name picks both the view type and the view holder. getItemViewType maps the name to one of the
 * ITEM_TYPE constants, onCreateViewHolder inflates the layout for that constant, and
 * onBindViewHolder checks the holder class and the name again before it casts and hands over the
 * data. Several rows depend on their neighbours: a lineTitle directly before a widget, usually
 * only with a non-empty title, makes that widget bind as titled, and a lineTitle is given the
 * control that follows it. Seckill and tab bar holders report back to this adapter, which forwards
 * their callbacks to a single optional listener, and setStoped rebinds every row so seckill rows
 * pick up the flag.
 */
package com.elvator.velmerio.tgwidgetgroup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvator.velmerio.R;
import com.elvator.velmerio.tgwidgetgroup.model.AdPoster;
import com.elvator.velmerio.tgwidgetgroup.model.BaseControl;
import com.elvator.velmerio.tgwidgetgroup.model.Brand;
import com.elvator.velmerio.tgwidgetgroup.model.Classify;
import com.elvator.velmerio.tgwidgetgroup.model.LineTitle;
import com.elvator.velmerio.tgwidgetgroup.model.Product;
import com.elvator.velmerio.tgwidgetgroup.model.ScrollMessage;
import com.elvator.velmerio.tgwidgetgroup.model.SecKill;
import com.elvator.velmerio.tgwidgetgroup.model.Slider;
import com.elvator.velmerio.tgwidgetgroup.model.TabBar;
import com.elvator.velmerio.tgwidgetgroup.model.TabProduct;
import com.elvator.velmerio.tgwidgetgroup.model.ThemeProduct;
import com.elvator.velmerio.tgwidgetgroup.viewholder.AdPosterViewHolder;
import com.elvator.velmerio.tgwidgetgroup.viewholder.BrandViewHolder;
import com.elvator.velmerio.tgwidgetgroup.viewholder.ClassifyViewHolder;
import com.elvator.velmerio.tgwidgetgroup.viewholder.DefaultViewHolder;
import com.elvator.velmerio.tgwidgetgroup.viewholder.LineTitleViewHolder;
import com.elvator.velmerio.tgwidgetgroup.viewholder.ProductViewHolder;
import com.elvator.velmerio.tgwidgetgroup.viewholder.ScrollMessageViewHolder;
import com.elvator.velmerio.tgwidgetgroup.viewholder.SecKillViewHolder;
import com.elvator.velmerio.tgwidgetgroup.viewholder.SliderViewHolder;
import com.elvator.velmerio.tgwidgetgroup.viewholder.TGWidgetBaseViewHolder;
import com.elvator.velmerio.tgwidgetgroup.viewholder.TabBarViewHolder;
import com.elvator.velmerio.tgwidgetgroup.viewholder.TabProductViewHolder;
import com.elvator.velmerio.tgwidgetgroup.viewholder.ThemeProductViewHolder;
import com.elvator.velmerio.utils.EmptyUtils;

import java.util.List;

/**
 * Implements the two holder listener interfaces so those holders call the adapter itself, and the
 * adapter relays each call to mListener.
 */
public class TGWidgetGroupFraAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SecKillViewHolder.OnSecKillViewHolderListener,TabBarViewHolder.OnTabBarViewHolderListener{
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Public and shared with the caller; getItemCount reads its size, so it must be set before the
     * RecyclerView queries the adapter. Null entries are allowed and end up as hidden default
     * rows.
     */
    public List<BaseControl> controls;
    private int mFraType;
    /**
     * Used only when building ClassifyViewHolder, which receives it as a constructor argument.
     */
    private int mFromAct;

    /**
     * Values 0 to 10 are what getItemViewType returns and what onCreateViewHolder switches on; -1
     * is used for null or unrecognised controls and falls through to the default holder.
     */
    public final int ITEM_TYPE_SLIDER = 0;
    public final int ITEM_TYPE_SCROLLMESSAGE = 1;
    public final int ITEM_TYPE_LINETITLE = 2;
    public final int ITEM_TYPE_ADPOSTER = 3;
    public final int ITEM_TYPE_THEMEPRODUCT = 4;
    public final int ITEM_TYPE_PRODUCT = 5;
    public final int ITEM_TYPE_SECKILL = 6;
    public final int ITEM_TYPE_TABBAR = 7;
    public final int ITEM_TYPE_TABPRODUCT = 8;
    public final int ITEM_TYPE_CLASSIFY = 9;
    public final int ITEM_TYPE_BRAND = 10;

    private OnTGWidgetGroupFraAdapterListener mListener;
    /**
     * Passed into every seckill bind; changed only through setStoped.
     */
    private boolean mStoped = false;

    /**
     * Leaves controls null, so a caller using this constructor has to assign controls before the
     * adapter is attached.
     */
    public TGWidgetGroupFraAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public TGWidgetGroupFraAdapter(Context context, List<BaseControl> controls, int type, int actType) {
        this(context);

        this.controls = controls;
        mFraType = type;
        mFromAct = actType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TGWidgetBaseViewHolder holder;
        // Each case must line up with the constant getItemViewType produced for the same control
        // name; -1 and any other value get a DefaultViewHolder.
        switch (viewType) {
            case ITEM_TYPE_SLIDER:
                holder = new SliderViewHolder(mContext, mLayoutInflater.inflate(R.layout.widget_banner, parent, false));
                break;
            case ITEM_TYPE_SCROLLMESSAGE:
                holder = new ScrollMessageViewHolder(mContext, mLayoutInflater.inflate(R.layout.tg_widget_scrollmsg, parent, false));
                break;
            case ITEM_TYPE_LINETITLE:
                holder = new LineTitleViewHolder(mContext, mLayoutInflater.inflate(R.layout.tg_widget_linetitle, parent, false));
                break;
            case ITEM_TYPE_ADPOSTER:
                // The ad poster has no layout file here; its holder is built around a bare
                // LinearLayout that fills the parent width and wraps its height.
                LinearLayout linearLayout = new LinearLayout(mContext);
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new AdPosterViewHolder(mContext, linearLayout);
                break;
            case ITEM_TYPE_THEMEPRODUCT:
                holder = new ThemeProductViewHolder(mContext, mLayoutInflater.inflate(R.layout.tg_widget_themeproduct, parent, false));
                break;
            case ITEM_TYPE_PRODUCT:
                holder = new ProductViewHolder(mContext, mLayoutInflater.inflate(R.layout.tg_widget_product, parent, false));
                break;
            case ITEM_TYPE_SECKILL:
                holder = new SecKillViewHolder(mContext, mLayoutInflater.inflate(R.layout.tg_widget_seckill, parent, false));
                ((SecKillViewHolder) holder).setOnSecKillViewHolderListener(this);
                break;
            case ITEM_TYPE_TABBAR:
                holder = new TabBarViewHolder(mContext, mLayoutInflater.inflate(R.layout.tg_widget_tabbar, parent, false));
                ((TabBarViewHolder) holder).setOnTabBarViewHolderListener(this);
                break;
            case ITEM_TYPE_TABPRODUCT:
                holder = new TabProductViewHolder(mContext, mLayoutInflater.inflate(R.layout.tg_widget_tabproduct, parent, false));
                break;
            case ITEM_TYPE_CLASSIFY:
                holder = new ClassifyViewHolder(mContext, mLayoutInflater.inflate(R.layout.tg_widget_classify, parent, false), mFromAct);
                break;
            case ITEM_TYPE_BRAND:
                holder = new BrandViewHolder(mContext, mLayoutInflater.inflate(R.layout.tg_widget_brand, parent, false));
                break;
            default:
                // The holder variable is typed TGWidgetBaseViewHolder, so DefaultViewHolder is one
                // as well, which is what makes the cast in the null branch of onBindViewHolder
                // work.
                holder = new DefaultViewHolder(new View(mContext));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseControl baseControl = controls.get(position);
        // Null controls were given type -1 and so a DefaultViewHolder, which is hidden in the else
        // branch instead of being bound.
        if (baseControl != null) {
            // The name check repeats the mapping from getItemViewType; if the holder class and the
            // name disagree, no branch runs and the holder is not bound.
            if (holder instanceof SliderViewHolder && baseControl.name.equals("slider")) {
                Slider slider = (Slider) baseControl;
                ((SliderViewHolder) holder).setSliderData(slider);
            } else if (holder instanceof ScrollMessageViewHolder && baseControl.name.equals("scrollMessage")) {
                ScrollMessage scrollMessage = (ScrollMessage) baseControl;
                ((ScrollMessageViewHolder) holder).setScrollMsgData(scrollMessage);
            } else if (holder instanceof LineTitleViewHolder && baseControl.name.equals("lineTitle")) {
                LineTitle lineTitle = (LineTitle) baseControl;
                // The title holder is given the next control so it can take into account what
                // follows it. Example: with 3 controls and the title at position 2, 3 > 3 is
                // false, so null is passed.
                if (controls.size() > position + 1 ) {
                    ((LineTitleViewHolder) holder).setLineTitleData(lineTitle, position, controls.get(position + 1));
                } else {
                    ((LineTitleViewHolder) holder).setLineTitleData(lineTitle, position, null);
                }
            } else if (holder instanceof AdPosterViewHolder && baseControl.name.equals("adPoster")) {
                AdPoster adPoster = (AdPoster) baseControl;
                // Unlike the branches below, an ad poster counts as titled whenever the previous
                // control is a lineTitle, even if that title text is empty. Example: controls
                // [lineTitle, adPoster] bind position 1 with true.
                if (position != 0 && controls.get(position - 1).name.equals("lineTitle")) {
                    ((AdPosterViewHolder) holder).setAdPosterData(adPoster, true,position);
                } else {
                    ((AdPosterViewHolder) holder).setAdPosterData(adPoster, false,position);
                }
            } else if (holder instanceof ThemeProductViewHolder && baseControl.name.equals("themeProduct")) {
                ThemeProduct themeProduct = (ThemeProduct) baseControl;
                if (position != 0 && controls.get(position - 1).name.equals("lineTitle")) {
                    // A preceding lineTitle only counts when its title text is non-empty; the cast
                    // assumes every control named "lineTitle" is a LineTitle.
                    if (!EmptyUtils.isEmpty(((LineTitle)controls.get(position-1)).data.title)) {
                        ((ThemeProductViewHolder) holder).setThemeProductData(themeProduct, true,position);
                    } else {
                        ((ThemeProductViewHolder) holder).setThemeProductData(themeProduct, false,position);
                    }
                } else {
                    ((ThemeProductViewHolder) holder).setThemeProductData(themeProduct, false,position);
                }
            } else if (holder instanceof ProductViewHolder && baseControl.name.equals("product")) {
                Product product = (Product) baseControl;
                // Same titled rule as themeProduct: previous control is a lineTitle whose title is
                // not empty.
                if (position != 0 && controls.get(position - 1).name.equals("lineTitle")) {
                    if (!EmptyUtils.isEmpty(((LineTitle)controls.get(position-1)).data.title)) {
                        ((ProductViewHolder) holder).setProductData(product.data,true,position);
                    } else {
                        ((ProductViewHolder) holder).setProductData(product.data,false,position);
                    }
                } else {
                    ((ProductViewHolder) holder).setProductData(product.data,false,position);
                }
            } else if (holder instanceof SecKillViewHolder && baseControl.name.equals("secKill")) {
                SecKill secKill = (SecKill) baseControl;
                // Same titled rule; mStoped is passed along with it so that a setStoped call
                // reaches each seckill row.
                if (position != 0 && controls.get(position - 1).name.equals("lineTitle")) {
                    if (!EmptyUtils.isEmpty(((LineTitle)controls.get(position-1)).data.title)) {
                        ((SecKillViewHolder) holder).setSecKillData(secKill.data, true,position,mStoped);
                    } else {
                        ((SecKillViewHolder) holder).setSecKillData(secKill.data, false,position,mStoped);
                    }
                } else {
                    ((SecKillViewHolder) holder).setSecKillData(secKill.data,false,position,mStoped);
                }
            } else if (holder instanceof TabBarViewHolder && baseControl.name.equals("tabBar")) {
                TabBar tabBar = (TabBar) baseControl;
                // Same titled rule; only the item list of the tab bar data is handed to the
                // holder.
                if (position != 0 && controls.get(position - 1).name.equals("lineTitle")) {
                    if (!EmptyUtils.isEmpty(((LineTitle)controls.get(position-1)).data.title)) {
                        ((TabBarViewHolder) holder).setTabBarData(tabBar.data.items, true,position);
                    } else {
                        ((TabBarViewHolder) holder).setTabBarData(tabBar.data.items, false,position);
                    }
                } else {
                    ((TabBarViewHolder) holder).setTabBarData(tabBar.data.items,false,position);
                }
            } else if (holder instanceof TabProductViewHolder && baseControl.name.equals("tabProduct")) {
                TabProduct tabProduct = (TabProduct) baseControl;
                // The tab product holder receives the whole previous control, whatever its kind,
                // or null when this is the first row.
                if (position != 0) {
                    ((TabProductViewHolder) holder).setTabProductData(tabProduct.products, controls.get(position -1),position);
                } else {
                    ((TabProductViewHolder) holder).setTabProductData(tabProduct.products, null,position);
                }
            } else if (holder instanceof ClassifyViewHolder && baseControl.name.equals("categoryTree")) {
                // The name "categoryTree" pairs with the Classify model and ITEM_TYPE_CLASSIFY.
                Classify classify = (Classify) baseControl;
                ((ClassifyViewHolder) holder).setClassifyData(classify.data);
            }else if (holder instanceof BrandViewHolder && baseControl.name.equals("brandTree")) {
                Brand brand = (Brand) baseControl;
                ((BrandViewHolder) holder).setBrandData(brand.data);
            }
        } else {
            ((TGWidgetBaseViewHolder) holder).setVisibility(false);
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, not just the seckill ones, so each
     * SecKillViewHolder receives the new flag on its next bind.
     */
    public void setStoped(boolean stoped) {
        mStoped = stoped;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return controls.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        BaseControl baseControl = controls.get(position);
        // A null control maps to -1, which produces a hidden DefaultViewHolder.
        if (baseControl == null) {
            return -1;
        }
        // Names are matched exactly and case-sensitively; any name not listed gives -1 and the row
        // is bound to nothing.
        switch (baseControl.name) {
            case "slider":
                type = ITEM_TYPE_SLIDER;
                break;
            case "scrollMessage":
                type = ITEM_TYPE_SCROLLMESSAGE;
                break;
            case "lineTitle":
                type = ITEM_TYPE_LINETITLE;
                break;
            case "adPoster":
                type = ITEM_TYPE_ADPOSTER;
                break;
            case "themeProduct":
                type = ITEM_TYPE_THEMEPRODUCT;
                break;
            case "product":
                type = ITEM_TYPE_PRODUCT;
                break;
            case "secKill":
                type = ITEM_TYPE_SECKILL;
                break;
            case "tabBar":
                type = ITEM_TYPE_TABBAR;
                break;
            case "tabProduct":
                type = ITEM_TYPE_TABPRODUCT;
                break;
            case "categoryTree":
                type = ITEM_TYPE_CLASSIFY;
                break;
            case "brandTree":
                type = ITEM_TYPE_BRAND;
                break;
            default:
                type = -1;
                break;
        }

        return type;
    }

    @Override
    public void ReloadData() {
        if (mListener != null) {
            mListener.ReloadData();
        }
    }

    @Override
    public void OnTabBarSelected(int position,String url) {
        if (mListener != null) {
            mListener.OnTabBarSelected(position,url);
        }
    }

    /**
     * Implemented by the host to receive reload requests and tab selections from rows in this
     * list.
     */
    public interface OnTGWidgetGroupFraAdapterListener {
        void ReloadData();
        void OnTabBarSelected(int position, String url);
    }

    /**
     * Callbacks that arrive before a listener is set are dropped, not queued.
     */
    public void setOnTGWidgetGroupFraAdapterListener(OnTGWidgetGroupFraAdapterListener listener) {
        mListener = listener;
    }
}
