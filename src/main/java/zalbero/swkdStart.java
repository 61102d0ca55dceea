/*
 * Builds the start screen for the book in theApp.g_curPackage and routes taps on it to the app's
 * handler. initData reads ten saved per-lesson star values, stacks background pictures, ten lesson
 * icons with optional star overlays, a test icon and two buttons, then attaches one shared
 * listener to every child with a positive id. It also seeds the shared theApp.g_iniInfos record:
 * the star total on its first run, the book's ini data and the room index. The listener maps the
 * tapped id to a lesson, test or menu action, updates g_iniInfos and then posts messages to
 * avContextHandler.
 */
package zalbero;

import android.content.Context;
import android.util.Log;
import android.view.View;

import cn.cheerz.swkd2mi.R;

public class swkdStart extends swkdBaseLayout
{
        /**
         * Log tag, taken from the class's simple name.
         */
        public static String TAG = swkdStart.class.getSimpleName();

        public swkdStart(Context context)
        {
                super(context);
        }

        @Override
        public void initData()
        {
                int idx=theApp.g_curPackage;
                Log.d(TAG, "current book is "+idx);
                // Ten slots, one per lesson icon; stars[i] holds the value stored for lesson i+1.
                String key; int i, stars[]=new int[10];
                View iv;
                for (i=0; i<10; i++)
                {
                        // Keys are one-based, so for book 3 the loop reads "book3_star1" through
                        // "book3_star10"; a key never written yields the default 0.
                        key = "book"+idx+"_star"+(i+1);
                        stars[i] = swkdTools.getIntValueByKey(theApp, key, 0);
                }

                // Pictures added with id 0 are decoration only, because the listener loop below
                // skips ids that are not positive.
                iv = swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_gbg, 0, 1.0, 1.0, this, 0.5, 0.5);
                iv = swkdTools.addPicF(getContext(), 870, 384, R.drawable.hz_main_wr, 0, 1.0, 1.0, this, 0.5, 0.5);
                iv = swkdTools.addPicF(getContext(), 890, 378, "hz_main_word_" + theApp.g_curPackage, 0, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);

                iv = swkdTools.addPicF(getContext(), 826, 700, R.drawable.hz_erasure_1, 0, 1.0, 1.0, this, 0.5, 0.5);

                iv = swkdTools.addPicF(getContext(), 380, 384, R.drawable.hz_main_wbg, 0, 1.0, 1.0, this, 0.5, 0.5);
                iv = swkdTools.addPicF(getContext(), 380, 208, R.drawable.hz_main_w, 0, 1.0, 1.0, this, 0.5, 0.5);
                iv = swkdTools.addPicF(getContext(), 380, 388, R.drawable.hz_main_w, 0, 1.0, 1.0, this, 0.5, 0.5);
                iv = swkdTools.addPicF(getContext(), 380, 568, R.drawable.hz_main_w, 0, 1.0, 1.0, this, 0.5, 0.5);
                iv = swkdTools.addPicF(getContext(), 380, 748, R.drawable.hz_main_w, 0, 1.0, 1.0, this, 0.5, 0.5);

                // lesson icons use ids 1..10, their star overlays 401..410
                iv = swkdTools.addPicF(getContext(), 190, 123, "hz_icon_l1_" + theApp.g_curPackage, 1, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
                // Each star overlay is added only when the lesson's stored value is above zero. It
                // reuses its icon's coordinates and is added right after it, so it sits later in
                // the child order. Its id of 400 plus the lesson number keeps a tap on the star
                // distinct from the icon, and the listener folds it back.
                if (stars[0] > 0) iv = swkdTools.addPicF(getContext(), 190, 123, "hz_game_star", 400 + 1, 1.0, 1.0, this, 0.5, 0.5, 1);
                iv = swkdTools.addPicF(getContext(), 370, 123, "hz_icon_l2_" + theApp.g_curPackage, 2, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
                if (stars[1] > 0) iv = swkdTools.addPicF(getContext(), 370, 123, "hz_game_star", 400 + 2, 1.0, 1.0, this, 0.5, 0.5, 1);
                iv = swkdTools.addPicF(getContext(), 550, 123, "hz_icon_l3_" + theApp.g_curPackage, 3, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
                if (stars[2] > 0) iv = swkdTools.addPicF(getContext(), 550, 123, "hz_game_star", 400 + 3, 1.0, 1.0, this, 0.5, 0.5, 1);
                iv = swkdTools.addPicF(getContext(), 190, 303, "hz_icon_l4_" + theApp.g_curPackage, 4, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
                if (stars[3] > 0) iv = swkdTools.addPicF(getContext(), 190, 303, "hz_game_star", 400 + 4, 1.0, 1.0, this, 0.5, 0.5, 1);
                iv = swkdTools.addPicF(getContext(), 370, 303, "hz_icon_l5_" + theApp.g_curPackage, 5, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
                if (stars[4] > 0) iv = swkdTools.addPicF(getContext(), 370, 303, "hz_game_star", 400 + 5, 1.0, 1.0, this, 0.5, 0.5, 1);
                iv = swkdTools.addPicF(getContext(), 550, 303, "hz_icon_l6_" + theApp.g_curPackage, 6, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
                if (stars[5] > 0) iv = swkdTools.addPicF(getContext(), 550, 303, "hz_game_star", 400 + 6, 1.0, 1.0, this, 0.5, 0.5, 1);
                iv = swkdTools.addPicF(getContext(), 190, 483, "hz_icon_l7_" + theApp.g_curPackage, 7, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
                if (stars[6] > 0) iv = swkdTools.addPicF(getContext(), 190, 483, "hz_game_star", 400 + 7, 1.0, 1.0, this, 0.5, 0.5, 1);
                iv = swkdTools.addPicF(getContext(), 370, 483, "hz_icon_l8_" + theApp.g_curPackage, 8, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
                if (stars[7] > 0) iv = swkdTools.addPicF(getContext(), 370, 483, "hz_game_star", 400 + 8, 1.0, 1.0, this, 0.5, 0.5, 1);
                iv = swkdTools.addPicF(getContext(), 550, 483, "hz_icon_l9_" + theApp.g_curPackage, 9, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
                if (stars[8] > 0) iv = swkdTools.addPicF(getContext(), 550, 483, "hz_game_star", 400 + 9, 1.0, 1.0, this, 0.5, 0.5, 1);
                iv = swkdTools.addPicF(getContext(), 190, 663, "hz_icon_l10_" + theApp.g_curPackage, 10, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
                if (stars[9] > 0) iv = swkdTools.addPicF(getContext(), 190, 663, "hz_game_star", 400 + 10, 1.0, 1.0, this, 0.5, 0.5, 1);
                // Id 11 is the test entry and has no star overlay.
                iv = swkdTools.addPicF(getContext(), 370, 663, "hz_icon_test_" + theApp.g_curPackage, 11, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);

                iv = swkdTools.addPicF(getContext(), 78, 43, R.drawable.hz_main_ts, 0, 1.0, 1.0, this, 0.5, 0.5);

                // Ids 12 and 13 are the two buttons that onClick handles by id.
                iv = swkdTools.createButton(getContext(), 820, 518, R.drawable.hz_main_new1, R.drawable.hz_main_new2, 12, this, 0.5, 0.5);
                iv = swkdTools.createButton(getContext(), 820, 618, R.drawable.hz_main_more1, R.drawable.hz_main_more2, 13, this, 0.5, 0.5);

                int vi;
                // This runs after every child has been added, so any view added after this loop
                // would not get the listener.
                for (vi=0; vi<getChildCount(); vi++)
                {
                        iv = getChildAt(vi);
                        if (iv!=null && iv.getId()>0)
                        {
                                iv.setFocusable(true);
                                iv.setClickable(true);
                                iv.setOnClickListener(buttonEventListener);
                        }
                }

                // g_iniInfos is shared app state, and isfirstgo is cleared here, so the star total
                // is read only while that flag is still set. If the stored "Game_Star" value reads
                // as 0, it is seeded with 50 and written back.
                swkStructs ds = theApp.g_iniInfos;
                if (ds.isfirstgo)
                {
                        ds.isfirstgo=false;
                        ds.starnum = dm_readasint("Game_Star");
                        if (ds.starnum==0)
                        {
                                ds.starnum = 50;
                                dm_write("Game_Star", "50");
                        }
                }
                // Loads the current book's data, which the lesson branch of onClick later scans
                // through hz_phrase and hz_sentence, and resets roomindex to 1.
                ds.loadInis(theApp.g_curPackage);
                ds.roomindex = 1;
        }

        /**
         * One listener serves every clickable child, and the branch is chosen only by the view's
         * id.
         */
        private OnClickListener buttonEventListener = new OnClickListener()
        {
                @Override
                public void onClick(View vv)
                {
                        int idx = vv.getId();
                        // The new-button sets lessonindex to the package number rather than to a
                        // lesson, then posts three messages in order.
                        if (idx==12)
                        {
                                theApp.g_iniInfos.lessonindex = theApp.g_curPackage;
                                swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
                                swkdTools.sendMsg(avContextHandler, 1004, 23, 0);
                                swkdTools.sendMsg(avContextHandler, 1, 8, 0);
                        }
                        else if (idx==13)
                        {
                                swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
                                swkdTools.sendMsg(avContextHandler, 1, 0, 0);
                        }
                        else if (idx==11)
                        {
                                /*重做学过的字*/
                                theApp.g_iniInfos.lessonindex = 0;
                                swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
                                theApp.g_iniInfos.create_soundtest(0);
                                theApp.g_iniInfos.create_testcon(0);
                                swkdTools.sendMsg(avContextHandler, 1, 2, idx);
                        }
                        else if ((idx>0&&idx<11)||(idx>400&&idx<411))
                        {/*一二三...*/
                                // A star tap is mapped back to its lesson, so id 407 becomes 7 and
                                // behaves exactly like tapping icon 7.
                                if (idx>400&&idx<411) idx -= 400;
                                // The second argument runs 13 to 22 for lessons 1 to 10, which
                                // sits just below the 23 sent by the new-button.
                                swkdTools.sendMsg(avContextHandler, 1004, idx+12, 0);
                                // lessonindex must be set before the two counting loops, because
                                // they compare each entry's lindex against it. The word, phrase
                                // and sentence positions restart at 1 for the chosen lesson.
                                theApp.g_iniInfos.lessonindex = idx;
                                theApp.g_iniInfos.wordindex = 1;
                                theApp.g_iniInfos.phraseindex = 1;
                                theApp.g_iniInfos.sentenceindex = 1;
                                theApp.g_iniInfos.lesson_pnum = 0;
                                theApp.g_iniInfos.lesson_snum = 0;

                                int j, i; 
                                // Counts how many loaded phrases and sentences belong to the
                                // chosen lesson. With no matching entries both counts stay 0.
                                for (j=0; j<theApp.g_iniInfos.hz_phrase.size(); j++)
                                {
                                        if (theApp.g_iniInfos.hz_phrase.get(j).lindex==theApp.g_iniInfos.lessonindex)
                                                theApp.g_iniInfos.lesson_pnum++;
                                }
                                for (i=0; i<theApp.g_iniInfos.hz_sentence.size(); i++)
                                {
                                        if (theApp.g_iniInfos.hz_sentence.get(i).lindex==theApp.g_iniInfos.lessonindex)
                                                theApp.g_iniInfos.lesson_snum++;
                                }
                                // The test data is built for the chosen lesson before the final
                                // message, which carries 5 and the lesson number.
                                swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
                                theApp.g_iniInfos.create_soundtest(idx);
                                theApp.g_iniInfos.create_testcon(idx);
                                swkdTools.sendMsg(avContextHandler, 1, 5, idx);
                        }
                }
        };

        @Override
        public void dealloc()
        {
		super.dealloc();
        }

}
