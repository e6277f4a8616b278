package com.zenbevio.service;

import android.os.Bundle;

interface PayCallBackAidl {
    void startActivity(String packageName, String className, int callingPid, in Bundle bundle);
}
