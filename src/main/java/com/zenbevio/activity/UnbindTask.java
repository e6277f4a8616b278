package com.zenbevio.activity;

import android.content.Context;

import com.zenbevio.task.MachineUnbindTask;

import org.json.JSONObject;

/**
 * Unbinds the POS at the server; success clears it from the stored account.
 */
class UnbindTask extends MachineUnbindTask {
    final UnBindpos activity;

    UnbindTask(UnBindpos bindpos, Context context, int stringID) {
        super(context, stringID);
        this.activity = bindpos;
    }

    @Override
    public void onSuccess(JSONObject result) {
        activity.onUnbindSuccess();
    }
}
