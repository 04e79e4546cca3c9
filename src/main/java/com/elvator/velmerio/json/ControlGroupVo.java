/*
 * Turns a page-layout JSON reply into a ControlGroupVo whose data is a list of typed BaseControl
 * widgets. The static parser reads the envelope fields by hand, then walks the data array and
 * picks a model class for each element from its "name" string. Elements keep their order, and
 * elements with unrecognised names are dropped.
 */
package com.elvator.velmerio.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvator.velmerio.tgwidgetgroup.model.AdPoster;
import com.elvator.velmerio.tgwidgetgroup.model.BaseControl;
import com.elvator.velmerio.tgwidgetgroup.model.Brand;
import com.elvator.velmerio.tgwidgetgroup.model.Classify;
import com.elvator.velmerio.tgwidgetgroup.model.LineTitle;
import com.elvator.velmerio.tgwidgetgroup.model.Product;
import com.elvator.velmerio.tgwidgetgroup.model.ScrollMessage;
import com.elvator.velmerio.tgwidgetgroup.model.SearchBar;
import com.elvator.velmerio.tgwidgetgroup.model.SecKill;
import com.elvator.velmerio.tgwidgetgroup.model.Slider;
import com.elvator.velmerio.tgwidgetgroup.model.TabBar;
import com.elvator.velmerio.tgwidgetgroup.model.ThemeProduct;
import com.elvator.velmerio.tgwidgetgroup.model.WcShareInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板、百货商城首页接口response
 */
public class ControlGroupVo extends BaseJson {
	/**
	 * Filled only by getControlGroupVoFromJson, when success is true and a data array exists;
	 * otherwise it stays null.
	 */
	public List<BaseControl> data;
	
	public static ControlGroupVo getControlGroupVoFromJson(String json){
		ControlGroupVo vo = new ControlGroupVo();
		JSONObject jsonObject = JSON.parseObject(json);
		if(jsonObject != null){
			// getInteger and getBoolean return boxed values, so a reply missing code or success
			// fails when unboxed into the int and boolean fields; timestamp is never read.
			vo.code = jsonObject.getInteger("code");
			vo.message = jsonObject.getString("message");
			vo.success = jsonObject.getBoolean("success");
		}else{
			// When parsing gives no object, the fresh vo is returned with code 0, success false,
			// null message and null data.
			return vo;
		}
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		// Data is built only for a successful reply; a failed one keeps data null even when an
		// array is present.
		if(jsonArray != null && vo.success){
			List<BaseControl> data = new ArrayList<BaseControl>();
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObjectType = jsonArray.getJSONObject(i);
				// Each element needs a name string, since a missing one makes equals throw.
				// Example: names slider, foo, product give [Slider, Product], and foo is skipped.
				if(jsonObjectType.getString("name").equals("wcShareInfo")){
					data.add(jsonArray.getObject(i, WcShareInfo.class));
				}
				else if(jsonObjectType.getString("name").equals("searchBar")){
					data.add(jsonArray.getObject(i, SearchBar.class));
				}
				else if(jsonObjectType.getString("name").equals("tabBar")){
					data.add(jsonArray.getObject(i, TabBar.class));
				}
				else if(jsonObjectType.getString("name").equals("slider")){
					data.add(jsonArray.getObject(i, Slider.class));
				}
				else if(jsonObjectType.getString("name").equals("scrollMessage")){
					data.add(jsonArray.getObject(i, ScrollMessage.class));
				}
				else if(jsonObjectType.getString("name").equals("lineTitle")){
					data.add(jsonArray.getObject(i, LineTitle.class));
				}
				else if(jsonObjectType.getString("name").equals("adPoster")){
					data.add(jsonArray.getObject(i, AdPoster.class));
				}
				else if(jsonObjectType.getString("name").equals("themeProduct")){
					data.add(jsonArray.getObject(i, ThemeProduct.class));
				}
				else if(jsonObjectType.getString("name").equals("product")){
					data.add(jsonArray.getObject(i, Product.class));
				}
				else if(jsonObjectType.getString("name").equals("secKill")){
					data.add(jsonArray.getObject(i, SecKill.class));
				}
				else if(jsonObjectType.getString("name").equals("categoryTree")){
					// categoryTree and brandTree map to Classify and Brand, whose class names
					// differ from the JSON names.
					data.add(jsonArray.getObject(i, Classify.class));
				}
				else if(jsonObjectType.getString("name").equals("brandTree")){
					Brand brand = jsonArray.getObject(i, Brand.class);
					data.add(brand);
				}
			}
			vo.data = data;
		}
		return vo;
	}
}
