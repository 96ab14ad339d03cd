/*
 * Holds one node of a region tree and carries it, with any subtree attached to it, between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the same fields in
 * the same order. The last item is a presence marker, then the children when there are any, each
 * written and rebuilt through CREATOR. A null children list and an empty one stay different after
 * the trip.
 */
package com.quavafen.mine.order.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A province (level 1), city (level 2) or district (level 3) of the regions table, with the
 * children a screen attached to it. Parcelable with its children, so a chosen path travels as one
 * region holding its chosen child.
 */
public class OrderRegionInfo implements Parcelable {
	private long id;
	private long parentId;
	private String name;
	private int level;
	private String pinyin;
	private String py;
	private ArrayList<OrderRegionInfo> children;

	public OrderRegionInfo() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public ArrayList<OrderRegionInfo> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<OrderRegionInfo> children) {
		this.children = children;
	}

	/**
	 * Appends a child, making the list when there is none. A null child is ignored.
	 */
	public void addChild(OrderRegionInfo child) {
		// Ignoring null keeps every entry of children non-null, which writeTypedList relies on
		// when the parent is parcelled.
		if (child == null) {
			return;
		}
		if (children == null) {
			children = new ArrayList<OrderRegionInfo>();
		}
		children.add(child);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(parentId);
		dest.writeString(name);
		dest.writeInt(level);
		dest.writeString(pinyin);
		dest.writeString(py);
		// -1 marks a null list, so the reader leaves children null; 1 means a typed list follows,
		// possibly empty.
		dest.writeInt(children == null ? -1 : 1);
		if (children != null) {
			dest.writeTypedList(children);
		}
	}

	/**
	 * Must read in exactly the order writeToParcel writes: a field added to one method has to go
	 * in the same place in the other, or every later value is read wrongly.
	 */
	protected OrderRegionInfo(Parcel in) {
		id = in.readLong();
		parentId = in.readLong();
		name = in.readString();
		level = in.readInt();
		pinyin = in.readString();
		py = in.readString();
		if (in.readInt() != -1) {
			// Each child is rebuilt through the same CREATOR, so a nested province, city and
			// district path comes back with its nesting intact.
			children = in.createTypedArrayList(CREATOR);
		}
	}

	public static final Parcelable.Creator<OrderRegionInfo> CREATOR = new Parcelable.Creator<OrderRegionInfo>() {

		@Override
		public OrderRegionInfo createFromParcel(Parcel source) {
			return new OrderRegionInfo(source);
		}

		@Override
		public OrderRegionInfo[] newArray(int size) {
			return new OrderRegionInfo[size];
		}
	};
}
