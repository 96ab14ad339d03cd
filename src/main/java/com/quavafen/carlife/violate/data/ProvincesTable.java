/*
 * Names the columns of the SQLite table provinces and holds its create and drop statements. Its
 * text columns name, code and abbr match ProvinceInfo's string fields.
 */
package com.quavafen.carlife.violate.data;

public class ProvincesTable {

    public static final String TABLE = "provinces";
    
    public static final String ID = "_id";
    
    public static final String NAME = "name";
    
    public static final String CODE = "code";
    
    public static final String ABBR = "abbr";
    
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            NAME + " TEXT," +
            CODE + " TEXT," +
            ABBR + " TEXT)";
    
    public static final String DROP_TABLE_SQL = "drop table if exists " + TABLE;
    
}
