/*
 * Carries one order between the parser, the list and the detail screens as plain fields with
 * accessors, and copies it between screens through Parcel. writeToParcel and the Parcel
 * constructor must write and read every field in the same order; lists go with a marker or count
 * ahead of their contents so that null survives the trip. Offers and price items are cut down to
 * two values each on the way.
 */
package com.quavafen.mine.order.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavafen.carlife.edit.bean.GasStationPriceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One order as the order service answers it (OrderJsonParser.parseOrder): the product bought, the
 * express address, the prices, the status and the texts shown with it. Parcelable, so screens pass
 * it to each other; the checked flag is list state only and is not parcelled.
 */
public class OrderInfo implements Parcelable {

	/** The product's id. */
	private long id;
	private String name;
	/**
	 * Money values are plain doubles; nothing here rounds them.
	 */
	private double expressFee;
	private String expressProvince;
	private String expressCity;
	private String expressRegion;
	private String expressStreet;
	private String expressZip;
	private String expressName;
	private String phone;
	/** The order's content as HTML, shown in a web view. */
	private String description;
	private String icon;
	private double price;
	private double oldPrice;
	/**
	 * Stored as given, not worked out from price, num and the express fee.
	 */
	private double totalPrice;
	private int num;
	private int action;
	private String value;
	private String distance;
	/**
	 * A whole number here (long), unlike the double star of OrderComment.
	 */
	private long star;
	private double lng;
	private double lat;
	/**
	 * Passed to the pay screen by OrderActionHelper together with orderId.
	 */
	private int serviceType;
	private int commentNum;
	private String prodType;
	/**
	 * Read through canRefund, not through a getter named after the field.
	 */
	private boolean refundable;
	private boolean needFd;
	private boolean showFd;
	private long merchantId;
	/**
	 * May stay null; the parcel keeps null apart from an empty list.
	 */
	private List<GasStationPriceBean> gasPrices;
	/**
	 * 1 waiting for payment, 2 paid and not used, 3 being handled, 4 refunding, 5 refunded, 6
	 * finished, 7 refund failed; 0 and -1 closed.
	 */
	private int status;
	/**
	 * The status as display text, kept apart from the numeric code that OrderActionHelper tests.
	 */
	private String statusStr;
	private String ctime;
	/** Short lines of what was bought, shown under the name in the list. */
	private ArrayList<String> orderContent;
	/**
	 * The order's own id, apart from id, which is the product's; the pay screen is opened with
	 * this one.
	 */
	private long orderId;
	private String cancelTime;
	/** The coupon codes (services) the order gives, shown while it is not used. */
	private ArrayList<ServiceItem> offers;
	private ArrayList<OrderPriceInfo> priceList;
	/** Explanations shown with the order. */
	private ArrayList<String> prompts;

	/**
	 * Starts false and is false again after unparcelling.
	 */
	private boolean checked;

	public OrderInfo() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getExpressFee() {
		return expressFee;
	}

	public void setExpressFee(double expressFee) {
		this.expressFee = expressFee;
	}

	public String getExpressProvince() {
		return expressProvince;
	}

	public void setExpressProvince(String expressProvince) {
		this.expressProvince = expressProvince;
	}

	public String getExpressCity() {
		return expressCity;
	}

	public void setExpressCity(String expressCity) {
		this.expressCity = expressCity;
	}

	public String getExpressRegion() {
		return expressRegion;
	}

	public void setExpressRegion(String expressRegion) {
		this.expressRegion = expressRegion;
	}

	public String getExpressStreet() {
		return expressStreet;
	}

	public void setExpressStreet(String expressStreet) {
		this.expressStreet = expressStreet;
	}

	public String getExpressZip() {
		return expressZip;
	}

	public void setExpressZip(String expressZip) {
		this.expressZip = expressZip;
	}

	public String getExpressName() {
		return expressName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public long getStar() {
		return star;
	}

	public void setStar(long star) {
		this.star = star;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public String getProdType() {
		return prodType;
	}

	public void setProdType(String prodType) {
		this.prodType = prodType;
	}

	public boolean canRefund() {
		return refundable;
	}

	public void setRefundable(boolean refundable) {
		this.refundable = refundable;
	}

	public void setNeedFd(boolean needFd) {
		this.needFd = needFd;
	}

	public void setShowFd(boolean showFd) {
		this.showFd = showFd;
	}

	public long getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(long merchantId) {
		this.merchantId = merchantId;
	}

	public void setGasPrices(List<GasStationPriceBean> gasPrices) {
		this.gasPrices = gasPrices;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	/**
	 * Returns orderContent under another name.
	 */
	public ArrayList<String> getSubNames() {
		return orderContent;
	}

	public void setOrderContent(ArrayList<String> orderContent) {
		this.orderContent = orderContent;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(String cancelTime) {
		this.cancelTime = cancelTime;
	}

	/**
	 * Returns offers; these are ServiceItems, not the OrderCoupon type.
	 */
	public ArrayList<ServiceItem> getCoupons() {
		return offers;
	}

	public void setOffers(ArrayList<ServiceItem> offers) {
		this.offers = offers;
	}

	/**
	 * Returns priceList, the (name, price) lines.
	 */
	public ArrayList<OrderPriceInfo> getPriceInfos() {
		return priceList;
	}

	public void setPriceList(ArrayList<OrderPriceInfo> priceList) {
		this.priceList = priceList;
	}

	/**
	 * Returns prompts.
	 */
	public ArrayList<String> getExplains() {
		return prompts;
	}

	public void setPrompts(ArrayList<String> prompts) {
		this.prompts = prompts;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match OrderInfo(Parcel) below. Offers and price items are written as
	 * their (id, name) and (name, price) pairs.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeDouble(expressFee);
		dest.writeString(expressProvince);
		dest.writeString(expressCity);
		dest.writeString(expressRegion);
		dest.writeString(expressStreet);
		dest.writeString(expressZip);
		dest.writeString(expressName);
		dest.writeString(phone);
		dest.writeString(description);
		dest.writeString(icon);
		dest.writeDouble(price);
		dest.writeDouble(oldPrice);
		dest.writeDouble(totalPrice);
		dest.writeInt(num);
		dest.writeInt(action);
		dest.writeString(value);
		dest.writeString(distance);
		dest.writeLong(star);
		dest.writeDouble(lng);
		dest.writeDouble(lat);
		dest.writeInt(serviceType);
		dest.writeInt(commentNum);
		dest.writeString(prodType);
		// Booleans go in as 1 or 0 and come back true only for 1.
		dest.writeInt(refundable ? 1 : 0);
		dest.writeInt(needFd ? 1 : 0);
		dest.writeInt(showFd ? 1 : 0);
		dest.writeLong(merchantId);
		// A -1 marker stands for null; 1 means the typed list follows, so an empty list comes back
		// empty rather than null.
		dest.writeInt(gasPrices == null ? -1 : 1);
		if (gasPrices != null) {
			dest.writeTypedList(gasPrices);
		}
		dest.writeInt(status);
		dest.writeString(statusStr);
		dest.writeString(ctime);
		// Same -1 or 1 marker, then the string list.
		dest.writeInt(orderContent == null ? -1 : 1);
		if (orderContent != null) {
			dest.writeStringList(orderContent);
		}
		dest.writeLong(orderId);
		dest.writeString(cancelTime);
		// Here the count itself is the marker: null writes -1, and three offers write 3 followed
		// by three (id, name) pairs.
		dest.writeInt(offers == null ? -1 : offers.size());
		if (offers != null) {
			for (ServiceItem item : offers) {
				// A null entry is written as id 0 and a null name, so it comes back as an empty
				// ServiceItem, not as null.
				dest.writeLong(item == null ? 0 : item.getId());
				dest.writeString(item == null ? null : item.getName());
			}
		}
		// Price items keep only name and price, both strings.
		dest.writeInt(priceList == null ? -1 : priceList.size());
		if (priceList != null) {
			for (OrderPriceInfo item : priceList) {
				dest.writeString(item == null ? null : item.getName());
				dest.writeString(item == null ? null : item.getPrice());
			}
		}
		// prompts use the same -1 or 1 marker as orderContent.
		dest.writeInt(prompts == null ? -1 : 1);
		if (prompts != null) {
			dest.writeStringList(prompts);
		}
	}

	/**
	 * Reads in exactly the order writeToParcel writes; a new field must go at the same place in
	 * both, or every later value is read from the wrong position.
	 */
	protected OrderInfo(Parcel in) {
		id = in.readLong();
		name = in.readString();
		expressFee = in.readDouble();
		expressProvince = in.readString();
		expressCity = in.readString();
		expressRegion = in.readString();
		expressStreet = in.readString();
		expressZip = in.readString();
		expressName = in.readString();
		phone = in.readString();
		description = in.readString();
		icon = in.readString();
		price = in.readDouble();
		oldPrice = in.readDouble();
		totalPrice = in.readDouble();
		num = in.readInt();
		action = in.readInt();
		value = in.readString();
		distance = in.readString();
		star = in.readLong();
		lng = in.readDouble();
		lat = in.readDouble();
		serviceType = in.readInt();
		commentNum = in.readInt();
		prodType = in.readString();
		refundable = in.readInt() == 1;
		needFd = in.readInt() == 1;
		showFd = in.readInt() == 1;
		merchantId = in.readLong();
		// Any marker other than -1 means a list follows.
		if (in.readInt() != -1) {
			gasPrices = in.createTypedArrayList(GasStationPriceBean.CREATOR);
		}
		status = in.readInt();
		statusStr = in.readString();
		ctime = in.readString();
		if (in.readInt() != -1) {
			orderContent = in.createStringArrayList();
		}
		orderId = in.readLong();
		cancelTime = in.readString();
		int count = in.readInt();
		// 0 gives an empty list and -1 leaves the field null, matching what was written.
		if (count >= 0) {
			offers = new ArrayList<ServiceItem>();
			for (int i = 0; i < count; i++) {
				// Offers come back with only id and name set; the other ServiceItem fields keep
				// their defaults.
				ServiceItem item = new ServiceItem();
				item.setId(in.readLong());
				item.setName(in.readString());
				offers.add(item);
			}
		}
		// count is reused for the price list's own count.
		count = in.readInt();
		if (count >= 0) {
			priceList = new ArrayList<OrderPriceInfo>();
			for (int i = 0; i < count; i++) {
				// Price items likewise carry only name and price.
				OrderPriceInfo item = new OrderPriceInfo();
				item.setName(in.readString());
				item.setPrice(in.readString());
				priceList.add(item);
			}
		}
		if (in.readInt() != -1) {
			prompts = in.createStringArrayList();
		}
	}

	/**
	 * Required by Parcelable; Android calls it to rebuild the order from an Intent or Bundle.
	 */
	public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {

		@Override
		public OrderInfo createFromParcel(Parcel source) {
			return new OrderInfo(source);
		}

		@Override
		public OrderInfo[] newArray(int size) {
			return new OrderInfo[size];
		}
	};
}
