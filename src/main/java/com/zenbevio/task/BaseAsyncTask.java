/*
 * Base for the network tasks: a subclass builds and sends its request in doInBackground and
 * returns a JSONObject, and this class turns that reply into callbacks on the UI thread.
 * onPreExecute may show a loading dialog, and onPostExecute passes the reply to handleResponse.
 * That method closes the dialog and then calls onSuccess, onError or onNoResponse, chosen by the
 * ret_code inside the reply's json string.
 */
package com.zenbevio.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenbevio.device.LoadingDialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAsyncTask extends AsyncTask {

    protected Context context;
    private Dialog progressDialog;
    private int mStringID = 0;

    public BaseAsyncTask(Context context) {
        this.context = context;
    }

    public BaseAsyncTask(Context context, int stringID) {
        this.context = context;
        this.mStringID = stringID;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // A zero string id means no dialog, and any failure while creating or showing it is
        // swallowed so the task still runs.
        if (mStringID != 0) {
            try
            {
                String loading = this.context.getString(mStringID);
                progressDialog = LoadingDialogHelper.createLoadingDialog(context, loading);
                progressDialog.show();
            }
            catch (Exception ex)
            {

            }
        }
    }

    public abstract void onSuccess(JSONObject result);

    protected void handleResponse(JSONObject result) {
        super.onPostExecute(result);

        if (progressDialog != null) {
            progressDialog.hide();
            try
            {
                progressDialog.dismiss();
            }
            catch (Exception ex)
            {

            }
        }

        if (result != null) {
            // The status sits in a JSON string under the key json. If that string is missing or
            // invalid, the parse throws, code stays empty, and the reply goes to onError with an
            // empty code and message.
            String merchantMessage = result.optString("json", "");
            JSONObject merchantJson = null;

            String code = "";
            String message = "";

            try {
                merchantJson = new JSONObject(merchantMessage);
                code = merchantJson.optString("ret_code", "");
                message = merchantJson.optString("ret_msg", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only ret_code 000000 leads to onSuccess; anything else, including an empty code,
            // leads to onError.
            if (code.equals("000000")) {
                onSuccess(result);
            }
            else {
                onError(result,code, message);
            }
        } else {
            // A null reply goes to onNoResponse, which does nothing unless a subclass overrides
            // it.
            onNoResponse();
        }
    }


    public void onError(JSONObject result, String code, String message) {
         Toast.makeText(context, code + ":" + message, Toast.LENGTH_SHORT).show();
    }



    public void onNoResponse() {

    }

    @Override
    protected void onPostExecute(Object o) {
        // doInBackground must return a JSONObject or null; any other type fails this cast.
        handleResponse((JSONObject)o);
    }
}
