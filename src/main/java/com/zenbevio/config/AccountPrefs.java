/*
 * Stores the SDK's account data in one private SharedPreferences file under three keys: the
 * OrderInfo serialized as JSON, a token and a POS id. Every method is static and synchronized on
 * the class, so calls through this class do not interleave within a process. Writes use commit,
 * which finishes the write before returning.
 */
package com.zenbevio.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbevio.model.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPrefs
{

    /**
     * Returns the stored OrderInfo, or a new default OrderInfo when the stored text does not
     * parse.
     */
    public static synchronized OrderInfo getAccount(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("LLPREFERENCES_GLOBAL_NAME_SDK", Context.MODE_PRIVATE);
        String accountJsonString = preferences.getString("LLPREFERENCES_GLOBAL_ACCOUNT_SDK", "");
        JSONObject accountJson = null;
        // With no account saved, the default text fails to parse, so the exception is printed and
        // the fallback below is used.
        try
        {
            accountJson = new JSONObject(accountJsonString);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if(accountJson != null){
            return OrderInfo.fromJson(accountJson);
        }
        return	new OrderInfo();
    }
    /**
     * A null orderInfo, or one that toJson fails on, stores an empty string, which getAccount
     * reads back as a new OrderInfo.
     */
    public static synchronized void saveAccount(Context context, OrderInfo orderInfo)
    {
        String accountJsonString = "";
        if (orderInfo != null)
        {
            try
            {
                accountJsonString = OrderInfo.toJson(orderInfo);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        SharedPreferences preferences = context.getSharedPreferences("LLPREFERENCES_GLOBAL_NAME_SDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LLPREFERENCES_GLOBAL_ACCOUNT_SDK", accountJsonString);
        // commit writes synchronously; its boolean success result is not checked.
        editor.commit();
    }

    public static synchronized void saveToken(Context context, String token){
        SharedPreferences preferences = context.getSharedPreferences("LLPREFERENCES_GLOBAL_NAME_SDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LLPREFERENCES_GLOBAL_TOKEN_SDK", token);
        editor.commit();
    }

    /**
     * Returns an empty string when no token has been saved.
     */
    public static synchronized String getToken(Context context){
        SharedPreferences preferences = context.getSharedPreferences("LLPREFERENCES_GLOBAL_NAME_SDK", Context.MODE_PRIVATE);
        return preferences.getString("LLPREFERENCES_GLOBAL_TOKEN_SDK", "");
    }

    public static synchronized void savePosId(Context context, String posId){
        SharedPreferences preferences = context.getSharedPreferences("LLPREFERENCES_GLOBAL_NAME_SDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LLPREFERENCES_GLOBAL_POSID_SDK", posId);
        editor.commit();
    }

    /**
     * Returns an empty string when no POS id has been saved.
     */
    public static synchronized String getPosId(Context context){
        SharedPreferences preferences = context.getSharedPreferences("LLPREFERENCES_GLOBAL_NAME_SDK", Context.MODE_PRIVATE);
        return preferences.getString("LLPREFERENCES_GLOBAL_POSID_SDK", "");
    }
}
