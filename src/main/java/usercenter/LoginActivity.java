/*
 * Shows one of two account forms, login or registration, chosen by the "mode" intent extra; each
 * form is inflated from its own layout. Buttons are found and wired to one shared click handler,
 * which tells them apart by comparing the clicked view with the stored fields. Input is checked
 * locally first, then passed with the root view and hint text to UserCenterNet. Its callback
 * clears the busy flag and either closes the activity or, after registration, swaps in the login
 * form. While http_work_state is set, every button ignores clicks.
 */
package usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.cheerz.swkd2mi.R;

public class LoginActivity extends Activity {

    /**
     * Values of the "mode" intent extra; onCreate falls back to LOGIN_MODE when the extra is
     * absent.
     */
    public final static int LOGIN_MODE = 1;
    public final static int REGIST_MODE = 2;

    View btnClose;
    View btnGotoLogin;
    View btnLoginMi;
    View btnLoginCz;
    View btnGotoRegist;

    EditText editUserId;
    EditText editPassword;

    EditText editPassword2;

    Context context;
    ViewGroup rootView;
    ViewGroup topView;

    /**
     * Tracks which form is showing; it is set from the intent and switched to LOGIN_MODE when
     * registration hands over to login.
     */
    int content_mode = LOGIN_MODE;

    /**
     * True from submitting a login or registration request until its callback runs; while set,
     * every click is ignored, so a second request cannot start.
     */
    boolean http_work_state = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = getIntent();
        content_mode = intent.getIntExtra("mode", LOGIN_MODE);

        // Only these two values inflate a layout; any other mode leaves the activity with no
        // content and no wired buttons.
        if (content_mode == LOGIN_MODE) {
            setContentView(R.layout.uc_login);
            topView =  (ViewGroup)findViewById(R.id.top_layout);
            rootView = (ViewGroup) findViewById(R.id.contentView);
            setLoginUI();
        } else if (content_mode == REGIST_MODE) {
            setContentView(R.layout.uc_regist);
            rootView = (ViewGroup) findViewById(R.id.contentView);
            setRegistUI();
        }
    }

    void setLoginUI() {
        String appPackage = this.getPackageName();
        // When the package name contains "mi", the top_layout panel is shown and the credential
        // frame stays hidden until btn_login_cz is pressed.
        if (appPackage.contains("mi"))
        {
            findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.login_frame).setVisibility(View.GONE);
        }
        btnClose = bingButtonClick(R.id.btn_close);
        btnLoginMi = bingButtonClick(R.id.btn_login_mi);
        btnLoginCz = bingButtonClick(R.id.btn_login_cz);
        btnGotoLogin = bingButtonClick(R.id.btn_goto_login);

        editUserId = (EditText)findViewById(R.id.edit_user_id);
        editPassword = (EditText)findViewById(R.id.edit_password);
    }

    void setRegistUI() {
        btnClose = bingButtonClick(R.id.btn_close);
        btnGotoRegist = bingButtonClick(R.id.btn_goto_regist);

        editUserId = (EditText)findViewById(R.id.edit_user_id);
        editPassword = (EditText)findViewById(R.id.edit_password);

        editPassword2 = (EditText)findViewById(R.id.edit_password2);
    }

    /**
     * Looks up a view and attaches the shared listener, returning null when the current layout
     * lacks the id. Fields for the other form's buttons therefore stay null and never equal the
     * clicked view.
     */
    View  bingButtonClick(int resId) {
        View btn = findViewById(resId);
        if (btn == null)
            return null;

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (http_work_state)
                    return;

                // Each branch compares identity with a stored field, so a click is handled only if
                // the button was bound through this method.
                if (v == btnClose) {
                    finish();
                }
                else if (v == btnLoginMi)
                {
                    // The callback finishes the activity whatever code it receives.
                    CzMiPay czMiPay = new CzMiPay(context, topView, new UserCenterNet.CzPayUICallback() {
                        @Override
                        public void callFinish(int cb_code) {
                            finish();
                        }
                    });
                }
                else if (v == btnLoginCz)
                {
                   // Swaps the top panel for the credential frame without any network call.
                   findViewById(R.id.top_layout).setVisibility(View.GONE);
                    findViewById(R.id.login_frame).setVisibility(View.VISIBLE);
                }
                else if (v == btnGotoLogin)
                {
                    // verifyLoginInfo already writes the error or waiting message into the hint,
                    // so nothing more is shown here when it fails.
                    boolean succ = verifyLoginInfo();
                    if (succ) {
                        http_work_state = true;
                        String userid = editUserId.getEditableText().toString();
                        String passwd = editPassword.getEditableText().toString();
                        TextView hintText = (TextView) findViewById(R.id.hint_message);

                        UserCenterNet.submitCheerzLogin((Activity)context, rootView, userid, passwd, hintText, editUserId, editPassword,
                                new UserCenterNet.CzPayUICallback() {
                                    @Override
                                    public void callFinish(int cb_code) {
                                        http_work_state = false;
                                        // Any other code only clears the busy flag and keeps the
                                        // form open, so the user can retry.
                                        if (cb_code == UserCenterNet.CzHttpCallback_close_ui) {
                                            // success
                                            finish();
                                        }
                                    }
                                });
                    }

                }
                else if (v == btnGotoRegist)
                {
                    boolean succ = verifyRegistInfo();
                    if (succ) {

                        http_work_state = true;
                        String userid = editUserId.getEditableText().toString();
                        String passwd = editPassword.getEditableText().toString();
                        TextView hintText = (TextView) findViewById(R.id.hint_message);

                        UserCenterNet.submitCheerzRegist((Activity)context, rootView, userid, passwd, hintText, new UserCenterNet.CzPayUICallback() {
                            @Override
                            public void callFinish(int cb_code) {
                                http_work_state = false;
                                if (cb_code == UserCenterNet.CzHttpCallback_close_ui) {
                                    // success
                                    finish();
                                }
                                else if (cb_code == UserCenterNet.CzHttpCallback_regist_to_login)
                                {
                                    // switch to the login form
                                    content_mode = LOGIN_MODE;

                                    // The form is rebuilt on the UI thread. setLoginUI rebinds
                                    // editUserId, editPassword and the buttons to the new layout's
                                    // views, and the credential frame is forced visible whatever
                                    // the package name is.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setContentView(R.layout.uc_login);
                                            rootView = (ViewGroup) findViewById(R.id.contentView);
                                            setLoginUI();
                                            findViewById(R.id.top_layout).setVisibility(View.GONE);
                                            findViewById(R.id.login_frame).setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }
                        });
                    }

                }

            }
        });
        return btn;
    }

    /**
     * Checks the user id and then the password, stopping at the first empty one, so with both
     * empty only the user-id message appears. When both are filled, the hint shows a waiting
     * message instead.
     */
    boolean verifyLoginInfo() {
        TextView hintText = (TextView) findViewById(R.id.hint_message);
        String userid = editUserId.getEditableText().toString();
        String passwd = editPassword.getEditableText().toString();
        String errMsg = null;
        boolean rev = true;

        if (userid.isEmpty()) {
            rev = false;
            errMsg = "手机号不能为空";
        }

        if (rev) {
            if (passwd.isEmpty()) {
                rev = false;
                errMsg = "请输入密码";
            }
        }

        if (rev == false) {
            hintText.setText(errMsg);
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setText("请稍候…");
            hintText.setVisibility(View.VISIBLE);
        }

        return rev;
    }

    /**
     * Runs six checks in order: non-empty id, an 11-character id, non-empty password, non-empty
     * confirmation, a password of at least 6 characters, and matching passwords. Once one fails
     * the rest are skipped, and the hint shows that check's message. For example, id "1380000000"
     * (10 characters) stops at the length check, and "abc12" typed twice stops at the 6-character
     * rule before the match check.
     */
    boolean verifyRegistInfo() {
        TextView hintText = (TextView) findViewById(R.id.hint_message);
        String userid = editUserId.getEditableText().toString();
        String passwd = editPassword.getEditableText().toString();
        String passwd2 = editPassword2.getEditableText().toString();
        String errMsg = null;
        boolean rev = true;

        if (userid.isEmpty()) {
            rev = false;
            errMsg = "手机号不能为空";
        }

        if (rev) {
            rev = isCellPhoneNumber(userid);
            if (rev == false) {
                errMsg = "请输入11位手机号";
            }
        }

        if (rev) {
            if (passwd.isEmpty()) {
                rev = false;
                errMsg = "注册密码不能为空";
            }
        }

        if (rev) {
            if (passwd2.isEmpty()) {
                rev = false;
                errMsg = "验证密码不能为空";
            }
        }

        if (rev) {
            if (passwd.length() < 6) {
                rev = false;
                errMsg = "密码不能少于6位";
            }
        }

        if (rev) {
            if (passwd.equals(passwd2) == false) {
                rev = false;
                errMsg = "两次输入的密码不一致";
            }
        }

        if (rev == false) {
            hintText.setText(errMsg);
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setText("注册信息提交中 请稍候…");
            hintText.setVisibility(View.VISIBLE);
        }

        return rev;
    }

    /**
     * Counts characters only: a length of exactly 11 returns true, while 10 or 12 returns false.
     */
    private boolean isCellPhoneNumber(String userid) {
        if (userid.length() == 11) {
            return true;
        }
        return false;
    }
}
