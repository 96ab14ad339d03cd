/*
 * Collects the constants of the violation module in nested interfaces, so each group is read as
 * ViolateConstants.Group.NAME. ViolateCodes are service codes passed to getUrl: CODE_2 fetches the
 * main car list and CODE_35 one car's detail in ViolateNetController. ViolateMessageCodes are the
 * what values of Handler messages. ViolateCacheKeys name both stored caches and the entries of the
 * HashMap carried in msg.obj. The remaining groups hold page actions, operation codes, preference
 * names and web links.
 */
package com.quavafen.carlife.violate;

import java.util.HashMap;

public class ViolateConstants {

    /**
     * 省份简称对应的城市
     */
    public static final HashMap<String, String> CITY_NAMES = new HashMap<String, String>(){
        {
            // Double-brace initialization builds an anonymous HashMap subclass holding one entry,
            // with the province abbreviation as key and a city name as value. final fixes only the
            // reference, so put calls elsewhere still change the shared map.
            put("粤", "广州");
        }
    };

    public interface ViolateIndexCodes {
        int INDEX_0 = 0;
        int INDEX_1 = 1;
        int INDEX_2 = 2;
    }

    /**
     * Service codes that select an endpoint through getUrl. The values are not consecutive, so a
     * new code cannot be inferred from its neighbours.
     */
    public interface ViolateCodes{
        int CODE_1 = 1;
        int CODE_2 = 2;
        int CODE_3 = 3;
        int CODE_4 = 4;
        int CODE_6 = 6;
        int CODE_9 = 9;
        int CODE_25 = 25;
        int CODE_35 = 35;
        int CODE_38 = 38;
        int CODE_39 = 39;
        int CODE_75 = 75;
        int CODE_87 = 87;
        int CODE_102 = 102;
        int CODE_100 = 100;
        int CODE_101 = 101;
        int CODE_114 = 114;
        int CODE_118 = 118;
    }

    /**
     * Car operation codes, consecutive from 1; ViolateDataManager.addCar passes OP_ADD to
     * CarManager.uploadCar.
     */
    public interface ViolateTypeCodes {
        int OP_QUERY = 1;
        int OP_ADD = 2;
        int OP_REMOVE = 3;
        int OP_UPDATE = 4;
        int OP_REFRESH = 5;
        int OP_SHOW = 6;
        int OP_CLOSE = 7;
    }

    /**
     * 违章模块Message
     */
    public interface ViolateMessageCodes {

        /**
         * List results sent by ViolateDataManager: LOADED after a fresh server response, FAILED
         * with the VolleyError in obj, EMPTY carrying data read from the local cache, and RETRY
         * when no cache could be used. Each group keeps to its own thousand block (31xxx list,
         * 32xxx car, 33xxx badge, 34xxx detail, 35xxx status).
         */
        int MSG_LIST_LOADED = 31000;
        int MSG_LIST_FAILED = 31001;
        int MSG_LIST_EMPTY = 31002;
        int MSG_LIST_RETRY = 31003;

        /**
         * ViolateDataManager.addHandler subscribes each handler to these car events through
         * ViolateController, except CLOSED and SYNCED, which it does not register.
         */
        int MSG_CAR_ADDED = 32000;
        int MSG_CAR_UPDATED = 32001;
        int MSG_CAR_REMOVED = 32002;
        int MSG_CAR_BOUND = 32003;
        int MSG_CAR_UNBOUND = 32004;
        int MSG_CAR_OPENED = 32005;
        int MSG_CAR_CLOSED = 32006;
        int MSG_CAR_SYNCED = 32007;

        /**
         * The badge group starts at 33001, not at 33000 like the other groups. MSG_BADGE_LOADED is
         * the only badge code that ViolateDataManager.addHandler registers.
         */
        int MSG_BADGE_LOADED = 33001;
        int MSG_BADGE_FAILED = 33002;
        int MSG_BADGE_EMPTY = 33003;
        int MSG_BADGE_RETRY = 33004;

        int MSG_DETAIL_LOADED = 34000;
        int MSG_DETAIL_FAILED = 34001;
        int MSG_DETAIL_EMPTY = 34002;

        int MSG_STATUS_LOADED = 35000;
        int MSG_STATUS_FAILED = 35001;
        int MSG_STATUS_EMPTY = 35002;

    }

    /**
     * 违章数据Key
     */
    public interface ViolateCacheKeys {
        /**
         * Keys used in two ways. They serve as CacheStore keys, where KEY_VIOLATE_MAIN_DATA_CACHE
         * holds the raw main response. They are also the keys of the HashMap that
         * ViolateDataManager.fillMessage puts in msg.obj, which the presenter reads back with the
         * same constants. Changing the value of a CacheStore key means caches saved under the old
         * value are no longer found.
         */
        String KEY_TOTAL_MONEY = "key_total_money";
        String KEY_CARINFO_ID_DATA = "key_carinfo_id_data";
        String KEY_CAR_MANAGE_TIPS_DATA = "key_car_manage_tips_data";

        String KEY_CAR_LICENSE_KEY_DATA = "key_car_license_key_data";
        String KEY_CAR_LICENSE_BACK_KEY_DATA = "key_car_license_back_key_data";
        String KEY_CAR_LICENSE_TOKEN_DATA = "key_car_license_token_data";
        String KEY_CAR_LICENSE_BACK_TOKEN_DATA = "key_car_license_back_token_data";
        String KEY_ORDER_ID = "key_order_id";
        String KEY_ORDER_CREATE_TIME = "key_order_create_time";
        String KEY_ORDER_STATE = "key_order_state";
        String KEY_ORDER_STATE_TIPS = "key_order_state_tips";
        String KEY_ORDER_EXPRESS_FEE = "key_order_express_fee";
        String KEY_ORDER_EXPRESS_ADDRESS = "key_order_express_address";
        String KEY_WEIZHANGIDS_DATA = "key_weizhangids_data";
        String KEY_CARID = "key_carid";
        String KEY_CARNUM = "key_carnum";
        String KEY_ENGNUM = "key_engnum";
        String KEY_SHELFNUM = "key_shelfnum";
        String KEY_REGISTERNO = "key_registerno";
        String KEY_CAROWNER = "key_carowner";
        String KEY_OWNERPHONE = "key_ownerphone";
        String KEY_CITYS = "key_citys";
        String KEY_LICENSE = "key_license";
        String KEY_LICENSE_BACK = "key_license_back";
        String KEY_REMIND_TIME = "key_remind_time";
        String KEY_ERROR = "key_error";
        String KEY_VIOLATE_MAIN_DATA_CACHE = "key_violate_main_data_cache";
        String KEY_TIMESTAMP = "key_timestamp";
        String KEY_EMPTY_INFO = "key_empty_info";
        String KEY_VIOLATE_DETAIL_DATA_CACHE_PREFIX = "key_violate_detail_data_cache_prefix_";
        String KEY_CARINFOS_DATA = "key_carinfos_data";
        String KEY_EMPTY_ADD_CAR_GIFT = "key_empty_add_car_gift";
        String KEY_WEIZHANGINFOS_DATA = "key_weizhanginfos_data";
        String KEY_ERRORINFO = "key_errorinfo";
        String KEY_UPDATETIME = "key_updatetime";
        String KEY_ADINFOS_DATA = "key_adinfos_data";
        String KEY_VIP_STATUS = "key_vip_status";
        String KEY_CARINFO_DATA = "key_carinfo_data";
        String KEY_WEIZHANG_ERROR_REASON = "key_weizhang_error_reason";
        String KEY_WEIZHANG_TOTAL_COUNT = "key_weizhang_total_count";
        String KEY_WEIZHANG_TOTAL_PEOPLE = "key_weizhang_total_people";
        String KEY_WEIZHANG_FINISH_LIST = "key_weizhang_finish_list";
        String KEY_WEIZHANG_GIFT_LIST = "key_weizhang_gift_list";

        String KEY_SHOW_CUSTOMER_SERVICE = "key_show_customer_service";

        String KEY_QUERY_AGAIN = "key_query_again";

        String KEY_NEW_WEIZHANG_NUM = "key_new_weizhang_num";

        String KEY_CAR_LIMIT = "key_car_limit";

        String KEY_ICONS = "key_icons";
        String KEY_ICONS_BADGE = "key_icons_badge";
        String KEY_ICONS_EMPTY = "key_icons_empty";
        String KEY_VIOLATION_PV = "key_violation_pv";
        String KEY_VIOLATION_UV = "key_violation_uv";
        String KEY_VIOLATION_QUERY = "key_violation_query";
        String KEY_FINISH_LIST = "key_finish_list";
    }

    /**
     * SharedPreferences 文件名及Key
     */
    public interface ViolatePreferenceKeys {
        String PREFS_FILE_NAME = "sharedpreferences_violate_file_name";
        String KEY_FIRST_FREE_TIPS = "key_can_show_first_free_tips";
    }

    public interface ViolateFlags {
        int DEFAULT_VALUE = 1;
    }

    public interface ViolateVersionCode {
        int REQUEST_CODE = 200206;
    }

    public interface ViolateActionCodes {
        int PAGE_MAIN = 0;
        int PAGE_DETAIL = 1;
        int PAGE_ADD = 2;
        int PAGE_EDIT = 3;
        int PAGE_RESULT = 4;
        int PAGE_HISTORY = 5;
        int PAGE_HELP = 6;
    }

    /**
     * H5地址链接
     */
    public interface ViolateLinks {
        /**
         * HELP_URL is a complete address, while VIP_PAGE_PATH holds only a path with no scheme or
         * host.
         */
        String HELP_URL = "http://carlife.example/help/qa.html";
        String VIP_PAGE_PATH = "/pages/vip/vip_page.jsp";
    }
}
