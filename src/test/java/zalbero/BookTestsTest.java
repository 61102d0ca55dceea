package zalbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zalbero.BookHost.answer;
import static zalbero.BookHost.center;
import static zalbero.BookHost.click;
import static zalbero.BookHost.data;
import static zalbero.BookHost.idleFor;
import static zalbero.BookHost.pic;
import static zalbero.BookHost.pieces;
import static zalbero.BookHost.scene;
import static zalbero.BookHost.view;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BookTestsTest {
    // five sound questions, then five word or sentence questions as hz_test_con orders them
    static void walkToResults() {
        swkStructs d = data();
        for (int i = 1; i <= 5; i++) {
            assertEquals(i, d.hz_sound_testindex);
            answer();
        }
        for (int i = 1; i <= 5; i++) {
            assertEquals(i, d.hz_testindex);
            assertEquals(d.hz_test_con.get(i - 1).type == 1 ? swkdWordTest.class : swkdSentenceTest.class, scene().getClass());
            answer();
        }
        assertNotNull(view(3100));
    }

    static int shown(String picture) {
        int n = 0;
        for (int i = 0; i < scene().getChildCount(); i++) {
            View v = scene().getChildAt(i);
            if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable && pic(v).equals(picture)) n++;
        }
        return n;
    }

    static int layerY() {
        return ((AbsoluteLayout.LayoutParams) ((View) view(101).getParent()).getLayoutParams()).y;
    }

    static void scroll(int fromY, int toY) {
        BookHost.touch(scene(), MotionEvent.ACTION_DOWN, 512, fromY);
        BookHost.touch(scene(), MotionEvent.ACTION_MOVE, 512, toY);
        BookHost.touch(scene(), MotionEvent.ACTION_UP, 512, toY);
    }

    @Test
    public void lessonTestRunsToResultsSavesTheGradeAndListsIt() {
        BookHost.toBookMenu();
        click(2);
        click(3);
        assertEquals(swkdSoundTest.class, scene().getClass());
        assertEquals(View.INVISIBLE, view(3).getVisibility());
        BookHost.frames(600);
        idleFor(1600);
        assertEquals(View.VISIBLE, view(3).getVisibility());
        idleFor(1000);
        BookHost.touch(scene(), MotionEvent.ACTION_DOWN, 512, 384);
        BookHost.frames(600);
        assertEquals(View.INVISIBLE, view(2).getVisibility());
        struct_word w = data().hz_word.get(data().hz_sound_t_con.get(0).resutlid);
        assertEquals(2, w.lindex);
        assertEquals(w.pyname, pic(view(12)));
        idleFor(3000);
        assertTrue(BookHost.played(w.soundname));
        walkToResults();
        assertEquals(5, shown("hz_test_star"));
        assertEquals(60, scene().dm_readasint("Game_Star"));
        assertEquals(1, scene().dm_readasint("Max_Grade"));
        assertEquals(100, scene().dm_readasint("Grade1_G"));
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), scene().dm_readasint("Grade1_Y"));
        assertEquals(today.get(Calendar.MONTH) + 1, scene().dm_readasint("Grade1_M"));
        assertEquals(today.get(Calendar.DAY_OF_MONTH), scene().dm_readasint("Grade1_D"));
        click(3103);
        assertEquals(swkdGrade.class, scene().getClass());
        assertEquals("hz_num_1", pic(view(101)));
        assertEquals("hz_num_" + today.get(Calendar.YEAR) / 1000, pic(view(105)));
        assertEquals(Arrays.asList("hz_num_1", "hz_num_0", "hz_num_0"), Arrays.asList(pic(view(115)), pic(view(116)), pic(view(117))));
        scroll(600, 100);
        assertEquals(0, layerY());
        click(1);
        assertEquals(swkdStart.class, scene().getClass());
    }

    @Test
    public void bookWideTestDrawsAllLessonsByBigtypeAndStartsAgain() {
        BookHost.toBookMenu();
        click(11);
        swkStructs d = data();
        for (int round = 0; round < 2; round++) {
            assertEquals(swkdSoundTest.class, scene().getClass());
            assertEquals(0, d.lessonindex);
            assertEquals(0, d.hz_testgrade);
            Set<Integer> lessons = new HashSet<Integer>();
            for (struct_soundtest q : d.hz_sound_t_con) {
                lessons.add(q.resutlid / 5);
                for (int s : new int[] {q.select_1, q.select_2, q.select_3, q.select_4}) {
                    assertEquals(q.resutlid / 5, s / 5);
                }
            }
            assertEquals(5, lessons.size());
            Set<Integer> bigtypes = new HashSet<Integer>();
            for (struct_testcon t : d.hz_test_con) {
                for (struct_ptest p : d.hz_ptest) if (t.type == 1 && p.phrase.equals(t.testcon)) bigtypes.add(p.bigtype);
                for (struct_stest s : d.hz_stest) if (t.type == 2 && s.sentence.equals(t.testcon)) bigtypes.add(s.bigtype);
            }
            assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4, 5)), bigtypes);
            BookHost.meetDog();
            walkToResults();
            assertEquals(100, scene().dm_readasint("Grade" + (round + 1) + "_G"));
            click(round == 0 ? 3100 : 3102);
        }
        assertEquals(swkdGame.class, scene().getClass());
        assertEquals(1, d.hz_home_page_btn_value);
        assertEquals(1, d.roomindex);
    }

    @Test
    public void wrongDropsAreNotCountedAndReviewShowsThemSmallAndPlaysThem() {
        BookHost.toBookMenu();
        click(1);
        click(3);
        BookHost.meetDog();
        swkStructs d = data();
        List<int[]> at = pieces();
        BookHost.dropWrong();
        assertEquals(1, BookHost.made("hz_effect10"));
        for (int[] p : at) {
            if (p[2] == 1) BookHost.drag(p, new int[] {100, 400});
        }
        BookHost.frames(600);
        for (int i = 0; i < 4; i++) {
            assertTrue(Arrays.equals(at.get(i), pieces().get(i)));
        }
        assertEquals(1, d.hz_sound_testindex);
        answer();
        assertFalse(d.hz_sound_t_con.get(0).isright);
        for (int i = 2; i <= 5; i++) answer();
        BookHost.dropWrong();
        assertEquals(2, BookHost.made("hz_effect10"));
        answer();
        assertFalse(d.hz_test_con.get(0).isright);
        for (int i = 2; i <= 5; i++) answer();
        assertEquals(58, scene().dm_readasint("Game_Star"));
        assertEquals(4, shown("hz_test_star"));
        click(3101);
        assertEquals(swkdReview.class, scene().getClass());
        struct_wordpic missed = d.hz_wordpic.get(d.hz_sound_t_con.get(0).resutlid);
        assertEquals(missed.pic, pic(view(50)));
        assertEquals(d.hz_wordpic.get(d.hz_sound_t_con.get(1).resutlid).pic1, pic(view(52)));
        struct_testcon t = d.hz_test_con.get(0);
        int blank = t.testcon.replaceAll("[%&]", "*").indexOf('*');
        assertEquals(d.hz_wordpic.get(Integer.parseInt(t.right.split("[,%]")[0])).pic, pic(view(100 + blank)));
        idleFor(1600);
        assertNotNull(view(12000));
        BookHost.touch(scene(), MotionEvent.ACTION_DOWN, 280, 113);
        assertTrue(BookHost.playing(missed.sound));
        MediaPlayer first = null;
        for (MediaPlayer p : BookHost.players) if (BookHost.source(p).equals(missed.sound)) first = p;
        BookHost.touch(scene(), MotionEvent.ACTION_DOWN, 280, 113);
        assertEquals(ShadowMediaPlayer.State.END, org.robolectric.Shadows.shadowOf(first).getState());
        assertTrue(BookHost.playing(missed.sound));
        click(2);
        assertEquals(swkdSoundTest.class, scene().getClass());
        assertEquals(1, d.hz_sound_testindex);
        assertEquals(0, d.hz_testgrade);
        assertTrue(d.hz_sound_t_con.get(0).resutlid / 5 == 0);
    }

    @Test
    public void sentenceTestFillsBlanksOfOneTwoAndThreeCharactersOverOneOrTwoRows() {
        BookHost.toBookMenu();
        String[] texts = {"五*，三二*。", "%，大小。", "人有&。"};
        swkStructs d = data();
        for (int lesson = 1; lesson <= 3; lesson++) {
            click(lesson);
            while (!texts[lesson - 1].equals(d.hz_test_con.get(0).testcon)) d.create_testcon(lesson);
            BookHost.show(4);
            answer();
            assertTrue(d.hz_test_con.get(0).isright);
            assertEquals(1, d.hz_testgrade);
            assertEquals(2, d.hz_testindex);
            BookHost.show(1);
        }
    }

    @Test
    public void sentenceTestCountsOnlyADraggedPiece() {
        BookHost.toBookMenu();
        swkStructs d = data();
        click(2);
        while (!"%，大小。".equals(d.hz_test_con.get(0).testcon)) d.create_testcon(2);
        BookHost.show(4);
        // a touch that goes down on nothing and comes up over the blank
        BookHost.touch(scene(), MotionEvent.ACTION_DOWN, 20, 740);
        int[] blank = BookHost.blanks().get(0);
        BookHost.touch(scene(), MotionEvent.ACTION_UP, blank[0], blank[1]);
        idleFor(1600);
        assertEquals(1, d.hz_testindex);
        answer();
        assertEquals(2, d.hz_testindex);
        assertTrue(d.hz_test_con.get(0).isright);
    }

    @Test
    public void wordTestWithTwoWrongAnswersOffersThreePieces() {
        BookHost.toBookMenu();
        swkStructs d = data();
        click(1);
        while (d.hz_test_con.get(0).type != 1 || d.hz_test_con.get(0).wrong.split(",").length < 3) d.create_testcon(1);
        struct_testcon q = d.hz_test_con.get(0);
        String[] wrong = q.wrong.split(",");
        q.wrong = wrong[0] + "," + wrong[1];
        BookHost.show(3);
        assertEquals(3, pieces().size());
        assertNull(view(1993));
        answer();
        assertEquals(2, d.hz_testindex);
        assertTrue(q.isright);
    }

    @Test
    public void gradeHistoryShowsThirtyNewestFirstAndScrolls() {
        BookHost.toBookMenu();
        for (int g = 1; g <= 31; g++) {
            scene().dm_write("Grade" + g + "_Y", "2024");
            scene().dm_write("Grade" + g + "_M", "" + (g % 12 + 1));
            scene().dm_write("Grade" + g + "_D", "" + g);
            scene().dm_write("Grade" + g + "_G", "" + g);
        }
        scene().dm_write("Max_Grade", "31");
        BookHost.show(10);
        assertEquals(Arrays.asList("hz_num_3", "hz_num_1"), Arrays.asList(pic(view(112)), pic(view(113))));
        assertEquals(Arrays.asList("hz_num_3", "hz_num_1"), Arrays.asList(pic(view(118)), pic(view(119))));
        assertEquals("hz_num_2", pic(view(101 + 29 * 50 + 12)));
        assertNull(view(101 + 30 * 50));
        scroll(600, 400);
        assertEquals(-200, layerY());
        scroll(600, -5000);
        assertEquals(-25 * 100, layerY());
        click(1);
        assertEquals(swkdStart.class, scene().getClass());
    }
}
