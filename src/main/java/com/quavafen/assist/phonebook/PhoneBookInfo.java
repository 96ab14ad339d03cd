/*
 * Holds one phone book entry and moves it between three forms: server JSON read by parseJson, JSON
 * written by toJson with the same keys, and an Android Parcel. writeToParcel and the private
 * Parcel constructor must keep the same field order. Two entries count as equal when service type
 * and id match, whatever their other fields hold.
 */
package com.quavafen.assist.phonebook;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBookInfo implements Parcelable {

	
	public PhoneBookInfo(){}

	public long infoId;
	
	public String phone;
	
	public String title;
	

	/**
	 * 图片url
	 */
	public String imageUrl;
	
	/**
	 * 价格
	 */
	public String price;
	
	/**
	 * 服务类型
	 */
	public int serviceType;
	
	/**
	 * 服务地址
	 */
	public String serviceUrl;
	
	/**
	 * 标签
	 */
	public ArrayList<String> tags;

	
	public void parseJson(JSONObject json){

		// Missing keys yield 0 for numbers and an empty string for text, as the opt methods do.
		// tags is rebuilt on every call, so it is never null afterwards, and tag items that are
		// not objects are skipped.
		infoId = json.optLong("id");
		title = json.optString("title");
		phone = json.optString("phone");
		imageUrl = json.optString("imgurl");
		price = json.optString("price");
		serviceUrl = json.optString("serviceurl");
		serviceType = json.optInt("servicetype");

		JSONArray array = json.optJSONArray("tag");
		tags = new ArrayList<String>();
		if(array != null){
			for(int i=0; i<array.length(); i++){
				JSONObject tobj = array.optJSONObject(i);
				if(tobj != null){
					String sn = tobj.optString("content");
					tags.add(sn);
				}
			}
		}
	}
	
	public void copyFrom(PhoneBookInfo info){
		title = info.title;
		phone = info.phone;
		imageUrl = info.imageUrl;
		price = info.price;
		serviceUrl = info.serviceUrl;
		// The tags list is shared with the source, not copied, so a change to it shows in both
		// entries.
		tags = info.tags;
		serviceType = info.serviceType;
		infoId = info.infoId;
	}
	
	public JSONObject toJson(){

		JSONObject obj = new JSONObject();
		try {
			obj.put("id", infoId);
			obj.put("title", title);
			obj.put("phone", phone);
			obj.put("imgurl", imageUrl);
			obj.put("price", price);
			obj.put("serviceurl", serviceUrl);
			obj.put("servicetype", serviceType);
	    	
	    	JSONArray array = new JSONArray();
	    	// Each tag is wrapped as an object with a content key, the same shape parseJson reads
	    	// back.
	    	for(String tag : tags){
	    		JSONObject tagObj = new JSONObject();
	    		tagObj.put("content", tag);
	    		array.put(tagObj);
	    	}
	    	obj.put("tag", array);
		} catch (JSONException e) {
			// A JSONException is only printed, and the partly filled object is still returned.
			e.printStackTrace();
		}

    	return obj;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor: id, title, phone, image url, price,
		// service url, service type, tags.
		dest.writeLong(infoId);
		dest.writeString(title);
		dest.writeString(phone);
		dest.writeString(imageUrl);
		dest.writeString(price);
		dest.writeString(serviceUrl);
		dest.writeInt(serviceType);
		dest.writeStringList(tags);
	}
	
	public static final Parcelable.Creator<PhoneBookInfo> CREATOR = new Creator<PhoneBookInfo>(){

		@Override
		public PhoneBookInfo createFromParcel(Parcel source) {
			return new PhoneBookInfo(source);
		}

		@Override
		public PhoneBookInfo[] newArray(int size) {
			return new PhoneBookInfo[size];
		}
		
	};
	
	private PhoneBookInfo(Parcel in){
		infoId = in.readLong();
		title = in.readString();
		phone = in.readString();
		imageUrl = in.readString();
		price = in.readString();
		serviceUrl = in.readString();
		serviceType = in.readInt();
		tags = in.createStringArrayList();
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof PhoneBookInfo){
			PhoneBookInfo info = (PhoneBookInfo)obj;
			// Only service type and id are compared; for objects of any other class, Object.equals
			// decides.
			return (info.serviceType ==serviceType && info.infoId == infoId);
		}
		
		return super.equals(obj);
	}
}
