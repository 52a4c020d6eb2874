/*
 * Plays a city's trip audio on the shared SoundPlayer. start prefers the copy under ZNDL/download
 * on the SD card and otherwise streams it from the media server; stop halts the player. setCode
 * must come first, or the file name starts with "null".
 */
package com.fenremex.zndl.android;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.fenremex.zndl.android.util.FileUtils;
import com.fenremex.zndl.android.util.SoundPlayer;

/**
 * Plays the trip audio of a city: the file under ZNDL/download when it is there, else the media
 * server's copy.
 */
public class TripAudioTask {

	private static final String LOG_TAG = TripAudioTask.class.getSimpleName();

	private Handler mHandler;
	private SoundPlayer mSoundPlayer;
	private String mCode;

	public TripAudioTask(Handler handler, Context context) {
		mHandler = handler;
		mSoundPlayer = SoundPlayer.getPlayer(context);
	}

	public void setCode(String cityCode) {
		mCode = cityCode;
	}

	public void start() {
		// For code 460100 the file is 460100.mp3, read from ZNDL/download/460100.mp3 or from
		// MEDIA_SERVER_URL + "460100/460100.mp3".
		String mediaName = mCode + Constants.AUDIO_FILE_POSTFIX;
		String localPath = String.format("%s/%s", "ZNDL/download", mediaName);
		try {
			if (FileUtils.SDCardFileExists(localPath)) {
				mSoundPlayer.setSoundSource(String.format("%s/%s", FileUtils.getSDCardRootAbsolutePath(), localPath));
			} else {
				mSoundPlayer.setSoundSource(Uri.parse(Constants.MEDIA_SERVER_URL + mCode + "/" + mediaName));
			}
			mSoundPlayer.asyncPlay();
		} catch (Exception e) {
			Log.w(LOG_TAG, "trip audio exception: " + e.getMessage());
		}
	}

	public void stop() {
		mSoundPlayer.stop();
	}
}
