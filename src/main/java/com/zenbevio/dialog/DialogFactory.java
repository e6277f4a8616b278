/*
 * Builds and shows a MessageDialog in one call. The short overload looks up default cancel and OK
 * label ids by resource name and delegates to the full overload. That overload adds a gray cancel
 * button and a bright OK button, but only for listeners that are not null. It lays out the bar
 * when at least one button exists, sets the HTML message and the fixed prompt title, and shows the
 * dialog before returning it.
 */
package com.zenbevio.dialog;

import android.content.Context;
import android.view.View;

import com.zenbevio.cardprint.ResourceHelper;

public class DialogFactory
{
	public static MessageDialog showDialog(Context ctx, String msg,
			View.OnClickListener cancelListener, View.OnClickListener okListener)
	{
		return showDialog(ctx, msg, cancelListener, ResourceHelper.getStringId(ctx,
				"ll_dialog_cancel"), okListener, ResourceHelper.getStringId(ctx, "ll_dialog_ok_btn"));
	}
	
	public static MessageDialog showDialog(Context ctx, String text, View.OnClickListener cancelListener,
			int cancelTextId, View.OnClickListener okListener, int okTextId)
	{
		MessageDialog messageDialog = new MessageDialog(ctx);
		// Cancel is added before OK, so it comes first in the bar; a null listener means no button
		// for that side.
		if (cancelListener != null)
		{
			messageDialog.addButton(new CancelClickListener(cancelListener), cancelTextId,
					ResourceHelper.getLayoutId(ctx, "ll_dialog_btn_gray"));
		}
		if (okListener != null)
		{
			messageDialog.addButton(new ConfirmClickListener(okListener), okTextId, ResourceHelper
					.getLayoutId(ctx, "ll_dialog_btn_bright"));
		}
		// With both listeners null no button is added and layoutButtons is skipped, leaving a
		// dialog with only a title and a message.
		if ((okListener != null) || (cancelListener != null))
		{
			messageDialog.layoutButtons();
		}
		messageDialog.setMessage(text);
		messageDialog.setTitleRes(ResourceHelper.getStringId(ctx, "ll_title_prompt"));
		// show runs before the return, so the returned dialog is already displayed.
		messageDialog.show();
		
		return messageDialog;
	}
}
