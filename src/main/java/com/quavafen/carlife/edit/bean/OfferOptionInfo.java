/*
 * Holds one offer option: a content text, a reason, an id and an op code taken from the OP_TYPE
 * constants. It is written to JSON and to a Parcel, with content, op, reason, id in that order in
 * both directions. copyFrom overwrites it from another instance, and isEmpty reports whether it
 * carries anything worth submitting.
 */
package com.quavafen.carlife.edit.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quavafen.utils.StringUtils;

import org.json.JSONObject;

public class OfferOptionInfo  implements IAddshopBean {
	
    /**
     * Values for op; only OP_TYPE_1 changes the result of isEmpty.
     */
    public static final int OP_TYPE_1 = 1;
    public static final int OP_TYPE_2 = 2;
    public static final int OP_TYPE_3 = 3;
	
	public String content;
	public String reason;
	public long id;
	public int op;
	
    public OfferOptionInfo() {
        
    }
	
    /**
     * Every field must match, and null strings are compared through StringUtils.equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof OfferOptionInfo) {
            OfferOptionInfo info = (OfferOptionInfo)o;
            result =  StringUtils.equal(content, info.content)
                    && StringUtils.equal(reason, info.reason)
                    && op == info.op
                    && id == info.id;
        }
        return result;
    }
    
    /**
     * Writes all four fields under the keys content, op, reason and id; JSONObject.put drops a key
     * whose value is null, so a null content or reason is left out.
     */
    public JSONObject toJson() throws Exception {
        JSONObject params = new JSONObject();
        params.put("content", content);
        params.put("op", op);
        params.put("reason", reason);
        params.put("id", id);
        return params;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeInt(op);
        dest.writeString(reason);
        dest.writeLong(id);
    }
    
    public static final Parcelable.Creator<OfferOptionInfo> CREATOR = new Parcelable.Creator<OfferOptionInfo>() {
        
        @Override
        public OfferOptionInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }
        
        @Override
        public OfferOptionInfo[] newArray(int size) {
            return createArray(size);
        }
        
        // Field order content, op, reason, id mirrors writeToParcel exactly; changing one without
        // the other shifts every field read after the change.
        public OfferOptionInfo readFromParcel(Parcel source) {
            OfferOptionInfo bean = new OfferOptionInfo();
            bean.content = source.readString();
            bean.op = source.readInt();
            bean.reason = source.readString();
            bean.id = source.readLong();
            return bean;
        }
        
        public OfferOptionInfo[] createArray(int size) {
            return new OfferOptionInfo[size];
        }
    };
    
    
    /**
     * Copies field by field into this instance instead of replacing it, so existing holders of
     * this object see the new values; bean must not be null.
     */
    public void copyFrom(OfferOptionInfo bean) {
        content = bean.content;
        op = bean.op;
        reason = bean.reason;
        id = bean.id;
    }
    
    @Override
    public boolean isEmpty() {
        // Only op OP_TYPE_1 with null or empty content counts as empty; for example op 2 with
        // empty content is not empty, and neither is op 1 with content "x".
        if (op == OP_TYPE_1 && TextUtils.isEmpty(content)) {
            return true;
        }
        return false;
    }
    
}
