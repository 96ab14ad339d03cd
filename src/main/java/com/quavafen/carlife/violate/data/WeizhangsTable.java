/*
 * Names the columns of the SQLite table weizhangs and holds the statements that create and drop
 * it.
 */
package com.quavafen.carlife.violate.data;

public class WeizhangsTable {

    public static final String TABLE = "weizhangs";
    
    public static final String ID = "_id";
    
    public static final String CAR_ID = "car_id";
    
    public static final String DATE = "date";
       
    public static final String AREA = "area";
    
    public static final String TYPE = "type";
    
    public static final String CODE = "code";
    
    public static final String FEN = "fen";
    
    public static final String MONEY = "money";
    
    public static final String HANDLE_STATE = "handle_state";
    
    public static final String HANDLE_ID = "handle_id";
    
    public static final String PAY_NUM = "pay_num";
    
    public static final String LNG = "lng";
    
    public static final String LAT = "lat";
    
    public static final String ORDER_ID = "orderid";
    
    public static final String DOC_NUM = "docnum";
    
    public static final String FEE = "fee";
    
    public static final String FIRST_FREE = "first_free";
    
    public static final String FEN_TIPS = "fen_tips";
    /**
     * Deprecated, yet both license columns are still in CREATE_TABLE_SQL, so every newly created
     * table has them, and taking them out of that statement changes the schema.
     */
    @Deprecated
    public static final String LICENSE = "license";
    @Deprecated
    public static final String LICENSE_BACK = "license_back";

    /**
     * car_id, orderid and docnum are INTEGER columns, which SQLite stores as up to 64-bit values,
     * the same range as WeiZhangInfo's long fields. money, lng, lat and fee are DOUBLE.
     * WeiZhangInfo's location and checked have no column here.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE + " (" + 
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
            CAR_ID + " INTEGER," +
            DATE + " TEXT," +  
            AREA + " TEXT," + 
            TYPE + " TEXT," + 
            CODE + " TEXT," + 
            FEN + " INTEGER," + 
            MONEY + " DOUBLE," + 
            HANDLE_STATE + " TEXT," + 
            HANDLE_ID + " INTEGER," + 
            PAY_NUM + " TEXT," + 
            LNG + " DOUBLE," +
            LAT + " DOUBLE," +
            ORDER_ID + " INTEGER," +
            DOC_NUM + " INTEGER," +
            FEE + " DOUBLE," +
            FIRST_FREE + " INTEGER," +
            FEN_TIPS + " TEXT," +
            LICENSE + " TEXT," + 
            LICENSE_BACK + " TEXT)";
    
    /**
     * IF EXISTS lets the drop run when the table is absent.
     */
    public static final String DROP_TABLE_SQL = "drop table if exists " + TABLE;
}
