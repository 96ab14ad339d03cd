package com.quavafen.mine.collect;

/**
 * 用户收藏条目
 */
public class CollectItem {

    /** type */
    private int type;
    
    /** busi id*/
    private long busiId;
    
    /** merchant id*/
    private long merchantId;

    /**
     * get type
     * @return
     */
    public int getType() {
        // Type comes from ShopProduct.getServiceType in fromItems and is sent as "type".
        return type;
    }

    /**
     * set type
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * get busi id
     * @return
     */
    public long getBusiId() {
        return busiId;
    }

    /**
     * set busi id
     * @param busiId
     */
    public void setBusiId(long busiId) {
        // Busi id comes from ShopProduct.getId and is sent as "busiid".
        this.busiId = busiId;
    }

    /**
     * get merchant id
     * @return
     */
    public long getMerchantId() {
        return merchantId;
    }

    /**
     * set merchant id
     * @param merchantId
     */
    public void setMerchantId(long merchantId) {
        this.merchantId = merchantId;
    }
}
