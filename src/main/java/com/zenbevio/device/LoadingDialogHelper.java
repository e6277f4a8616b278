/*
 * Builds a modal loading dialog from an inflated layout. The layout holds a spinner image, whose
 * frame animation starts at once, and a message line, and it is shown centred in a styled Dialog.
 */
package com.zenbevio.device;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbevio.cardprint.ResourceHelper;

public class LoadingDialogHelper {

	/**
	 * Holds the views of the most recently created dialog, so other code can change that dialog's
	 * message; each new dialog overwrites both fields.
	 */
	public static ImageView imageView;

	public static TextView msgView;

	public static Dialog createLoadingDialog(Context context, CharSequence text) {

		View v = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "ll_loading"), null);

		imageView = (ImageView) v.findViewById(ResourceHelper.getViewId(context, "ll_loading_image"));
		imageView.setBackgroundResource(ResourceHelper.getDrawableId(context, "ll_spinner_small"));
		((AnimationDrawable) imageView.getBackground()).start();

		msgView = (TextView) v.findViewById(ResourceHelper.getViewId(context, "ll_loading_msg"));
		msgView.setText(text);

		Dialog loadingDialog = new Dialog(context, ResourceHelper.getStyleId(context, "LLDialogLoading"));

		loadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		loadingDialog.setContentView(v);
		// The back key does not dismiss the dialog, so the caller must dismiss it explicitly.
		loadingDialog.setCancelable(false);
		return loadingDialog;
	}
}
