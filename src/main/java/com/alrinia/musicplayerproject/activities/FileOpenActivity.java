/*
 * Takes the path from the opening intent's data URI and forwards it to LauncherActivity under key
 * filePath, inside a bundle stored as extraData, then closes itself.
 */
package com.alrinia.musicplayerproject.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alrinia.musicplayerproject.launcher_screen.LauncherActivity;

public class FileOpenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the intent has no data URI, the exception is caught and finish is never reached.
            String filePath = getIntent().getData().getPath();
            Log.d("LOG_TAG", "FileOpenActivity getPath() " + filePath);

            Intent mIntent = new Intent(this, LauncherActivity.class);
            Bundle extras = new Bundle();
            extras.putString("filePath", filePath);
            mIntent.putExtra("extraData", extras);
            startActivity(mIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
