package zalbero;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cn.cheerz.swkd2mi.R;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// The book pages' host for the tests: home to the book menu, scenes by number, the host's part in
// view animations (drawing), touches and drags, the pictures shown and the sounds played.
public class BookHost {
    static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    static MainActivity activity;

    // home page, privacy agreed, first-run guide through, then book 1
    public static MainActivity toBookMenu() {
        AppHost.click(toHome().getScene().findViewById(3));
        return activity;
    }

    public static MainActivity toHome() {
        players.clear();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        activity = AppHost.launchToHome();
        swkdBaseLayout home = activity.getScene();
        AppHost.click(activity.findViewById(R.id.btn_agree));
        for (int i = 0; i < home.getChildCount(); i++) {
            View guide = home.getChildAt(i);
            if (guide.getClass() == swkdBaseLayout.class) {
                AppHost.click(guide.findViewById(3));
                AppHost.click(guide.findViewById(4));
            }
        }
        touch(home, MotionEvent.ACTION_DOWN, 1000, 400);
        return activity;
    }

    public static swkdBaseLayout scene() {
        return activity.getScene();
    }

    public static swkStructs data() {
        return ((swkdApp) activity.getApplication()).g_iniInfos;
    }

    public static void show(int scene) {
        swkdTools.sendMsg(scene().avContextHandler, 1, scene, 0);
    }

    public static View view(int id) {
        return scene().findViewById(id);
    }

    public static void click(int id) {
        AppHost.click(view(id));
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // the host draws the window: running view animations advance, ended ones tell their listeners
    public static void frames(long ms) {
        AppHost.idle();
        draw();
        idleFor(ms);
        draw();
        AppHost.idle();
    }

    static void draw() {
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888)));
    }

    public static void touch(View v, int action, int x, int y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        AppHost.idle();
    }

    public static void drag(int[] from, int[] to) {
        touch(scene(), MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(scene(), MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(scene(), MotionEvent.ACTION_UP, to[0], to[1]);
    }

    // the first question: the dog runs in and jumps, the words show, a touch sends it away
    public static void meetDog() {
        frames(600);
        idleFor(2500);
        touch(scene(), MotionEvent.ACTION_DOWN, 512, 384);
        frames(600);
    }

    // drags every right piece of the question on screen onto a blank, then the next page shows
    public static void answer() {
        List<int[]> blanks = blanks();
        int b = 0;
        for (int[] p : pieces()) {
            if (p[2] == 1) drag(p, blanks.get(b++));
        }
        idleFor(1600);
    }

    // drops a wrong piece on the blank; it flies back
    public static void dropWrong() {
        for (int[] p : pieces()) {
            if (p[2] == 0) {
                drag(p, blanks().get(0));
                frames(600);
                return;
            }
        }
    }

    public static struct_testcon question() {
        return data().hz_test_con.get(data().hz_testindex - 1);
    }

    // the answer pieces on screen: centre x, y and 1 for a right one
    public static List<int[]> pieces() {
        List<int[]> out = new ArrayList<int[]>();
        swkStructs d = data();
        if (scene() instanceof swkdSoundTest) {
            struct_soundtest q = d.hz_sound_t_con.get(d.hz_sound_testindex - 1);
            int[] select = {q.select_1, q.select_2, q.select_3, q.select_4};
            for (int k = 0; k < 4; k++) out.add(piece(view(23 + k), select[k] == q.resutlid));
            return out;
        }
        struct_testcon q = question();
        int n = q.type == 1 ? 1 : q.right.split(",")[0].split("%").length;
        for (int w = 0; w < 4; w++) {
            int tag = q.type == 1 ? 1990 + w : 2000 + w * (n + 1), first = q.type == 1 ? 2000 + w : tag + 1;
            if (view(tag) == null) continue;
            String shown = "";
            for (int k = 0; k < n; k++) {
                for (int i = 0; i < d.hz_wordpic.size(); i++) {
                    if (d.hz_wordpic.get(i).pic1.equals(pic(view(first + k)))) shown += "%" + i;
                }
            }
            out.add(piece(view(tag), ("," + q.right + ",").contains("," + shown.substring(1) + ",")));
        }
        return out;
    }

    static int[] piece(View v, boolean right) {
        int[] c = center(v);
        return new int[] {c[0], c[1], right ? 1 : 0};
    }

    // where the blanks of the question on screen take a piece
    public static List<int[]> blanks() {
        List<int[]> out = new ArrayList<int[]>();
        if (scene() instanceof swkdSoundTest) {
            out.add(new int[] {512, 348});
            return out;
        }
        struct_testcon q = question();
        for (int p = 0; p < q.testcon.length(); p++) {
            if ("*%&".indexOf(q.testcon.charAt(p)) >= 0) {
                int y = q.type == 1 || q.s_end == 0 ? 318 : p < q.s_end ? 268 : 398;
                out.add(new int[] {center(view(1000 + p))[0], y});
            }
        }
        return out;
    }

    public static int[] center(View v) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
        return new int[] {lp.x + lp.width / 2, lp.y + lp.height / 2};
    }

    // name of the drawable an ImageView shows
    public static String pic(View v) {
        Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
        String file = shadowOf(b).getCreatedFromPath();  // a downloaded book's picture
        if (file != null) return new java.io.File(file).getName().replace(".png", "");
        return activity.getResources().getResourceEntryName(shadowOf(b).getCreatedFromResId());
    }

    // how many players were made for a raw sound (an effect plays as it is made)
    public static int made(String raw) {
        int n = 0;
        for (MediaPlayer p : players) {
            if (source(p).equals(raw)) n++;
        }
        return n;
    }

    public static boolean playing(String raw) {
        return state(raw, ShadowMediaPlayer.State.STARTED);
    }

    // started and still playing or played to its end
    public static boolean played(String raw) {
        return playing(raw) || state(raw, ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
    }

    static boolean state(String raw, ShadowMediaPlayer.State state) {
        for (MediaPlayer p : players) {
            if (source(p).equals(raw) && shadowOf(p).getState() == state) return true;
        }
        return false;
    }

    static String source(MediaPlayer p) {
        int id = shadowOf(p).getSourceResId();
        return id == 0 ? "" : activity.getResources().getResourceEntryName(id);
    }
}
