/*
 * Stores a successful reader bind: the reported machine name and sign go into the saved account,
 * and the activity's device address is saved as the POS id. The activity then moves on to its next
 * step.
 */
package com.zenbevio.activity;

import android.content.Context;
import android.widget.Toast;

import com.zenbevio.model.OrderInfo;
import com.zenbevio.config.AccountPrefs;
import com.zenbevio.task.MachineBindTask;
import com.zenbevio.cardprint.ResourceHelper;

import org.json.JSONObject;

class BindBlueToothCallback extends MachineBindTask {
  final BindBlueTooth activity;

  BindBlueToothCallback(BindBlueTooth tooth, Context context, int activityNameStringRes){
      super(context, activityNameStringRes);
      activity = tooth;
  }

  @Override
  public void onBindInfo(String machineName, String sign) {
	  // The account is read from storage, changed and saved back, so fields other than the two set
	  // here keep their stored values.
	  OrderInfo info = AccountPrefs.getAccount(activity);
	  info.mposId = machineName;
	  info.posMac = sign;
	  AccountPrefs.saveAccount(context, info);
	  AccountPrefs.savePosId(activity, activity.posAddress);
      // A success toast is shown unless the bind type is "0"; navigation to the next step happens
      // either way.
      if (!activity.posInfo.bindType.equals("0")) {
          Toast.makeText(activity, ResourceHelper.getStringId(activity,
	                    "ll_setting_bind_bt_suc"), Toast.LENGTH_SHORT).show();
      }
      activity.navigateNext();
  }

  @Override
  public void onError(JSONObject object, String resultCode, String errorMsg) {
      // Errors get only the base task's handling, and the activity is not advanced.
      super.onError(object, resultCode, errorMsg);
      
  }

}
