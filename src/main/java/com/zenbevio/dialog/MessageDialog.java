/*
 * Dialog whose frame is inflated once in the constructor from the ll_dialog_base layout. Its head,
 * title, button bar and body views are looked up right away, so the setters work before show.
 * Buttons built by addButton are only kept in a list until layoutButtons puts them in the bar with
 * dividers between them. setMessage adds an HTML-rendered text view to the body, and onCreate
 * installs the frame as the content view.
 */
package com.zenbevio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbevio.cardprint.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageDialog extends Dialog
{
	private final Context context;
	
	private View dialogView;
	private View headView;
	private TextView titleText;
	private LinearLayout buttonBar;
	private FrameLayout bodyLayout;
	/**
	 * Buttons made by addButton, in insertion order; layoutButtons reads them in that order when
	 * filling the bar.
	 */
	private final List buttons = new ArrayList();
	
	public MessageDialog(Context context)
	{
		// The theme comes from the style named LLDialog; initViews must run here because every
		// setter dereferences the views it finds.
		super(context, ResourceHelper.getStyleId(context, "LLDialog"));
		this.context = context;
		initViews();
	}
	
	/**
	 * 初始化对话框边框
	 */
	private void initViews()
	{
		// Inflated with no parent, so the root's own layout params are dropped; onCreate supplies
		// the width and height instead.
		this.dialogView = LayoutInflater.from(this.context).inflate(
				ResourceHelper.getLayoutId(this.context, "ll_dialog_base"), null);
		
		this.headView = this.dialogView.findViewById(ResourceHelper.getViewId(this.context, "ll_dialog_head"));
		this.titleText = ((TextView)this.dialogView.findViewById(ResourceHelper.getViewId(this.context,
				"ll_dialog_title_text")));
		this.buttonBar = ((LinearLayout)this.dialogView.findViewById(ResourceHelper.getViewId(this.context,
				"ll_dialog_foot")));
		this.bodyLayout = ((FrameLayout)this.dialogView.findViewById(ResourceHelper.getViewId(
				this.context, "ll_dialog_body")));
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// MATCH_PARENT width and WRAP_CONTENT height make the frame span the window and grow only
		// as tall as the title, body and buttons need.
		setContentView(this.dialogView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	public MessageDialog setTitleRes(int titleRes)
	{
		// A zero id means no title: the head is hidden with GONE so it takes no space; any other
		// id sets the text and shows the head.
		if (titleRes != 0)
		{
			this.titleText.setText(titleRes);
			this.headView.setVisibility(View.VISIBLE);
		}
		else
		{
			this.headView.setVisibility(View.GONE);
		}
		return this;
	}
	
	public Button addButton(View.OnClickListener listener, int nameRes, int style)
	{
		// Inflating against buttonBar without attaching gives the button layout params from the
		// style layout; the button joins the bar only when layoutButtons runs, so buttons added
		// after that call are not shown by it.
		Button button = (Button)LayoutInflater.from(this.context).inflate(style,
				this.buttonBar, false);
		button.setText(nameRes);
		button.setOnClickListener(listener);
		
		this.buttons.add(button);
		return button;
	}
	
	public MessageDialog layoutButtons()
	{
		// With no buttons the bar keeps whatever visibility its layout gives it.
		if ((this.buttons == null) || (this.buttons.size() <= 0))
		{
			return this;
		}
		// Each call adds every listed button again, and ViewGroup.addView rejects a view that
		// already has a parent, so call this once, after the last addButton.
		this.buttonBar.setVisibility(View.VISIBLE);
		for (int i = 0; i < this.buttons.size(); i++)
		{
			Button button = (Button)this.buttons.get(i);
			
			addButtonView(this.buttonBar, button);
			// Dividers go only between buttons: two buttons give button, divider, button; three
			// buttons give five children.
			if (i < this.buttons.size() - 1)
			{
				addDivider(this.buttonBar);
			}
		}
		return this;
	}
	
	private void addButtonView(LinearLayout parent, Button button)
	{
		LinearLayout.LayoutParams params = null;
		// Buttons from addButton normally already carry params from inflation and take the else
		// branch, keeping their XML sizes; a button without params gets zero width and weight 1,
		// so such buttons share the free space equally.
		if (button.getLayoutParams() == null)
		{
			params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
			params.weight = 1.0F;
			parent.addView(button, params);
		}
		else
		{
			parent.addView(button);
		}
	}
	
	/**
	 * 在按钮之间添加竖直分隔线
	 * @param parent 主容器
	 */
	private void addDivider(LinearLayout parent)
	{
		// One pixel wide and as tall as the bar; weight 0 keeps it from taking any of the space
		// the weighted buttons share.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				1, ViewGroup.LayoutParams.MATCH_PARENT);
		params.weight = 0.0F;
		View view = new View(this.context);
		view.setBackgroundColor(-2631721);
		parent.addView(view, params);
	}
	
	/**
	 * 初始化提示信息
	 * @param message 提示信息内容
	 */
	public void setMessage(CharSequence message)
	{
		// Each call inflates and adds another message view; since the body is a FrameLayout, a
		// second call stacks on top of the first rather than replacing it.
		View messageView = LayoutInflater.from(this.context).inflate(
				ResourceHelper.getLayoutId(this.context, "ll_dialog_message"), this.bodyLayout, false);
		TextView text = (TextView)messageView.findViewById(ResourceHelper.getViewId(this.context,
				"ll_message"));
		// The text is parsed as HTML, so tags style it and a literal < must be escaped; a null
		// message fails at toString.
		text.setText(Html.fromHtml(message.toString()));
		this.bodyLayout.addView(messageView);
	}
}
