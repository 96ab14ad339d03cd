/*
 * Groups the codes shared by the review screens: operation types, intent and cache keys, and
 * Handler message codes in three numbered blocks, loads from 50000, operations from 51000 and
 * updates from 52000, each counting up by one.
 */
package com.quavafen.mine.review;

public class ReviewConstants {
    public interface ReviewTypes {
        int TYPE_ADD = 1;
        int TYPE_EDIT = 2;
        /**
         * ReviewActivity removes a row only when a delete message carries this type in arg1.
         */
        int TYPE_DELETE = 3;
    }

    public interface ReviewKeys {
        String CACHE_DATA_KEY               = "key_reviews_cache_data";
        String COMMENT_INFO_KEY             = "key_comment_info";
    }

    public interface MessageCodes {
        int MSG_LOAD_SUCCESS            = 50000;
        int MSG_LOAD_FAILED             = MSG_LOAD_SUCCESS + 1;
        int MSG_LOAD_MORE_SUCCESS       = MSG_LOAD_SUCCESS + 2;
        int MSG_LOAD_MORE_EMPTY         = MSG_LOAD_SUCCESS + 3;

        int MSG_OPERATION_START         = 51000;
        int MSG_DELETE_COMMENT          = MSG_OPERATION_START + 1;
        int MSG_OPERATION_FAILED        = MSG_OPERATION_START + 2;

        int MSG_UPDATE_START            = 52000;
        int MSG_UPDATE_SUCCESS          = MSG_UPDATE_START + 1;
        int MSG_UPDATE_FAILED           = MSG_UPDATE_START + 2;
    }
}
