/*
 * Holds the fitting-room item list from a reply and lets callers mark, read, remove and merge
 * items in place. Selection is the isSelected flag on each Data. No method here sets it true;
 * clearSelection, getSelectedDatas and deleteSelection only reset, read or act on it.
 * addDataAndSorting appends new items and re-sorts the whole list newest first by createTime.
 * Every method checks data for null before use.
 */
package com.elvator.velmerio.json;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 试衣间Vo
 */
public class FittingRoomVo extends BaseJson{

	/**
	 * Starts empty, so the methods work before anything is added; the public field can still be
	 * set to null, which every method checks for.
	 */
	public ArrayList<Data> data=new ArrayList<>();

	/**
	 * One fitting-room entry: prices are BigDecimal, createTime is a string that addDataAndSorting
	 * parses as a long, and isSelected is the flag the selection methods read and clear.
	 */
	public static class Data  {
    	public long id;
//    	试衣间类型(2:T型台[大牌试衣]/ 4:衣橱[我的试衣])
    	public int type;
//    	商户id
    	public long fkStoreId;
//		sku id
    	public long fkProductSkuId;
//      产品名称
    	public String name;
//		sku属性描述
    	public String skuAttributeStr;
		/**产品图片网址**/
    	public String imageUrl;
//		加入时间
    	public String createTime;
//		销售价格（用来判断打折）
    	public BigDecimal price;
//		原价
    	public BigDecimal originalPrice;
//		试穿价格
    	public BigDecimal fittingPrice;
//		商品状态
    	public String state;
//		活动商品状态
    	public String mallActivityProductState;
//		关联场次的id
    	public long activityId;
//		场馆id
    	public long fkCounterId;
//		品牌名字
    	public String brandName;
//		试穿后购券(1：试穿后可领取优惠券   0：不可领取 )
    	public boolean isCoupon;
//		选择状态
    	public boolean isSelected;
//		类目图片url
    	public String categoryImgUrl;
//		本地图片的地址
    	public String localPath;

    	public int fkCategoryId;

		public long fkMallActivityProductId;

		public long fkMemberId;

    	@Override
    	public String toString() {
    		return "Data{" +
    				"id=" + id +
    				", fkCategoryId=" + fkCategoryId +
    				", createTime='" + createTime + '\'' +
    				", fkMallActivityProductId=" + fkMallActivityProductId +
    				", imageUrl='" + imageUrl + '\'' +
    				", fittingPrice=" + fittingPrice +
    				", fkProductSkuId=" + fkProductSkuId +
    				", skuAttributeStr='" + skuAttributeStr + '\'' +
    				", state='" + state + '\'' +
    				", mallActivityProductState='" + mallActivityProductState + '\'' +
    				", fkMemberId=" + fkMemberId +
    				", price=" + price +
    				", originalPrice=" + originalPrice +
    				", name='" + name + '\'' +
    				", categoryImgUrl='" + categoryImgUrl + '\'' +
    				", activityId=" + activityId +
    				", type=" + type +
    				", fkStoreId=" + fkStoreId +
    				", fkCounterId=" + fkCounterId +
    				", brandName='" + brandName + '\'' +
    				", isCoupon=" + isCoupon +
    				", isSelected=" + isSelected +
    				", localPath='" + localPath + '\'' +
    				'}';
    	}

		
	}

	/**
	 * Empties the list in place, keeping the same list object.
	 */
	public void clearData() {
		if(data!=null){
			data.clear();
		}
	}

	/**
	 * Resets every item's flag but keeps all items.
	 */
	public void clearSelection() {
		if(data!=null){
			for (Iterator<Data> iterator = data.iterator(); iterator.hasNext();) {
				Data data2 = iterator.next();
				data2.isSelected=false;
			}
		}
	}

	/**
	 * Returns a new list, so adding to or removing from it leaves data intact, but it holds the
	 * same Data objects, so edits to them show in data too.
	 */
	public ArrayList<Data> getSelectedDatas() {
		ArrayList<Data>ret=new ArrayList<FittingRoomVo.Data>();
		if(data!=null){
			for (Iterator<Data> iterator = data.iterator(); iterator.hasNext();) {
				Data data2 = iterator.next();
				if(data2.isSelected){
					ret.add(data2);
				}
			}
		}
		return ret;
	}

	

	/**
	 * Counts by walking the list, giving the same result as data.size(), or 0 when data is null.
	 */
	public int getDataSize() {
		
		int ret=0;
		if(data!=null){
			for (Iterator<Data> iterator = data.iterator(); iterator.hasNext();) {
				Data data2 = iterator.next();
				ret++;
			}
		}
		return ret;
	}

	public void deleteSelection() {
		if(data!=null){
			// Removal goes through iterator.remove so the loop's iterator stays valid; removing
			// from the list directly inside this loop would throw ConcurrentModificationException.
			for (Iterator<Data> iterator = data.iterator(); iterator.hasNext();) {
				Data data2 = iterator.next();
				if(data2.isSelected){
					iterator.remove();
				}
			}
		}
	}

	public void deleteById(long id) {
		if(data!=null){
			for (Iterator<Data> iterator = data.iterator(); iterator.hasNext();) {
				Data data2 = iterator.next();
				// Only the first item with this id is removed and later duplicates stay; no match
				// leaves the list unchanged.
				if(data2.id==id){
					iterator.remove();
					return;
				}
			}
		}
	}

	/**
	 * A null argument does nothing; otherwise old and new items are sorted together, not just the
	 * new ones.
	 */
	public void addDataAndSorting(ArrayList<Data> data0) {
		if(data0!=null){
			if(data==null){
				data=new ArrayList<FittingRoomVo.Data>();
			}
			data.addAll(data0);
			//按照createTime排序
			Collections.sort(data,new Comparator<Data>() {
		        @Override
		        public int compare(Data lhs, Data rhs2) {
		        	// createTime must be a numeric string; Long.valueOf throws
		        	// NumberFormatException on null or non-digits, which aborts the sort.
		        	long date1=Long.valueOf(lhs.createTime);
		        	long date2=Long.valueOf(rhs2.createTime);
		            // 按时间降序，最新的排在前面
		            if (date1 < date2)
		                return 1;
		            else if(date1>date2) {
		                // Explicit comparisons instead of subtraction cannot overflow. Example:
		                // times 100, 300, 200 end up as 300, 200, 100.
		                return-1;
		            }else{
		            	// Collections.sort is stable, so items with equal times keep their
		            	// insertion order.
		            	return 0;
		            }
		            
		        }
		    });
		}
	}

	
}
