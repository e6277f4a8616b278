package com.zenbevio.service;

import com.zenbevio.service.PayCallBackAidl;

interface PayServiceAidl {
    void registerCallback(PayCallBackAidl cb);
    void unregisterCallback(PayCallBackAidl cb);
    String pay(String sign_param_json);
}
