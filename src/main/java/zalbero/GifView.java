/*
 * Plays a GIF once through android.graphics.Movie, then holds its last frame. The GIF is decoded
 * from a raw resource or from a file path that is read fully into bytes. onDraw scales the canvas,
 * derives the frame time from elapsed uptime modulo the duration, and redraws until that time
 * wraps around. It then draws the final frame and sets isplayfinsh, which freezes the view on that
 * frame, while setting isreplay restarts from time zero.
 */
package zalbero;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    private Movie gifMovie;

    private Context _context;
    /**
     * lStartTime is the uptime of the first animated frame (0 means not started), and llastTime is
     * the previous frame time, used to detect wraparound.
     */
    private long lStartTime = 0;
    private long llastTime = 0;
    public Boolean isreplay = false;
    public Boolean isplayfinsh = false;
    /**
     * The frame time held once playback has finished.
     */
    private int endTime = 0;

    public int x;
    public int y;

    public GifView(Context context) {
        super(context);
        _context = context;
    }

    public void setSrc(int nsrc) {
        try (InputStream input = this.getResources().openRawResource(nsrc)) {
            this.gifMovie = Movie.decodeStream(input);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The file is opened through the content resolver as a file URI and decoded from a byte array,
     * not directly from the stream.
     */
    public void setSrc(String src) {
        Uri uri = Uri.fromFile(new File(src));
        try (InputStream input = _context.getContentResolver().openInputStream(uri)) {
            byte[] b2 = streamToBytes(input);
            this.gifMovie = Movie.decodeByteArray(b2, 0, b2.length);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        swkdApp theApp = ((swkdApp) this.getContext().getApplicationContext());

        //缩放屏幕返回坐标
        canvas.scale((float) theApp.g_nScaleX, (float) theApp.g_nScaleY);

        if (isplayfinsh) {
            gifMovie.setTime(endTime);
            gifMovie.draw(canvas, 0, 0);
        } else if (isreplay && gifMovie != null) {
            isreplay = false;
            llastTime = lStartTime = 0;
            gifMovie.setTime(0);
            gifMovie.draw(canvas, 0, 0);
            invalidate();
        } else {
            long nTime = SystemClock.uptimeMillis();

            if (lStartTime == 0)
                lStartTime = nTime;

            if (gifMovie != null) {
                int dur = gifMovie.duration();

                // A duration of 0 would break the modulo below, so 1000 ms is used instead.
                if (dur == 0) {
                    dur = 1000;
                }

                // With a duration of 800 ms and 850 ms elapsed, relTime is 50; it falls below a
                // previous value such as 790, which marks the end of one loop.
                int relTime = (int) ((nTime - lStartTime) % dur);

                gifMovie.setTime(relTime);
                gifMovie.draw(canvas, 0, 0);

                // While time keeps rising, the view keeps invalidating; on a wrap, it draws the
                // final frame and stops requesting redraws.
                if (relTime >= llastTime) {
                    invalidate();
                } else {
                    gifMovie.setTime(dur);
                    gifMovie.draw(canvas, 0, 0);
                    endTime = dur;
                    isplayfinsh = true;
                }

                llastTime = relTime;
            }
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1.
     */
    private static byte[] streamToBytes(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) >= 0) {
            os.write(buffer, 0, len);
        }
        return os.toByteArray();
    }

}
