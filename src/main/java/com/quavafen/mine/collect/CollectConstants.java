package com.quavafen.mine.collect;

/**
 * 收藏模块常量定义
 */
public class CollectConstants {

    /** message what*/
    public interface CollectMessageWhat{
        /** success tag */
        int WHAT_SUCCESS=0;
        
        /** failed tag */
        int WHAT_FAILED=1;
        
        /** more data found tag */
        int WHAT_MORE=2;
        
        /** no data found tag */
        int WHAT_EMPTY=3;
        
        /** submit items ack */
        int WHAT_SUBMIT_ACK=1000;
        
        /** submit items success */
        int WHAT_SUBMIT_SUCCESS=1001;
        
        /** submit items failed */
        int WHAT_SUBMIT_FAILED=1002;
    }
    
    /** keys*/
    public interface CollectKeys{
        /** count key*/
        String COUNT_KEY="key_collect_count";
        
        /** cache key*/
        String CACHE_DATA_KEY="key_collect_cache_data";
    }
    
    /** operation type*/
    public interface CollectOpType{
        /** no operation*/
        int OP_NONE=0;
        
        /** add an item operation*/
        int OP_ADD=1;
        
        /** delete an item operation*/
        int OP_DELETE=2;
    }
}
