/*
 * Shows short toasts for upload, network, add-shop and add-parking checks. Every method does
 * nothing when the context is null, and each takes its message from string resources.
 */
package com.quavafen.carlife.util;

import android.content.Context;
import android.widget.Toast;

import com.quavafen.carlife.type.CarlifeTypeNames;
import com.quavafen.quavafen.R;

public class ToastHelper {
    public static void showNoPicTip(Context context){
        if(context!=null) {
            // Every toast here uses LENGTH_SHORT, and the message is resolved through the given
            // context, so it follows that context's resources and locale.
            Toast.makeText(context, context.getString(R.string.carlife_upload_no_pic), Toast.LENGTH_SHORT).show();
        }
    }
    public static void showUploadFailedTip(Context context){
        if(context!=null) {
            Toast.makeText(context,context.getString(R.string.carlife_upload_fail),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * max is passed as the format argument of the message string, so a limit of 9 puts 9 into the
     * shown text.
     */
    public static void showPicCountTip(Context context,int max){
        if(context!=null) {
            Toast.makeText(context,context.getString(R.string.carlife_upload_pic_tip, max),Toast.LENGTH_SHORT).show();
        }
    }

    public static void showNetErrorTip(Context context){
        if(context!=null) {
            Toast.makeText(context,context.getString(R.string.carlife_net_error),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The message is formatted with the display name CarlifeTypeNames returns for the type, so the
     * same check reads differently for each kind of place.
     */
    public static void showNameCheckTip(Context context,int type){
        if(context!=null) {
            Toast.makeText(context,context.getString(R.string.carlife_addshop_name_check, CarlifeTypeNames.getTypeName(context,type)),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same pattern as the name check, using the address message.
     */
    public static void showAddressCheckTip(Context context,int type){
        if(context!=null) {
            Toast.makeText(context,context.getString(R.string.carlife_addshop_address_check,CarlifeTypeNames.getTypeName(context,type)),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The gas, 4S and offer checks below take no type argument, so their messages are fixed texts.
     */
    public static void showGasBrandTip(Context context){
        if(context!=null) {
            Toast.makeText(context,context.getString(R.string.carlife_addshop_gasbrand_check),Toast.LENGTH_SHORT).show();
        }
    }

    public static void showGasLabelTip(Context context){
        if(context!=null) {
            Toast.makeText(context,context.getString(R.string.carlife_addshop_gaslabel_check),Toast.LENGTH_SHORT).show();
        }
    }

    public static void show4sBrandTip(Context context){
        if(context!=null) {
            Toast.makeText(context,context.getString(R.string.carlife_addshop_4sbrand_check),Toast.LENGTH_SHORT).show();
        }
    }

    public static void showOfferTip(Context context){
        if(context!=null) {
            Toast.makeText(context,context.getString(R.string.carlife_addshop_offer_check),Toast.LENGTH_SHORT).show();
        }
    }

    public static void showOfferBugTip(Context context){
        if(context!=null) {
            Toast.makeText(context,context.getString(R.string.carlife_addshop_offer_findbug_check),Toast.LENGTH_SHORT).show();
        }
    }

    public static void showServerNameTip(Context context){
        if(context!=null) {
            Toast.makeText(context,context.getString(R.string.carlife_addshop_servername_check),Toast.LENGTH_SHORT).show();
        }
    }

    public static void showParkPriceTip(Context context){
        if(context!=null) {
            Toast.makeText(context,context.getString(R.string.carlife_addpark_price_check),Toast.LENGTH_SHORT).show();
        }
    }

    public static void showParkWeekTip(Context context){
        if(context!=null) {
            Toast.makeText(context,context.getString(R.string.carlife_addpark_week_check),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows exactly the same message as showParkWeekTip.
     */
    public static void showParkWeekTipRepeat(Context context){
        if(context!=null) {
            Toast.makeText(context,context.getString(R.string.carlife_addpark_week_check),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the resource id straight to Toast.makeText, which resolves the text itself, instead
     * of calling getString first.
     */
    public static void showServerErrorTip(Context context){
        if (context != null) {
            Toast.makeText(context,
                    R.string.network_error_server_error_tips,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
