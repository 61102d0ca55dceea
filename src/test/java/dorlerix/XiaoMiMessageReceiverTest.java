package dorlerix;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import zalbero.AppHost;

// Xiaomi push: the push service's broadcasts reach the receiver the manifest registers.
@RunWith(RobolectricTestRunner.class)
public class XiaoMiMessageReceiverTest {
    @Test
    public void pushedMessageAndCommandResultAreLogged() {
        Context app = RuntimeEnvironment.getApplication();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("content", "新课上线了"));
            app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                    .putExtra("command", "register").putExtra("resultCode", 0L));
            AppHost.idle();
        } finally {
            System.setOut(out);
        }
        String text = log.toString(StandardCharsets.UTF_8);
        assertTrue(text, text.contains("onReceiveMessage is called. MiPushMessage{content=新课上线了}"));
        assertTrue(text, text.contains("onCommandResult is called. MiPushCommandMessage{command=register, resultCode=0}"));
    }
}
