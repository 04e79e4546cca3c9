/*
 * Parses a list of SKUs and keeps an index of their attributes in static fields shared by every
 * instance, for a spec picker. retrieveAllAttributeInfo must run first, since it clears and
 * rebuilds all of this state. Selection setters then change the one-slot-per-name selection.
 * getSkuFromSelectAttributes maps a complete selection to a SKU. getUnAvailableAttributes tries
 * each value against the rest of the selection to find values no on-shelf SKU offers.
 */
package com.elvator.velmerio.json;

import com.elvator.velmerio.utils.EmptyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuerySkuVo extends BaseJson implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A name/value pair. In selections, an empty value marks a name not yet chosen.
	 */
	public static class Attribute{
		public String name;
		public String value;
		
		@Override
		public String toString() {
			return "Attribute [name=" + name + ", value=" + value + "]";
		}
		
	}
	
	//规格对象
	public class Sku implements Serializable{
		
		private static final long serialVersionUID = 1L;

		/**
		 * isProductOnShelf trims state and compares it with this. offShelf and any other value
		 * count as not on shelf.
		 */
		public static final String onShelf = "1";
		
		public static final String offShelf = "2";
		
		//商品编号
		private int id;
		//商品规格属性
		private Map<String,String> skuAttrMap;
		
		private String state;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public Map<String, String> getSkuAttrMap() {
			return skuAttrMap;
		}

		public void setSkuAttrMap(Map<String, String> skuAttrMap) {
			this.skuAttrMap = skuAttrMap;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}
		
	}
	
	//存储data
	private List<Sku> data;
	//所有的sku
	private static List<Sku> querySku = new ArrayList<Sku>();
	
	/**
	 * Sku by id; a repeated id keeps the last SKU.
	 */
	public static HashMap<Integer,Sku> querySkuMap = new HashMap<Integer,Sku>();
	//已选择规格的属性
	public static ArrayList<Attribute> selectedSpecAttribute = new ArrayList<Attribute>();
	//所有属性的名字
	public static ArrayList<String> allAttributeNames = new ArrayList<String>();
	
	/**
	 * Set by retrieveAllAttributeInfo but not reset by clearData, so null or empty input keeps the
	 * old value.
	 */
	public static int attributeNameCount = 0;
	
	public static HashMap<String,ArrayList<Attribute>> allAttributes = new HashMap<String,ArrayList<Attribute>>(); // <name,[attr1,attr2...]>
	//<skuId, [attr1,attr2...]>
	public static HashMap<Integer,ArrayList<Attribute>> transformedSkus = new HashMap<Integer,ArrayList<Attribute>>();
	
	public List<Sku> getData() {
		return data;
	}

	public void setData(List<Sku> data) {
		this.data = data;
	}

	/**
	 * Toggles the slot with this name. With color at red, passing red clears it to an empty string
	 * and passing blue sets blue. Names without a slot are ignored.
	 */
	public static void setSelectedAttribute(String attributeName, String attributeValue){
		for(Attribute a: selectedSpecAttribute){
			if(a.name.equals(attributeName)){
				if(attributeValue.equals(a.value)){ //如果value相同就设置为空
					a.value = "";
				}else{
					a.value = attributeValue;
				}
			}
			
		}
	}
	
	public static void setMustSelectedAttribute(String attributeName, String attributeValue){
		for(Attribute a: selectedSpecAttribute){
			if(a.name.equals(attributeName)){
				a.value = attributeValue;
			}
			
		}
	}
	
	public static boolean isAttributeSelected(String attributeName, String attributeValue){
		for(Attribute a:selectedSpecAttribute){
			
			if(a.name.equals(attributeName)){
				if(a.name.equals(attributeName) && attributeValue.equals(a.value)){
					return true;
				}
			}
		}
		return false;
	}
	
	public static void modifyAttribute(String name, String value, ArrayList<Attribute> manipulateAttrs){
		for(Attribute attr : manipulateAttrs){
			if(attr.name.equals(name)){
				attr.value = value;
			}
		}
	}
	//把sku的属性map转换成属性列表
	public static ArrayList<Attribute> getAttributeFromSku(Sku sku){
		//[{"value":"白色","name":"颜色"},{"value":"XS","name":"尺寸"}]
		ArrayList<Attribute> ret =new ArrayList<Attribute>();
		// A missing map gives an empty list. Otherwise new Attribute objects are built on each
		// call, so changing them leaves the SKU untouched.
		if(sku.skuAttrMap == null){
			return ret;
		}
		Iterator<String> it=sku.skuAttrMap.keySet().iterator(); 
		while(it.hasNext()){
			 String key = it.next();
			    
			 String value = sku.skuAttrMap.get(key);
			 
			 Attribute attribute = new Attribute();
			 attribute.name = key;
			 attribute.value = value;
			 
			 ret.add(attribute);
			 
		}
				
		return ret;
	}
	/**
	 * 重新整理所有sku的属性信息
	 */
	public static void retrieveAllAttributeInfo(List<Sku> list){
		// Clearing first keeps an earlier list's state from mixing in; null or empty input leaves
		// everything empty.
		clearData();
		List<Sku> vo = list;
		if(vo == null || vo.isEmpty()){
			return;
		}
		Sku sku = vo.get(0);
		//得到属性集合
		Map<String, String> skuAttrMap = vo.get(0).skuAttrMap;
		//得到属性名字
		if(skuAttrMap != null){
			Iterator<String> it = skuAttrMap.keySet().iterator();
			while(it.hasNext()){
				String key = it.next();
				allAttributeNames.add(key);
			}
		}
		
		attributeNameCount = allAttributeNames.size();
		
		for(String nm:allAttributeNames){
			Attribute attribute = new Attribute();
			attribute.name = nm;
			attribute.value = "";
			selectedSpecAttribute.add(attribute);
			
		}
		
		for(String nm: allAttributeNames){
			ArrayList<Attribute> list2 = new ArrayList<Attribute>();
			allAttributes.put(nm, list2);
		}
		
		for(Sku queryVoSku: vo){
			
			querySku.add(queryVoSku);
			
			ArrayList<Attribute> attr = getAttributeFromSku(queryVoSku);
					
			transformedSkus.put(queryVoSku.id, attr);
			
			querySkuMap.put(queryVoSku.id, queryVoSku);
			
			// Only the first occurrence of each name/value pair is kept. For example, SKUs red/S
			// and red/M leave color as [red] and size as [S, M].
			for(Attribute attribute:attr){
				
				ArrayList<Attribute> sameNameAttr = allAttributes.get(attribute.name);
				if(hasAttribute(sameNameAttr,attribute)==null){
					sameNameAttr.add(attribute);
				}
			}
			
		}
	}
	
	public static void clearData(){
		querySku.clear();
		selectedSpecAttribute.clear();
		allAttributeNames.clear();
		allAttributes.clear();
		querySkuMap.clear();
		transformedSkus.clear();
	}
	
	/**
	 * a 是否包含 b 中所有非空的属性
	 */
	public static boolean attributesContainsAnother(ArrayList<Attribute> a, ArrayList<Attribute> b){
		// Values in b that EmptyUtils.isEmpty accepts are skipped, so a partial selection can
		// match. a = [red, S] contains b = [red, empty] but not b = [blue, empty]. An empty b
		// always gives true.
		boolean isDifferent = false;
		for(Attribute bAtt: b){
			if(!EmptyUtils.isEmpty(bAtt.value)){
				boolean itemIsSame = false;
				for(Attribute aAtt : a){
					if(aAtt.name.equals(bAtt.name)){
						if(bAtt.value.equals(aAtt.value)){
							itemIsSame = true;
							break;
						}
					}
				}
				if(!itemIsSame){
					isDifferent = true;
				}
			}
		}
		
		return  !isDifferent;
	}
	
	public static Sku getSkuFromSelectAttributes(ArrayList<Attribute> selectedAttribute){
		// A single SKU with no attributes is returned whatever the selection is.
		if(getNotAttribute()!=null){
			return getNotAttribute();
		}
		
		if(selectedAttribute==null || selectedAttribute.isEmpty()){
			return null;
		}
		
		// arrayListEqual does not skip empty values. A selection with any slot still empty
		// therefore matches only a SKU holding an empty value. The first match in list order wins.
		for(Sku queryVoSku: querySku){
			ArrayList<Attribute> skuAtt = getAttributeFromSku(queryVoSku);
			if(arrayListEqual(skuAtt,selectedAttribute)){
				return queryVoSku;
			}
		}
		
		return null;
	}
	
	public static Sku getNotAttribute(){
		if(querySku.size()==1){
			if(querySku.get(0).getSkuAttrMap().size() == 0){
				return querySku.get(0);
			}
		}
		return null;
	}
	/**
	 * a里面包不包含b 
	 */
	public static boolean arrayListEqual(ArrayList<Attribute> a, ArrayList<Attribute> b){
		//[{"value":"白色","name":"颜色"},{"value":"XS","name":"尺寸"}]
		//{"value":"XS","name":"尺寸"}
		boolean isDifferent = false;
		// Every entry of b needs an entry in a with the same name and value, empty values
		// included. Extra entries in a are ignored, and an empty b gives true.
		for(Attribute bAtt: b){
			boolean itemIsSame = false;
			for(Attribute aAtt : a){
				if(aAtt.name.equals(bAtt.name)){
					if(bAtt.value.equals(aAtt.value)){
						itemIsSame = true;
						break;
					}
				}
			}
			
			if(!itemIsSame){
				isDifferent = true;
			}
		}
		
		return  !isDifferent;
	}
	
	/**
	 * Copies each name and value into new objects so edits leave the original alone; null stays
	 * null.
	 */
	public static ArrayList<Attribute> cloneAttributes(ArrayList<Attribute> orig){
		ArrayList<Attribute> ret = new ArrayList<Attribute>();
		
		if(orig == null){
			ret = null;
		}else{
			for(Attribute attr:orig){
				Attribute clonedAttr = new Attribute();
				clonedAttr.name = attr.name;
				clonedAttr.value = attr.value;
				
				ret.add(clonedAttr);
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns the list's own first entry that matches name and value, so callers may change it. A
	 * null list gives null.
	 */
	public static Attribute hasAttribute(ArrayList<Attribute> arrayList, Attribute attribute){
		if(arrayList!=null){
			for(Attribute a:arrayList){
				if(a.name.equals(attribute.name) && a.value.equals(attribute.value)){
					return a;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 返回不可以选择的属性列表
	 */
	public static ArrayList<Attribute> getUnAvailableAttributes(ArrayList<Attribute> selectedAttribute){ 
		// Example with on-shelf SKUs red/S and blue/M and selection [red, empty]. For color, red
		// and blue each still match a SKU. For size, [red, S] matches but [red, M] does not, so
		// the result is [M].
		ArrayList<Attribute> ret = new ArrayList<Attribute>();
		if(querySku.isEmpty()){
			return ret;
		}
		
		Iterator<String> it = allAttributes.keySet().iterator();
		while(it.hasNext()){
			//每次循环检查要给属性
			String key = it.next();
			
			ArrayList<Attribute> attrs = allAttributes.get(key); //去到所有的属性值
			//修改已选择的属性
			Attribute att = null;
			// A fresh copy per name; within one name, each tried value overwrites the same slot.
			ArrayList<Attribute> clonedSelected = cloneAttributes(selectedAttribute); //用来操作的
				
			for(Attribute attr: attrs){
					
				att = hasAttribute(clonedSelected,attr);
					
				if(att!=null){
					//为了创造条件来试验，所以把要给操作的属性置空
					att.value=""; //那条才是需要被费掉的字段
					break;
				}
			}
			
			for(Attribute attr: attrs){
				//跳过被置空的值
				if(attr==att){
					continue;
				}
				//设置已选择的attribute
				modifyAttribute(attr.name,attr.value,clonedSelected);
				//然后在数据中找出符合这些属性的上架sku
				
					if(!containedCombinedSku(clonedSelected)){
						ret.add(attr);
					}
				
			}

		}
		
		return ret;
	}
	
	/**
	 * A null SKU or null state gives false; a state of " 1 " counts as on shelf after trimming.
	 */
	public static boolean isProductOnShelf(Sku sku){
		if(sku!=null){
			String state = sku.getState();
			
			if(state!=null && state.trim().equals(Sku.onShelf)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 是否包含组合sku
	 */
	public static boolean containedCombinedSku(ArrayList<Attribute> combinedSku){
		
		// Walks every id in hash map order and skips SKUs not on shelf. It stops at the first SKU
		// whose attributes contain all non-empty values of combinedSku.
		Iterator<Integer> it = transformedSkus.keySet().iterator();
		
		boolean contained = false;
		//遍历所有的sku	
		while(it.hasNext()){
			
			Integer key = it.next();
			//得到其中一个sku
			Sku sku = querySkuMap.get(key);
			
			if(! isProductOnShelf(sku)){//如果没有上线就跳过该sku
				continue;
			}
			//一个有预定义的属性数据（颜色和尺寸）的sku
			ArrayList<Attribute> skuAttrs = transformedSkus.get(key);
		
			
			//判断skuAttrs里面是否包含了 combinedSku
			if(attributesContainsAnother(skuAttrs, combinedSku)){
				contained = true;
				break;
			}
			
			
		}
		return contained;
	}
}
