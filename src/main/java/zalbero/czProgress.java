/*
 * Draws a scaled progress bar as stacked bitmaps: a background, a fill bitmap cropped horizontally
 * to m_nProgress percent, an optional blinking light overlay cropped the same way, and a top
 * layer. setBmps must run before setPosition or setPositionlp, because both read the bitmap sizes
 * to build AbsoluteLayout parameters. Message 888 on timerhandler calls onProgressing, which moves
 * m_nProgress and calls invalidate, and onDraw then reads the new value.
 */
package zalbero;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.Timer;

public class czProgress extends View {

	public int 		m_nProgress = 0;
	private Bitmap  bmpbg,bmppro,bmprc,bmpLightBar;
	public int 		drawPosX = 0, drawPosY = 0;
	public int      proOffsetX = 0, proOffsetY = 0;
	private Paint 	paint = new Paint();
	private Timer		m_timer;
	public boolean	m_bStartAni;
	private int		m_nIncrease, m_nFullCount, m_nhasFull,m_nTimerCount,m_nEndProgress;
	public boolean	m_bOpenLight;
	private boolean	m_bIsLight;

	public czProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	public czProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public czProgress(Context context) {
		super(context);
		// Only this constructor turns on anti-aliasing; the other two leave the paint at its
		// defaults.
		paint.setAntiAlias(true);
	}
	public void setBmps(int nidbg, int nidpro, int nidrc)
	{
		bmpbg = swkdTools.streamLoadBmp(getContext(),nidbg);
		bmppro = swkdTools.streamLoadBmp(getContext(),nidpro);
		bmprc = swkdTools.streamLoadBmp(getContext(),nidrc);
	}
	public void setLightPro(int nid){
		bmpLightBar = swkdTools.streamLoadBmp(getContext(),nid);
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onDraw(Canvas canvas)
	{
		swkdApp app = (swkdApp) getContext().getApplicationContext();
		
		// The scale applies to every draw below, so bitmap offsets and crops are in unscaled
		// pixels.
		canvas.scale((float) app.g_nScaleX, (float) app.g_nScaleY);
		if(bmpbg != null)
			canvas.drawBitmap(bmpbg, 1, 1, paint);
		if(bmppro != null){
			Rect src = new Rect();
			src.left = 0; src.top = 0;
			// Multiplying before dividing keeps integer precision: at 40 percent of a 250-wide
			// bitmap, 40*250/100 gives 100.
			src.right = m_nProgress * bmppro.getWidth() / 100;
			src.bottom = bmppro.getHeight();
			Rect dst = new Rect();
			dst.left = proOffsetX + 1;
			dst.top = proOffsetY + 1;
			dst.right = dst.left + m_nProgress * bmppro.getWidth() / 100;
			dst.bottom = dst.top + bmppro.getHeight();
			
			canvas.drawBitmap(bmppro, src, dst, paint);
		}
			
		// The crop sizes come from bmppro, so this overlay relies on bmppro being loaded as well.
		if(bmpLightBar!=null && m_bOpenLight && m_bIsLight){
			Rect src = new Rect();
			src.left = 0; src.top = 0;
			src.right = m_nProgress * bmppro.getWidth() / 100;
			src.bottom = bmppro.getHeight();
			Rect dst = new Rect();
			dst.left = proOffsetX + 1;
			dst.top = proOffsetY + 1;
			dst.right = dst.left + m_nProgress * bmppro.getWidth() / 100;
			dst.bottom = dst.top + bmppro.getHeight();
			canvas.drawBitmap(bmpLightBar, src, dst, paint);
		}
			
		if(bmprc != null)
			canvas.drawBitmap(bmprc, 1, 1, paint);
	}
	
	public void setPosition(int nPosX, int nPosY)
	{
		swkdApp app = (swkdApp) getContext().getApplicationContext();
		drawPosX = swkdTools.getTransPosX(getContext(), nPosX, (int)(bmppro.getWidth()*app.g_nScaleX), 0.5) + 1;
		drawPosY = swkdTools.getTransPosY(getContext(), nPosY, (int)(bmppro.getHeight()*app.g_nScaleY), 0.5) + 1;
		// The view's size comes from the scaled background bitmap, while its position is computed
		// from the scaled fill bitmap.
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams((int)(bmpbg.getWidth()*app.g_nScaleX), (int)(bmpbg.getHeight()*app.g_nScaleY), drawPosX, drawPosY);
		this.setLayoutParams(lp);
	}
	
	public void setPositionlp(int nPosX, int nPosY)
	{
		swkdApp app = (swkdApp) getContext().getApplicationContext();
		
		// Centres the fill bitmap on the given point: at x 400 with width 200 and scale 1.5, 300/2
		// is 150, so drawPosX is 250.
		drawPosX = nPosX - ((int)(bmppro.getWidth()*app.g_nScaleX)) / 2;
		drawPosY = nPosY - ((int)(bmppro.getHeight()*app.g_nScaleY)) / 2;
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams((int)(bmpbg.getWidth()*app.g_nScaleX), (int)(bmpbg.getHeight()*app.g_nScaleY), drawPosX, drawPosY);
		this.setLayoutParams(lp);
	}
	
	// message 888 advances the progress animation by one step
	final Handler timerhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			if(msg.what == 888)
			{
				onProgressing();
			}
			
			// Every message, including 888, is still passed to the base handler.
			super.handleMessage(msg);
		}
	};

	// wraps around until m_nFullCount full passes are done, then moves toward m_nEndProgress and stops there
	private void onProgressing() {
		// Nothing moves until m_bStartAni is set, and reaching the end value clears it again.
		if(!m_bStartAni)
			return;
		if(m_nhasFull >= m_nFullCount)
		{
			if(m_nEndProgress < m_nProgress)
			{
				// Clamps rather than overshoots: at 25 with end 20 and step 10, 15 falls below 20,
				// so progress becomes 20 and the timer is cancelled.
				if(m_nProgress - m_nIncrease < m_nEndProgress)
				{
					m_nProgress = m_nEndProgress;
					m_timer.cancel();
					m_timer = null;
					m_bStartAni = false;
					return;
				}
				else
				{
					m_nProgress -= m_nIncrease;
				}
			}
			else
			{
				if(m_nProgress + m_nIncrease > m_nEndProgress)
				{
					m_nProgress = m_nEndProgress;
					m_timer.cancel();
					m_timer = null;
					m_bStartAni = false;
					return;
				}
				else
				{
					m_nProgress += m_nIncrease;
				}
				
			}
		}
		else
		{
			// Wraps past 100: at 98 with step 7 the value becomes 105, then 5, and m_nhasFull goes
			// up by one.
			m_nProgress+=m_nIncrease;
			if(m_nProgress>=100){
				m_nProgress-=100;
				m_nhasFull++;
			}
		}
		// Flips m_bIsLight, which onDraw checks, whenever m_nTimerCount is a multiple of five and
		// the light is enabled.
		if((m_nTimerCount % 5 == 0 && m_bOpenLight))
			m_bIsLight = !m_bIsLight;
		
		invalidate();
	}

}
