/*
 * Plays one stored video, found by the id in the intent, in a VideoView with media controls, and
 * logs a screen view to Firebase Analytics on each resume. The content row comes from the ORMLite
 * database helper that OrmLiteBaseActivity provides. The progress bar stays visible until the
 * player is prepared or reports an error. If there is nothing to play, onCreate hides it at once.
 * Playback is stopped when the activity is destroyed.
 */
package com.selvinia.resortapp.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.Language;
import com.selvinia.resortapp.models.MultimediaContent;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.SelviniaApplication;
import com.selvinia.resortapp.utilities.SettingsManager;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

/**
 * The activity for the videos (flights) of the resorts.
 */
public class VideoActivity extends OrmLiteBaseActivity<DatabaseHelper> implements Commons {

    /**
     * Stays null when the intent has no MULTIMEDIA_CONTENT_ID extra; onCreate treats that like an
     * id of 0 or less.
     */
    private Integer multimediaContentId;
    private VideoView videoView;
    private ProgressBar loadingView;

    /**
     * Reads the content id from the intent and plays its URL with media controls. Nothing plays
     * when there is no id, the id is 0 or less, no row exists, or the row has an empty URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);
        Intent intent = getIntent();
        if (intent.hasExtra(MULTIMEDIA_CONTENT_ID)) {
            // The -1 fallback is rejected by the greater-than-zero check below, just as a missing
            // extra is.
            this.multimediaContentId = intent.getIntExtra(MULTIMEDIA_CONTENT_ID, -1);
        }
        loadingView = (ProgressBar) findViewById(R.id.loading_view);
        videoView = (VideoView) findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // setVideoURI only starts asynchronous preparation, so playback is started here, once the
        // player is ready.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                hideLoading();
                videoView.start();
            }
        });
        // Returning false lets the VideoView show its own error message.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                hideLoading();
                return false;
            }
        });
        if (multimediaContentId != null && multimediaContentId > 0) {
            MultimediaContent multimediaContent = getHelper().getMultimediaContentRuntimeDao().queryForId(multimediaContentId);
            if (multimediaContent != null && !TextUtils.isEmpty(multimediaContent.getUrl())) {
                // Returns early so the spinner stays up until onPrepared or onError hides it.
                videoView.setVideoURI(Uri.parse(multimediaContent.getUrl()));
                return;
            }
        }
        // Reached when there is no id, the id is not positive, no row exists or the URL is empty;
        // without this the progress bar would never go away.
        hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Log screen view to tracker
        SelviniaApplication application = (SelviniaApplication) getApplication();
        FirebaseAnalytics mFirebaseAnalytics = application.getTracker();
        final Bundle trackerBundle = new Bundle();
        // The logged screen class depends on both the selected resort and the app language.
        Resort selectedResort = Resort.getSelectedResort(getHelper());
        Language selectedLanguage = SettingsManager.getAppLanguage(this);
        trackerBundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, application.getScreenClassForResort(selectedResort, selectedLanguage));
        trackerBundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getString(R.string.screen_name_video));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, trackerBundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Releases the media player so audio does not outlive the screen.
            videoView.stopPlayback();
        }
    }

    /**
     * Shared by both player callbacks and the nothing-to-play path; hiding twice has no further
     * effect.
     */
    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }
}
