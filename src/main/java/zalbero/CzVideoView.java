package zalbero;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that ignores the video's size when measuring and takes the space its parent offers,
 * so the video surface fills that area instead of keeping the video's aspect ratio.
 */
public class CzVideoView extends VideoView {
	
	public CzVideoView(Context context){
		super(context);
	}
	
	public CzVideoView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public CzVideoView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	
		// getDefaultSize with 0 gives the spec's size for EXACTLY and AT_MOST, and 0 for
		// UNSPECIFIED.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));		
	}	
}
