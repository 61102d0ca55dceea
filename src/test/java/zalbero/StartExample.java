package zalbero;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.VendorServer;

// The README's start example: launches the app under Robolectric, plays the host's part
// (the intro video ends), serves the vendor's hosts from the stand-in VendorServer and saves
// screenshots of the intro and the home page under target/.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        VendorServer server = VendorServer.start();
        MainActivity activity = AppHost.launch().get();
        screenshot(activity, "target/start-intro.png");
        AppHost.endIntroVideo(activity);
        screenshot(activity, "target/start-home.png");
        server.stop();
    }

    static void screenshot(MainActivity activity, String path) throws Exception {
        AppHost.idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File(path));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + path);
    }
}
