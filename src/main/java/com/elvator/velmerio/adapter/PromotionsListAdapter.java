/*
 * Lists promotion messages; each row carries a JSON content string that is parsed into a
 * PushListContent before it is shown. setData and addData first run parseJson on the incoming
 * list, which attaches the parsed model to each row and removes rows that fail. They then copy the
 * remaining rows into the adapter's list and notify the view. getView binds a title, an image, the
 * body text and a details button that opens a product detail page for the row.
 */
package com.elvator.velmerio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.json.PushListContent;
import com.elvator.velmerio.json.PushListVo;
import com.elvator.velmerio.utils.EmptyUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PromotionsListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is the same list object given to the constructor; setData clears and refills it, so a
     * caller still holding that list sees the changes.
     */
    private ArrayList<PushListVo.Row> mDatas;

    public PromotionsListAdapter(Context context, ArrayList<PushListVo.Row> data) {
        mContext = context;
        mDatas = data;
    }

    public void setData(ArrayList<PushListVo.Row> data) {
        // Parsing before the copy means rows that fail are also removed from the caller's list and
        // never reach mDatas.
        parseJson(data);
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<PushListVo.Row> data) {
        parseJson(data);
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Backslashes are stripped before parsing. Any RuntimeException counts as a failure and drops
     * the row, including a NullPointerException from a null content string. Removing index i
     * shifts the next row into i, so i is stepped back to visit it.
     */
    private void parseJson(ArrayList<PushListVo.Row> data) {
        for (int i = 0; i < data.size(); i++) {
            PushListVo.Row row = data.get(i);
            PushListContent model = null;
            try {
                String json = row.getContent().replace("\\", "");
                model = JSON.parseObject(json, PushListContent.class);
            } catch (RuntimeException e) {
                model = null;
            }


            if (model != null) {
                row.setModel(model);
            } else {
                data.remove(i);
                i--;
            }
        }
    }

    /**
     * List.remove throws IndexOutOfBoundsException for a position outside the list, before any
     * notify.
     */
    public void removeAtPosition(int position) {
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public PushListVo.Row getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating against parent without attaching lets the item layout's own size
            // attributes be resolved for the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_promotions_list, parent, false);

            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.details = (TextView) convertView.findViewById(R.id.details);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final PushListVo.Row item = getItem(position);

        fillViewHolder(viewHolder, item);

        return convertView;
    }

    private void fillViewHolder(ViewHolder viewHolder, final PushListVo.Row item) {
        final PushListContent model = item.getModel();
        // Each field is set on every bind, with empty text for a null title or body, so a recycled
        // row never keeps text from the row it showed before.
        if (item.getTitle() != null) {
            viewHolder.title.setText(item.getTitle());
        } else {
            viewHolder.title.setText("");
        }


        // A blank URL starts no load; the placeholder is shown and the URL is logged.
        String url = ImageUrlUtils.getImageUrl(model.getImageUrl());
        if (!EmptyUtils.isBlank(url)) {
            Picasso.with(mContext).load(url).placeholder(R.drawable.missing_img_square)
                    .error(R.drawable.missing_img_square).into(viewHolder.image);
        } else {
            Picasso.with(mContext).cancelRequest(viewHolder.image);
            viewHolder.image.setImageResource(R.drawable.missing_img_square);
            Log.e("", "url:" + url + "  imageUrl:" + model.getImageUrl());
        }


        if (model.getBody() != null) {
            viewHolder.content.setText(model.getBody());
        } else {
            viewHolder.content.setText("");
        }

        // A new listener is set on each bind so a click uses the item bound last; the URL is built
        // from the model's id and the row's objectId.
        viewHolder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlUtils.getProductDetail(model.getId(), item.getObjectId(), true);
                IntentUtils.startActByUrlFromNative(mContext, url);
            }
        });
    }

    final class ViewHolder {
        TextView title;
        ImageView image;
        TextView content;
        TextView details;
    }
}
