// Stand-in for the YouTube Android Player API (see YouTubePlayer.java): a plain player that shows
// a dark frame and runs the video's time on a clock, reporting each state change to the listeners.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider, YouTubePlayer {
    /** Length of every stand-in video. */
    static final int DURATION_MILLIS = 60000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnInitializedListener initializedListener;
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private String videoId;
    private long startedAt;
    private int position;
    private boolean playing;
    private final Runnable ended = new Runnable() {
        @Override
        public void run() {
            pause();
            position = DURATION_MILLIS;
            if (stateListener != null) stateListener.onVideoEnded();
        }
    };

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /**
     * The developer key is ignored and success is reported at once when the fragment is added; the
     * real library checks the key with the YouTube service and reports the result asynchronously.
     */
    public void initialize(String developerKey, OnInitializedListener listener) {
        initializedListener = listener;
        if (isAdded()) listener.onInitializationSuccess(this, this, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText(videoId == null ? "YouTube" : "YouTube " + videoId);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (initializedListener != null) initializedListener.onInitializationSuccess(this, this, false);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(ended);
        super.onDestroy();
    }

    /**
     * The style is ignored here, while the real player changes its controls.
     */
    @Override public void setPlayerStyle(PlayerStyle style) {}

    @Override public void setPlayerStateChangeListener(PlayerStateChangeListener listener) { stateListener = listener; }

    @Override public void setPlaybackEventListener(PlaybackEventListener listener) { playbackListener = listener; }

    @Override
    public void loadVideo(String id) {
        videoId = id;
        position = 0;
        if (getView() instanceof TextView) ((TextView) getView()).setText("YouTube " + id);
        if (stateListener != null) {
            stateListener.onLoading();
            stateListener.onLoaded(id);
        }
    }

    @Override
    public void play() {
        if (playing || videoId == null) return;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (position == 0 && stateListener != null) stateListener.onVideoStarted();
        if (playbackListener != null) playbackListener.onPlaying();
        handler.postDelayed(ended, DURATION_MILLIS - position);
    }

    @Override
    public void pause() {
        if (!playing) return;
        position = getCurrentTimeMillis();
        playing = false;
        handler.removeCallbacks(ended);
        if (playbackListener != null) playbackListener.onPaused();
    }

    @Override public boolean isPlaying() { return playing; }

    @Override public int getDurationMillis() { return videoId == null ? 0 : DURATION_MILLIS; }

    @Override
    public int getCurrentTimeMillis() {
        if (!playing) return position;
        return (int) Math.min(DURATION_MILLIS, position + SystemClock.uptimeMillis() - startedAt);
    }
}
