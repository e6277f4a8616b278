/*
 * Click listener that hands every click unchanged to the wrapped listener; DialogFactory uses it
 * for the confirm button and wraps only non-null listeners.
 */
package com.zenbevio.dialog;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener
{
    private final View.OnClickListener listener;
    
    ConfirmClickListener(View.OnClickListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void onClick(View v)
    {
        this.listener.onClick(v);
    }
}
