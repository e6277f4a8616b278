/*
 * Handles the end of the PBOC start step. On an error it reports a transaction result to the
 * adapter's callback. On success it adds the IC card data and the uppercased hex PIN block to the
 * result map passed in. It then copies every entry of that map into a JSON object and passes the
 * JSON text to requestOnlineProcess.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.Error;
import com.dspread.xpos.QPOSService.TransactionResult;
import com.landi.android.mpos.reader.PBOCStartListener;
import com.landi.android.mpos.reader.model.StartPBOCResult;
import com.zenbevio.pos.util.HexConverter;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

class PbocStartAdapter implements PBOCStartListener
{
	final LianDiServiceAdapter adapter;
	private final Hashtable resultMap;
	
	PbocStartAdapter(LianDiServiceAdapter adapter, Hashtable resultMap)
	{
		this.resultMap = resultMap;
		this.adapter = adapter;
	}
	
	@Override
	public void onError(int code, String message)
	{
		Log.e("LianDiServiceAdapter", "PBOCStartListener onerror:" + code + message);
		// 错误码 20 走降级交易，其余视为取消
		if (20 == code)
			this.adapter.callback.handleTransactionResult(TransactionResult.FALLBACK);
		else
			this.adapter.callback.handleTransactionResult(TransactionResult.CANCEL);
	}
	
	@Override
	public void onPBOCStartSuccess(StartPBOCResult result)
	{
		// Entries the map already holds are sent together with these two, since the whole map is
		// copied below.
		this.resultMap.put("iccdata",
				HexConverter.bytesToHex(result.getICCardData()));
		this.resultMap.put("pinBlock", HexConverter.bytesToHex(result.getPwdData())
				.toUpperCase());
		JSONObject resultJson = new JSONObject();
		try
		{
			Iterator<String> iterator = this.resultMap.keySet().iterator();
			while (iterator.hasNext())
			{
				String key = iterator.next();
				// A value that is not a String fails the cast, and the catch reports
				// EMV_CAPK_CFG_ERROR; keys copied before it stay in the JSON. Hashtable key order
				// is unspecified, so the JSON field order is too.
				resultJson.put(key, (String) this.resultMap.get(key));
			}
		} catch (Exception e)
		{
			this.adapter.callback.handleError(Error.EMV_CAPK_CFG_ERROR);
		}
		this.adapter.callback.requestOnlineProcess(resultJson.toString());
	}
}
