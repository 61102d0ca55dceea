package zalbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zalbero.BookHost.click;
import static zalbero.BookHost.data;
import static zalbero.BookHost.idleFor;
import static zalbero.BookHost.pic;
import static zalbero.BookHost.played;
import static zalbero.BookHost.playing;
import static zalbero.BookHost.scene;
import static zalbero.BookHost.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.cheerz.swkd2mi.R;

@RunWith(RobolectricTestRunner.class)
public class BookLessonTest {
    // a prev/next arrow: its fade-out ends (the host draws), then the page it leads to shows
    static void step(int arrow, Class<?> page, int index) {
        click(arrow);
        BookHost.frames(600);
        assertEquals(page, scene().getClass());
        swkStructs d = data();
        int[] at = {d.wordindex, d.phraseindex, d.sentenceindex};
        if (page == swkdWord.class || page == swkdPhrase.class || page == swkdSentence.class) {
            assertEquals(index, at[page == swkdWord.class ? 0 : page == swkdPhrase.class ? 1 : 2]);
        }
    }

    static void shows(int firstId, String... pics) {
        for (int i = 0; i < pics.length; i++) {
            assertEquals(pics[i], pic(view(firstId + i)));
        }
    }

    @Test
    public void bookMenuShowsLessonsAndStarsOfVisitedLessons() {
        BookHost.toBookMenu();
        assertEquals(swkdStart.class, scene().getClass());
        for (int id = 1; id <= 13; id++) {
            assertNotNull(view(id));
        }
        assertEquals("hz_icon_l10_1", pic(view(10)));
        assertEquals("hz_icon_test_1", pic(view(11)));
        assertEquals(50, data().hz_word.size());
        click(3);
        assertEquals(swkdWord.class, scene().getClass());
        assertEquals(1, swkdTools.getIntValueByKey(scene().getContext(), "book1_star3", 0));
        click(1);
        assertEquals(swkdStart.class, scene().getClass());
        assertNotNull(view(403));
        assertNull(view(401));
        click(403);
        assertEquals(3, data().lessonindex);
        assertEquals(swkdWord.class, scene().getClass());
    }

    @Test
    public void lessonWalksThroughWordsPhrasesSentencesToTestAndBack() {
        BookHost.toBookMenu();
        click(1);
        step(500, swkdStart.class, 0);
        click(1);
        for (int i = 1; i <= 5; i++) {
            assertEquals(i, data().wordindex);
            idleFor(600);
            assertTrue(played("hz_snd_1_" + i));
            assertNotNull(view(10));
            step(501, i < 5 ? swkdWord.class : swkdPhrase.class, i < 5 ? i + 1 : 1);
        }
        shows(100, "hz_ppic_1_1", "hz_pic_1_1", "hz_pic_1_2", "hz_pic_1_3", "hz_pic_1_4");
        idleFor(600);
        assertTrue(played("hz_psnd_1_1"));
        idleFor(1600);
        assertFalse(playing("hz_psnd_1_1"));
        click(2);
        assertTrue(playing("hz_psnd_1_1"));
        step(500, swkdWord.class, 5);
        step(501, swkdPhrase.class, 1);
        step(501, swkdPhrase.class, 2);
        shows(100, "hz_ppic_1_2", "hz_pic_1_3", "hz_pic_1_5");
        step(501, swkdSentence.class, 1);
        shows(100, "hz_card_1_1", "hz_card_1_2", "hz_card_1_3", "hz_card_1_4", "hz_card_1_5", "juhao");
        idleFor(600);
        assertTrue(played("hz_ssnd_1_1"));
        step(500, swkdPhrase.class, 2);
        step(501, swkdSentence.class, 1);
        step(501, swkdSentence.class, 2);
        AbsoluteLayout.LayoutParams row1 = (AbsoluteLayout.LayoutParams) view(100).getLayoutParams();
        AbsoluteLayout.LayoutParams row2 = (AbsoluteLayout.LayoutParams) view(103).getLayoutParams();
        assertTrue(row2.y > row1.y);
        idleFor(1600);
        click(2);
        assertTrue(playing("hz_ssnd_1_2"));
        step(500, swkdSentence.class, 1);
        step(501, swkdSentence.class, 2);
        step(501, swkdSoundTest.class, 0);
        assertEquals(1, data().lessonindex);
    }

    @Test
    public void lessonWithoutSentencesGoesFromLastPhraseToTest() {
        BookHost.toBookMenu();
        click(10);
        assertEquals(0, data().lesson_snum);
        for (int i = 1; i <= 5; i++) {
            step(501, i < 5 ? swkdWord.class : swkdPhrase.class, i < 5 ? i + 1 : 1);
        }
        step(501, swkdPhrase.class, 2);
        step(501, swkdSoundTest.class, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wordPageTracesErasesReplaysAndLeads() {
        BookHost.toBookMenu();
        click(2);
        swkdBaseLayout page = scene();
        ImageView clip = (ImageView) page.getChildAt(page.getChildCount() - 1);
        Bitmap ink = ((BitmapDrawable) clip.getDrawable()).getBitmap();
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) clip.getLayoutParams();
        assertEquals(lp.x, ((AbsoluteLayout.LayoutParams) view(10).getLayoutParams()).x);
        BookHost.touch(page, MotionEvent.ACTION_DOWN, 500, 380);
        BookHost.touch(page, MotionEvent.ACTION_MOVE, 560, 400);
        assertNotEquals(0, ink.getPixel(530 - lp.x, 395 - lp.y));
        click(4);
        assertEquals(0, ink.getPixel(530 - lp.x, 395 - lp.y));
        idleFor(1600);
        assertFalse(playing("hz_snd_2_1"));
        click(2);
        assertTrue(playing("hz_snd_2_1"));
        GifView strokes = (GifView) view(10);
        strokes.isplayfinsh = true;
        BookHost.touch(page, MotionEvent.ACTION_MOVE, 600, 420);
        click(5);
        assertTrue(strokes.isreplay);
        assertFalse(strokes.isplayfinsh);
        assertEquals(0, ink.getPixel(590 - lp.x, 415 - lp.y));
        click(1);
        assertEquals(swkdStart.class, scene().getClass());
        click(2);
        click(3);
        assertEquals(swkdSoundTest.class, scene().getClass());
    }

    @Test
    public void sentenceWhoseSoundCannotBePlayedShowsAndItsPlayButtonDoesNothing() {
        BookHost.toBookMenu();
        click(1);
        DataSource sound = DataSource.toDataSource("android.resource://cn.cheerz.swkd2mi/" + R.raw.hz_ssnd_1_1);
        ShadowMediaPlayer.setMediaInfoProvider(s -> s.equals(sound) ? null : new ShadowMediaPlayer.MediaInfo(1000, 0));
        data().sentenceindex = 1;
        BookHost.show(7);
        assertEquals(swkdSentence.class, scene().getClass());
        idleFor(1600);
        click(2);
        assertEquals(swkdSentence.class, scene().getClass());
    }

    // the rules every page and test rests on, for all ten lessons and the book-wide test
    @Test
    public void courseDataHoldsEverythingThePagesAndTestsDraw() {
        BookHost.toBookMenu();
        swkStructs d = data();
        for (int i = 0; i < 50; i++) {
            struct_word w = d.hz_word.get(i);
            assertEquals(i / 5 * 100 + i % 5 + 101, w.lindex * 100 + w.sindex);
            resources(w.redname, "raw", w.soundname, "raw", w.pyname, "drawable", d.getwordpic(w.word), "drawable");
        }
        for (struct_wordpic p : d.hz_wordpic) {
            resources(p.pic, "drawable", p.pic1, "drawable", p.sound, "raw");
        }
        for (struct_phrase p : d.hz_phrase) {
            resources(p.soundname, "raw", p.picname, "drawable");
            drawn(d, p.phrase);
        }
        for (struct_sentence s : d.hz_sentence) {
            resources(s.soundname, "raw");
            drawn(d, s.sentence);
            assertEquals(s.sentence.length(), s.s_end1 + s.s_end2 + s.s_end3 + s.s_end4);
        }
        for (int lesson = 0; lesson <= 10; lesson++) {
            for (int k = 0; k < 10; k++) {
                d.create_testcon(lesson);
                for (struct_testcon t : d.hz_test_con) {
                    drawn(d, t.testcon);
                    int wrong = t.wrong.split(",").length;
                    if (t.type == 1) {
                        assertTrue(wrong == 1 || wrong >= 3);
                        assertNotNull(d.hz_wordpic.get(Integer.parseInt(t.right)));
                    } else {
                        assertEquals(t.choicenum, t.testcon.replaceAll("[^*%&]", "").length());
                        assertEquals(t.choicenum, t.right.split(",").length);
                        assertTrue(wrong >= 2 * (4 - t.choicenum) - 2);
                    }
                }
            }
        }
    }

    static void resources(String... nameType) {
        for (int i = 0; i < nameType.length; i += 2) {
            assertNotEquals(nameType[i], 0, scene().getResources().getIdentifier(nameType[i], nameType[i + 1], "cn.cheerz.swkd2mi"));
        }
    }

    static void drawn(swkStructs d, String text) {
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            assertTrue(text, "*%&".contains(c) || d.getwordpic(c) != null);
        }
    }

    @Test
    public void newWordsPagePlaysTappedCharacterAndMoreGoesHome() {
        BookHost.toBookMenu();
        click(12);
        assertEquals(swkdAllWord.class, scene().getClass());
        for (int i = 0; i < 50; i++) {
            assertEquals("word" + (351 + i), pic(view(451 + i)));
        }
        click(451 + 22);
        assertTrue(playing("hz_snd_5_3"));
        click(451 + 49);
        assertTrue(playing("hz_snd_10_5"));
        click(1);
        assertEquals(swkdStart.class, scene().getClass());
        click(13);
        assertEquals(swkdHomePage.class, scene().getClass());
    }
}
