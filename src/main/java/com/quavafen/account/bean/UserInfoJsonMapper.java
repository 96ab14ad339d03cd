/*
 * Converts UserInfo and UserCarInfo objects to and from org.json objects under fixed key names;
 * AccountNetController uses it to send profile and car data. parseUserInfo builds a UserInfo field
 * by field and hands each car to parseCarInfo and each phone-book entry to
 * PhoneBookInfo.parseJson. userInfoToJson reverses this through carInfoToJson and
 * PhoneBookInfo.toJson, using the same keys. Missing keys fall back to null, 0 or an empty string.
 * JSONObject.put removes a key when given null, so null strings are left out on output and read
 * back as null.
 */
package com.quavafen.account.bean;

import com.quavafen.assist.phonebook.PhoneBookInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoJsonMapper {
	/**
	 * 解析用户信息,包括个人基本信息和所使用的车信息
	 */
	public static UserInfo parseUserInfo(JSONObject jsonUserInfo){
		// Returns null only for null input. Any non-null object gives a UserInfo, even with no
		// known keys, because every field has a fallback.
		UserInfo ui = null;
		if(jsonUserInfo != null){
			ui = new UserInfo();
			ui.setUserId(jsonUserInfo.optString("userid", null));
			ui.setPetName(jsonUserInfo.optString("petname", null));
			ui.setCredit(jsonUserInfo.optInt("credit", 0));
			ui.setLevel(jsonUserInfo.optInt("level", 0));
			// optString without a fallback gives an empty string, not null, when the key is
			// absent; the same holds for oil and moneyfromshare below.
			ui.setLevelText(jsonUserInfo.optString("leveltext"));
			ui.setBalance(jsonUserInfo.optString("balance", null));
			ui.setLastLogTime(jsonUserInfo.optString("lastlogtime", null));
			ui.setCreateTime(jsonUserInfo.optString("createtime", null));
			ui.setMobileNum(jsonUserInfo.optString("mobnum", null));
			ui.setBirthday(jsonUserInfo.optString("birthday", null));
			ui.setWeibo(jsonUserInfo.optString("weibo", null));
			ui.setQq(jsonUserInfo.optString("qq", null));
			ui.setWechat(jsonUserInfo.optString("wechat", null));
			ui.setSex(jsonUserInfo.optInt("sex", 0));
			ui.setIcon(jsonUserInfo.optString("icon", null));
			ui.setCity(jsonUserInfo.optString("city", null));
			ui.setCollectNum(jsonUserInfo.optInt("collect_num", 0));
			ui.setOil(jsonUserInfo.optString("oil"));
			ui.setCoupon(jsonUserInfo.optDouble("coupon", 0));
			
			UserCarInfo car = null;
			// optJSONArray returns null for an absent or non-array value, which leaves carList
			// null, while an empty array gives an empty list. Entries that are not objects are
			// skipped.
			JSONArray jsonCarList = jsonUserInfo.optJSONArray("mycarlist");
			if(jsonCarList != null){
				ArrayList<UserCarInfo> carList = new ArrayList<UserCarInfo>();
				for(int i = 0; i < jsonCarList.length(); i++){
					JSONObject jsonObject = jsonCarList.optJSONObject(i);
					if(jsonObject != null){
						car = parseCarInfo(jsonObject);
						if(car != null)
							carList.add(car);
					}
				}
				ui.setCarList(carList);
			}
			
			PhoneBookInfo phoneBook = null;
			// The same rules as for cars: an absent auxiliarylist leaves the phone-book list null,
			// and each object entry becomes a new PhoneBookInfo.
			JSONArray auxiliaryJsonArray = jsonUserInfo.optJSONArray("auxiliarylist");
			if(auxiliaryJsonArray != null){
				ArrayList<PhoneBookInfo> phoneBookList = new ArrayList<PhoneBookInfo>();
				for(int i = 0; i < auxiliaryJsonArray.length(); i++){
					JSONObject jsonObject = auxiliaryJsonArray.optJSONObject(i);
					if(jsonObject != null){
						phoneBook = new PhoneBookInfo();
						phoneBook.parseJson(jsonObject);
						phoneBookList.add(phoneBook);
					}
				}
				ui.setPhoneBookList(phoneBookList);
			}
			
			ui.setMoneyFromShare(jsonUserInfo.optString("moneyfromshare"));
			// Only the value 1 counts as true; an absent key or any other number gives false.
			ui.setCheckInRemind(jsonUserInfo.optInt("checkinremind") == 1);
		}
		return ui;
	}
	
	/**
	 * 用户个人基本信息和所使用的车信息json化
	 */
	public static String toJsonString(UserInfo ui){
		// Null in, null out; otherwise the compact string form of userInfoToJson.
		String uiJsonStr = null;
		if(ui != null){
			uiJsonStr = userInfoToJson(ui).toString();
		}
		return uiJsonStr;
	}
	
	/**
	 * ui must be non-null. If a put throws JSONException, for example for a NaN or infinite
	 * coupon, the trace is printed and the object is returned holding only the keys put before it.
	 */
	public static JSONObject userInfoToJson(UserInfo ui){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", ui.getUserId());
			jsonObject.put("petname", ui.getPetName());
			jsonObject.put("credit", ui.getCredit());
			jsonObject.put("level", ui.getLevel());
			jsonObject.put("leveltext", ui.getLevelText());
			jsonObject.put("balance", ui.getBalance());
			jsonObject.put("lastlogtime", ui.getLastLogTime());
			jsonObject.put("createtime", ui.getCreateTime());
			jsonObject.put("mobnum", ui.getMobileNum());
			jsonObject.put("birthday", ui.getBirthday());
			jsonObject.put("weibo", ui.getWeibo());
			jsonObject.put("qq", ui.getQq());
			jsonObject.put("wechat", ui.getWechat());
			jsonObject.put("sex", ui.getSex());
			jsonObject.put("icon", ui.getIcon());
			jsonObject.put("city", ui.getCity());
			jsonObject.put("collect_num", ui.getCollectNum());
			jsonObject.put("oil", ui.getOil());
			jsonObject.put("coupon", ui.getCoupon());
			
			//转换车信息
			ArrayList<UserCarInfo> carList = ui.getCarList();
			JSONArray jsonCarList = new JSONArray();
			// mycarlist is written only when carList is non-null, so a null list stays absent and
			// parses back to null. Null cars are skipped rather than written.
			if(carList != null){
				for(UserCarInfo car : carList){
					if(car != null)
						jsonCarList.put(carInfoToJson(car));
				}
				jsonObject.put("mycarlist", jsonCarList);
			}
			//转换辅助电话
			ArrayList<PhoneBookInfo> phoneBookList = ui.getPhoneBookList();
			JSONArray jsonPhoneBookList = new JSONArray();
			// Each phone-book entry must be non-null, since toJson is called on it directly.
			if(phoneBookList != null){
				for(PhoneBookInfo phoneBook : phoneBookList){
					jsonPhoneBookList.put(phoneBook.toJson());
				}
				jsonObject.put("auxiliarylist", jsonPhoneBookList);
			}
			jsonObject.put("moneyfromshare", ui.getMoneyFromShare());
			jsonObject.put("checkinremind", ui.isCheckInRemind() ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	
	/**
	 * 解析用户车信息
	 */
	public static UserCarInfo parseCarInfo(JSONObject jsonCarInfo){
		// Null input returns null. Otherwise absent numeric keys default to 0 and absent strings
		// default to null.
		UserCarInfo car = null;
		if(jsonCarInfo == null){
			car = null;
		}else{
			car = new UserCarInfo();
			car.setId(jsonCarInfo.optLong("id", 0));
			car.setIcon(jsonCarInfo.optString("icon", null));
			car.setBrandName(jsonCarInfo.optString("brandname", null));
			car.setBrandId(jsonCarInfo.optLong("brandid", 0));
			car.setBrandUrl(jsonCarInfo.optString("brandurl", null));
			car.setBigType(jsonCarInfo.optLong("bigtype", 0));
			car.setBigTypeName(jsonCarInfo.optString("bigtypename", null));
			
			car.setSmallType(jsonCarInfo.optLong("smalltype", 0));
			car.setSmallTypeName(jsonCarInfo.optString("smalltypename", null));
			
			car.setName(jsonCarInfo.optString("name", null));
			car.setLicense(jsonCarInfo.optString("licen", null));
			car.setEngine(jsonCarInfo.optString("engine", null));
			
			car.setIcon(jsonCarInfo.optString("icon", null));
			car.setFrame(jsonCarInfo.optString("frame", null));
			// isdefault 1 means default; any other value, or no value, means not default.
			car.setDefault(jsonCarInfo.optInt("isdefault", 0) == 1);
			car.setUserCarId(jsonCarInfo.optLong("usercarid", 0));
			
			
		}
		return car;
	}
	
	/**
	 * 将车信息json化
	 */
	public static JSONObject carInfoToJson(UserCarInfo car){
		// A null car gives null; userInfoToJson never passes one because it skips null cars.
		// Writes the same keys that parseCarInfo reads. A put failure is printed and the partly
		// filled object is returned.
		JSONObject jsonObject = null;
		if(car == null){
			jsonObject = null;
		}else{
			jsonObject = new JSONObject();
			try {
				jsonObject.put("id", car.getId());
				jsonObject.put("brandname", car.getBrandName());
				jsonObject.put("brandid", car.getBrandId());
				jsonObject.put("bigtype", car.getBigType());
				jsonObject.put("bigtypename", car.getBigTypeName());
				
				jsonObject.put("smalltype", car.getSmallType());
				jsonObject.put("smalltypename", car.getSmallTypeName());
				
				jsonObject.put("name", car.getName());
				jsonObject.put("licen", car.getLicense());
				jsonObject.put("engine", car.getEngine());
				
				jsonObject.put("icon", car.getIcon());
				jsonObject.put("frame", car.getFrame());
				jsonObject.put("isdefault", car.isDefault()?1:0);
				jsonObject.put("usercarid", car.getUserCarId());
				jsonObject.put("brandurl", car.getBrandUrl());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return jsonObject;
	}
}
