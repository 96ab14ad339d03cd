/*
 * Describes a parking price rule for a span of weekdays from beginWeek to endWeek, with a price
 * type, an optional top price, a note and a list of ParkingPriceDetailBean time slots. fromJson
 * reads it from lowercase server keys and sorts the slots with BeginTimeComparator. toJson writes
 * the same keys back, nesting each slot's own toJson under "detailset". Instances move through
 * Parcels with the detail list written as a typed list after the scalar fields.
 */
package com.quavafen.carlife.edit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavafen.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingPriceBean implements IAddshopBean {
    
    /**
     * Values for type; PTYPE_1 is the default for a newly built bean.
     */
    public static final int PTYPE_1 = 1;
    @Deprecated
    public static final int PTYPE_2 = 2;
    public static final int PTYPE_3 = 3;
	
	public int type = PTYPE_1;
	public int beginWeek;
	public int endWeek;
	public float topPrice;
	public String note;
	public ArrayList<ParkingPriceDetailBean> details;
	
	/**
	 * Orders rules by type, then by beginWeek ascending; endWeek is ignored, so two rules with the
	 * same type and start day compare as 0. For example (type 1, begin 3) sorts before (type 3,
	 * begin 1).
	 */
	public static class TypeWeekComparator implements Comparator {
	    
	    @Override
	    public int compare(Object lhs, Object rhs) {
	        return compareBeans((ParkingPriceBean)lhs, (ParkingPriceBean)rhs);
	    }
	    
	    
	    public int compareBeans(ParkingPriceBean bean1, ParkingPriceBean bean2) {
	        if (bean1.type > bean2.type) {
	            return 1;
	        } else if (bean1.type < bean2.type) {
	            return - 1;
	        } else if (bean1.beginWeek > bean2.beginWeek) {
	            return 1;
	        } else if (bean1.beginWeek < bean2.beginWeek) {
                return - 1;
            } else {
                return 0;
            }
	    }
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ParkingPriceBean) {
			// Every scalar field, the note and the detail list must match; topPrice uses exact
			// float comparison.
			return type == ((ParkingPriceBean) o).type
					&& beginWeek == ((ParkingPriceBean) o).beginWeek
					&& endWeek == ((ParkingPriceBean) o).endWeek
					&& topPrice == ((ParkingPriceBean) o).topPrice
					&& StringUtils.equal(note, ((ParkingPriceBean) o).note) 
					&& StringUtils.equal(details, ((ParkingPriceBean) o).details);
		}
		return super.equals(o);
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(beginWeek);
		dest.writeInt(endWeek);
		dest.writeFloat(topPrice);
		dest.writeString(note);
		// The list goes last; readFromParcel creates a fresh list and fills it through
		// ParkingPriceDetailBean.CREATOR.
		dest.writeTypedList(details);
	}

	public static final Parcelable.Creator<ParkingPriceBean> CREATOR = new Parcelable.Creator<ParkingPriceBean>() {

		@Override
		public ParkingPriceBean createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public ParkingPriceBean[] newArray(int size) {
			return createArray(size);
		}

		public ParkingPriceBean readFromParcel(Parcel source) {
			ParkingPriceBean bean = new ParkingPriceBean();
			bean.type = source.readInt();
			bean.beginWeek = source.readInt();
			bean.endWeek = source.readInt();
			bean.topPrice = source.readFloat();
			bean.note = source.readString();
			// readTypedList fills an existing list, so a new one has to exist before the call.
			bean.details = new ArrayList<ParkingPriceDetailBean>();
			source.readTypedList(bean.details, ParkingPriceDetailBean.CREATOR);
			return bean;
		}

		public ParkingPriceBean[] createArray(int size) {
			return new ParkingPriceBean[size];
		}
	};

	public JSONObject toJson() {
		JSONObject params = new JSONObject();
        try {
            params.put("ptype", type);
            params.put("beginweek", beginWeek);
            params.put("endweek", endWeek);
            // A top price of 0 means none and the "topprice" key is omitted; fromJson reads a
            // missing key back as 0, so the round trip keeps the value.
            if (topPrice != 0) {
                params.put("topprice", topPrice);
            }
            params.put("note", note);
            // A null detail list leaves "detailset" out entirely, whereas an empty list sends an
            // empty array.
            if (details != null) {
            	JSONArray detailset = new JSONArray();
            	for (ParkingPriceDetailBean detail : details) {
            		detailset.put(detail.toJson());
            	}
            	params.put("detailset", detailset);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return params;
	}

	public void fromJson(JSONObject json) {
		beginWeek = json.optInt("beginweek");
		// A missing "ptype" yields 0, which matches none of the PTYPE constants and replaces the
		// PTYPE_1 default.
		type = json.optInt("ptype");
		endWeek = json.optInt("endweek");
		topPrice = (float) json.optDouble("topprice", 0d);
		note = json.optString("note");
		JSONArray priceSet = json.optJSONArray("detailset");
		// details is replaced with a new list even when "detailset" is absent, so after fromJson
		// it is never null.
		details = new ArrayList<ParkingPriceDetailBean>();
        if (priceSet != null) {
            for (int i = 0; i < priceSet.length(); i++) {
                // Array entries that are not objects are skipped instead of failing the whole
                // parse.
                if (priceSet.optJSONObject(i) != null) {
                    ParkingPriceDetailBean bean = new ParkingPriceDetailBean();
                    bean.fromJson(priceSet.optJSONObject(i));
                    details.add(bean);
                }
            }
            // Later code sees slots in dualType order and then beginTime order, e.g. dualType 1 at
            // "08:00", then dualType 1 at "20:00", then any dualType 2 slot.
            Collections.sort(details, new ParkingPriceDetailBean.BeginTimeComparator());
        }
	}
	
    @Override
    public boolean isEmpty() {
        if (details == null || details.isEmpty()) {
            return true;
        }
        // Only the first slot is checked; after fromJson's sort that is the slot with the lowest
        // dualType and earliest beginTime, and it counts as empty when its price is 0.
        if (details.get(0).isEmpty()) {
            return true;
        }
        return false;
    }
}
