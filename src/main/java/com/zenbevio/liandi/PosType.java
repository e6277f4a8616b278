package com.zenbevio.liandi;

/**
 * The reader vendors PosFactory can build; getVendor reports which one a PosDevice is.
 */
public enum PosType
{
	LIANDI, HAOLECHONG
}
