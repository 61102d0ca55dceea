/*
 * Plays a bundled video on the start screen and adds a bottom bar whose two links open a privacy
 * consent dialog over it. Opening the dialog pauses the video. Agreeing stores 1 under
 * "privacy_agree", removes the dialog and resumes playback. Disagreeing stores 0, shows a toast
 * and finishes the host Activity after 1.5 seconds. Two links inside the dialog load a text asset
 * on a worker thread and show it in one shared content view, and pause and resume save and restore
 * the playback position through videoPt.
 */
package zalbero;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cheerz.swkd2mi.R;

import privacy.PrivacyCenter;

import usercenter.CzAppSafetyRecord;

public class GameStart extends swkdBaseLayout {
    /**
     * Set in addVideo and read by the click handlers and lifecycle methods; the handlers check it
     * for null before use.
     */
    CzVideoView videoView;

    public GameStart(Context context) {
        super(context);
    }

    /**
     * The video is added before the privacy bar, so the bar, added later as a child, draws on top
     * of it.
     */
    public void initData() {
        // Builds an android.resource URI from the package name and a numeric resource id.
        addVideo(Uri.parse("android.resource://" + this.getContext().getPackageName() + "/2131427328"));

        // 处理隐私相关工作
        addStartPrivacy();

        CzAppSafetyRecord czAppSafetyRecord = new CzAppSafetyRecord();
        czAppSafetyRecord.sendOpenAppLog(getContext());
    }

    /**
     * Pins the inflated bar to the bottom of this layout at full screen width; both link views
     * pause the video and open the same dialog.
     */
    void addStartPrivacy() {
        int w = theApp.g_nScreenWidth;

        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.home_privacy, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // findViewById searches this layout's descendants, so the bar's ids can be found only
        // after it has been added here.
        addView(layout, params);

        findViewById(R.id.show_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses only a playing video, so the agree handler's check for a stopped video
                // can restart it.
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                }

                addPrivacy();
            }
        });

        findViewById(R.id.show_privacy2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                }

                addPrivacy();
            }
        });
    }

    /**
     * Adds a clickable, half-transparent black backdrop covering the screen, which takes touches
     * meant for views below it, then a centred dialog root holding the inflated privacy layout.
     */
    void addPrivacy() {

        final RelativeLayout privacy_gray = new RelativeLayout(getContext());
        privacy_gray.setClickable(true);
        privacy_gray.setBackgroundColor(Color.parseColor("#000000"));
        privacy_gray.setAlpha(0.5f);
        {
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(theApp.g_nScreenWidth, theApp.g_nScreenHeight);
            addView(privacy_gray, params1);
        }

        // 布局
        final swkdBaseLayout privacy_root = new swkdBaseLayout(getContext());
        // The width is 720 design units in landscape and 480 in portrait, and the height is 600,
        // scaled by g_nScaleX and g_nScaleY; at a scale of 1.5 in landscape this gives 1080 by
        // 900.
        privacy_root.setLayoutParams(new ViewGroup.LayoutParams((int) (((theApp.g_nScreenWidth > theApp.g_nScreenHeight) ? 720.d : 480.d) * theApp.g_nScaleX), (int) (600.d * theApp.g_nScaleY)));
        // Centres the dialog horizontally; with a 1920-wide screen and a 1080-wide dialog, x is
        // 0.5 × 840 = 420.
        privacy_root.setX((int) (0.5f * (theApp.g_nScreenWidth - privacy_root.getLayoutParams().width)));
        privacy_root.setY((int) (0.5d * (theApp.g_nScreenHeight - 600.d * theApp.g_nScaleY)));

        LinearLayout privacyLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_privacy_pro, null);
        privacy_root.addView(privacyLayout);
        addView(privacy_root);
        // Keeps the dialog above the backdrop and the video within this layout.
        privacy_root.bringToFront();

        // agree
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save data
                {
                    // commit writes synchronously, so the stored choice is on disk before the
                    // views are removed.
                    SharedPreferences sx = getContext().getSharedPreferences("privacy_agree", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sx.edit();
                    editor.putInt("privacy_agree", 1);
                    editor.commit();
                }

                // 移除
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs in a later message on the current looper, after the click has
                        // been dispatched, so the views are not removed while their button is
                        // still handling its event.
                        removeView(privacy_gray);
                        removeView(privacy_root);

                        if (videoView != null) {
                            // Restarts playback only if it is not already running.
                            if (!videoView.isPlaying()) {
                                videoView.start();
                            }
                        }
                    }
                });
            }
        });
        // disagree
        findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save data
                {
                    // Uses the same preferences file and key as the agree handler, but stores 0.
                    SharedPreferences sx = getContext().getSharedPreferences("privacy_agree", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sx.edit();
                    editor.putInt("privacy_agree", 0);
                    editor.commit();
                }

                // 移除
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(privacy_gray);
                        removeView(privacy_root);
                    }
                });

                // The toast tells the user that network requests cannot be handled without
                // consent.
                Toast.makeText(getContext(), "请您同意隐私政策，否则无法处理网络请求", Toast.LENGTH_SHORT).show();

                // The 1500 ms delay lets the toast be seen before the Activity closes;
                // getContext() must be an Activity here or the cast throws.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) getContext()).finish();
                    }
                }, 1500);
            }
        });

        // Loads yszc.txt into the shared xq_content view and scrolls to it.
        TextView yszc = privacyLayout.findViewById(R.id.yszc);
        yszc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The asset is read on a new thread, and the text is applied through runOnUiThread
                // because views may only be changed on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        final String txt = new PrivacyCenter(getContext()).initAssets("yszc.txt");
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final TextView tv = (TextView) findViewById(R.id.xq_content);
                                tv.setText(txt);
                                tv.setVisibility(VISIBLE);

                                // The 300 ms delay gives layout time to place the newly visible
                                // text, so getTop is current; the scroll lands 50 px above it.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        ScrollView sc = ((ScrollView) findViewById(R.id.scrollView));
                                        sc.smoothScrollTo(sc.getScrollX(), tv.getTop() - 50);
                                    }
                                }, 300);
                            }
                        });
                    }
                }.start();
            }
        });

        // Same flow as the yszc link, but it loads yhxy.txt into the same content view, replacing
        // any text shown there.
        TextView yhxy = privacyLayout.findViewById(R.id.yhxy);
        yhxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        final String txt = new PrivacyCenter(getContext()).initAssets("yhxy.txt");
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final TextView tv = (TextView) findViewById(R.id.xq_content);
                                tv.setText(txt);
                                tv.setVisibility(VISIBLE);

                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        ScrollView sc = ((ScrollView) findViewById(R.id.scrollView));
                                        sc.smoothScrollTo(sc.getScrollX(), tv.getTop() - 50);
                                    }
                                }, 300);
                            }
                        });
                    }
                }.start();
            }
        });
    }

    /**
     * Sizes the video at 1024 by 768 design units scaled by g_nScaleX and g_nScaleY (at a scale of
     * 1.25, 1280 by 960) and places it at the width and height offsets.
     */
    private void addVideo(Uri uri) {
        videoView = new CzVideoView(getContext());
        videoView.setVideoURI(uri);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams((int) (1024.d * theApp.g_nScaleX), (int) (768.d * theApp.g_nScaleY), theApp.g_nWidthOffset, theApp.g_nHeightOffset);
        addView(videoView, params);

        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback ends, sends a message with what 1 to avContextHandler.
                swkdTools.sendMsg(avContextHandler, 1, 0, 0);
            }
        });
    }

    /**
     * Saves the current position before pausing, so resume can seek back to it.
     */
    public void pause() {
        super.pause();
        videoPt = videoView.getCurrentPosition();
        Log.d("videoPt", "get videoPt:" + videoPt);
        videoView.pause();
    }

    public void resume() {
        if (videoView != null) {
            // Seeking and starting are posted, so they run after super.resume() and the current
            // message have finished.
            new Handler().post(new Runnable() {
                public void run() {
                    videoView.seekTo(videoPt);
                    Log.d("videoPt", "set videoPt:" + videoPt);
                    videoView.start();
                }
            });
        }
        super.resume();
    }

}
