/*
 * Builds the line list for a printed card-payment receipt and supplies the small string, byte and
 * UI helpers that path and its callers use. buildPrintLines first creates every text line from
 * localized labels and fields of a BillDetails. Optional card-chip values are read from a JSON
 * string in that bean. It then appends the lines in a fixed receipt order, ending with a signature
 * image built from the caller's bytes. The hex, XOR and amount helpers are independent static
 * functions and keep no shared state.
 */
package com.zenbevio.cardprint;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.landi.mpos.reader.model.MPosPrintElecSignCache;
import com.landi.mpos.reader.model.MPosPrintLine.AlignPosition;
import com.landi.mpos.reader.model.MPosPrintLine.Font;
import com.landi.mpos.reader.model.MPosPrintTextLine;
import com.zenbevio.model.BillDetails;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintHelper {
	/**
	 * Treats null, a zero-length string and the literal text "NULL" in any letter case alike as
	 * empty, so a field that holds the word NULL is suppressed like a missing one.
	 */
	public static boolean isNullOrEmptyString(String str) {
		return ((str == null) || (0 == str.length()) || ("NULL"
				.equalsIgnoreCase(str)));
	}
	public static void dismissDialog(Dialog progressDialog) {
		// Any exception from dismiss is caught and ignored, so callers may pass a dialog that is
		// already dismissed or detached without guarding.
		try {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
		}
	}
	// 字节数组转换为16进制字符串。。用于打印和密码
	public static String bytesToHexRange(byte[] in, int start, int len) {
		String result = "";
		String hexd = "";
		// Returns null rather than throwing when the array is missing or the range runs past its
		// end; for example, start 2 and len 4 on a 5-byte array gives 6 > 5, so the result is
		// null.
		if(in==null || ((start+len)>in.length)){
			return null;
		}
		for(int i=start;i<start+len;i++)
		{
			// Masking with 0xFF reads the byte as unsigned, so -1 becomes "ff" rather than a
			// sign-extended "ffffffff"; single digits such as "a" are then left-padded to "0a".
			hexd = Integer.toHexString(in[i] & 0xFF);
			if(hexd.length()==1)
				result += "0"+hexd;
			else
				result+=hexd ;
		}
		// Uppercasing happens once at the end, so every result is two uppercase hex digits per
		// byte, e.g. {0x0A, 0xFF} gives "0AFF".
		result = result.toUpperCase();
		return result ;
	}
	// 字节数组转换为16进制字符串。。用于打印和密码
	public static String bytesToHex(byte[] in) {
		if(in==null){
			return null;
		}
		return bytesToHexRange(in, 0, in.length);
	}

	/**
	 * Builds a string of len zeros; zero or a negative len gives an empty string.
	 */
	public static String zeroPadding(int len) {
		String zero = "";
		for (int i = 0; i < len; i++) {
			zero += "0";
		}
		return zero;
	}
	// 8字节xor-mac的计算
	public static String computeXorMac8(byte[] data) {
		// data字节长度判断
		if (data.length % 8 > 0) { // 当data的字节长度不是8的整数倍，则补齐
			// 计算应该补齐的数据长度
			int len = data.length / 8 + 1;
			// The new array starts zero-filled, so a 10-byte input becomes 16 bytes whose last 6
			// are 0x00 before the XOR.
			byte[] newData = new byte[len * 8];
			System.arraycopy(data, 0, newData, 0, data.length);
			data = newData;

		}
		// 计算xor
		int iterator = data.length / 8;// xor计算的次数
		byte[] xor = new byte[8];
		// An empty input passes the length check unpadded, so this 8-byte copy from it throws;
		// callers need at least one byte.
		System.arraycopy(data, 0, xor, 0, 8);// 第一个8字节
		byte[] op = new byte[8];// 每次参与计算的数据
		// The fold starts from block 0 and XORs each further 8-byte block into it, so with blocks
		// A, B, C the result is A^B^C.
		for (int i = 1; i < iterator; i++) {
			System.arraycopy(data, i * 8, op, 0, 8);// 每次参与计算的8字节
			for (int j = 0; j < 8; j++) {
				xor[j] = (byte) (xor[j] ^ op[j]);// 进行xor计算
			}
		}
		// The 8-byte XOR is turned into 16 uppercase hex characters, and the ASCII bytes of that
		// text are hex-encoded again, so the returned string is always 32 characters long.
		return bytesToHex(bytesToHex(xor).getBytes());
	}
	// 金额补齐两位小数，无法识别的格式返回空串
	public static String formatAmount(String amount) {
		String result = "";
		// Plain integers gain ".00", e.g. "12" gives "12.00". With a dot, matches() must cover the
		// whole string: "12.5" matches the one-decimal pattern and becomes "12.50". Any other
		// shape falls through and returns "".
		if (!amount.contains(".")) {
			result = amount + ".00";
		} else if (amount.contains(".") && amount.matches("^[0-9]{1,10}.[0-9]")) {
			result = amount + "0";
		} else if (amount.contains(".") && amount.matches("^[0-9]{1,10}.{2}[0-9]")) {
			// Here "12.50" is accepted unchanged, with "12" as the digits, ".5" as the two
			// wildcard characters and "0" as the final digit.
			result = amount;
		}
		return result;
	}
	public static String computeXorMac4(byte[] data) {
		// data字节长度判断
		if (data.length % 4 > 0) { // 当data的字节长度不是4的整数倍，则Z|F补齐
			// 计算应该补齐的数据长度
			int len = data.length / 4 + 1;
			byte[] newData = new byte[len * 4];
			for (int i = 0; i < newData.length; i++) {
				// Unlike the 8-byte version, padding bytes are 0x0F, so a 5-byte input becomes 8
				// bytes with three trailing 0x0F values.
				newData[i] = 0xf;// 初始化正确的长度，z|f填充

			}
			// The copy overwrites the leading 0x0F bytes with the real data, leaving filler only
			// in the tail.
			System.arraycopy(data, 0, newData, 0, data.length);
			data = newData;
		}

		// 计算xor
		int iterator = data.length / 4;// xor计算的次数
		byte[] xor = new byte[4];
		// As in the 8-byte version, an empty input is not padded and this copy throws.
		System.arraycopy(data, 0, xor, 0, 4);// 第一个4字节
		byte[] op = new byte[4];// 每次参与计算的数据
		for (int i = 1; i < iterator; i++) {
			System.arraycopy(data, i * 4, op, 0, 4);// 每次参与计算的4字节
			for (int j = 0; j < 4; j++) {
				xor[j] = (byte) (xor[j] ^ op[j]);// 进行xor计算
			}
		}
		// The result is the plain hex of the 4 XOR bytes, 8 characters, with no second encoding
		// step.
		return bytesToHex(xor);
	}
	// 上送金额左补0至12位
	public static String padAmountTo12(String amount) {
		// 去.以得到以分为单位的金额

		amount = amount.replace(".", "");
		// 左补0至12位
		for (int i = amount.length(); i < 12; i++) {
			// The dot is removed rather than parsed, so "12.50" becomes "1250" and then
			// "000000001250"; input already 12 or more characters long is returned as it is.
			amount = "0" + amount;
		}
		return amount;
	}
	public static Bitmap decodeBitmap(byte[] data) {
		Bitmap bmp = null;
		// Zero-length data gives null without calling the decoder; BitmapFactory likewise returns
		// null for bytes it cannot decode, so callers must handle null either way.
		if (data.length == 0) {
			return bmp;
		}
		bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bmp;
	}
	public static boolean isLargeScreen(Context context) {
		int screenLayout = context.getResources().getConfiguration().screenLayout;
		// The size bits are isolated by the mask and compared numerically, so both LARGE and
		// XLARGE screens count as large.
		return ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	public static ArrayList buildPrintLines(Context context,
											BillDetails bean, byte[] eSign) {
		// A raw list is used because it holds both text lines and the signature-image element
		// added at the end.
		ArrayList billPrintLines = new ArrayList();

		MPosPrintTextLine title = new MPosPrintTextLine(AlignPosition.MID,
				Font.ZOME3X3, (byte) 0x00, context.getString(ResourceHelper.getStringId(context, "ll_card_print_title")));
		MPosPrintTextLine business = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x01,
				context.getString(ResourceHelper.getStringId(context, "ll_card_print_business")));
		MPosPrintTextLine cardUser = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x02, context.getString(ResourceHelper.getStringId(context, "ll_card_print_card_user")));

		MPosPrintTextLine realName = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00, bean.realName);		//真实姓名

		MPosPrintTextLine busName = null;		// 商户名
		MPosPrintTextLine busName2 = null;
		// Names up to 7 characters share one line with their label. Longer names go on their own
		// indented line, and the same length test is repeated when appending, so the two checks
		// must stay in step.
		if (bean.traderName.length() <= 7) {
			busName = new MPosPrintTextLine(AlignPosition.LEFT, Font.ZOME2X2,
					(byte) 0x00, context.getString(ResourceHelper.getStringId(context, "ll_card_print_busname")) + bean.traderName);
		} else {
			busName = new MPosPrintTextLine(AlignPosition.LEFT, Font.ZOME2X2,
					(byte) 0x00, context.getString(ResourceHelper.getStringId(context, "ll_card_print_busname")));
			busName2 = new MPosPrintTextLine(AlignPosition.LEFT, Font.ZOME2X2,
					(byte) 0x00, "  " + bean.traderName);
		}
		MPosPrintTextLine busNum = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00, context.getString(ResourceHelper.getStringId(context, "ll_card_print_busnum")));
		MPosPrintTextLine busNum2 = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00, "  " + bean.tfMerchantId);	// 商户号

		MPosPrintTextLine posCode = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00,
				(context.getString(ResourceHelper.getStringId(context, "ll_card_print_pos_upper"))) + bean.posId);

		MPosPrintTextLine orderNum = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00, context.getString(ResourceHelper.getStringId(context, "ll_card_print_order")));
		MPosPrintTextLine orderNum2 = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00, "  " + bean.oidGoodsorder);

		MPosPrintTextLine orderPerson = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00, context.getString(ResourceHelper.getStringId(context, "ll_card_print_operator")));	// 操作员

		// Logins up to 22 characters get the two-space indent used for other value lines; longer
		// ones are printed without it.
		MPosPrintTextLine orderPerson2 = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00,
				bean.userLogin.length() <= 22 ? "  " + bean.userLogin
						: bean.userLogin);

		MPosPrintTextLine acquirer = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00,
				(context.getString(ResourceHelper.getStringId(context, "ll_card_print_acquiring"))) + bean.acqInstitute);	// 收单机构
		MPosPrintTextLine cardIssuer = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00,
				(context.getString(ResourceHelper.getStringId(context, "ll_card_print_comb"))) + bean.cardInstitute);

		MPosPrintTextLine cardNum = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00, context.getString(ResourceHelper.getStringId(context, "ll_card_print_cardno")));
		MPosPrintTextLine cardNum2 = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00, bean.bankAccount);		// 卡号

		MPosPrintTextLine busType = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00,
				(context.getString(ResourceHelper.getStringId(context, "ll_card_print_bustype"))) + bean.payType);	// 交易类型

		MPosPrintTextLine cardValid = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00,
				(context.getString(ResourceHelper.getStringId(context, "ll_card_print_validity"))) + bean.cardValid);		// 有效期

		MPosPrintTextLine batchNum = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00,
				(context.getString(ResourceHelper.getStringId(context, "ll_card_print_batchno"))) + bean.batchNum);	// 批次号

		MPosPrintTextLine voucherNum = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00,
				(context.getString(ResourceHelper.getStringId(context, "ll_card_print_certificate"))) + bean.lowOrderId);// 凭证号

		MPosPrintTextLine authCode = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00,
				(context.getString(ResourceHelper.getStringId(context, "ll_card_print_license"))) + bean.authorizeCode);	// 授权号

		MPosPrintTextLine referenceNum = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00,
				(context.getString(ResourceHelper.getStringId(context, "ll_card_print_referenceno"))) + bean.upOrderId);	// 参考号

		MPosPrintTextLine tradeTime = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00, context.getString(ResourceHelper.getStringId(context, "ll_card_print_date")));
		MPosPrintTextLine tradeTime2 = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00, "  " + bean.dtFinish);	// 交易时间

		MPosPrintTextLine tradeSum = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00, context.getString(ResourceHelper.getStringId(context, "ll_card_print_money")));
		MPosPrintTextLine tradeSum2 = new MPosPrintTextLine(AlignPosition.MID,
				Font.ZOME3X3, (byte) 0x00, bean.priceGoods);	// 交易金额
		MPosPrintTextLine comments = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00, (context.getString(ResourceHelper.getStringId(context, "ll_card_print_comments"))) + bean.memo);	// 备注

		// 从jsonText解析附加参数
		MPosPrintTextLine aid = null;
		MPosPrintTextLine aip = null;
		MPosPrintTextLine apm = null;
		MPosPrintTextLine appLabel = null;
		MPosPrintTextLine arqc = null;
		MPosPrintTextLine atc = null;
		MPosPrintTextLine csn = null;
		MPosPrintTextLine cvmr = null;
		MPosPrintTextLine iad = null;
		MPosPrintTextLine termCapa = null;
		MPosPrintTextLine tsi = null;
		MPosPrintTextLine tvr = null;
		MPosPrintTextLine unprNum = null;
		// Chip-data lines are built only when emvpara is non-empty and parses as JSON. A parse
		// failure is printed and leaves every one of these lines null, so they are all omitted
		// from the receipt.
		if (!TextUtils.isEmpty(bean.emvpara)) {
			JSONObject jsonText = null;
			try {
				jsonText = new JSONObject(bean.emvpara);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Once the JSON parses, all thirteen lines are created, and a key that is absent
			// prints its label with an empty value because optString falls back to "".
			if (jsonText != null) {

				String aidStr = jsonText.optString("aid", "");
				aid = new MPosPrintTextLine(AlignPosition.LEFT,
						Font.ZOME2X2, (byte) 0x00, (context.getString(ResourceHelper.getStringId(context, "ll_card_print_aid"))) + aidStr);


				String aipStr = jsonText.optString("aip", "");
				aip = new MPosPrintTextLine(AlignPosition.LEFT,
						Font.ZOME2X2, (byte) 0x00, (context.getString(ResourceHelper.getStringId(context, "ll_card_print_aip")))+ aipStr);

				String apmStr = jsonText.optString("apm", "");
				apm = new MPosPrintTextLine(AlignPosition.LEFT,
						Font.ZOME2X2, (byte) 0x00, (context.getString(ResourceHelper.getStringId(context, "ll_card_print_apm"))) +apmStr);

				String appLabelStr = jsonText.optString("app_label", "");
				appLabel = new MPosPrintTextLine(AlignPosition.LEFT,
						Font.ZOME2X2, (byte) 0x00, (context.getString(ResourceHelper.getStringId(context, "ll_card_print_app_label"))) + appLabelStr);

				String arqcStr = jsonText.optString("arqc", "");
				arqc = new MPosPrintTextLine(AlignPosition.LEFT,
						Font.ZOME2X2, (byte) 0x00, (context.getString(ResourceHelper.getStringId(context, "ll_card_print_arqc"))) + arqcStr);

				String atcStr = jsonText.optString("atc", "");
				atc = new MPosPrintTextLine(AlignPosition.LEFT,
						Font.ZOME2X2, (byte) 0x00, (context.getString(ResourceHelper.getStringId(context, "ll_card_print_atc"))) + atcStr);

				String csnStr = jsonText.optString("csn", "");
				csn = new MPosPrintTextLine(AlignPosition.LEFT,
						Font.ZOME2X2, (byte) 0x00, (context.getString(ResourceHelper.getStringId(context, "ll_card_print_csn"))) + csnStr);

				String cvmrStr = jsonText.optString("cvmr", "");
				cvmr = new MPosPrintTextLine(AlignPosition.LEFT,
						Font.ZOME2X2, (byte) 0x00, (context.getString(ResourceHelper.getStringId(context, "ll_card_print_cvmr"))) + cvmrStr);

				String iadStr = jsonText.optString("iad", "");
				iad = new MPosPrintTextLine(AlignPosition.LEFT,
						Font.ZOME2X2, (byte) 0x00, (context.getString(ResourceHelper.getStringId(context, "ll_card_print_iad"))) + iadStr);

				String termCapaStr = jsonText.optString("term_capa", "");
				termCapa = new MPosPrintTextLine(AlignPosition.LEFT,
						Font.ZOME2X2, (byte) 0x00, (context.getString(ResourceHelper.getStringId(context, "ll_card_print_term_capa"))) + termCapaStr);

				String tsiStr = jsonText.optString("tsi", "");
				tsi = new MPosPrintTextLine(AlignPosition.LEFT,
						Font.ZOME2X2, (byte) 0x00, (context.getString(ResourceHelper.getStringId(context, "ll_card_print_tsi"))) + tsiStr);

				String tvrStr = jsonText.optString("tvr", "");
				tvr = new MPosPrintTextLine(AlignPosition.LEFT,
						Font.ZOME2X2, (byte) 0x00, (context.getString(ResourceHelper.getStringId(context, "ll_card_print_tvr"))) + tvrStr);

				String unprStr = jsonText.optString("unpr_num", "");
				unprNum = new MPosPrintTextLine(AlignPosition.LEFT,
						Font.ZOME2X2, (byte) 0x00, (context.getString(ResourceHelper.getStringId(context, "ll_card_print_unpr_num"))) + unprStr);
			}
		}


		// This blank line object is added to the list several times as a spacer, so the list holds
		// repeated references to one element.
		MPosPrintTextLine empLine = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00, "");
		MPosPrintTextLine cardSign = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00, context.getString(ResourceHelper.getStringId(context, "ll_card_print_cardsign")));

		// The caller's signature bytes are handed to the print element without checks here.
		MPosPrintElecSignCache cSign = new MPosPrintElecSignCache(
				AlignPosition.MID, (byte) 0x00, eSign);
		MPosPrintTextLine line = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) 0x00, context.getString(ResourceHelper.getStringId(context, "ll_card_print_line")));
		MPosPrintTextLine isecure = new MPosPrintTextLine(AlignPosition.LEFT,
				Font.NORMAL, (byte) 0x00, context.getString(ResourceHelper.getStringId(context, "ll_card_print_textshow")));

		// Append order is the printed order: header, merchant and order details, payment details,
		// amount, remark, chip data, then signature block and footer text.
		billPrintLines.add(title);
		billPrintLines.add(business);
		billPrintLines.add(cardUser);
		billPrintLines.add(line);
		// realName was constructed unconditionally, but it is only added when the name is not
		// null, empty or "NULL".
		if (!isNullOrEmptyString(bean.realName)) {
			billPrintLines.add(realName);
		}
		billPrintLines.add(busName);
		// 商户名2
		if (bean.traderName.length() > 7) {
			// The second merchant-name line exists only in the long-name branch above; this
			// condition mirrors that branch so a null line is never added.
			billPrintLines.add(busName2);
		}
		billPrintLines.add(busNum);
		billPrintLines.add(busNum2);
		billPrintLines.add(posCode);

		billPrintLines.add(orderNum);
		billPrintLines.add(orderNum2);
		billPrintLines.add(empLine);

		billPrintLines.add(orderPerson);
		billPrintLines.add(orderPerson2);

		billPrintLines.add(acquirer);
		billPrintLines.add(cardIssuer);
		billPrintLines.add(cardNum);
		billPrintLines.add(cardNum2);
		billPrintLines.add(busType);
		billPrintLines.add(cardValid);
		billPrintLines.add(batchNum);
		billPrintLines.add(voucherNum);
		billPrintLines.add(authCode);
		billPrintLines.add(referenceNum);
		billPrintLines.add(tradeTime);
		billPrintLines.add(tradeTime2);
		billPrintLines.add(tradeSum);
		billPrintLines.add(tradeSum2);
		billPrintLines.add(empLine);

		billPrintLines.add(comments);
		billPrintLines.add(empLine);

		// 打印jsonText中解析出的参数
		if (aid != null) {
			// Each chip-data line is either null (no parse) or present, so these checks either add
			// all thirteen in a fixed order or add none.
			billPrintLines.add(aid);
		}

		if (aip != null) {
			billPrintLines.add(aip);
		}

		if (apm != null) {
			billPrintLines.add(apm);
		}


		if (appLabel != null) {
			billPrintLines.add(appLabel);
		}

		if (arqc != null) {
			billPrintLines.add(arqc);
		}

		if (atc != null) {
			billPrintLines.add(atc);
		}

		if (csn != null) {
			billPrintLines.add(csn);
		}

		if (cvmr != null) {
			billPrintLines.add(cvmr);
		}

		if (iad != null) {
			billPrintLines.add(iad);
		}

		if (termCapa != null) {
			billPrintLines.add(termCapa);
		}

		if (tsi != null) {
			billPrintLines.add(tsi);
		}

		if (tvr != null) {
			billPrintLines.add(tvr);
		}

		if (unprNum != null) {
			billPrintLines.add(unprNum);
		}

		// The closing block always follows: spacer, signature label, the signature image, a
		// separator reused from the header, and the small-font footer text.
		billPrintLines.add(empLine);
		billPrintLines.add(cardSign);
		billPrintLines.add(cSign);
		billPrintLines.add(line);
		billPrintLines.add(isecure);
		return billPrintLines;
	}

}
