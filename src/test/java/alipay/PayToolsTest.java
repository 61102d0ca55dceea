package alipay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayToolsTest {
    @Test
    public void buyRecordAndRestartFlagAreKeptUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, PayTools.readAllBuyRecord(context));
        PayTools.writeAllBuyRecord(context);
        assertEquals(1, PayTools.readAllBuyRecord(context));
        PayTools.clearAllBuyRecord(context);
        assertEquals(0, PayTools.readAllBuyRecord(context));

        assertEquals(0, PayTools.getRestartActivity(context));
        PayTools.setRestartActivity(context);
        assertEquals(1, PayTools.getRestartActivity(context));
        PayTools.clearRestartActivity(context);
        assertEquals(0, PayTools.getRestartActivity(context));
    }

    @Test
    public void readLongTextDropsCommentsAndKeepsValues() {
        String[] lines = PayTools.readLongText("# product\nname=识字快点\n\nprice=30\nswgroup_21=a_g_b|50\n", true);
        assertArrayEquals(new String[] {"识字快点", "30", "a_g_b|50"}, lines);
    }

    @Test
    public void payResultReadsAlipayAnswer() {
        PayResult result = new PayResult("resultStatus={9000};result={ok};memo={}");
        assertEquals("9000", result.getResultStatus());
        assertEquals("ok", result.getResult());
    }
}
