package zalbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalbero.BookHost.click;
import static zalbero.BookHost.data;
import static zalbero.BookHost.idleFor;
import static zalbero.BookHost.scene;
import static zalbero.BookHost.view;
import static zalbero.BookLessonTest.step;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;

import cn.cheerz.swkd2mi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.VendorServer;
import usercenter.LoginActivity;
import usercenter.UserAppCenter;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {
    static final String PHONE = "13800000002";
    static final String PASSWORD = "secret66";
    static final String ZIPS = "/swkd_android/book2/";
    VendorServer server;

    @Before
    public void startServer() throws Exception {
        server = VendorServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    List<String> zips() {
        List<String> paths = new ArrayList<>();
        for (VendorServer.Request r : server.received("dl.appvendor.example")) {
            if (r.path.endsWith(".zip")) paths.add(r.path);
        }
        return paths;
    }

    static swkdBaseLayout home() {
        return scene();
    }

    // Home page after a paid account logged in through the user centre and its purchase was restored.
    MainActivity paidHome() {
        server.register(PHONE, PASSWORD);
        server.markPaid(PHONE);
        MainActivity main = BookHost.toHome();
        AppHost.click(home().findViewById(2020));
        UserAppCenter centre = AppHost.startNext(main, UserAppCenter.class).get();
        AppHost.click(centre.findViewById(R.id.btn_login));
        LoginActivity login = AppHost.startNext(centre, LoginActivity.class).get();
        AppHost.click(login.findViewById(R.id.btn_login_cz));
        ((EditText) login.findViewById(R.id.edit_user_id)).setText(PHONE);
        ((EditText) login.findViewById(R.id.edit_password)).setText(PASSWORD);
        AppHost.click(login.findViewById(R.id.btn_goto_login));
        AppHost.waitFor(() -> login.findViewById(R.id.dialog_msg) != null);
        AppHost.click(login.findViewById(R.id.btn_1));
        return main;
    }

    // Taps a book and answers the download dialog; runs the answer only, not what the download posts.
    static AlertDialog offer(int tag, boolean yes) {
        AppHost.click(home().findViewById(tag));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("是否下载该课程？\n为防止下载出错下载期间将禁止点击", shadowOf(dialog).getMessage().toString());
        dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        return dialog;
    }

    static boolean buttonsEnabled(boolean enabled) {
        for (int tag = 3; tag <= 20; tag++) {
            View v = home().findViewById(tag);
            if (v != null && v.isClickable() != enabled) return false;
        }
        return true;
    }

    static File dir() {
        return new File(CzDownLoadManager.getSaveDir() + "hz_2_w");
    }

    static void downloaded() {
        offer(4, true);
        AppHost.waitFor(() -> home().dm_readasint("isDownLoad2") == 1);
    }

    // the file in hz_2_w/ an ImageView's picture was read from
    static String file(View v) {
        String path = shadowOf(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap()).getCreatedFromPath();
        return path == null ? null : path.replace(dir() + "/", "");
    }

    // a player of the unpacked file has started
    static boolean played(String name) {
        File f = new File(dir(), name);
        for (MediaPlayer p : BookHost.players) {
            ShadowMediaPlayer.State s = shadowOf(p).getState();
            if (DataSource.toDataSource(f.getPath()).equals(shadowOf(p).getDataSource()) && f.isFile()
                    && (s == ShadowMediaPlayer.State.STARTED || s == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)) return true;
        }
        return false;
    }

    @Test
    public void lockedBooksWithoutPurchaseOpenTheUserCentre() {
        MainActivity main = BookHost.toHome();
        for (int tag = 4; tag <= 9; tag++) {
            AppHost.click(home().findViewById(tag));
            assertEquals(UserAppCenter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertEquals(View.VISIBLE, home().findViewById(tag + 20).getVisibility());
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void purchasedBookDownloadsUnpacksAndUnlocks() {
        paidHome();
        czProgress progress = AppHost.find(home(), czProgress.class);
        AlertDialog no = offer(4, false);
        AppHost.idle();
        assertFalse(no.isShowing());
        assertTrue(buttonsEnabled(true));
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(View.VISIBLE, view(24).getVisibility());
        assertTrue(zips().isEmpty());

        AlertDialog yes = offer(4, true);
        yes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();  // a second tap before the dialog has closed
        assertTrue(buttonsEnabled(false));
        assertEquals(View.VISIBLE, progress.getVisibility());
        List<Integer> seen = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (home().dm_readasint("isDownLoad2") == 0 && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                try { Thread.sleep(5); } catch (InterruptedException e) { }
                continue;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (progress.getVisibility() == View.VISIBLE) seen.add(progress.m_nProgress);
        }
        assertEquals(1, home().dm_readasint("isDownLoad2"));
        for (int i = 1; i < seen.size(); i++) assertTrue(seen.get(i) >= seen.get(i - 1));
        assertEquals(100, (int) seen.get(seen.size() - 1));
        assertEquals(List.of(ZIPS + "hz_2_w.zip"), zips());
        assertTrue(new File(dir(), "word_2.ini").isFile());
        assertFalse(new File(dir() + ".zip").exists());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(View.INVISIBLE, view(24).getVisibility());
        assertEquals("book_game_r_1", BookHost.pic(view(4)));
        assertEquals("book_an_3", BookHost.pic(view(5)));
        assertTrue(buttonsEnabled(true));
    }

    @Test
    public void downloadedBookOpensItsPagesFromTheUnpackedFiles() {
        paidHome();
        downloaded();
        click(4);
        assertEquals(swkdStart.class, scene().getClass());
        assertEquals(2, ((swkdApp) scene().getContext().getApplicationContext()).g_curPackage);
        for (int i = 1; i <= 10; i++) {
            assertEquals("hz_icon_l" + i + "_2.png", file(view(i)));
        }
        assertEquals("hz_icon_test_2.png", file(view(11)));
        assertEquals("六", data().hz_word.get(0).word);

        click(1);
        for (int i = 1; i <= 5; i++) {
            assertTrue(view(10) instanceof GifView);
            idleFor(600);
            assertTrue(played("hz2_snd_1_" + i + ".mp3"));
            step(501, i < 5 ? swkdWord.class : swkdPhrase.class, i < 5 ? i + 1 : 1);
        }
        assertEquals("hz2_ppic_1.png", file(view(100)));
        assertEquals("hz2_pic_1_1.png", file(view(101)));
        assertEquals("hz2_pic_1_2.png", file(view(102)));
        idleFor(600);
        assertTrue(played("hz2_psnd_1.mp3"));
        step(501, swkdSentence.class, 1);
        for (int i = 0; i < 5; i++) {
            assertEquals("hz2_card_1_" + (i + 1) + ".png", file(view(100 + i)));
        }
        assertEquals("juhao", BookHost.pic(view(105)));
        idleFor(600);
        assertTrue(played("hz2_ssnd_1.mp3"));

        step(501, swkdSoundTest.class, 0);
        BookHost.meetDog();
        struct_word asked = data().hz_word.get(data().hz_sound_t_con.get(0).resutlid);
        assertEquals(1, asked.lindex);
        assertEquals(asked.pyname + ".png", file(view(12)));
        idleFor(3000);
        assertTrue(played(asked.soundname + ".mp3"));
        BookTestsTest.walkToResults();
    }

    @Test
    public void unreadableSoundOfADownloadedBookIsNotPlayed() {
        paidHome();
        downloaded();
        click(4);
        click(1);
        click(3);
        BookHost.meetDog();
        BookHost.dropWrong();  // the first sound question is missed: the review plays its word
        BookTestsTest.walkToResults();
        click(3101);
        assertEquals(swkdReview.class, scene().getClass());
        idleFor(1600);
        swkStructs d = data();
        List<String> sounds = new ArrayList<>();
        for (struct_word w : d.hz_word) sounds.add(w.soundname);
        for (struct_wordpic p : d.hz_wordpic) sounds.add(p.sound);
        for (struct_phrase p : d.hz_phrase) sounds.add(p.soundname);
        for (struct_sentence p : d.hz_sentence) sounds.add(p.soundname);
        for (String s : sounds) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(new File(dir(), s + ".mp3").getPath()), new IOException("unreadable"));
        }
        // players refuse calls in the wrong state as the host's do
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            BookHost.players.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        int made = BookHost.players.size();
        BookHost.touch(scene(), android.view.MotionEvent.ACTION_DOWN, 280, 113);
        assertEquals(made + 1, BookHost.players.size());
        MediaPlayer tapped = BookHost.players.get(made);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tapped).getState());

        click(1);
        click(12);
        assertEquals(swkdAllWord.class, scene().getClass());
        made = BookHost.players.size();
        click(501);  // the first of book 2's new words, word401
        assertEquals(made + 1, BookHost.players.size());
        tapped = BookHost.players.get(made);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tapped).getState());
        assertFalse(played(d.hz_word.get(0).soundname + ".mp3"));

        // so do the word, phrase and sentence pages, and their play buttons do nothing
        d.lessonindex = 1;
        d.sentenceindex = 1;
        for (int page = 5; page <= 7; page++) {
            made = BookHost.players.size();
            BookHost.show(page);
            assertEquals(made + 1, BookHost.players.size());
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(BookHost.players.get(made)).getState());
            idleFor(600);
            click(2);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureMissingFromADownloadedBookLeavesItsPlaceEmpty() {
        paidHome();
        downloaded();
        assertTrue(new File(dir(), "hz_icon_l1_2.png").delete());
        click(4);
        assertEquals(swkdStart.class, scene().getClass());
        assertEquals(0, ((AbsoluteLayout.LayoutParams) view(1).getLayoutParams()).width);
        assertNotEquals(0, ((AbsoluteLayout.LayoutParams) view(2).getLayoutParams()).width);

        // so does a missing stroke animation, replayed too
        assertTrue(new File(dir(), data().hz_word.get(0).redname + ".gif").delete());
        click(1);
        assertEquals(swkdWord.class, scene().getClass());
        click(5);
        BookHost.draw();
    }

    // the rules book 2's pages and tests rest on, for every lesson and the book-wide test, in the unpacked zip
    @Test
    public void courseZipHoldsEveryFileItsDataNames() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CzDownLoadManager.saveDir = app.getFilesDir() + "/";
        File zip = new File(dir() + ".zip");
        Files.copy(new URL(CzDownLoadManager.getServerRoot() + "hz_2_w.zip").openStream(), zip.toPath());
        ZipUtils.upZipFile(zip, dir().getPath());
        swkStructs d = new swkStructs(app);
        d.loadInis(2);
        assertEquals(50, d.hz_word.size());
        for (int i = 0; i < 50; i++) {
            struct_word w = d.hz_word.get(i);
            assertEquals(i / 5 * 100 + i % 5 + 101, w.lindex * 100 + w.sindex);
            files(w.redname + ".gif", w.soundname + ".mp3", w.pyname + ".png", d.getwordpic(w.word) + ".png");
        }
        for (int i = 1; i <= 10; i++) {
            files("hz_icon_l" + i + "_2.png");
        }
        files("hz_icon_test_2.png");
        for (int n = 401; n <= 450; n++) {
            files("word" + n + ".png"); // the new-words page, swkdAllWord, for lessonindex 2
        }
        for (struct_wordpic p : d.hz_wordpic) {
            files(p.sound + ".mp3");
            if (!p.pic.equals("juhao")) files(p.pic + ".png", p.pic1 + ".png");
        }
        for (struct_phrase p : d.hz_phrase) {
            files(p.soundname + ".mp3", p.picname + ".png");
            BookLessonTest.drawn(d, p.phrase);
        }
        for (struct_sentence s : d.hz_sentence) {
            files(s.soundname + ".mp3");
            BookLessonTest.drawn(d, s.sentence);
            assertEquals(s.sentence.length(), s.s_end1 + s.s_end2 + s.s_end3 + s.s_end4);
        }
        for (int lesson = 0; lesson <= 10; lesson++) {
            for (int k = 0; k < 10; k++) {
                d.create_testcon(lesson);
                for (struct_testcon t : d.hz_test_con) {
                    BookLessonTest.drawn(d, t.testcon);
                    int wrong = t.wrong.split(",").length;
                    assertTrue(t.type == 1 ? wrong == 1 || wrong >= 3 : wrong >= 2 * (4 - t.choicenum) - 2);
                    for (String n : (t.right + "," + t.wrong).split("[,%]")) {
                        assertNotNull(d.hz_wordpic.get(Integer.parseInt(n)));
                    }
                }
            }
        }
    }

    static void files(String... names) {
        for (String n : names) {
            assertTrue(n, new File(dir(), n).isFile());
        }
    }

    @Test
    public void nextStartKeepsTheBookUnlockedWhileItsFolderIsThere() throws Exception {
        paidHome();
        downloaded();
        swkdBaseLayout again = AppHost.launchToHome().getScene();
        assertEquals(View.INVISIBLE, again.findViewById(24).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(25).getVisibility());
        assertEquals("book_game_r_1", BookHost.pic(again.findViewById(4)));

        swkdTools.deleteFolderFile(dir().getPath(), true);
        swkdBaseLayout gone = AppHost.launchToHome().getScene();
        assertEquals(View.VISIBLE, gone.findViewById(24).getVisibility());
        assertEquals("book_an_2", BookHost.pic(gone.findViewById(4)));
        assertEquals(0, gone.dm_readasint("isDownLoad2"));
    }

    @Test
    public void missingBookOrNoNetworkEndsTheDownloadAndLeavesTheBookLocked() {
        MainActivity main = paidHome();
        czProgress progress = AppHost.find(home(), czProgress.class);
        offer(5, true);
        assertTrue(buttonsEnabled(false));
        AppHost.waitFor(() -> buttonsEnabled(true));
        assertEquals(List.of(ZIPS + "hz_3_w.zip"), zips());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(0, home().dm_readasint("isDownLoad3"));
        assertFalse(new File(CzDownLoadManager.getSaveDir() + "hz_3_w").exists());
        assertEquals("book_an_3", BookHost.pic(view(5)));

        server.handle("dl.appvendor.example" + ZIPS, r -> "not a zip".getBytes());
        offer(4, true);
        AppHost.waitFor(() -> buttonsEnabled(true));
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(0, home().dm_readasint("isDownLoad2"));
        assertFalse(new File(dir() + ".zip").exists());
        assertEquals("book_an_2", BookHost.pic(view(4)));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        offer(4, true);
        AppHost.idle();
        assertEquals("下载失败,请检查网络", ShadowToast.getTextOfLatestToast());
        assertTrue(buttonsEnabled(true));
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(2, zips().size());
        assertEquals(0, home().dm_readasint("isDownLoad2"));
        assertEquals("book_an_2", BookHost.pic(view(4)));
        offer(4, false);
    }
}
