/*
 * Shows one text full screen, with sound taken from the intent extras "text", "language" and
 * "url". With a url, onCreate creates a MediaPlayer with this activity as its error, prepared and
 * completion listener. The sound button then toggles between starting an AudioPreparer thread and
 * cancelling, with loadingAudio tracking which. Without a url, the button speaks the text: a file
 * path cached in localPaths is played through playFile; otherwise Translator.speak is called with
 * a DownloadCompleteCallback behind a progress dialog. onDestroy stops and releases the player.
 */
package com.mobile.translator.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.document.util.DocumentUtils;
import app.camera.config.TranslatorConfig;
import app.ui.ProgressDialog;
import app.translate.LocaleHelper;
import app.translate.Translator;
import app.ui.listener.AudioPreparer;
import app.ui.listener.DownloadCompleteCallback;

import com.google.android.material.snackbar.Snackbar;
import com.snap.hi.translator.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class FullScreenActivity extends AppCompatActivity
        implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    public ImageView backButton;
    /**
     * True from the tap that starts AudioPreparer until completion, an error or a second tap.
     */
    public boolean loadingAudio = false;
    public MediaPlayer mediaPlayer;
    /**
     * Maps a text to a local audio file path; a cached path whose file no longer exists falls
     * through to a new speak request.
     */
    public HashMap<String, String> localPaths = new HashMap<>();
    public ProgressBar progressBar;
    public ImageView soundButton;
    public String text;
    public String language;
    public String url;

    /**
     * Static bridge so the anonymous completion listener in playFile can restore the icon.
     */
    public static void resetPlayIcon(FullScreenActivity activity) {
        activity.showPlayIcon();
    }

    public final void showPlayIcon() {
        this.soundButton.setImageResource(R.drawable.icon_play);
    }

    /**
     * Creates the player lazily, because text mode has none from onCreate. It resets the player to
     * idle so setDataSource is legal from any earlier state, then prepares synchronously on this
     * thread. An IOException restores the play icon.
     */
    public final void playFile(File file) {
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
        }
        this.mediaPlayer.reset();
        try {
            this.mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(file));
            // This listener replaces any completion listener already set, including this
            // activity's own.
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    FullScreenActivity.resetPlayIcon(FullScreenActivity.this);
                    mediaPlayer.stop();
                }
            });
            this.mediaPlayer.prepare();
            // PlaybackParams exist only from API 23. Speed mapping: 50 gives 1.0; below 50 it is
            // s*0.01+0.5 (0 gives 0.5, 30 gives 0.8); above 50 it is (s-50)*0.02+1.0 (100 gives 2.0).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int speechSpeed = DocumentUtils.getSpeechSpeed();
                this.mediaPlayer
                        .setPlaybackParams(this.mediaPlayer.getPlaybackParams().setSpeed(speechSpeed == 50 ? 1.0f
                                : (float) (speechSpeed < 50 ? (((double) speechSpeed) * 0.01d) + 0.5d
                                        : (((double) (speechSpeed - 50)) * 0.02d) + 1.0d)));
            }
            // While audio plays, the button shows the lit icon; the completion listener switches
            // it back.
            this.mediaPlayer.start();
            this.soundButton.setImageResource(R.drawable.icon_play_light);
        } catch (IOException e) {
            showPlayIcon();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.full_screen_back:
                onBackPressed();
                return;

            case R.id.full_screen_sound:
                if (!TextUtils.isEmpty(this.url)) {
                    // A second tap while loading cancels it: the flag is cleared, and only if the
                    // player is already playing is it reset and the icon restored.
                    if (this.loadingAudio) {
                        this.loadingAudio = false;
                        if (this.mediaPlayer.isPlaying()) {
                            this.mediaPlayer.reset();
                            showPlayIcon();
                        }
                    } else {
                        this.progressBar.setVisibility(View.VISIBLE);
                        this.loadingAudio = true;
                        // The player is reset to idle before the AudioPreparer thread is given
                        // this activity.
                        this.mediaPlayer.reset();
                        new Thread(new AudioPreparer(this)).start();
                    }
                } else {
                    String currentText = this.text;
                    String currentLanguage = this.language;
                    // Text mode: a tap while the player is playing stops it; otherwise the text is
                    // played from cache or requested.
                    if (this.mediaPlayer == null || !this.mediaPlayer.isPlaying()) {
                        if (!TextUtils.isEmpty(currentText)) {
                            // The parsed locale string serves as both the speak language and the
                            // cache-file key, and is logged next to the raw language, separated by
                            // "##".
                            String locale = LocaleHelper.parseLocale(currentLanguage).toString();
                            StringBuilder sb = new StringBuilder();
                            sb.append(locale);
                            sb.append("##");
                            sb.append(currentLanguage);
                            Log.d("22", sb.toString());
                            // The cache is keyed by the exact text, so any change in wording
                            // misses it.
                            String cachedPath = this.localPaths.get(currentText);
                            if (cachedPath != null) {
                                File file = new File(cachedPath);
                                if (file.exists()) {
                                    playFile(file);
                                    return;
                                }
                            }
                            ProgressDialog progressDialog = new ProgressDialog(this);
                            File ttsCacheFile = DocumentUtils.getTtsCacheFile(getApplicationContext(), locale);
                            progressDialog.show();
                            Translator.instance.speak(getApplicationContext(), currentText, locale,
                                    new DownloadCompleteCallback(this, progressDialog, ttsCacheFile, currentText),
                                    "YOUR_TTS_API_KEY");
                        }
                    } else {
                        this.mediaPlayer.stop();
                        showPlayIcon();
                    }
                }
                return;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full-screen flags are set before super.onCreate and before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_full_screen);
        // Missing extras are null. TextUtils.isEmpty treats null as empty, so a missing url
        // selects text mode.
        this.language = getIntent().getStringExtra("language");
        this.text = getIntent().getStringExtra("text");
        this.url = getIntent().getStringExtra("url");
        this.backButton = findViewById(R.id.full_screen_back);
        this.soundButton = findViewById(R.id.full_screen_sound);
        this.soundButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.full_screen_text)).setText(this.text);
        if (!TextUtils.isEmpty(this.url)) {
            // The progress bar is looked up only in url mode; onError and onPrepared use it and
            // are registered only in this mode.
            this.progressBar = findViewById(R.id.progress_bar);
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.reset();
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
        } else {
            // Text-only mode shows the sound button only when the language can be spoken.
            this.soundButton.setVisibility(Translator.instance.supportsSpeak(this.language) ? View.VISIBLE : View.GONE);
        }
        this.backButton.setOnClickListener(this);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.loadingAudio = false;
        this.progressBar.setVisibility(View.GONE);
        if (this.backButton != null) {
            Snackbar.make(this.backButton, getString(R.string.city_voice_error), Snackbar.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Only updates the views: hides progress and shows the lit icon.
        this.progressBar.setVisibility(View.GONE);
        this.soundButton.setImageResource(R.drawable.icon_play_light);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Ends the loading state and restores the play icon after url playback finishes.
        this.loadingAudio = false;
        showPlayIcon();
    }

    @Override
    public void onDestroy() {
        // Stops only a playing player, then releases it and clears the field so no later call uses
        // a released player.
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        super.onDestroy();
    }
}
