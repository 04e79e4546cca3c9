/*
 * AutoScrollView callback for one home banner slot. Each bindViewData call moves to the next ad in
 * a cycle and fills the shared view's image, tag and text from it. onClick opens the click URL of
 * the ad currently shown and records a statistic, so it relies on bindViewData having run at least
 * once.
 */
package com.elvator.velmerio.widget.listener;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.json.NewAdListVo;
import com.elvator.velmerio.widget.AutoScrollView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * autoscrollview 自定扩展功能
 */
public class HomeAutoScrollViewListener implements AutoScrollView.OnCallbackListener {

	private Activity mActivty; // 显示act
	private List<NewAdListVo.Data.AdModel> models;// 绑定对象
	private View view; // 显示视图
	private int order;//排序
	/**
	 * Starts at -1 so the first bind shows item 0.
	 */
	private int index = -1;// 显示角标

	public HomeAutoScrollViewListener(Activity mActivty, View view, List<NewAdListVo.Data.AdModel> models,int order) {
		super();
		this.mActivty = mActivty;
		this.models = models;
		this.view = view;
		this.order = order;
	}

	@Override
	public void onClick() {
		// index is the item most recently bound, which is the one on screen.
		String url = models.get(index).getClickUrl();
		if (!TextUtils.isEmpty(url)) {
			// The slot's order and the item's index are both converted through
			// Utils.getStaticsIndex before being recorded.
			Utils.clickStaticsFor(WebAct.class, "01", "M", "ad"+Utils.getStaticsIndex(order),Utils.getStaticsIndex(index));
			IntentUtils.startActByUrlFromNative(mActivty, url);
		}

	}

	@Override
	public void bindViewData() {
		// Wraps around: with three models the index goes 0, 1, 2, then at 2 it resets to -1 and
		// the increment gives 0.
		if (index >= models.size() - 1) {
			index = -1;
		}
		index++;
		TextView text = (TextView) view.findViewById(R.id.text);
		TextView tag = (TextView) view.findViewById(R.id.tag);
		ImageView img = (ImageView) view.findViewById(R.id.img);

		// RGB_565 uses half the memory per pixel of ARGB_8888 but has no alpha.
		Picasso.with(mActivty.getBaseContext()).load(ImageUrlUtils.getImageUrl(models.get(index).getImageUrl())).placeholder(R.drawable.missing_tgmsg_img_hor)
		.error(R.drawable.missing_tgmsg_img_hor).config(Bitmap.Config.RGB_565).into(img);

		String name = models.get(index).getName();

		boolean isTag = false;
		int end = 0;
		// For "@新品@夏季特惠", end is 2, the tag becomes "新品" and the text becomes "夏季特惠".
		if (name.startsWith("@")) {
			if (name.substring(1).contains("@")) { // 格式如 @标签@内容，标签最多显示两个字
				end = name.substring(1).indexOf("@");
				// "@@..." gives end 0, so no tag is shown and the name keeps its leading "@".
				if (end > 0) {
					isTag = true;
				}
			} else {
				// A single leading "@" with no second one is only stripped.
				name = name.substring(1);
			}
		}
		if (isTag) {
			tag.setVisibility(View.VISIBLE);
			// The text is cut using the unclamped end, so a long tag is still skipped in full.
			text.setText(name.substring(end + 2));
			// The tag is clamped only after the text is cut: "@新品上市@x" shows tag "新品" and text
			// "x".
			end = end>2?2:end;
			tag.setText(name.substring(1, end + 1));
		} else {
			tag.setVisibility(View.GONE);
			text.setText(name);
		}
	}
}
