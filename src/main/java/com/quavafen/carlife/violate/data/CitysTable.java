/*
 * Names the columns of the SQLite table citys and holds its create and drop statements, whose
 * column types match CityRule's fields.
 */
package com.quavafen.carlife.violate.data;

public class CitysTable {

    public static final String TABLE = "citys";
    
    public static final String ID = "_id";
    
    //城市名称
    public static final String NAME = "name";
    
    //城市代码
    public static final String CODE = "code";
    
    //是否需要发动机号码
    public static final String NEED_ENGINE_NUM = "need_enginenum";
    
    //需要发动机的长度
    public static final String ENGINE_NUM_LENGTH = "enginenum_length";
    
    //是否需要车架号码
    public static final String NEED_SHELF_NUM = "need_shelfnum";
    
    //需要车架长度
    public static final String SHELF_NUM_LENGTH = "shelfnum_length";
    
    //是否需要车辆登记编号
    public static final String NEED_REGIST_NUM = "need_registnum";
    
    //需要车辆登记身份证长度
    public static final String REGIST_NUM_LENGTH = "registnum_length";
    
    //是否需要车主名称
    public static final String NEED_CAR_OWNER = "need_carowner";
    
    //是否需要车主通知电话
    public static final String NEED_OWNER_PHONE = "need_ownerphone";
    
    /**
     * The need and length settings are INTEGER columns, matching CityRule's int fields. This
     * table's name is the same string as CarsTable's CITYS column, which causes no clash because
     * SQLite keeps table names and column names in separate namespaces.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE + " (" + 
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
            NAME + " TEXT," + 
            CODE + " TEXT," +  
            NEED_ENGINE_NUM + " INTEGER," + 
            ENGINE_NUM_LENGTH + " INTEGER," + 
            NEED_SHELF_NUM + " INTEGER," + 
            SHELF_NUM_LENGTH + " INTEGER," + 
            NEED_REGIST_NUM + " INTEGER," + 
            REGIST_NUM_LENGTH + " INTEGER," + 
            NEED_CAR_OWNER + " INTEGER," +
            NEED_OWNER_PHONE + " INTEGER)";
    
    /**
     * IF EXISTS keeps the drop from failing when the table is absent.
     */
    public static final String DROP_TABLE_SQL = "drop table if exists " + TABLE;
    
}
