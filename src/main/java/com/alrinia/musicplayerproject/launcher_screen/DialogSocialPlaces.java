/*
 * Builds a full-screen dialog with a transparent background that offers two outward links and
 * three choices about being shown again. Each choice button writes one value under a single key in
 * the default preferences reached through Tools and then dismisses the dialog. The link buttons
 * open a viewing intent and leave the dialog open. autoShow reads that key and opens the dialog
 * only when it is unset or set to show next time, while showFromMenu opens it whatever the stored
 * value; the dialog itself is built in the constructor, whose context must be an Activity.
 */
package com.alrinia.musicplayerproject.launcher_screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.misc.Tools;

public class DialogSocialPlaces {

	private Context mContext;

	private Dialog mDialog;

	/**
	 * Preference key whose stored value, one of the three constants below, drives autoShow.
	 */
	private static final String DialogSocialPlaces_SHOW_STATUS = "DialogSocialPlaces_SHOW_STATUS";
	/* SHARED PREFS DECODES */
	private static final String DialogSocialPlaces_SHOW_NEVERAGAIN = "DialogSocialPlaces_SHOW_NEVERAGAIN";
	private static final String DialogSocialPlaces_SHOW_AGAIN_NEXTTIME = "DialogSocialPlaces_SHOW_AGAIN_NEXTTIME";
	private static final String DialogSocialPlaces_SHOW_OK = "DialogSocialPlaces_SHOW_OK";

	/**
	 * Opened with ACTION_VIEW by the two link buttons.
	 */
	public static final String VK_PUBLIC_URL = "https://community.example/player-group";
	public static final String _4PDA_PUBLIC_URL = "http://forum.example/topic/player-thread";

	public DialogSocialPlaces(Context context) {
		mContext = context;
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
		mDialog.setContentView(R.layout.dialog_social);

		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mDialog.getWindow().setLayout(windowFullWidth, windowFullHeight);

		/*
		 * DIALOG STRUCTURE SETTING
		 */

		mDialog.findViewById(R.id.vkontakte_go).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The link buttons write no status and do not dismiss, so a user who only follows
				// a link still gets the dialog from autoShow next time.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VK_PUBLIC_URL));
				mContext.startActivity(intent);

			}
		});

		mDialog.findViewById(R.id._4pda_go).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_4PDA_PUBLIC_URL));
				mContext.startActivity(intent);
			}
		});

		mDialog.findViewById(R.id.well_ill_seelater).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Records OK, which autoShow treats like never-again: the dialog stops appearing
				// automatically, though showFromMenu still opens it.
				dialogWasShownAccepted();
				mDialog.dismiss();
			}
		});

		mDialog.findViewById(R.id.remind_later).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				remindLater();
				mDialog.dismiss();
			}
		});

		mDialog.findViewById(R.id.remind_never_again).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				remindNeverAgain();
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

	/**
	 * we want to show the user the social places visinting button this is the
	 * way for people to get ACTIVE they should know we have created social
	 * places in order to be in touch with some developers
	 */

	public void showFromMenu() {
		if (mDialog != null) {
			mDialog.show();
		}
	}
	
	public void autoShow(){
		String status = Tools.getInstance().getDefaultSharedPreferences()
				.getString(DialogSocialPlaces_SHOW_STATUS, "");

		// A missing key reads as the empty default, so a first run shows the dialog; NEVERAGAIN,
		// OK or any other stored value shows nothing.
		if (status.equals("")) {// if the dialog is to be shown at the first time
			showFromMenu();
		
		} else if (status.equals(DialogSocialPlaces_SHOW_AGAIN_NEXTTIME)) {
			// ask me to show it again!
			showFromMenu();

		} else if (status.equals(DialogSocialPlaces_SHOW_NEVERAGAIN)) {
			// ask me never to show
		} else if (status.equals(DialogSocialPlaces_SHOW_OK)) {
			// user has already accepted, do not show again
		}
		
	}

	private void dialogWasShownAccepted() {
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a following autoShow already sees the new status.
		Tools.getInstance().getDefaultSharedPreferences().edit()
				.putString(DialogSocialPlaces_SHOW_STATUS,
						DialogSocialPlaces_SHOW_OK)
				.apply();
	}

	private void remindLater() {
		Tools.getInstance().getDefaultSharedPreferences().edit()
				.putString(DialogSocialPlaces_SHOW_STATUS,
						DialogSocialPlaces_SHOW_AGAIN_NEXTTIME).apply();
	}

	private void remindNeverAgain() {
		Tools.getInstance().getDefaultSharedPreferences().edit()
		.putString(DialogSocialPlaces_SHOW_STATUS,
				DialogSocialPlaces_SHOW_NEVERAGAIN).apply();
	}

	/*
	 * Height of the on screen buttons, subtracted from the dialog window
	 * height; currently none is reserved
	 */
	private int getOnScreenButtonsHeight() {
		// Subtracted from the display height in setUpDialog; 0 leaves the window at the full
		// display height.
		return 0;
	}

}
