/*
 * Plays one asset audio file at a time through a single MediaPlayer owned by a lazily created
 * singleton. playAssets resets the player, sets the asset's descriptor as the source and prepares
 * asynchronously, and onPrepared then starts playback.
 */
package com.renladex.bike.util;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.renladex.bike.MainApplication;

import java.io.IOException;

/**
 * 播放 Assets 资源目录中的文件
 */
public class LocalFilePlayer
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    private static LocalFilePlayer sIns;
    private MediaPlayer mPlayer;

    public static LocalFilePlayer getIns() {
        // Created on the first call.
        if (sIns == null) {
            sIns = new LocalFilePlayer();
        }
        return sIns;
    }

    private LocalFilePlayer() {
        // set up MediaPlayer
        initPlayer();
    }

    private void initPlayer() {
        mPlayer = new MediaPlayer();
        // Routes audio to the music stream.
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnPreparedListener(this);

    }

    public void playAssets(String assetsFileName) {
        if (TextUtils.isEmpty(assetsFileName)) {
            return;
        }
        // reset stops any current sound and returns the player to a state where a new source can
        // be set.
        mPlayer.reset();
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = MainApplication.getApplication().getAssets().openFd(assetsFileName);
            // The offset and length select this asset's bytes within the shared descriptor. openFd
            // throws an IOException for compressed assets, and that exception is caught below.
            mPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // MediaPlayer allows the descriptor to be closed once setDataSource has returned.
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stop() {
        // Stops only while playing; a player that is still preparing is not stopped, and
        // onPrepared will then start it.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false marks the error unhandled, so MediaPlayer also calls onCompletion.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts once asynchronous preparation completes.
        mPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }
}
