/*
 * Builds a titleless, cancelable About dialog sized to the whole display in the constructor, and
 * shows it on demand. The context must be an Activity, as the display size comes from its window
 * manager.
 */
package com.alrinia.musicplayerproject.launcher_screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;

import com.alrinia.musicplayerproject.R;

public class DialogAbout 
{
	private Context mContext;
	private Dialog mDialog;
	
	public DialogAbout(Context context)
	{
		mContext=context;
		
		setUpDialog();
	}
	
	private void setUpDialog()
	{  
		int dialogHeight;
		int dialogWidth;
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics( metrics );
        dialogWidth = metrics.widthPixels;
        // getOnScreenButtonsHeight returns 0, so the height is the full display height, e.g. 1920
        // pixels on a 1080 by 1920 display.
        dialogHeight = metrics.heightPixels-getOnScreenButtonsHeight();
    
        //create dialog
        mDialog=new Dialog(mContext);
        mDialog.setCancelable(true);
        // requestWindowFeature has to precede setContentView, or Android throws an
        // AndroidRuntimeException.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_about);
		
		// A transparent window background lets the layout's own background show without the
		// dialog's default frame.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.getWindow().setLayout(dialogWidth, dialogHeight);
		
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{	
			@Override
			public void onDismiss(DialogInterface arg0) 
			{
				mDialog.dismiss();
			}
		});
	}
	
	public void show()
	{
		if (mDialog==null) return;
		mDialog.show();
	}
	
	private int getOnScreenButtonsHeight()
	{
		 return 0;
	}
}
