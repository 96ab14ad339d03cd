/*
 * Holds one review parsed from a JSON object and lets it pass between Android components as a
 * Parcelable. fromJson fills the scalar fields with org.json opt defaults and builds the image
 * list, the tag and car-tag lists and an optional BaoliaoInfo. writeToParcel and the private
 * Parcel constructor write and read every field in one fixed order, which must stay identical on
 * both sides. Tag and BaoliaoInfo are nested Parcelables with their own matching write and read
 * order.
 */
package com.quavafen.carlife.comments;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点评信息实体类
 */
public class CommentInfoBean implements Parcelable {

    // 点评id
    private long reviewId;
    // 标题
    private String title;
    // 点评人
    private String author;
    // 作者头像
    private String headUrl;
    // 点评图片
    private ArrayList<String> images;
    // 评星
    private float star;
    // 点评时间
    private String createTime;
    // 点评内容
    private String content;
    // 点评标签
    private ArrayList<Tag> tags;
    // 商户名
    private String merchantName;
    // 商户id
    private long merchantId;
    /**
     * Copied from the busied key and carried through the parcel; nothing else in this class uses
     * it.
     */
    private long busied;
    // 经度
    private double longitude;
    // 纬度
    private double latitude;
    // 商户和用户的距离
    private String distance;
    // 价格
    private double price;

    private int serviceType;
    /**
     * fromJson sets it from whether serviceobj was present, but it is parceled as its own int, and
     * setHasBaoliao changes it independently of baoliaoInfo.
     */
    private boolean hasBaoliao;
    private BaoliaoInfo baoliaoInfo;
    /**
     * Parsed from the carname array; it has a getter but no setter.
     */
    private ArrayList<Tag> carTags;

    public CommentInfoBean() {

    }

    /**
     * Missing keys give org.json defaults: 0 from optLong and optInt, an empty string from
     * optString, and NaN from optDouble, so star, coordinates and price become NaN when absent.
     */
    public void fromJson(JSONObject comment) {
        reviewId = comment.optLong("reviewid");
        title = comment.optString("title");
        author = comment.optString("author");
        headUrl = comment.optString("headurl");

        JSONArray imgArray = comment.optJSONArray("img");
        // Without an img array, images keeps its earlier value, which is null on a new bean.
        if (imgArray != null) {
            int size = imgArray.length();
            this.images = new ArrayList<String>(size);
            for (int i = 0; i < size; i++) {
                images.add(imgArray.optString(i));
            }
        }
        star = (float) comment.optDouble("star");
        createTime = comment.optString("ctime");
        content = comment.optString("content");
        JSONArray tagArray = comment.optJSONArray("tag");
        if (tagArray != null) {
            int size = tagArray.length();
            this.tags = new ArrayList<Tag>(size);
            for (int j = 0; j < size; j++) {
                Tag tag = new Tag();
                JSONObject tagObj = tagArray.optJSONObject(j);
                // Entries that are not objects are skipped, so tags can be shorter than the JSON
                // array; e.g. three entries with one plain string give two tags.
                if (tagObj != null) {
                    tag.fromJson(tagObj);
                    tags.add(tag);
                }
            }
        }
        merchantName = comment.optString("mname");
        merchantId = comment.optLong("merchantid");
        busied = comment.optLong("busied");
        longitude = comment.optDouble("lng");
        latitude = comment.optDouble("lat");
        distance = comment.optString("dis");
        price = comment.optDouble("price");
        serviceType = comment.optInt("servicetype");

        JSONObject baoliaoObj = comment.optJSONObject("serviceobj");
        if (baoliaoObj != null) {
            baoliaoInfo = new BaoliaoInfo();
            baoliaoInfo.fromJson(baoliaoObj);
        }
        // Depends only on whether serviceobj exists, even if its fields are empty.
        hasBaoliao = this.baoliaoInfo != null;
        JSONArray carTagArray = comment.optJSONArray("carname");
        if (carTagArray != null) {
            int size = carTagArray.length();
            carTags = new ArrayList<Tag>(size);
            for (int k = 0; k < size; k++) {
                Tag tag = new Tag();
                JSONObject tagObj = carTagArray.optJSONObject(k);
                if (tagObj != null) {
                    tag.fromJson(tagObj);
                    carTags.add(tag);
                }
            }
        }
    }

    public long getReviewId() {
        return reviewId;
    }

    public void setReviewId(long reviewId) {
        this.reviewId = reviewId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public float getStar() {
        return star;
    }

    public void setStar(float star) {
        this.star = star;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(long merchantId) {
        this.merchantId = merchantId;
    }

    public long getBusied() {
        return busied;
    }

    public void setBusied(long busied) {
        this.busied = busied;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public boolean hasBaoliaoFlag() {
        return hasBaoliao;
    }

    public void setHasBaoliao(boolean hasBaoliao) {
        this.hasBaoliao = hasBaoliao;
    }

    public BaoliaoInfo getBaoliaoInfo() {
        return baoliaoInfo;
    }

    public void setBaoliaoInfo(BaoliaoInfo baoliaoInfo) {
        this.baoliaoInfo = baoliaoInfo;
    }

    public ArrayList<Tag> getCarTags() {
        return carTags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field must be written here in exactly the order the Parcel constructor reads it; a
        // new field has to be added at the same place in both.
        dest.writeLong(reviewId);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(headUrl);
        dest.writeFloat(star);
        dest.writeString(createTime);
        dest.writeString(content);
        dest.writeString(merchantName);
        dest.writeLong(merchantId);
        dest.writeLong(busied);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(distance);
        dest.writeDouble(price);
        dest.writeInt(serviceType);
        dest.writeInt(hasBaoliao ? 1 : 0);
        dest.writeStringList(images);
        // An empty tag list is written as a null array, so after a round trip it comes back as
        // null rather than empty.
        if (tags != null && !tags.isEmpty()) {
            dest.writeParcelableArray(tags.toArray(new Tag[tags.size()]), flags);
        } else {
            dest.writeParcelableArray(null, flags);
        }
        
        // 爆料信息是否存在
        dest.writeInt(baoliaoInfo != null ? 1 : 0);
        // The preceding flag tells the reader whether BaoliaoInfo's two fields follow; they are
        // written inline, without a class name.
        if (baoliaoInfo != null) {
            baoliaoInfo.writeToParcel(dest, flags);
        }
        // writeTypedList accepts a null carTags, and createTypedArrayList returns null for it on
        // the read side.
        dest.writeTypedList(carTags);
    }

    public static final Parcelable.Creator<CommentInfoBean> CREATOR = new Parcelable.Creator<CommentInfoBean>() {
        public CommentInfoBean createFromParcel(Parcel in) {
            return new CommentInfoBean(in);
        }

        public CommentInfoBean[] newArray(int size) {
            return new CommentInfoBean[size];
        }
    };

    /**
     * Reads back in writeToParcel's order.
     */
    private CommentInfoBean(Parcel in) {
        reviewId = in.readLong();
        title = in.readString();
        author = in.readString();
        headUrl = in.readString();
        star = in.readFloat();
        createTime =  in.readString();
        content = in.readString();
        merchantName = in.readString();
        merchantId = in.readLong();
        busied = in.readLong();
        longitude = in.readDouble();
        latitude =in.readDouble();
        distance =in.readString();
        price = in.readDouble();
        serviceType = in.readInt();
        hasBaoliao = in.readInt() == 1;
        // images is always non-null after unparceling; a list written as null comes back empty.
        images = new ArrayList<String>();
        in.readStringList(images);
        // Tag's class loader lets the stored Tags be rebuilt; the resulting Parcelable array is
        // copied into a Tag array and then an ArrayList.
        Parcelable [] paracels = in.readParcelableArray(Tag.class.getClassLoader());
        if (paracels != null && paracels.length > 0) {
            List<Tag> list = (List<Tag>) Arrays.asList(Arrays.asList(paracels).toArray(new Tag[paracels.length]));
            this.tags = new ArrayList<CommentInfoBean.Tag>();
            this.tags.addAll(list);
        } else {
            this.tags = null;
        }
        
        // BaoliaoInfo is read inline only when the presence flag written by writeToParcel is 1.
        if (in.readInt() == 1) {
            baoliaoInfo = BaoliaoInfo.CREATOR.createFromParcel(in);
        } else {
            baoliaoInfo = null;
        }
        carTags = in.createTypedArrayList(Tag.CREATOR);
        
    }

    /**
     * Label with a name and color from JSON; both become empty strings when the keys are missing.
     */
    public static class Tag implements Parcelable {
        public String name;
        public String color;

        public Tag() {

        }

        public void fromJson(JSONObject obj) {
            this.color = obj.optString("color");
            this.name = obj.optString("name");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Color goes before name, the same order the Parcel constructor reads them.
            dest.writeString(color);
            dest.writeString(name);
        }

        public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
            public Tag createFromParcel(Parcel in) {
                return new Tag(in);
            }

            public Tag[] newArray(int size) {
                return new Tag[size];
            }
        };

        private Tag(Parcel in) {
            color = in.readString();
            name =in.readString();
        }
    }

    /**
     * Extra service details attached to a review, read from the serviceobj object.
     */
    public static class BaoliaoInfo implements Parcelable {
        public String serviceName;
        public double price;

        public BaoliaoInfo() {
            
        }
        
        public void fromJson(JSONObject obj) {
            serviceName = obj.optString("servicename");
            // optDouble yields NaN when price is missing.
            price = obj.optDouble("price");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(serviceName);
            dest.writeDouble(price);
        }

        public static final Parcelable.Creator<BaoliaoInfo> CREATOR = new Parcelable.Creator<BaoliaoInfo>() {
            public BaoliaoInfo createFromParcel(Parcel in) {
                return new BaoliaoInfo(in);
            }

            public BaoliaoInfo[] newArray(int size) {
                return new BaoliaoInfo[size];
            }
        };

        private BaoliaoInfo(Parcel in) {
            serviceName = in.readString();
            price = in.readDouble();
        }
    }
}
