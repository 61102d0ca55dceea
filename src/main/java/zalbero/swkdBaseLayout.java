/*
 * Base class for every page: an AbsoluteLayout with the shared app object, a handler for messages
 * to the owner, and lifecycle hooks that subclasses override. Children are found by view id
 * through getChildByTag. Small helpers cover random numbers, distances, re-centering a view, and
 * string values kept in the "gameDatas" SharedPreferences file.
 */
package zalbero;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;

public class swkdBaseLayout extends AbsoluteLayout {

    protected boolean m_bIsDie = false;
    protected boolean m_bIsStop = false;
    public int videoPt = 0 ;
    protected Handler avContextHandler;

    protected swkdApp theApp;

    public swkdBaseLayout (Context context){
        super(context);
        // Each constructor casts the application context, so the app must run with swkdApp as its
        // Application class.
        theApp = (swkdApp) context.getApplicationContext();
    }
    public swkdBaseLayout (Context context, AttributeSet attrs){
        super(context,attrs);
        theApp = (swkdApp) context.getApplicationContext();
    }
    public swkdBaseLayout (Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        theApp = (swkdApp) context.getApplicationContext();
    }

    public void initData(){

    }
    public void pause(){

    }
    public void resume(){

    }
    /**
     * Pages send messages through this handler, so it must be set before any event that sends one.
     */
    public void setContextHandler(Handler con){
        avContextHandler = con;
    }
    public void downloading(int progress){

    }
    public void downloadend(){

    }
    /**
     * Scans only the direct children, in order, and returns the first whose id equals tag. Views
     * with id 0 or below are skipped, and null is returned when none match.
     */
    protected View getChildByTag(int tag)
    {

        int childNumber = this.getChildCount ();
        for(int i =0; i< childNumber; i++) {
            View temp = this.getChildAt(i);
            if (temp.getId() > 0) {
                if (temp.getId() == tag) {
                    return temp;
                }
            }

        }
        return null;
    }
    /**
     * Marks the page dead, drops every child view, and asks for a garbage collection.
     */
    public void dealloc(){
        m_bIsDie = true;
        this.removeAllViews();
        //随手输入gc处理
        System.gc();
    }
    public boolean onBackPress(){
        return false;
    }
    /**
     * Returns an int from 0 to 9,999,999.
     */
    public static int arc4random(){
        double temp = Math.random();
        return (int)(temp*10000000);
    }
    /**
     * Straight-line distance; for (0,0) and (3,4) it is 5.
     */
    protected double distanceAB(float ax,float ay,float bx,float by){
        float disx = ax-bx;
        float disy = ay-by;
        double ab = Math.sqrt(disx*disx+disy*disy);
        return ab;
    }
    /**
     * Keeps the view's current width and height and moves it so that the design point
     * (basex,basey) sits at its centre.
     */
    public static void setViewPos(View v,int basex,int basey,Context ac){
        AbsoluteLayout.LayoutParams vlp = (LayoutParams) v.getLayoutParams();
        AbsoluteLayout.LayoutParams vl = new AbsoluteLayout.LayoutParams(
                vlp.width,
                vlp.height,
                swkdTools.getTransPosX(ac, basex, vlp.width, 0.5),
                swkdTools.getTransPosY(ac, basey, vlp.height, 0.5)
                );
        v.setLayoutParams(vl);
    }
    public void dm_write(String key, String value){
        SharedPreferences sp = getContext().getSharedPreferences("gameDatas",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,value);
        // commit writes to storage synchronously before returning.
        editor.commit();
    }
    public int dm_readasint(String key){
        SharedPreferences sp = getContext().getSharedPreferences("gameDatas",Context.MODE_PRIVATE);
        String value = sp.getString(key,"");
        // A missing key is stored as "0" and read as 0; a stored non-numeric value makes parseInt
        // throw NumberFormatException.
        if(value.equals("")){
            dm_write(key,"0");
            return 0;
        }
        return Integer.parseInt(value);
    }
}
