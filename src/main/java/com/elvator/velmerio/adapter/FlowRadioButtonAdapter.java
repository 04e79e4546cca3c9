/*
 * Builds a product attribute picker from QuerySkuVo's shared static selection: one list row per
 * attribute name, holding a flow of value buttons. A value click or setCheckButtonSelectionInfo
 * writes that shared selection, then onSelectionChanged recomputes the disabled values, toggles
 * the finish button and redraws every row. getView reads the selection again on each bind, so rows
 * only show a change after notifyDataSetChanged. getSelectSku looks up a SKU only once every
 * attribute has a value.
 */
package com.elvator.velmerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.json.QuerySkuVo;
import com.elvator.velmerio.widget.FlowViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品属性选择：每个属性名一行，属性值为一组单选按钮。
 *
 * The selection lives in QuerySkuVo's static state (filled by retrieveAllAttributeInfo). Values
 * that no on-shelf SKU offers together with the other chosen values are disabled. The finish
 * button is enabled once the chosen values name an on-shelf SKU.
 */
public class FlowRadioButtonAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<QuerySkuVo.Sku> mSkus;
    private Button mFinishBtn;
    private int mButtonMinWidth;
    /**
     * Name and value pairs that cannot be combined with the current selection. It starts empty, so
     * rows bound before the first selection change disable nothing.
     */
    private ArrayList<QuerySkuVo.Attribute> mUnAvailable = new ArrayList<QuerySkuVo.Attribute>();

    public FlowRadioButtonAdapter(Context context, int screenWidth, List<QuerySkuVo.Sku> skus, Button finishBtn) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSkus = skus;
        mFinishBtn = finishBtn;
        // Each value button is at least a fifth of the screen wide, e.g. 216 px on a 1080 px
        // screen.
        mButtonMinWidth = screenWidth / 5;
    }

    /**
     * null clears the selection; a list of attributes (name, value) selects those values.
     */
    public void setCheckButtonSelectionInfo(List<QuerySkuVo.Attribute> selection) {
        // Every selected value is blanked before the new ones are applied, so any attribute the
        // given list does not name ends up blank.
        for (QuerySkuVo.Attribute a : QuerySkuVo.selectedSpecAttribute) {
            a.value = "";
        }
        if (selection != null) {
            for (QuerySkuVo.Attribute a : selection) {
                QuerySkuVo.setMustSelectedAttribute(a.name, a.value);
            }
        }
        // This also runs for null, so clearing the selection refreshes the finish button and the
        // rows as well.
        onSelectionChanged();
    }

    /** 所有属性都已选择，且对应的规格在架 */
    public boolean isFinish() {
        return QuerySkuVo.isProductOnShelf(getSelectSku());
    }

    public QuerySkuVo.Sku getSelectSku() {
        // With no SKUs there is nothing to match, so null is returned before the selection is
        // checked.
        if (mSkus == null || mSkus.isEmpty()) {
            return null;
        }
        // Any attribute still blank returns the getNotAttribute result, so a partial selection is
        // never looked up.
        for (QuerySkuVo.Attribute a : QuerySkuVo.selectedSpecAttribute) {
            if (a.value == null || a.value.length() == 0) {
                return QuerySkuVo.getNotAttribute();
            }
        }
        return QuerySkuVo.getSkuFromSelectAttributes(QuerySkuVo.selectedSpecAttribute);
    }

    private void onSelectionChanged() {
        // The unavailable set must be refreshed before notifyDataSetChanged, or the rebind would
        // disable values using the previous selection.
        mUnAvailable = QuerySkuVo.getUnAvailableAttributes(QuerySkuVo.selectedSpecAttribute);
        boolean finish = isFinish();
        mFinishBtn.setEnabled(finish);
        // Enabled and clickable are set together, so the finish button neither looks nor acts
        // active until isFinish holds.
        mFinishBtn.setClickable(finish);
        notifyDataSetChanged();
    }

    private boolean isUnAvailable(String name, String value) {
        for (QuerySkuVo.Attribute a : mUnAvailable) {
            // Both name and value must match exactly, using case-sensitive string equality.
            if (a.name.equals(name) && a.value.equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return QuerySkuVo.allAttributeNames.size();
    }

    @Override
    public Object getItem(int position) {
        return QuerySkuVo.allAttributeNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_flow_radio_button, parent, false);
        }
        final String name = QuerySkuVo.allAttributeNames.get(position);
        ((TextView) convertView.findViewById(R.id.attr_name)).setText(name);
        FlowViewGroup values = (FlowViewGroup) convertView.findViewById(R.id.attr_values);
        // Rows are recycled, so the previous row's buttons and their click listeners are dropped
        // and rebuilt on every bind.
        values.removeAllViews();
        ArrayList<QuerySkuVo.Attribute> attrs = QuerySkuVo.allAttributes.get(name);
        if (attrs != null) {
            for (QuerySkuVo.Attribute attr : attrs) {
                final String value = attr.value;
                TextView button = (TextView) mInflater.inflate(R.layout.widget_sku_value, values, false);
                button.setText(value);
                button.setMinWidth(mButtonMinWidth);
                button.setSelected(QuerySkuVo.isAttributeSelected(name, value));
                // A selected value is never disabled, even when it is listed as unavailable.
                button.setEnabled(button.isSelected() || !isUnAvailable(name, value));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click only writes the shared selection. The finish button state and
                        // the redraw come from onSelectionChanged.
                        QuerySkuVo.setSelectedAttribute(name, value);
                        onSelectionChanged();
                    }
                });
                values.addView(button);
            }
        }
        return convertView;
    }
}
