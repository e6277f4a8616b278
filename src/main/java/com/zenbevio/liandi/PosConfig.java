package com.zenbevio.liandi;

/**
 * Device settings handed to the PosDevice factories. No field is read; QPosDevice.create only
 * logs it through toString.
 */
public class PosConfig
{
}
