/*
 * Names the columns of the SQLite table cars and holds the statements that create and drop it, so
 * queries built from these constants match the schema.
 */
package com.quavafen.carlife.violate.data;

public class CarsTable {
    
    public static final String TABLE = "cars";
    
    public static final String ID = "_id";
    
    public static final String CAR_NUM = "car_num";
    
    public static final String ENG_NUM = "eng_num";
    
    public static final String SHELF_NUM = "shelf_num";
       
    public static final String REGISTER_NUM = "register_num";
    
    public static final String CAR_TYPE = "car_type";
    
    public static final String CITYS = "citys";
    
    public static final String OWNER_NAME = "owner_name";
    
    public static final String OWNER_PHONE = "owner_phone";
    
    public static final String REMIND_TIME = "remind_time";
    
    public static final String CAR_MODEL = "car_model";
    
    public static final String MODEL_IMG = "model_img";
    
    /**
     * Every column except the autoincrementing _id is TEXT, and CarInfo's brand, series,
     * createTime, selected and violations have no column here. Without IF NOT EXISTS, this
     * statement fails if the table already exists.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE + " (" + 
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
            CAR_NUM + " TEXT," + 
            ENG_NUM + " TEXT," +  
            SHELF_NUM + " TEXT," + 
            REGISTER_NUM + " TEXT," + 
            CAR_TYPE + " TEXT," + 
            CITYS + " TEXT," + 
            OWNER_NAME + " TEXT," + 
            OWNER_PHONE + " TEXT, " +
            REMIND_TIME + " TEXT, " +
            CAR_MODEL + " TEXT, " +
            MODEL_IMG + " TEXT)";
    
    /**
     * IF EXISTS lets this run even when the table was never created.
     */
    public static final String DROP_TABLE_SQL = "drop table if exists " + TABLE;
    
}
