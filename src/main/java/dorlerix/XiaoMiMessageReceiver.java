/*
 * Receives Xiaomi push SDK callbacks for delivered messages and command results. Each callback
 * only prints the message's string form to standard output, and neither one reads or writes the
 * fields declared here.
 */
package dorlerix;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 接收小米推送的消息与命令返回
 */
public class XiaoMiMessageReceiver extends PushMessageReceiver {
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;

    /**
     * 接收服务器消息函数
     */
    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        System.out.println("onReceiveMessage is called. " + message.toString());
    }

    /**
     * 命令接收回调函数
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        System.out.println("onCommandResult is called. " + message.toString());
    }

}
