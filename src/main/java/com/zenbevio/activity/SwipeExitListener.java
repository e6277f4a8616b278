package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class SwipeExitListener implements OnClickListener {
  final SwipingCardPosListener owner;

  SwipeExitListener(SwipingCardPosListener listener) {
      owner = listener;
  }

  @Override
  public void onClick(View view) {
	  PrintHelper.dismissDialog(owner.activity.promptDialog);
	  owner.activity.finish();
  }
}
