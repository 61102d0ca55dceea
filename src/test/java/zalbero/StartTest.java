package zalbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.cheerz.swkd2mi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchShowsIntroWithPrivacyBar() {
        MainActivity activity = AppHost.launch().get();
        assertTrue(activity.getScene() instanceof GameStart);
        assertNotNull(AppHost.find(activity.getScene(), CzVideoView.class));
        assertNotNull(activity.findViewById(R.id.show_privacy));
        swkdApp app = (swkdApp) activity.getApplication();
        assertTrue(app.g_nScreenWidth > 0);
        assertEquals(app.g_nScreenWidth / 1024.0, app.g_nScaleX, 1e-9);
    }

    @Test
    public void introPrivacyDialogShowsPolicyAndAgreeStoresConsent() {
        MainActivity activity = AppHost.launch().get();
        AppHost.click(activity.findViewById(R.id.show_privacy));
        AppHost.click(activity.findViewById(R.id.yszc));
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 50 && ((TextView) activity.findViewById(R.id.xq_content)).getText().length() == 0; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { }
            AppHost.idle();
        }
        assertTrue(((TextView) activity.findViewById(R.id.xq_content)).getText().toString().startsWith("隐私政策"));
        AppHost.click(activity.findViewById(R.id.btn_agree));
        assertEquals(1, activity.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).getInt("privacy_agree", 0));
        assertEquals(null, activity.findViewById(R.id.btn_agree));
    }

    @Test
    public void introDisagreeFinishes() {
        MainActivity activity = AppHost.launch().get();
        AppHost.click(activity.findViewById(R.id.show_privacy2));
        AppHost.click(activity.findViewById(R.id.btn_disagree));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(0, activity.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).getInt("privacy_agree", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoEndShowsHomeWithGuideLeadingToButtons() {
        MainActivity activity = AppHost.launchToHome();
        swkdBaseLayout home = activity.getScene();
        assertTrue(home instanceof swkdHomePage);
        swkdBaseLayout guide = null;
        for (int i = 0; i < home.getChildCount(); i++) {
            if (home.getChildAt(i).getClass() == swkdBaseLayout.class && ((swkdBaseLayout) home.getChildAt(i)).getChildCount() == 3) {
                guide = (swkdBaseLayout) home.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, guide.getVisibility());
        AppHost.click(activity.findViewById(R.id.btn_agree));
        AppHost.click(home.findViewById(20));
        assertNull(ShadowDialog.getLatestDialog());
        AppHost.click(guide.findViewById(3));
        AppHost.click(guide.findViewById(4));
        assertEquals(1, guide.getChildCount());
        home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000, 400, 0));
        assertEquals(View.INVISIBLE, guide.getVisibility());
        AppHost.click(home.findViewById(20));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeMusicButtonMutesAndMutedMusicStaysOffWhenTheAppComesBack() throws Exception {
        ActivityController<MainActivity> controller = AppHost.launch();
        AppHost.endIntroVideo(controller.get());
        swkdBaseLayout home = controller.get().getScene();
        Field field = swkdHomePage.class.getDeclaredField("bgmPlayer");
        field.setAccessible(true);
        MediaPlayer bgm = (MediaPlayer) field.get(home);
        assertTrue(bgm.isPlaying());
        AppHost.click(home.findViewById(50));
        assertFalse(bgm.isPlaying());
        controller.pause().resume();
        assertFalse(bgm.isPlaying());
        AppHost.click(home.findViewById(50));
        assertTrue(bgm.isPlaying());
        controller.pause();
        assertFalse(bgm.isPlaying());
        controller.resume();
        assertTrue(bgm.isPlaying());
    }
}
