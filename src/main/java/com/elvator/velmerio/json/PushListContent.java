/*
 * Holds one entry of a push message list: a member's product fitting record, an attached coupon
 * and the message text. Most string getters swap a blank stored value for an empty string. Two
 * derived getters turn the raw coupon fields into display text: a validity range built from the
 * start and end timestamps, and a coupon description whose wording depends on couponType.
 */
package com.elvator.velmerio.json;

import com.elvator.velmerio.utils.EmptyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushListContent {

	private long id;
	
	private long memberId;
	
	private long mallActivityProductId;
	
	private  long prodectSkuId;
	
	private String imageUrl;
	
	private double fittingPrice;
	
	private String storeName;
	
	private String counterName;
	
	private double price;
	
	private long fittingCreateTime;
	
	private long couponId;
	
	//Coupon Value Rule
	private int couponType;
	
	/**
	 * Amount or discount held as text. When it is blank, getCouponInfoByRule returns an empty
	 * string whatever the type is.
	 */
	private String couponValue;
		
	/**
	 * Spending threshold, read only for coupon type 3.
	 */
	private String couponRule;
	
	/**
	 * Epoch milliseconds, passed straight to new Date in getCouponValidityDate; couponEndTime is
	 * used the same way.
	 */
	private long couponStartTime;
	
	private long couponEndTime;
	
	private String couponCode;
	
	private String title;
	
	private String body;
	
	private String redirectUri;
	
	private String detailContent;
	
	private double reducePrice;
	
	private String couponSource;

	public String getCouponSource() {
		return couponSource;
	}

	public void setCouponSource(String couponSource) {
		this.couponSource = couponSource;
	}

	public double getReducePrice() {
		return reducePrice;
	}

	public void setReducePrice(double reducePrice) {
		this.reducePrice = reducePrice;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public long getMallActivityProductId() {
		return mallActivityProductId;
	}

	public void setMallActivityProductId(long mallActivityProductId) {
		this.mallActivityProductId = mallActivityProductId;
	}

	public long getProdectSkuId() {
		return prodectSkuId;
	}

	public void setProdectSkuId(long prodectSkuId) {
		this.prodectSkuId = prodectSkuId;
	}

	/**
	 * Whatever EmptyUtils.isBlank accepts comes back as an empty string. The title, body and
	 * redirectUri getters have no such substitution and return the stored value as is.
	 */
	public String getImageUrl() {
		return EmptyUtils.isBlank(imageUrl)?"":imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public double getFittingPrice() {
		return fittingPrice;
	}

	public void setFittingPrice(double fittingPrice) {
		this.fittingPrice = fittingPrice;
	}

	public String getStoreName() {
		return EmptyUtils.isBlank(storeName)?"":storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getCounterName() {
		return EmptyUtils.isBlank(counterName)?"":counterName;
	}

	public void setCounterName(String counterName) {
		this.counterName = counterName;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getFittingCreateTime() {
		return fittingCreateTime;
	}

	public void setFittingCreateTime(long createTime) {
		this.fittingCreateTime = createTime;
	}

	public long getCouponId() {
		return couponId;
	}

	public void setCouponId(long couponId) {
		this.couponId = couponId;
	}

	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}

	public long getCouponStartTime() {
		return couponStartTime;
	}

	public void setCouponStartTime(long couponStartTime) {
		this.couponStartTime = couponStartTime;
	}

	public long getCouponEndTime() {
		return couponEndTime;
	}

	public void setCouponEndTime(long couponEndTime) {
		this.couponEndTime = couponEndTime;
	}

	public String getCouponCode() {
		return EmptyUtils.isBlank(couponCode)?"":couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public String getCouponValue() {
		return EmptyUtils.isBlank(couponValue)?"":couponValue;
	}

	public void setCouponValue(String couponValue) {
		this.couponValue = couponValue;
	}

	public String getCouponRule() {
		return EmptyUtils.isBlank(couponRule)?"":couponRule;
	}

	public void setCouponRule(String couponRule) {
		this.couponRule = couponRule;
	}

	public String getDetailContent() {
		return EmptyUtils.isBlank(detailContent)?"":detailContent;
	}

	public void setDetailContent(String detailContent) {
		this.detailContent = detailContent;
	}

	public String getCouponValidityDate(){
		// A new formatter is built on each call and uses the JVM default time zone. The result
		// reads 使用期限： followed by start and end as yyyy.MM.dd-yyyy.MM.dd.
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
		return "使用期限："+format.format(new Date(couponStartTime))+"-"+format.format(new Date(couponEndTime));
	}
	
	public String getCouponInfoByRule(){
		
		String couponInfo = "";
		
		// A blank value yields an empty string before couponType is looked at.
		if(EmptyUtils.isBlank(couponValue)){
			return couponInfo;
		}
		
		StringBuilder couponInfoBuilder = new StringBuilder("");
		
		// Examples: type 1 with value 50 gives 50元现金券, and type 2 with value 8 gives 8折. Type 3
		// with rule 200 and value 30 gives 满200减30. Type 3 with a blank rule gives an empty
		// string, as does any other type.
		switch (couponType) {
		case 1:
			couponInfoBuilder.append(couponValue);
			couponInfoBuilder.append("元现金券");
			break;
		case 2:
			couponInfoBuilder.append(couponValue);
			couponInfoBuilder.append("折");
			break;
		case 3:
			if(!EmptyUtils.isBlank(couponRule)){
				couponInfoBuilder.append("满");
				couponInfoBuilder.append(couponRule);
				couponInfoBuilder.append("减");
				couponInfoBuilder.append(couponValue);
			}
			break;
		default:
			break;
		}
		
		return couponInfoBuilder.toString();
	}
}
