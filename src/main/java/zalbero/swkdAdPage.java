/*
 * Shows a full-screen page that plays a bundled video over two background pictures and reports
 * back to the owning screen through avContextHandler. initData builds the resource URI and hands
 * it to addVideo, which adds the pictures, sizes and places the video view, and starts playback.
 * When the video finishes, message 1 is sent. A touch that lands inside the picture with id 50
 * sends message 0 instead. stopVideo lets the owner halt playback early.
 */
package zalbero;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import cn.cheerz.swkd2mi.R;

public class swkdAdPage extends swkdBaseLayout{
    swkdBaseLayout parent;
    /**
     * Created in addVideo, so it stays null until initData has run; stopVideo checks for that.
     */
    CzVideoView videoView;

    public swkdAdPage(Context context) {
        super(context);
    }

    @Override
    public void initData() {
        //放视频
        String uriPath = "android.resource://"+getContext().getPackageName()+"/2131427336";
        Uri uri = Uri.parse(uriPath);
        addVideo(uri);
    }
    public void stopVideo(){
        {
            if (this.videoView != null) {
                this.videoView.stopPlayback();
            }
        }
    }
    //播放视频
    private void addVideo(Uri uri){
        // The picture added with id 50 here is the one ccTouchesBegan hit-tests later.
        swkdTools.addPicF(getContext(),512,384,R.drawable.swku_lead_black,-1,1.0,1.0,this,0.5,0.5);
        swkdTools.addPicF(getContext(),512,384,R.drawable.guanggaobg,50,1.0,1.0,this,0.5,0.5);
        this.videoView = new CzVideoView(getContext());
        this.videoView.setVideoURI(uri);
        // The video is 500x380 design units scaled by the app's per-axis factors, placed around
        // the design point (512,364) with a 0.5 anchor on each axis.
        AbsoluteLayout.LayoutParams vlp = new AbsoluteLayout.LayoutParams(
                (int) (500*(theApp.g_nScaleX)),
                (int) (380*(theApp.g_nScaleY)),
                swkdTools.getTransPosX(getContext(), 512, (int) (500*(theApp.g_nScaleX)), 0.5),
                swkdTools.getTransPosY(getContext(), 364, (int) (380*(theApp.g_nScaleY)), 0.5)
        );
        this.addView(videoView,vlp);
        // Keeping the video unfocusable leaves touch handling to this layout's onTouchEvent.
        videoView.setFocusable(false);
        this.videoView
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer play) {
                        // Message 1 reports that playback ended on its own.
                        swkdTools.sendMsg(avContextHandler,1,0,0);
                    }
                });
        this.videoView.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int event_type = event.getAction();
        int pointX = (int) event.getX();
        int pointY = (int) event.getY();
        switch (event_type)
        {
            case MotionEvent.ACTION_DOWN:
            {
                ccTouchesBegan(pointX,pointY);
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                break;
            }
        }
        //返回true，表示由我们处理这个事件，否则表示这个事件将继续上抛
        return true;
    }
    /**
     * Rebuilds the picture's bounds from its AbsoluteLayout x, y, width and height, which are in
     * this layout's coordinates, the same space as the event's getX and getY.
     */
    private void ccTouchesBegan(int pointx,int pointy){
        View v = getChildByTag(50);
        AbsoluteLayout.LayoutParams vlp = (LayoutParams) v.getLayoutParams();
        Rect r = new Rect();
        r.left = vlp.x;
        r.top = vlp.y;
        r.right = r.left + vlp.width;
        r.bottom = r.top + vlp.height;
        if(r.contains(pointx,pointy)){
            // Message 0 reports a tap on the picture.
            swkdTools.sendMsg(avContextHandler,0,0,0);
        }
    }
    @Override
    public void dealloc(){
        super.dealloc();
    }
}
