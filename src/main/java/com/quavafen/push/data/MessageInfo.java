/*
 * Holds one push message as it moves between the JSON payload, the message table and Android
 * components. MessageConverter fills it from JSON or a cursor and turns it into a row. Parcelable
 * lets it be passed in Intents or Bundles, with writeToParcel and the private Parcel constructor
 * handling the fields in the same order. equals compares message content rather than the database
 * id, and copyFrom overwrites one object with another's fields.
 */
package com.quavafen.push.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 消息数据结构
 *
 */
public class MessageInfo implements Parcelable{
    
	public static final int TYPE_DEFAULT=0;
	public static final int TYPE_SILENT=1;
	
	/**
	 * Long.MIN_VALUE as a string; queryMessages returns rows with this user id whatever user id it
	 * is given.
	 */
	public static final String defaultUserId = String.valueOf(Long.MIN_VALUE);
	
	private long messageId; //消息自增id
	private String serverId; //服务器返回的消息id
	private String userId;
    private String iconUrl;
    private String title;
    private String content;
    /**
     * time is the value MessageTimeComparator sorts by; sendTime comes from the payload's
     * send_time key.
     */
    private long time;
    private boolean hasRead;

    private int showType;
    private int notifyType;

    private int responseType;
    private String responseParams;
    private boolean hasHandle;
    private long sendTime;
    /**
     * checked lives only in memory and in parcels; the table has no column for it.
     */
    private boolean checked;
    
    /**
     * type and passThrough are filled only from JSON. They are neither stored in the table nor
     * written to a parcel, so they come back as 0 after a database round trip or parceling.
     */
    private int type;
    
    private int passThrough;
    
    private int clientStat;
    
    public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getPassThrough() {
		return passThrough;
	}
	public void setPassThrough(int passThrough) {
		this.passThrough = passThrough;
	}
    
    
	public MessageInfo() {
    }
	
    public long getMessageId() {
    	return messageId;
    }
    public void setMessageId(long messageId) {
    	this.messageId = messageId;
    }
    
	public String getServerId() {
		return serverId;
	}
	public void setServerId(String messageId) {
		this.serverId = messageId;
	}
	
    public String getIconUrl() {
        return iconUrl;
    }
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }
    public void setTime(long time) {
        this.time = time;
    }

    public boolean getHasRead() {
        return hasRead;
    }
    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }
    
    public int getShowType() {
        return showType;
    }
    public void setShowType(int showType) {
        this.showType = showType;
    }
    
    public int getNotifyType() {
        return notifyType;
    }
    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }
    
    public int getResponseType() {
        return responseType;
    }
    public void setResponseType(int responseType) {
        this.responseType = responseType;
    }
    
    public String getResponseParams() {
        return responseParams;
    }
    public void setResponseParams(String responseParams) {
        this.responseParams = responseParams;
    }
    
    public boolean getHasHandle() {
        return hasHandle;
    }
    public void setHasHandle(boolean hasHandle) {
        this.hasHandle = hasHandle;
    }

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isChecked() {
        return checked;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    
	public int getClientStat() {
		return clientStat;
	}
	public void setClientStat(int clientStat) {
		this.clientStat = clientStat;
	}
	public long getSendTime() {
		return sendTime;
	}
	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
	
	/**
     *【复制消息信息】
     * @param messageInfo
     */
    public void copyFrom(MessageInfo messageInfo) {
        // Copies every field except sendTime, clientStat, type and passThrough, which keep this
        // object's values. A null argument leaves the object unchanged.
        if(messageInfo != null) {
        	this.messageId = messageInfo.getMessageId();
        	this.serverId = messageInfo.getServerId();
            this.iconUrl = messageInfo.getIconUrl();
            this.title = messageInfo.getTitle();
            this.content = messageInfo.getContent();
            this.time = messageInfo.getTime();
            this.hasRead = messageInfo.getHasRead();
            this.showType = messageInfo.getShowType();
            this.notifyType = messageInfo.getNotifyType();
            this.responseType = messageInfo.getResponseType();
            this.responseParams = messageInfo.getResponseParams();
            this.hasHandle = messageInfo.getHasHandle();
            this.userId = messageInfo.getUserId();
            this.checked = messageInfo.isChecked();
        }
    }
    
    @Override
    public String toString() {
    	// Only userId, title, content, responseType and responseParams appear in the text.
    	return (new StringBuilder("userid:").append(userId)).append(", title:")
    			.append(title).append(", content:").append(content).append("ResponseType").append(responseType).append("mResponseParams").append(responseParams).toString();
    }
    
    @Override
    public boolean equals(Object object) {
    	// Two messages are equal when their server id, display strings, the three type values,
    	// response parameters and user id match, and TextUtils.equals counts two nulls as equal.
    	// messageId, the times and the read and handle flags are ignored.
    	boolean result = false;
    	if(object instanceof MessageInfo) {
    		MessageInfo item = (MessageInfo)object;
    		result = TextUtils.equals(this.serverId, item.serverId)
    				&& TextUtils.equals(this.iconUrl, item.iconUrl)
    				&& TextUtils.equals(this.title, item.title)
    				&& TextUtils.equals(this.content, item.content)
    				&& (this.showType == item.showType)
    				&& (this.notifyType == item.notifyType)
    				&& (this.responseType == item.responseType)
    				&& TextUtils.equals(this.responseParams, item.responseParams)
    				&& TextUtils.equals(this.userId, item.userId);
    	}
    	
    	return result;
    }
    
    /**
     * Parcelable
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
    
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the parcel format. The private constructor below must read the same
		// types in the same order, so a new field has to be added at the same position in both.
		dest.writeLong(messageId);
		dest.writeString(serverId);
		dest.writeString(iconUrl);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeLong(time);
		dest.writeInt(hasRead ? 1 : 0);
		dest.writeInt(showType);
		dest.writeInt(notifyType);
		dest.writeInt(responseType);
		dest.writeString(responseParams);
		dest.writeInt(hasHandle ? 1 : 0);
		dest.writeInt(checked ? 1 : 0);
		dest.writeString(userId);
		dest.writeInt(clientStat);
		dest.writeLong(this.sendTime);
	}
	
	/**
	 * Parcelable requires a static field named CREATOR; createFromParcel hands the parcel to the
	 * private constructor.
	 */
	public static final Creator<MessageInfo> CREATOR = new Creator<MessageInfo>() {
		@Override
		public MessageInfo createFromParcel(Parcel source) {
			return new MessageInfo(source);
		}

		@Override
		public MessageInfo[] newArray(int size) {
			return new MessageInfo[size];
		}
	};
	
	/**
	 * Mirrors writeToParcel step by step; booleans were written as 1 or 0 and are read back by
	 * comparing with 1.
	 */
	private MessageInfo(Parcel source) {
		this.messageId = source.readLong();
		this.serverId = source.readString();
		this.iconUrl = source.readString();
		this.title = source.readString();
		this.content = source.readString();
		this.time = source.readLong();
		this.hasRead = source.readInt() == 1;
		this.showType = source.readInt();
		this.notifyType = source.readInt();
		this.responseType = source.readInt();
		this.responseParams = source.readString();
		this.hasHandle = source.readInt() == 1;
		this.checked = source.readInt() == 1 ? true : false;
		this.userId = source.readString();
		this.clientStat = source.readInt();
		this.sendTime = source.readLong();
	}
}
