/*
 * Renders a SKU attribute string as text: a JSON object becomes key：value pairs separated by two
 * spaces, and any other input is shown trimmed but otherwise unchanged.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 显示SKU属性描述。A JSON object such as {"颜色":"白色","尺寸":"XS"} is shown as
 * "颜色：白色  尺寸：XS"; any other text is shown as it is.
 */
public class SkuView extends TextView {

    public SkuView(Context context) {
        super(context);
    }

    public SkuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSku(String skuAttributeStr) {
        // TextUtils.isEmpty also covers null, so null, empty and whitespace-only input all clear
        // the text.
        if (TextUtils.isEmpty(skuAttributeStr) || skuAttributeStr.trim().length() == 0) {
            setText("");
            return;
        }
        String sku = skuAttributeStr.trim();
        if (sku.startsWith("{")) {
            try {
                // Values are appended in their string form, so {"size":36} gives "size：36", and an
                // empty object gives an empty string; if parsing fails, sku keeps the trimmed
                // input.
                JSONObject json = JSON.parseObject(sku);
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Object> entry : json.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append("  ");
                    }
                    sb.append(entry.getKey()).append("：").append(entry.getValue());
                }
                sku = sb.toString();
            } catch (Exception e) {
                // not JSON: shown as it is
            }
        }
        setText(sku);
    }
}
