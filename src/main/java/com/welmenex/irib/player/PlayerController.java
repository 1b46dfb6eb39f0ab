/*
 * Plays a stream link on a framework MediaPlayer drawn onto a PlayerView's surface.
 * initializePlayer drops any earlier player, creates a new one and prepares it asynchronously;
 * onPrepared then seeks to the saved position and starts. The surface callbacks attach and detach
 * the display as the surface comes and goes. releasePlayer keeps the playback position, so a later
 * call with the same link resumes there.
 */
package com.welmenex.irib.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.IOException;

/**
 * Builds a player for the stream link on the framework's MediaPlayer, shows it in the view and
 * starts it once prepared.
 */
public final class PlayerController implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
    private MediaPlayer player;
    private SurfaceHolder holder;
    /** Where the last player of this link was released, so the next one goes on from there. */
    private String link;
    private int position;

    public void initializePlayer(Activity activity, PlayerView playerView, String link, String image, boolean hasProduct) {
        // Releasing first means at most one player exists per controller; a null link leaves none.
        releasePlayer();
        if (link == null) {
            return;
        }
        // A different link starts from the beginning; the same link keeps the position saved on
        // release.
        if (!link.equals(this.link)) position = 0;
        this.link = link;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        holder = playerView.getSurfaceHolder();
        holder.addCallback(this);
        // If the surface is not ready yet, surfaceCreated attaches it once it is.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            player.setDisplay(holder);
        }
        try {
            player.setDataSource(activity, Uri.parse(link));
            player.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            // A failed setup releases the player, so getPlayer returns null afterwards.
            releasePlayer();
        }
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void releasePlayer() {
        if (holder != null) {
            holder.removeCallback(this);
        }
        if (player != null) {
            // The position is saved only while the player is playing.
            if (player.isPlaying()) position = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    public void shutdown() {
        releasePlayer();
        // Unlike releasePlayer, also forgets the holder.
        holder = null;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(position);
        mediaPlayer.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (player != null) {
            player.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
