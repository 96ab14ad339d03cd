/*
 * Holds the chosen province, chosen city and an enabled flag in static fields shared across the
 * whole process. Province and city start null and enabled starts false, and none of the accessors
 * synchronize.
 */
package com.quavafen.carlife.violate.carmanage;

public class ViolateConfig {
	private static String province;
	private static String city;
	
	private static boolean enabled = false;
	
	public static void setProvince(String p){
		province = p;
	}
	
	public static String getProvince(){
		return province;
	}
	
	public static void setCity(String c){
		city = c;
	}
	
	public static String getCity(){
		return city;
	}
	
	public static void setEnabled(boolean e){
		enabled = e;
	}
	
	public static boolean isEnabled(){
		return enabled;
	}
}
