/*
 * Lists recordings and plays at most one at a time through a single MediaPlayer. Each row's button
 * label follows the media's start flag. A click stops whatever is playing, starts this recording
 * only if it was not already playing, then redraws every row so that only the playing item reads
 * 停止. play and stop keep player, playing and the start flag in step, and the end of playback also
 * runs stop.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.io.IOException;

/**
 * 图斑的录音列表：显示录音时间和时长，点“播放”播放(同时只播一条)，再点停止
 */
public class AudioAdapter extends CommonAdapter<Media> {
    private MediaPlayer player;
    private Media playing;

    public AudioAdapter(Context context, String galleryId, Class<Media> cls, int layoutId) {
        super(context, cls, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, final Media media, int position) {
        ((TextView) holder.getView(R.id.audio_time)).setText(media.getTime());
        ((TextView) holder.getView(R.id.audio_length)).setText(media.getTimeLength() + "\"");
        TextView play = (TextView) holder.getView(R.id.audio_play);
        play.setText(media.isStart() ? "停止" : "播放");
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is read before stop(), because stop clears the flag of the playing
                // item, which may be this one; clicking the playing row therefore gives
                // start=false and only stops.
                boolean start = !media.isStart();
                stop();
                if (start) {
                    play(media);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * On a failed prepare, stop releases the player; playing and the start flag are set only after
     * start.
     */
    private void play(final Media media) {
        player = new MediaPlayer();
        try {
            player.setDataSource(media.getLocalPath());
            player.prepare();
        } catch (IOException e) {
            Toast.makeText(mContext, "无法播放该录音", Toast.LENGTH_SHORT).show();
            stop();
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
                notifyDataSetChanged();
            }
        });
        player.start();
        playing = media;
        media.setStart(true);
    }

    private void stop() {
        if (player != null) {
            // release frees the player, and clearing the field lets play create a new one next
            // time.
            player.release();
            player = null;
        }
        if (playing != null) {
            playing.setStart(false);
            playing = null;
        }
    }
}
