/*
 * Binds a player bar layout to a SoundPlayer. initView looks up the views, hooks up the seek bar,
 * the stop button and the ready listener, and starts a polling thread. play and pause swap the
 * play button's image and click listener, so the button toggles between the two. playAndShow shows
 * the layout in a buffering state, which the player's ready callback replaces with the seek bar.
 * stop clears mPollThread, the field the polling loop checks, and play starts a new thread if it
 * finds the field cleared.
 */
package com.fenremex.zndl.android.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.OverlayItem;
import com.fenremex.zndl.android.R;
import com.fenremex.zndl.android.util.SoundPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives a player bar layout from a SoundPlayer. A background thread polls the playback position
 * every 100 ms and posts it to a handler that moves the seek bar, from construction or play() until
 * stop().
 */
public class PlayerBarView implements Runnable {
    private static String LOG_TAG = PlayerBarView.class.getSimpleName();
    
    private Timer timer;// 设置定时器
    private TimerTask timerTask;// 设置任务

    /**
     * Holds the last duration read from the player in onProgressChanged, which also serves as the
     * seek bar maximum.
     */
    private int total;
    /**
     * Only the thread stored here keeps polling. The field is volatile so that a write from stop()
     * or play() is seen by the running thread at its next check.
     */
    private volatile Thread mPollThread;
    private boolean isChanging = false;
    /**
     * The handler is created with the no-argument constructor, so it posts to the looper of the
     * thread that constructs this object, and that thread must have a looper. msg.what carries the
     * player position, which becomes the seek bar progress.
     */
    private Handler threadHandler = new Handler() {
        // 当有消息发送出来的时候就执行Handler的这个方法
        @Override
        public void handleMessage(Message msg) {
            // 处理Seekbar
            seekBar.setProgress(msg.what);
        }
    };

    public View mLayout;// 指向 play bar 所在的 layout
    public TextView title;
    
    public ImageView play;
    public ImageView stop;
    public OverlayItem item;
    public SeekBar seekBar;
    public ProgressBar buffPgbar;
    
    public TextView titleDisc;
    
    // url或者uri
    public Uri mUri;
    public String mFullPath;

    public SoundPlayer mPlayer;
    
    private Context mContext;

    public PlayerBarView(View v, Context c) {
        mContext = c;
        // This constructor uses the player that SoundPlayer.getPlayer returns for the context.
        initView(v, SoundPlayer.getPlayer(c));
    }

    public PlayerBarView(View v, SoundPlayer player, Context c) {
        initView(v, player);
        // Here mContext is set after initView. initView does not read it itself; only the ready
        // listener and prepareData read it later.
        mContext = c;
    }

    private void initView(View v, SoundPlayer player) {
        
        title = (TextView) v.findViewById(R.id.title);
        play = (ImageView) v.findViewById(R.id.play);
        stop = (ImageView) v.findViewById(R.id.stop);
        seekBar = (SeekBar) v.findViewById(R.id.seek_bar);
        buffPgbar = (ProgressBar) v.findViewById(R.id.buffering_pgbar);
        titleDisc = (TextView) v.findViewById(R.id.title_disc);
        
        mLayout = v;

        mPlayer = player;
        
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drag takes effect only on release, when the player seeks to the chosen
                // position.
                mPlayer.seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Every progress change, including each poll posted through the handler, re-reads
                // the duration and resets the maximum.
                total = mPlayer.getDuration();
                seekBar.setMax(total);
                // hide the bar once progress comes within 36 of the duration
                if (total > 0 && total <= progress + 36) {
                    // With total 60000, progress 59964 gives 59964 + 36 = 60000 and hides the
                    // layout, while 59963 does not. A duration of 0 or less never hides it.
                    mLayout.setVisibility(View.GONE);
                } else
                    seekBar.setProgress(progress);
            }
        });

        // Each instance starts its own polling thread. It runs until stop() or until mPlayer is
        // null or the thread is interrupted.
        mPollThread = new Thread(this);
        // Polling starts inside initView, so both constructors begin posting positions at once,
        // before any source is set.
        mPollThread.start();
        // When the player is ready, the buffering spinner shown by prepareData gives way to the
        // seek bar and the description text changes.
        mPlayer.setOnPlayReadyListener(new SoundPlayer.OnPlayReadyListener() {

            @Override
            public void onPlayReady(SoundPlayer p) {
                buffPgbar.setVisibility(View.GONE);
                seekBar.setVisibility(View.VISIBLE);
                titleDisc.setText(mContext.getString(R.string.current_poi));
            }

        });
        stop.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                stopAndDismiss();
            }
        });
    }

    public void show() {
        mLayout.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        mLayout.setVisibility(View.GONE);
    }
    
    public void setSource(Uri uri) {
        mUri = uri;
        try {
            // The uri is stored even if setSoundSource throws. Any exception is logged as a
            // warning and not rethrown.
            mPlayer.setSoundSource(uri);
        } catch (Exception e) {
            Log.w(LOG_TAG, "play exception : " + e.getMessage());
        }
    }
    
    public void setSource(String fullPath) {
        mFullPath = fullPath;
        try {
            // The path is kept and failures are handled as in the Uri overload.
            mPlayer.setSoundSource(fullPath);
        } catch (Exception e) {
            Log.w(LOG_TAG, "play exception : " + e.getMessage());
        }
    }

    public void setItem(OverlayItem it) {
        item = it;
    }

    public void setTitle(String str) {
        title.setText(str);
    }

    public void play() {
        // A null mPollThread means stop() ended the poller, so a new one is started. Otherwise the
        // running thread keeps going.
        if (mPollThread == null) {
            mPollThread = new Thread(this);
            mPollThread.start();
        }
        mPlayer.asyncPlay();
        play.setImageResource(R.drawable.pause);
        // Rebinding the listener makes the next tap pause playback.
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pause();
                play.setImageResource(R.drawable.play);
            }
        });
    }

    public void resume() {
        mPlayer.resume();
        // Only the image changes here, and the click listener stays whatever play or pause last
        // set.
        play.setImageResource(R.drawable.pause);
    }

    public void playAndShow() {
        show();
        // The buffering state is shown before play so that the ready callback can replace it.
        prepareData();
        play();
    }

    public void stop() {
        // Clearing the field ends the poll loop at its next check, within about one 100 ms sleep.
        // The play button keeps the listener that the last play or pause set.
        mPollThread = null;
        mPlayer.stop();
        play.setImageResource(R.drawable.play);
    }

    public void stopAndDismiss() {
        dismiss();
        stop();
    }

    public void pause() {
        mPlayer.pause();
        play.setImageResource(R.drawable.play);
        // The next tap calls play(), which calls asyncPlay again and restarts polling if stop ran.
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                play();
                play.setImageResource(R.drawable.pause);
            }
        });

    }
    
    private void prepareData() {
        buffPgbar.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.GONE);
        titleDisc.setText(mContext.getResources().getString(R.string.buffering));
    }

    @Override
    public void run() {
        try {
            // The identity check lets an old thread exit once play() has replaced it with a new
            // one.
            while (mPlayer != null && Thread.currentThread() == mPollThread) {
                int current = mPlayer.getCurrentPosition();// 获取音乐当前播放信息 
                Message msg = new Message();
                msg.what = current;
                // Each reading goes through the handler, so the seek bar is only touched on the
                // handler's thread.
                threadHandler.sendMessage(msg);// 将值发送给 threadHandler 
                Thread.sleep(100); // 每个100毫秒显示信息的时间更新！ 
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
