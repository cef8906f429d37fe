package com.alrinia.musicplayerproject.launcher_screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.misc.Tools;

/**
 * Rating prompt whose state is one string under DialogSetApplicationMark_SHOW_STATUS in the
 * default shared preferences: empty, next time, never again or mark set.
 */
public class DialogSetApplicationMark {

	private Context mContext;
	private SharedPreferences mSharedPreferencesObject;

	private Dialog mDialog;

	private static final String DialogSetApplicationMark_SHOW_STATUS = "DialogSetApplicationMark_SHOW_STATUS";

	/* SHARED PREFS DECODES */
	private static final String DialogSetApplicationMark_SHOW_NEVERAGAIN = "DialogSetApplicationMark_SHOW_NEVERAGAIN";
	private static final String DialogSetApplicationMark_SHOW_AGAIN_NEXTTIME = "DialogSetApplicationMark_SHOW_AGAIN_NEXTTIME";
	private static final String DialogSetApplicationMark_SHOW_ISETMARK = "DialogSetApplicationMark_SHOW_ISETMARK";

	public DialogSetApplicationMark(Context context) {
		mContext = context;
		mSharedPreferencesObject = PreferenceManager.getDefaultSharedPreferences(mContext);

		setUpDialog();
	}

	// -----------------------------------------------------------------------------------------------------
	private void setUpDialog() {
		/*
		 * DIALOG STRUCTURE SETTING
		 */

		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		int windowFullWidth = outMetrics.widthPixels;
		int windowFullHeight = outMetrics.heightPixels - getOnScreenButtonsHeight();

		mDialog = new Dialog(mContext);

		mDialog.setCancelable(true);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_setmark);

		// Sized to the full display, since getOnScreenButtonsHeight reserves nothing.
		mDialog.getWindow().setLayout(windowFullWidth, windowFullHeight);

		/*
		 * DIALOG STRUCTURE SETTING
		 */

		mDialog.findViewById(R.id.open_playmarket).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				/*
				 * the very first step is to open the Google Play store page
				 * then set the status to IsetMark
				 */
				try {
					// The market scheme opens the store app; when no app handles it, the web page
					// of the same listing is opened instead.
					mContext.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.alrinia.musicplayerproject")));
				} catch (ActivityNotFoundException exc) {
					// failed to start the market app
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
							"https://play.google.com/store/apps/details?id=com.alrinia.musicplayerproject")));
				}

				// The mark status is stored as soon as a store page is launched, whether or not
				// the user actually rates, so the prompt never returns automatically.
				setStatusIHaveSetMark();

				mDialog.dismiss();
			}

		});

		mDialog.findViewById(R.id.not_now).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setStatusNextTime();
				mDialog.dismiss();
			}
		});

		mDialog.findViewById(R.id.never_again).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setStatusNeverAgain();
				mDialog.dismiss();
			}
		});

		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				mDialog.dismiss();
			}
		});

	}

	// -----------------------------------------------------------------------------------------------------

	public void show() {
		/**
		 * shows the user the app mark adviser dialog according to the stored
		 * status
		 */
		String status = mSharedPreferencesObject.getString(DialogSetApplicationMark_SHOW_STATUS, "");

		// Empty means no button was ever pressed; a back-key dismissal leaves it empty, so the
		// prompt is offered again on the next call that is not on a first launch.
		if (status.equals("")) {// if the dialog is to be shown at the first
								// time... but still we are not quite sure if
								// this is the very first run of the app

			if (!Tools.getInstance().checkIsFirstLaunch()) {// if not first
															// launch...
															// good to go
				mDialog.show();
			}
		} else if (status.equals(DialogSetApplicationMark_SHOW_AGAIN_NEXTTIME)) {// ask
																					// me
																					// to
																					// show
																					// it
																					// again!
			if (mDialog != null) {
				// Next time keeps the dialog showing on every call until another button replaces
				// the status.
				mDialog.show();
			}
		} else if (status.equals(DialogSetApplicationMark_SHOW_NEVERAGAIN)) {
			// ask me never to show
		} else if (status.equals(DialogSetApplicationMark_SHOW_ISETMARK)) {
			// dont ask anymore... user has set the mark
		}
	}

	private void setStatusIHaveSetMark() {
		// apply writes to disk asynchronously, but later reads in this process already see the new
		// value.
		mSharedPreferencesObject.edit().putString(DialogSetApplicationMark_SHOW_STATUS, DialogSetApplicationMark_SHOW_ISETMARK).apply();
	}

	private void setStatusNextTime() {
		mSharedPreferencesObject.edit().putString(DialogSetApplicationMark_SHOW_STATUS, DialogSetApplicationMark_SHOW_AGAIN_NEXTTIME).apply();
	}

	private void setStatusNeverAgain() {
		mSharedPreferencesObject.edit().putString(DialogSetApplicationMark_SHOW_STATUS, DialogSetApplicationMark_SHOW_NEVERAGAIN).apply();
	}
	
	
	/*
	 * Height of the on screen buttons, subtracted from the dialog window
	 * height; currently none is reserved
	 */
	private int getOnScreenButtonsHeight() {
		return 0;
	}

}
