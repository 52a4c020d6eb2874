/*
 * Wraps MediaPlayer with its own PlayerState and optional finish, ready and progress listeners.
 * getPlayer builds a new player, stores it in a static field, makes it its own prepared listener
 * and selects the music stream. Callers set a source, which first stops and resets the player,
 * then call play (blocking prepare, then start) or asyncPlay (prepareAsync, with onPrepared
 * starting playback). When a progress listener is set, a background thread polls the position and
 * posts percent messages to a static Handler, which forwards them to the listener of the static
 * player. stop and release clear the flag that ends that thread.
 */
package com.fenremex.zndl.android.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 播放器
 * 
 */
public class SoundPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener {
	private static final String LOG_TAG = SoundPlayer.class.getSimpleName();
	/**
	 * Replaced on every getPlayer call and cleared by release; the handler and the polling thread
	 * read the listener and progress through this field.
	 */
	private static SoundPlayer player = null;
	private Context mContext;
	private String soundFile;
	private Uri uri;
	private static AudioManager audioManager;
	/**
	 * Shared between caller and polling thread; true means no poll loop should keep running, and a
	 * running loop exits at its next check.
	 */
	private volatile boolean threadStopped = true;
	private OnFinishListener onFinishListener = null;
	private OnProgressChangedListener onProgressChangedListener;
	private OnPlayReadyListener mOnPlayReadyListener;

	/**
	 * Created by Handler() on the thread that sets the progress listener, so onChanged runs on
	 * that thread's Looper.
	 */
	private static Handler notificationHandler = null;

	public static enum PlayerState {
		STOPPED, PLAYING, PAUSE;
	}

	private PlayerState playerState = PlayerState.STOPPED;

	private SoundPlayer() {

	}

	//播放结束回调
	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
		// The listener field is read at completion time, so a null listener simply skips the
		// callback.
		super.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				if (SoundPlayer.this.onFinishListener != null) {
					SoundPlayer.this.onFinishListener
							.onFinish(SoundPlayer.this);
				}
			}
		});
	}

	//就绪回调
	public void setOnPlayReadyListener(OnPlayReadyListener listener) {
		mOnPlayReadyListener = listener;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		
		if (mOnPlayReadyListener != null) {
			mOnPlayReadyListener.onPlayReady(this);
		}
		// Reached only after prepareAsync; the ready listener runs before playback begins.
		player.start();
	}

	public static SoundPlayer getPlayer(Context context) {

			player = new SoundPlayer();
			player.mContext = context;
			player.setOnPreparedListener(player);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);

		return player;
	}

	//设置SD卡上文件名
	public void setSoundSource(String soundFile) throws Exception {
		// stop ends in reset(), which returns the MediaPlayer to its idle state so setDataSource
		// is allowed again.
		stop();
		this.soundFile = soundFile;

		super.setDataSource(soundFile);
	}

	//URI
	public void setSoundSource(Uri uri) throws Exception {
		stop();
		try {
			this.uri = uri;
			super.setDataSource(mContext, uri);
		} catch (Exception e) {
			throw e;
		}

	}

	public void setOnProgressChangedListener(
			OnProgressChangedListener listener) {
		onProgressChangedListener = listener;
		notificationHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// arg1 carries a whole percent from 0 to 100.
				case 9: // 播放进度变化
					if (SoundPlayer.player.onProgressChangedListener != null) {
						SoundPlayer.player.onProgressChangedListener
								.onChanged(msg.arg1);
					}
					break;
				}
			}

		};
	}

	public PlayerState getState() {
		return playerState;
	}

	/**
	 * 异步播放
	 */
	public void asyncPlay() {
		try {

			// PAUSE resumes without preparing; PLAYING stops and prepares again, restarting from
			// the beginning; STOPPED just prepares.
			switch (this.playerState) {
			case STOPPED:
				break;
			case PLAYING:
				super.stop();
				break;
			case PAUSE:
				super.start();
				playerState = PlayerState.PLAYING;
				return;
			}
			
			super.prepareAsync();
			startMonitorProgress();
			// Set before onPrepared has actually started playback.
			playerState = PlayerState.PLAYING;
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 同步播放方法。会抛异常
	 */
	public void play() {
		try {

			switch (this.playerState) {
			case STOPPED:
				break;
			case PLAYING:
				super.stop();
				break;
			case PAUSE:
				super.start();
				playerState = PlayerState.PLAYING;
				return;
			}
			// Blocks until the source is ready, then starts at once.
			super.prepare();
			super.start();
			startMonitorProgress();
			playerState = PlayerState.PLAYING;
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resume() {
		super.start();
		playerState = PlayerState.PLAYING;
	}

	@Override
	public void pause() {
		super.pause();
		playerState = PlayerState.PAUSE;
	}

	@Override
	public void stop() {
		stopMonitorProgress();
		super.stop();
		super.reset();
		playerState = PlayerState.STOPPED;
	}

	@Override
	public void release() {
		stopMonitorProgress();
		super.release();
		player = null;
	}

	public double getProgressPercent() {
		int mediaLength = super.getDuration();
		int progress = super.getCurrentPosition();
		// The division is in double, so 30000 ms of 120000 ms gives 0.25, and a zero duration
		// yields NaN or Infinity instead of throwing.
		double prog = (double) progress / mediaLength;
		Log.d(LOG_TAG, "play progress :" + prog);
		return prog;
	}
	
	/**
	 * 监控播放进度。启动一个独立线程
	 */
	public void startMonitorProgress() {
		// Without a progress listener no thread starts and threadStopped stays as it was.
		if (onProgressChangedListener != null) {
			threadStopped = false; // 线程开始
			new Thread() {
				@Override
				public void run() {

					while (!threadStopped) {
						try {
							double percent = player.getProgressPercent() * 100;
							Log.d(LOG_TAG, "play progress " + percent + " %");

							int prog = (int) percent;
							// Truncation makes 99.3 into 99, while 99.5 is rounded up to 100 so
							// the end of playback is reported; reaching 100 marks the player
							// STOPPED and ends the loop.
							if (percent > 99.4) {
								prog = 100;
							}

							Message msg = Message.obtain(notificationHandler,
									9, prog, 0);
							msg.sendToTarget();

							if (prog == 100) {
								playerState = PlayerState.STOPPED;
								break;
							}

							// Waits the listener's interval in milliseconds, 1000 unless given to
							// the constructor.
							Thread.sleep(onProgressChangedListener.interval);
						} catch (Exception e) {
							// Errors, including an interrupted sleep, are logged and the loop
							// continues.
							e.printStackTrace();
						}
					}
				}
			}.start();

		}
	}

	public void stopMonitorProgress() {
		if (onProgressChangedListener != null) {
			// Only raises the flag; the thread notices it after its current sleep.
			if (!threadStopped) {
				threadStopped = true;
			}
		}
	}

	public abstract static class OnFinishListener {
		public abstract void onFinish(SoundPlayer player);
	}

	public abstract static class OnProgressChangedListener {

		public OnProgressChangedListener(int val) {
			this.interval = val;
		}

		public OnProgressChangedListener() {

		}

		private int interval = 1000;

		public abstract void onChanged(int progress);
	}
	
	public abstract static class OnPlayReadyListener {
		public abstract void onPlayReady(SoundPlayer player);
	}
}
