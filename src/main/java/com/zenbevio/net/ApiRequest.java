/*
 * Sends JSON requests to the payment server over HTTP POST, either as a raw body or as a multipart
 * upload with a file, and builds the device-description parameters. Both senders pack the caller's
 * parameters with JsonPacker.pack, add the transaction code and token from TransType, post to the
 * base address plus the type's suffix through HttpClientFactory, and read the whole reply into one
 * string. Network failures become a local error JSON, so callers get an object rather than an
 * exception.
 */
package com.zenbevio.net;

import android.content.Context;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.zenbevio.cardprint.PhoneInfo;
import com.zenbevio.cardprint.JsonPacker;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.task.TransType;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {
	
	// 支付服务器地址，可由系统属性 pay.server.url 指定
	private static String baseUrl() {
		// The system property wins when set; otherwise the built-in default address is used.
		return System.getProperty("pay.server.url", "https://offline-pay.example/OFFLINE_SDK");
	}

	/**
     * @Description: POST 发送请求，内部有请求网络json
     */
    public static JSONObject postJson(JSONObject jsonParams, SignedOrder so, TransType transType, String token) {
   	 
        String url = null;
        
        String response = "";
        // Null parameters return null before any request, whereas later failures return an error
        // object.
        if (jsonParams == null) {
            return null;
        }   
	    //设置请求入参
	    url = baseUrl() + transType.urlSuffix;        
        
	    // The packed object goes under "json" with transcode and token beside it, giving a body
	    // like {"json":{...},"transcode":...,"token":...}.
	    JSONObject json = JsonPacker.pack(jsonParams, "2121");
        //得到json的键值对
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("json", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		//放入transcode和token
        try
        {
        	// A failure to add these keys is swallowed and the request goes out without them.
        	jsonObject.put("transcode", transType.transCode);
        	jsonObject.put("token", token);
        } catch(JSONException je) {
        	
        }

        HttpClient httpClient = HttpClientFactory.create();
        HttpPost httpPost = new HttpPost(url);
        // The header says form-encoded, but the body is the raw JSON text in UTF-8, not name=value
        // pairs.
        httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        HttpResponse httpResponse = null;
        HttpEntity httpEntity = null;
        //发送网络请求
        try {
            //传递请求参数
            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            httpPost.setEntity(se);
            
            //得到响应消息
            httpResponse = httpClient.execute(httpPost);
            //得到页面消息
            httpEntity = httpResponse.getEntity();
            // Reads with the platform default charset, and line breaks are lost because readLine
            // strips them before each append.
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
                StringBuffer strBuffer = new StringBuffer();
            String line = null;
            //获取反馈信息
                while ((line = reader.readLine()) != null) {
                    strBuffer.append(line);
                }

                response = strBuffer.toString();

        } catch (ConnectTimeoutException c) {
            response = networkErrorJson();
        }  catch (SocketTimeoutException s) {
            response = networkErrorJson();
        }  catch (Exception e) {
        	Log.e("1234:", "12312", e);
            response = networkErrorJson();
        }

        
        JSONObject tempJson = null;
        //将response转成json
        try {
            // A reply that is not a JSON object, such as an HTML error page, falls back to
            // ret_code 999995 with a format-error message; unlike the network error, this one is
            // not nested under "json".
            tempJson = new JSONObject(response);
        } catch (JSONException e) {
            Log.e("HttpRequest", e.getMessage(),e);
            try {
                tempJson = new JSONObject("{'ret_code':'999995','ret_msg':'返回数据格式错误'}");
            } catch (JSONException e1) {
                Log.e("HttpRequest", e.getMessage(),e);
            }
        }
        return tempJson;
    }
    
    /**
     * @param requestParams 请求参数
     * @param filePath 上传文件路径
     * @return 返回json，解析失败时为null
     */
    public static JSONObject uploadFile(JSONObject requestParams, SignedOrder so, TransType transType, String token, String fileName, String filePath) {
    	// Same envelope as postJson, sent as multipart: the file in part "fileUpload" and the
    	// envelope text in part "json_data".
    	String response = null;
    	if (requestParams == null) {
            return null;
        }   
    	JSONObject json = JsonPacker.pack(requestParams, "2121");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("json", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        try
        {
        	jsonObject.put("transcode", transType.transCode);
        	jsonObject.put("token", token);
        } catch(JSONException je) {
        	
        }
        
        HttpClient httpClient = HttpClientFactory.create();
        //创建post对象
        String url = baseUrl() + transType.urlSuffix;
        HttpPost httpPost = new HttpPost(url);
        // Only an extra header; the multipart entity supplies the real Content-Type with its
        // boundary.
        httpPost.setHeader("enctype", "multipart/form-data");
    	HttpResponse httpResponse = null;
    	HttpEntity httpEntity = null;
    	
    	try {
    		MultipartEntity entity = new MultipartEntity();
    		//将fileName的指向的文件绑定到entity里边
			File file = new File(filePath);
			entity.addPart("fileUpload", new FileBody(file));
            entity.addPart("json_data", new StringBody(jsonObject.toString(), Charset.forName("UTF-8")));
            httpPost.setEntity(entity);

            httpResponse = httpClient.execute(httpPost);
            //通过httpResponse得到httpEntity
            httpEntity = httpResponse.getEntity();

            BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
        	StringBuffer strBuffer = new StringBuffer();
            String line = null;
            
            while ((line = reader.readLine()) != null) {
                strBuffer.append(line);
            }
            response = strBuffer.toString();
    	} catch (ConnectTimeoutException c){
    		response = networkErrorJson();
    	}catch (SocketTimeoutException s){
    		response = networkErrorJson();
    	} catch (Exception e) {
    		response = networkErrorJson();
        }
    	JSONObject tempJson = null;
    	try {
    		// Unlike postJson, a reply that does not parse gives null instead of an error object.
    		tempJson = new JSONObject(response);
    	} catch (JSONException e) {
    		tempJson = null;
    	}

    	return tempJson;
    	
    }
        
    /**
     * 返回设备信息
     imei_request IMEI
     imsi_request IMSI
     mac_request MAC地址 
     app_id 应用ID
     app_name 应用名称
     flag_chn 渠道标识
     ver_app 应用版本
     ver_sdk sdk版本
     pay_chnl 支付渠道
     screen 分辨率
     net_work 网络商名称
     net_type 网络类型
     manufacturer 手机制造商
     os_model 手机型号
     os_sdk 操作系统sdk
     os_release 操作系统版本
     machine_id 设备唯一ID
     */
    public static JSONObject buildDeviceParams(Context pContext, SignedOrder so) {
		// Null ids become empty strings, so the three id keys are always present; the flat string
		// map turns into one JSONObject at the end.
		Map<String, String> params = new HashMap<String, String>();
		String mac = PhoneInfo.getInstance(pContext).getMacAddress();
		// 获取手机的imei
		String imei = null;
		// Large-screen devices send ANDROID_ID in the imei_request slot instead of the telephony
		// IMEI.
		if(PrintHelper.isLargeScreen(pContext))
		{
			imei =Secure.getString(pContext.getContentResolver(), Secure.ANDROID_ID);
		}
		else
		{
			imei = PhoneInfo.getInstance(pContext).getImei();
		}
		//获取手机的imsi号
		String imsi = PhoneInfo.getInstance(pContext).getImsi();
		//获取apk版本号
		String ver_app = PhoneInfo.getInstance(pContext).getAppVersion(pContext);
		params.put("imei_request", imei == null ? "" : imei);
		params.put("imsi_request", imsi == null ? "" : imsi);
		params.put("mac_request", mac == null ? "" : mac);
		params.put("flag_chn", "1");
		params.put("ver_app", ver_app);
		params.put("ver_sdk", "1.0");
		params.put("pay_chnl", "10");

		DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
        if (null != wm) {
            Display dp = wm.getDefaultDisplay();
            dp.getMetrics(dm);
            // Width then height in pixels, e.g. 1080*1920; the key is left out when no window
            // manager is returned.
            String screen=dm.widthPixels+"*"+dm.heightPixels;
            params.put("screen", screen);	// 分辨率
        }      
		
		params.put("net_work", PhoneInfo.getInstance(pContext).getNetworkName());
		params.put("net_type", PhoneInfo.getInstance(pContext).getNetworkType()+"");
		params.put("manufacturer", android.os.Build.MANUFACTURER);
		params.put("os_model", android.os.Build.MODEL);
		params.put("os_sdk", android.os.Build.VERSION.SDK);
		params.put("os_release", android.os.Build.VERSION.RELEASE);	
		String machineId = "";
		// machineId starts empty, so the PhoneInfo id is always used with every hyphen removed,
		// e.g. "ab-cd" becomes "abcd".
		if(TextUtils.isEmpty(machineId))
			machineId = PhoneInfo.getInstance(pContext).getMachineId().replaceAll("-","");
		params.put("machine_id", machineId);
		params.put("app_id", pContext.getPackageName());
		params.put("app_name", PhoneInfo.getInstance(pContext).getAppName(pContext));
		return new JSONObject(params);
	}

	/**
     * 构建网络异常json
     */
    private static String networkErrorJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ret_code", "999997");
            json.put("ret_msg", "网络连接异常，请检查网络。");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonReturn = new JSONObject();
        try {
            jsonReturn.put("json", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonReturn.toString();
    }    
}
