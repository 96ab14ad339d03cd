/*
 * Holds integer category codes as interface constants with no behavior; they are declared out of
 * numeric order and leave gaps such as 9, 18 and 25.
 */
package com.quavafen.carlife.type;

public interface CategoryCode {

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_26 = 26;
    public static final int TYPE_7 = 7;
    public static final int TYPE_27 = 27;
    public static final int TYPE_8 = 8;
    /**
     * The deprecated codes 10, 12 and 15 remain defined, so existing references still compile.
     */
    @Deprecated
    public static final int TYPE_10 = 10;
    public static final int TYPE_11 = 11;
    @Deprecated
    public static final int TYPE_12 = 12;
    public static final int TYPE_13 = 13;
    public static final int TYPE_14 = 14;
    public static final int TYPE_36 = 36;
    public static final int TYPE_45 = 45;
    public static final int TYPE_46 = 46;
    
    
    @Deprecated
    public static final int TYPE_15 = 15;
    
    public static final int TYPE_16 = 16;
    public static final int TYPE_17 = 17;
    public static final int TYPE_19 = 19;
    public static final int TYPE_20 = 20;
    public static final int TYPE_21 = 21;
    public static final int TYPE_22 = 22;
    public static final int TYPE_23 = 23;
    public static final int TYPE_24 = 24;
}
