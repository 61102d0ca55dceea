/*
 * Shows a grid of up to fifty character pictures for the current lesson, plus a home button, and
 * plays each character's sound when it is tapped. initData picks a starting word number from the
 * lesson index, lays out a 5x10 grid, and gives every character view the same click listener. The
 * listener maps a view id back to an index into the ini word list. For package 1 it plays the
 * sound from app resources; for other packages it plays a downloaded mp3. One MediaPlayer is kept
 * at a time, and dealloc releases it.
 */
package zalbero;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import cn.cheerz.swkd2mi.R;

import java.io.IOException;

public class swkdAllWord extends swkdBaseLayout{
    /**
     * First word number of this lesson; each view id is wordBegin+100+index, for indexes 0 to 49.
     */
    private int wordBegin;
    private MediaPlayer wordPlayer;
    /**
     * Field initializers run after the super constructor, so theApp is already set when this is
     * read.
     */
    private swkStructs iniInfos = theApp.g_iniInfos;

    public swkdAllWord(Context context) {
        super(context);
    }

    @Override
    public void initData() {
        //背景
        swkdTools.addPicF(getContext(),512,384,R.drawable.hz_main_gbg,-1,1.0,1.0,this,0.5,0.5);
        swkdTools.addPicF(getContext(),512,384,R.drawable.hz_main_bg,-1,1.0,1.0,this,0.5,0.5);
        //NavigationBar
        swkdTools.createButton(getContext(),110,105,R.drawable.hz_home_1,R.drawable.hz_home1_1,1,this,0.5,0.5).setOnClickListener(buttonEventListener);
        swkdTools.addPicF(getContext(),512,108,R.drawable.hz_new_title,2,1.0,1.0,this,0.5,0.5);
        //汉字
        int wordNumber = 0;
        // Lessons 1 to 7 start at 351 and step by 50; any other index leaves wordNumber at 0.
        switch (theApp.g_iniInfos.lessonindex){
            case 1:
                wordNumber = 351; break;
            case 2:
                wordNumber = 401; break;
            case 3:
                wordNumber = 451; break;
            case 4:
                wordNumber = 501; break;
            case 5:
                wordNumber = 551; break;
            case 6:
                wordNumber = 601; break;
            case 7:
                wordNumber = 651; break;

        }
        //汉字开始号
        wordBegin = wordNumber;
        //所有汉字
        for(int i = 0; i < 5; i++){
            for(int j = 0; j < 10; j++){
                if(j<5){
             swkdTools.addPicF(getContext(),140+j*80,208+i*110,"word"+(wordNumber+i*10+j),wordNumber+100+i*10+j,0.4,0.4,this,0.5,0.5, theApp.g_curPackage);
                }else {
                    swkdTools.addPicF(getContext(),160+j*80,208+i*110,"word"+(wordNumber+i*10+j),wordNumber+100+i*10+j,0.4,0.4,this,0.5,0.5, theApp.g_curPackage);
                }

            }
        }
        // A lookup can return null when no view was added with that id, so those cells get no
        // listener.
        for(int i = 0; i < 50; i++) {
            View temp = getChildByTag(wordBegin + 100 + i);
            if(temp != null){
                temp.setFocusable(true);
                temp.setClickable(true);
                temp.setOnClickListener(buttonEventListener);
            }
        }

    }

    private View.OnClickListener buttonEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickid = v.getId();
            // Id 1 is the home button; it sends message 1001, then message 1 with the current
            // package.
            if(clickid == 1){
                swkdTools.sendMsg(avContextHandler,1001,0,0);
                swkdTools.sendMsg(avContextHandler,1,1,theApp.g_curPackage);
            } else if(clickid>=wordBegin+100&&clickid<wordBegin+100+50){
                // Stops and releases the previous sound first, so only one plays at a time.
                if(wordPlayer != null){
                    wordPlayer.stop();
                    wordPlayer.reset();
                    wordPlayer.release();
                    wordPlayer = null;
                }
                if (theApp.g_curPackage == 1) {
                    // clickid-wordBegin-100 is the cell index; with wordBegin 451, id 578 maps to
                    // entry 27.
                    int resid = getContext().getResources().getIdentifier(iniInfos.hz_word.get(clickid-wordBegin-100).soundname, "raw", getContext().getPackageName());
                    wordPlayer = MediaPlayer.create(getContext(), resid);
                } else {
                    wordPlayer = new MediaPlayer();
                    // Path is the download directory, then "hz_<package>_w/", then the sound name
                    // with ".mp3" added.
                    String wordpath = CzDownLoadManager.getSaveDir() + "hz_" + theApp.g_curPackage + "_w/" +
                            iniInfos.hz_word.get(clickid-wordBegin-100).soundname + ".mp3";
                    try {
                        wordPlayer.setDataSource(wordpath);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If setDataSource failed, prepare throws IllegalStateException, and the catch
                    // releases the player and clears it.
                    try {
                        if(wordPlayer!=null){
                            wordPlayer.prepare();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        wordPlayer.release();
                        wordPlayer = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        wordPlayer.release();
                        wordPlayer = null;
                    }
                }
                // The player is null here after a failed prepare, and also when MediaPlayer.create
                // returns null, so nothing starts.
                if(wordPlayer!=null){
                    wordPlayer.start();
                }

            }
        }
    };
    @Override
    public void dealloc(){
        super.dealloc();
        if(wordPlayer!=null){
            wordPlayer.stop();
            wordPlayer.release();
            wordPlayer = null;
        }
    }
}
