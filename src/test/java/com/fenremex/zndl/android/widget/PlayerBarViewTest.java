/*
 * Tests PlayerBarView and SoundPlayer on Robolectric's media player, where every source reports
 * 5000 ms and prepares at once. One player from SoundPlayer.getPlayer is built per test and handed
 * to each bar. Host.idle and Host.waitFor let main-looper and background work settle before
 * checks. pollers counts live threads running a bar's position loop, so the tests can see that
 * stopping ends one loop and playing again starts one.
 */
package com.fenremex.zndl.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenremex.zndl.android.R;
import com.fenremex.zndl.android.host.Host;
import com.fenremex.zndl.android.util.SoundPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerBarViewTest {
    private Application app;
    private SoundPlayer player;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MediaInfo takes duration then preparation delay: 5000 ms long, prepared with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        player = SoundPlayer.getPlayer(app);
    }

    private PlayerBarView bar() {
        View layout = LayoutInflater.from(app).inflate(R.layout.play_bar, null);
        PlayerBarView bar = new PlayerBarView(layout, player, app);
        // No file is needed at this path, since the shadow supplies the media info.
        bar.setSource("/sdcard/ZNDL/download/S01.mp3");
        return bar;
    }

    private static int image(ImageView view) {
        // The resource id the drawable came from tells the play and pause icons apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playAndShowBuffersThenPlays() {
        PlayerBarView bar = bar();
        bar.playAndShow();
        assertEquals(View.VISIBLE, bar.mLayout.getVisibility());
        assertEquals(View.VISIBLE, bar.buffPgbar.getVisibility());
        // Before idling, the bar shows buffering; idling completes preparation.
        assertEquals(app.getString(R.string.buffering), bar.titleDisc.getText().toString());
        Host.idle();
        assertEquals(View.GONE, bar.buffPgbar.getVisibility());
        assertEquals(View.VISIBLE, bar.seekBar.getVisibility());
        assertEquals(app.getString(R.string.current_poi), ((TextView) bar.mLayout.findViewById(R.id.title_disc)).getText().toString());
        assertTrue(player.isPlaying());
        // EMULATE makes calls invalid in the current player state act as on a device rather than
        // being ignored. A second play on a playing player must leave it playing.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        bar.play();
        Host.idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void playImagePausesAndPlaysAndStopHidesTheBar() throws Exception {
        PlayerBarView bar = bar();
        bar.playAndShow();
        Host.idle();
        assertEquals(R.drawable.pause, image(bar.play));
        bar.play.performClick();
        assertEquals(SoundPlayer.PlayerState.PAUSE, player.getState());
        assertEquals(R.drawable.play, image(bar.play));
        bar.play.performClick();
        Host.idle();
        assertEquals(SoundPlayer.PlayerState.PLAYING, player.getState());
        assertEquals(R.drawable.pause, image(bar.play));
        // Stopping must end one polling thread, and playing again must start one.
        long polling = pollers();
        bar.stop.performClick();
        assertEquals(View.GONE, bar.mLayout.getVisibility());
        assertEquals(SoundPlayer.PlayerState.STOPPED, player.getState());
        Host.waitFor(() -> pollers() == polling - 1);
        bar.setSource("/sdcard/ZNDL/download/S01.mp3");
        bar.play();
        Host.waitFor(() -> pollers() == polling);
    }

    /** Threads now running a PlayerBarView's position polling. */
    private static long pollers() {
        // A thread counts only if a frame is PlayerBarView's own run method; nested classes carry
        // other class names.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().equals(PlayerBarView.class.getName()) && f.getMethodName().equals("run"))).count();
    }

    @Test
    public void barHidesNearTheEndOfPlayback() {
        PlayerBarView bar = bar();
        bar.playAndShow();
        Host.idle();
        // Advancing 4980 of the 5000 ms leaves 20 ms of playback, near enough the end for the bar
        // to hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4980));
        Host.waitFor(() -> bar.mLayout.getVisibility() == View.GONE);
    }

    @Test
    public void soundPlayerPlaysPausesResumesStopsAndReportsProgress() throws Exception {
        final List<Integer> progress = new ArrayList<Integer>();
        player.setOnProgressChangedListener(new SoundPlayer.OnProgressChangedListener(10) {
            @Override
            public void onChanged(int percent) {
                // Every percent the player reports is recorded in order.
                progress.add(percent);
            }
        });
        player.setSoundSource(Uri.parse("http://www.tour-server.example:8081/media/460100/S01.mp3"));
        player.asyncPlay();
        Host.idle();
        assertTrue(player.isPlaying());
        player.pause();
        assertEquals(SoundPlayer.PlayerState.PAUSE, player.getState());
        player.resume();
        assertTrue(player.isPlaying());
        // The sleep gives background work time. Advancing 5000 ms then runs playback to its end,
        // so 100 must be reported.
        Thread.sleep(100);
        Host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        Host.waitFor(() -> progress.contains(100));
        // A first report below 100 shows progress arrived during playback as well as at the end.
        assertTrue(progress.get(0) < 100);

        player.setSoundSource("/sdcard/ZNDL/download/460100.mp3");
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Calling play twice must leave the player playing.
        player.play();
        player.play();
        assertTrue(player.isPlaying());
        player.stop();
        assertEquals(SoundPlayer.PlayerState.STOPPED, player.getState());
    }
}
