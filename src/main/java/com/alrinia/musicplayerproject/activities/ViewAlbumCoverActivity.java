/*
 * Shows the current track's album cover at full size over a blurred copy of the same cover.
 * Nothing is drawn until the service is bound, because setUpView runs only from serviceBinded and
 * needs the current file path.
 */
package com.alrinia.musicplayerproject.activities;

import android.os.Bundle;
import android.widget.ImageView;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.launcher_screen.AlbumCoverViewUtils;
import com.alrinia.musicplayerproject.services.PlaybackService;

public class ViewAlbumCoverActivity extends BaseActivity {

    private PlaybackService mPlaybackService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_album_cover);

    }

    @Override
    public void serviceBinded(PlaybackService mPlaybackService) {
        this.mPlaybackService = mPlaybackService;
        setUpView();
    }

    private void setUpView() {
        ImageView imageView = (ImageView) findViewById(R.id.touch_imageview);
        AlbumCoverViewUtils mAlbumCoverViewUtils = new AlbumCoverViewUtils
                (this, mPlaybackService.mServiceEngine.getCurrentPlayedFilePath());
        mAlbumCoverViewUtils.setUpViews(imageView);
        mAlbumCoverViewUtils.setPlayerAlbumCover();
        ImageView imageView1 = (ImageView) findViewById(R.id.background_imageview);
         // A second instance is built for the background view so blur is switched on only for it
         // and the sharp cover above stays as set.
         mAlbumCoverViewUtils = new AlbumCoverViewUtils
                (this, mPlaybackService.mServiceEngine.getCurrentPlayedFilePath());
        mAlbumCoverViewUtils.setUpViews(imageView1);
        mAlbumCoverViewUtils.useBlurImage(true);
        mAlbumCoverViewUtils.setPlayerAlbumCover();

    }
}
