/*
 * Screen that shows the id of the bound card reader from the saved account and lets the user
 * unbind it. A tap on the unbind text starts UnbindTask with the reader id, "1", the user login
 * and the trader id. onUnbindSuccess then clears mposId and posMac and saves the account, so
 * SwipingCardNFC falls back to Bluetooth discovery when bindType is not "0".
 */
package com.zenbevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.cardprint.ResourceHelper;
import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.OrderInfo;

public class UnBindpos extends BaseActivity implements View.OnClickListener {

    private TextView posIdView;
    private TextView unbindButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this, "ll_business_unbind_bt"));
        setTitle(ResourceHelper.getStringId(this, "ll_title_state_manage"));
        // Back is handled by UnBindCloseListener rather than the default.
        setBackClickListener(new UnBindCloseListener(this));
        // Views are looked up before listeners are bound, because bindListeners uses unbindButton.
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        unbindButton.setOnClickListener(this);
    }

    private void initViews() {
        posIdView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_unbind_pos_id"));
        unbindButton = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_unbind_pos_text"));
        // Shows the reader id as saved at the time the screen opens.
        posIdView.setText(AccountPrefs.getAccount(this).mposId);
    }


    @Override
    public void onClick(View v) {
        // Compares view identity, so only the unbind text reacts.
        if (v == unbindButton) {
            unbindPos();
        }
    }

    private void unbindPos() {
        // The account is read again for each of the four values, all from the saved preferences.
        new UnbindTask(this, this, ResourceHelper.getStringId(this, "ll_verifypattern_msg")).execute(new String[]{AccountPrefs.getAccount(this).mposId, "1", AccountPrefs.getAccount(this).userLogin, AccountPrefs.getAccount(this).oidTrader});
    }

    final void onUnbindSuccess() {
        OrderInfo account = AccountPrefs.getAccount(this);
        // Both the reader id and its MAC address are cleared before saving, so no stale address is
        // reused.
        account.mposId = "";
        account.posMac = "";
        AccountPrefs.saveAccount(this, account);
        Toast.makeText(this, ResourceHelper.getStringId(this, "ll_setting_unbind_succsee"), Toast.LENGTH_SHORT).show();
        // Closes the screen right after the toast, which stays visible.
        finish();
    }
}
