/*
 * Holds a user's profile, cars and phone-book entries, and carries them between Android components
 * as a Parcelable. writeToParcel and the private Parcel constructor handle the same fields in the
 * same order, and the CREATOR field hands parceled data to that constructor. getDefaultCar,
 * getCarAt and setCarAt pick or replace entries in carList, which may be null until it is set. The
 * copy constructor and the list setters store list references directly, so a copy and its source
 * hold the same car and phone-book list objects.
 */
package com.quavafen.account.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quavafen.assist.phonebook.PhoneBookInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class UserInfo implements Parcelable{
	public static final int TYPE_NONE = 0;
	public static final int TYPE_FIRST = 1;
	public static final int TYPE_SECOND = 2;
	
	private String userId;	//用户的唯一标识
	private String petName; //用户名称
	private String levelText; //用户等级文本
	private int sex;	   //用户性别
	private int credit;        //用户的积分
	private String balance;    //用户余额
	private String lastLogTime;//最近一次登录时间
	private String createTime; //用户创建时间
	private String mobileNum;  //用户绑定的手机号
	private String birthday;   //生日
	private String weibo;      //用户微博
	private String qq;         //用户QQ号
	private String wechat;     //用户微信
	private int collectNum; 	//收藏个数
	private String icon;		//头像地址
	private String city;
	private ArrayList<UserCarInfo> carList; //车信息列表
	private double coupon; 		//卡劵值
	private ArrayList<PhoneBookInfo> phoneBookList; //用户存储的辅助电话
	private String moneyFromShare; //分享所得金额
	private boolean checkInRemind; //是否有签到提醒

	public UserInfo(){
		
	}
	/**
	 * Copies the profile fields through the other object's getters. getCarList and
	 * getPhoneBookList return the fields themselves, so both objects end up holding the same list
	 * instances, and adding or replacing a car through one is visible through the other.
	 */
	public UserInfo(UserInfo anther) {
		super();
		this.userId = anther.getUserId();
		this.petName = anther.getPetName();
		this.sex = anther.getSex();
		this.levelText = anther.getLevelText();
		this.credit = anther.getCredit();
		this.balance = anther.getBalance();
		this.createTime = anther.getCreateTime();
		this.lastLogTime = anther.getLastLogTime();
		this.mobileNum = anther.getMobileNum();
		this.birthday = anther.getBirthday();
		this.weibo = anther.getWeibo();
		this.qq = anther.getQq();
		this.wechat = anther.getWechat();
		this.city = anther.getCity();
		this.icon = anther.getIcon();
		this.collectNum = anther.getCollectNum();
		this.level =  anther.getLevel();
		this.oil = anther.getOil();
		this.carList = anther.getCarList();
		this.coupon = anther.getCoupon();
		this.phoneBookList = anther.getPhoneBookList();
		this.moneyFromShare = anther.getMoneyFromShare();
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPetName() {
		return petName;
	}

	public void setPetName(String petName) {
		this.petName = petName;
	}

	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getLevelText() {
		return levelText;
	}
	public void setLevelText(String level) {
		this.levelText = level;
	}
	public int getCredit() {
		return credit;
	}
	public void setCredit(int credit) {
		this.credit = credit;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getLastLogTime() {
		return lastLogTime;
	}
	public void setLastLogTime(String lastLogTime) {
		this.lastLogTime = lastLogTime;
	}
	
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getWeibo() {
		return weibo;
	}
	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getWechat() {
		return wechat;
	}
	public void setWechat(String wechat) {
		this.wechat = wechat;
	}
	public int getCollectNum() {
		return collectNum;
	}
	public void setCollectNum(int collectNum) {
		this.collectNum = collectNum;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	/**
	 * Returns the first non-empty account in the order weibo, qq, wechat, or null when all three
	 * are null or empty. For example, weibo "" and qq "123" gives "123", even if wechat is also
	 * set.
	 */
	public String getSocialAccount(){
		String temp = null;
		if(weibo != null && !TextUtils.isEmpty(weibo)){
			temp = weibo;
		}else if(qq != null && !TextUtils.isEmpty(qq)){
			temp = qq;
		}else if(wechat != null && !TextUtils.isEmpty(wechat)){
			temp = wechat;
		}
		return temp;
	}
	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}
		
	public String getMobileNum() {
		return mobileNum;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public ArrayList<UserCarInfo> getCarList() {
		return carList;
	}
	public void setCarList(ArrayList<UserCarInfo> carList) {
		this.carList = carList;
	}
	
	/**
	 * Returns null only when carList is null or empty. If two cars are flagged default, the
	 * earlier one wins because the loop breaks at the first match.
	 */
	public UserCarInfo getDefaultCar(){
		UserCarInfo car = null;
		if(carList != null && !carList.isEmpty()){
			for(UserCarInfo userCarInfo : carList){
				if(userCarInfo.isDefault()){
					car = userCarInfo;
					break;
				}
			}
			//如果没有默认值，就拿列表中的第一个
			if(car == null){
				car = carList.get(0);
			}
		}
		return car;
	}
	/**
	 * Returns null for a null or empty list or a position at or beyond size; for example, position
	 * 2 on a two-car list gives null. Only the upper bound is tested, so position must not be
	 * negative.
	 */
	public UserCarInfo getCarAt(int position){
		UserCarInfo car = null;
		if(carList != null && !carList.isEmpty() && position < carList.size()){
			car = carList.get(position);
		}
		return car;
	}
	/**
	 * Creates the list on first use. On an empty list the car is appended and position is ignored,
	 * so any position works for the first car. On a non-empty list ArrayList.set replaces an entry
	 * and throws IndexOutOfBoundsException unless 0 <= position < size, so this method never grows
	 * a non-empty list.
	 */
	public void setCarAt(UserCarInfo car, int position){
		if(carList == null){
			carList = new ArrayList<UserCarInfo>();
		}
		if(carList.isEmpty()){
			carList.add(car);
		}else{
			carList.set(position, car);			
		}
	}
	public double getCoupon() {
		return coupon;
	}
	public void setCoupon(double coupon) {
		this.coupon = coupon;
	}
	/**
	 * Zero means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Parcel values are read back by position, not by name, so this write order must match the
	 * reads in UserInfo(Parcel) exactly. A new field has to be added at the same spot in both
	 * methods.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(userId);
		out.writeString(petName);
		out.writeString(icon);
		out.writeInt(level);
		out.writeInt(credit);
		out.writeString(balance);
		out.writeString(createTime);
		out.writeString(lastLogTime);
		out.writeString(mobileNum);
		out.writeString(birthday);
		out.writeString(weibo);
		out.writeString(qq);
		out.writeString(wechat);
		out.writeString(city);
		out.writeInt(sex);
		out.writeInt(collectNum);
		out.writeString(oil);
		out.writeDouble(coupon);
		// A null or empty car list is written as a null array, and the reader turns that back into
		// a null carList, so an empty list comes back as null.
		if(carList != null && !carList.isEmpty()){
			out.writeParcelableArray((UserCarInfo[])carList.toArray(new UserCarInfo[carList.size()]), flags);
		}else{
			out.writeParcelableArray(null, flags);
		}
		out.writeTypedList(phoneBookList);
		out.writeString(moneyFromShare);
		// Stored as 1 or 0 and read back as true only for 1.
		out.writeInt(checkInRemind ? 1 : 0);
	}
	
	
	public String getOil() {
		return oil;
	}
	public void setOil(String oil) {
		this.oil = oil;
	}

	/**
	 * Android looks up this static field by name to rebuild UserInfo objects and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>(){
		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}
		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
	private UserInfo(Parcel in){
		this.userId = in.readString();
		this.petName = in.readString();
		this.icon = in.readString();
		this.level = in.readInt();
		this.credit = in.readInt();
		this.balance = in.readString();
		this.createTime = in.readString();
		this.lastLogTime = in.readString();
		this.mobileNum = in.readString();
		this.birthday = in.readString();
		this.weibo = in.readString();
		this.qq = in.readString();
		this.wechat = in.readString();
		this.city = in.readString();
		this.sex = in.readInt();
		this.collectNum =  in.readInt();
		this.oil = in.readString();
		this.coupon = in.readDouble();
		// UserCarInfo's class loader is passed so the array elements can be re-created as
		// UserCarInfo objects.
		Parcelable[] pa = in.readParcelableArray(UserCarInfo.class.getClassLoader());
		if(pa != null && pa.length > 0){
			// The elements are copied into a UserCarInfo array, which throws ArrayStoreException
			// if an element is of another type. They are then added to a new ArrayList that
			// belongs to this object alone.
			Object[] objs = Arrays.asList(pa).toArray(new UserCarInfo[pa.length]);
			List<Object> temp = Arrays.asList(objs);
			carList = new ArrayList<UserCarInfo>();
			carList.addAll((Collection) temp);
		}else{
			carList = null;
		}
		// phoneBookList is never null after unparceling, because the list is created here before
		// readTypedList fills it.
		phoneBookList = new ArrayList<PhoneBookInfo>();
		in.readTypedList(phoneBookList, PhoneBookInfo.CREATOR);
		this.moneyFromShare = in.readString();
		this.checkInRemind = in.readInt() == 1;
	}

	/**
	 * level is parceled as an int right after icon, and oil as a string right after collectNum, in
	 * both parcel methods.
	 */
	private String oil;
	private int level;
	public ArrayList<PhoneBookInfo> getPhoneBookList() {
		return phoneBookList;
	}
	public void setPhoneBookList(ArrayList<PhoneBookInfo> phoneBookList) {
		this.phoneBookList = phoneBookList;
	}
	
	public String getMoneyFromShare() {
		return moneyFromShare;
	}
	public void setMoneyFromShare(String moneyFromShare) {
		this.moneyFromShare = moneyFromShare;
	}
	public boolean isCheckInRemind() {
		return checkInRemind;
	}
	public void setCheckInRemind(boolean checkInRemind) {
		this.checkInRemind = checkInRemind;
	}
	
}
