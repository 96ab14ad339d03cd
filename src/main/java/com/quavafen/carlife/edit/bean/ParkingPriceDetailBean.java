/*
 * Describes one parking time slot: begin and end times as strings, a price with a unit, an
 * optional top price, a note and a dualType that groups slots. It converts to and from JSON with
 * lowercase keys and travels through a Parcel in field declaration order. BeginTimeComparator
 * defines the order in which ParkingPriceBean sorts its slot list.
 */
package com.quavafen.carlife.edit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavafen.utils.StringUtils;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingPriceDetailBean implements IAddshopBean {
    /**
     * dualType and unit start at 1 for a new slot, but fromJson overwrites both with 0 when their
     * keys are missing.
     */
    public int dualType = 1;
    public String beginTime;
    public String endTime;
    public float price;
    public int unit = 1;
    public float topPrice ;
    public String note;
    
    
    /**
     * Orders by dualType, then by beginTime compared as plain strings. With zero-padded "HH:mm"
     * text such as "08:30" and "20:00", string order matches clock order, while "8:30" would sort
     * after "20:00".
     */
    public static class BeginTimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareDetails((ParkingPriceDetailBean)lhs, (ParkingPriceDetailBean)rhs);
        }
        
        public int compareDetails(ParkingPriceDetailBean bean1, ParkingPriceDetailBean bean2) {
            if (bean1.dualType > bean2.dualType) {
                return 1;
            } else if (bean1.dualType < bean2.dualType) {
                return -1;
            } else {
                // Both beginTime values must be non-null here, since String.compareTo is called on
                // one and given the other.
                return bean1.beginTime.compareTo(bean2.beginTime);
            }
        }
    }

	@Override
    public boolean equals(Object o) {
        if (o instanceof ParkingPriceDetailBean) {
            // All seven fields must match; the float fields use exact comparison.
            return dualType == ((ParkingPriceDetailBean) o).dualType 
                    && StringUtils.equal(beginTime, ((ParkingPriceDetailBean) o).beginTime)
                    && StringUtils.equal(endTime, ((ParkingPriceDetailBean) o).endTime)
                    && price == ((ParkingPriceDetailBean) o).price 
                    && unit == ((ParkingPriceDetailBean) o).unit
                    && topPrice == ((ParkingPriceDetailBean) o).topPrice
                    && StringUtils.equal(note, ((ParkingPriceDetailBean) o).note);
        }
        return super.equals(o);
    }
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dualType);
		dest.writeString(beginTime);
		dest.writeString(endTime);
		dest.writeFloat(price);
		dest.writeInt(unit);
		dest.writeFloat(topPrice);
		dest.writeString(note);
	}

	public static final Parcelable.Creator<ParkingPriceDetailBean> CREATOR = new Parcelable.Creator<ParkingPriceDetailBean>() {

		@Override
		public ParkingPriceDetailBean createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public ParkingPriceDetailBean[] newArray(int size) {
			return createArray(size);
		}

		// Reads in exactly the order writeToParcel writes: dualType, beginTime, endTime, price,
		// unit, topPrice, note.
		public ParkingPriceDetailBean readFromParcel(Parcel source) {
			ParkingPriceDetailBean bean = new ParkingPriceDetailBean();
			bean.dualType = source.readInt();
			bean.beginTime = source.readString();
			bean.endTime = source.readString();
			bean.price = source.readFloat();
			bean.unit = source.readInt();
			bean.topPrice = source.readFloat();
			bean.note = source.readString();
			return bean;
		}

		public ParkingPriceDetailBean[] createArray(int size) {
			return new ParkingPriceDetailBean[size];
		}
	};
	
    public JSONObject toJson() {
        JSONObject params = new JSONObject();
        try {
            params.put("begintime", beginTime);
            params.put("endtime", endTime);
            params.put("price", price);
            params.put("unit", unit);
            // A top price of 0 is treated as unset and left out; fromJson reads the missing key
            // back as 0.
            if (topPrice != 0) {
                params.put("topprice", topPrice);
            }
            params.put("dualtype", dualType);
            params.put("note", note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
    
    public void fromJson(JSONObject json) {
        beginTime = json.optString("begintime");
        endTime = json.optString("endtime");
        // A missing or non-numeric price becomes 0, which isEmpty then reports as empty.
        price = (float) json.optDouble("price", 0d);
        unit = json.optInt("unit");
        topPrice = (float) json.optDouble("topprice", 0d);
        dualType = json.optInt("dualtype");
        note = json.optString("note");
    }

    @Override
    public boolean isEmpty() {
        // A slot is empty exactly when its price is 0, whatever its times or note.
        return price == 0;
    }
}
