/*
 * Resets a forgotten password against the server in two steps. Requesting a code checks the phone
 * number, posts it, and remembers the number sent; on success a one-second timer disables the code
 * button and counts down before enabling it again. Finishing checks that the two password entries
 * match, posts the remembered number, the entered code and the new password, and closes the screen
 * on a true result. The timer thread only changes the shared counter and posts messages, and the
 * handler applies them to the button on the main thread.
 */
package com.ralmetor.dpxgclerk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralmetor.base.BaseActivity;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.contact.RequestUrl;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText edPassword;
    private EditText edConfirmPassword;
    private EditText edPhoneNumber;
    private EditText edCode;
    private Button btnGetCode;
    private Button btnFinish;
    private AsyncHttpClient httpClient;
    /**
     * task and timer belong to the latest countdown; the handler cancels both when it ends, and
     * onDestroy cancels the timer, which is null until a code request first succeeds.
     */
    private TimerTask task;
    private Timer timer;
    /**
     * Seconds left in the countdown, lowered on the timer thread and read by the handler to build
     * the button text.
     */
    private int secondDesc;
    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler is
     * tied to the main looper and may touch views. Message 0 shows the seconds left and keeps the
     * button unclickable; message 1 restores the button and stops the countdown.
     */
    private final Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    btnGetCode.setText(String.format("%d秒后获取验证码",secondDesc));
                    btnGetCode.setClickable(false);
                    break;
                case 1:
                    btnGetCode.setText("获取验证码");
                    btnGetCode.setClickable(true);
                    timer.cancel();
                    task.cancel();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * The number sent with the last code request, reused by submit so the code goes with the
     * number it was sent to even if the phone field changed later. It is set before the request
     * goes out, so a failed request still replaces it; it is null until the first valid request.
     */
    private String getCodePhoneNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpClient = new AsyncHttpClient();

        setContentView(R.layout.activity_forget_password);
        initView();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            // Stops further ticks so the task no longer posts messages for a destroyed activity.
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        edPhoneNumber = (EditText) findViewById(R.id.ed_user_phone_number);
        edCode = (EditText) findViewById(R.id.ed_code);

        edPassword = (EditText) findViewById(R.id.ed_password);
        edConfirmPassword = (EditText) findViewById(R.id.ed_confirm_password);
        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        btnFinish = (Button) findViewById(R.id.btn_finish);
        btnGetCode.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_get_code:
                getCode();
                break;
            case R.id.btn_finish:
                submit();
                break;
        }
    }

    /**
     * Only checks that the passwords match. The screen closes once the server's result is true.
     */
    private void submit() {
        if(checkInput()){
            showProgressDialog();
            String newPassword = edPassword.getText().toString();
            String code = edCode.getText().toString();
            RequestParams params = new RequestParams();
            // Taken from the remembered number, not the phone field; the code is sent as typed
            // with no check.
            params.put("t", getCodePhoneNumber);
            params.put("code",code);
            params.put("newpassword",newPassword);
            httpClient.post(RequestUrl.BASE_URL + "client/assistant/fp/2.mapi", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                    dismissProgressDialog();
                    Toast.makeText(ForgetPasswordActivity.this, "修改密码失败",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String responseString) {
                    dismissProgressDialog();
                    if (JSON.parseObject(responseString).getBooleanValue("result")) {
                        ForgetPasswordActivity.this.finish();
                    } else {
                        Toast.makeText(ForgetPasswordActivity.this, "修改密码失败",Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

    private void getCode() {
        if(checkPhoneNumber()){
            getCodePhoneNumber = edPhoneNumber.getText().toString();
            RequestParams getCodeRequestParams = new RequestParams();
            getCodeRequestParams.add("t", getCodePhoneNumber);
            httpClient.post(RequestUrl.BASE_URL+"client/assistant/fp/1.mapi", getCodeRequestParams, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(ForgetPasswordActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String responseString) {
                    JSONObject object = JSON.parseObject(responseString);
                    if(object.getBooleanValue("result")){
                        Toast.makeText(ForgetPasswordActivity.this, "获取验证码成功", Toast.LENGTH_SHORT).show();
                        // count down once per second before the code can be requested again
                        secondDesc = 61;
                        // Trace: the task first runs at once, making 60 and showing 60 seconds;
                        // each later second lowers it by one, and the 61st run, about 60 seconds
                        // in, reaches 0 and sends message 1, which re-enables the button and
                        // cancels the timer.
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                secondDesc=secondDesc-1;
                                // Every nonzero value only refreshes the display; reaching exactly
                                // 0 ends the countdown.
                                if(secondDesc!=0){
                                    Message message = new Message();
                                    message.what= 0;
                                    timerHandler.sendMessage(message);
                                }else{
                                    Message message = new Message();
                                    message.what= 1;
                                    timerHandler.sendMessage(message);
                                }
                            }
                        };
                        // A daemon timer does not keep the process alive on its own. A countdown
                        // from an earlier request is stopped, so only this one drives the button.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer(true);
                        timer.schedule(task, 0, 1000);
                    }else{
                        // With a false result a non-empty server message is shown as is; an absent
                        // or empty one falls back to a local text.
                        String msg = object.getString("msg");
                        if(TextUtils.isEmpty(msg)){
                            Toast.makeText(ForgetPasswordActivity.this,"获取验证码失败",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(ForgetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });

        }
    }

    /**
     * Only emptiness and a length of exactly 11 characters are checked, not the characters
     * themselves.
     */
    private boolean checkPhoneNumber() {
        boolean b = false;
        String phoneNumber = edPhoneNumber.getText().toString();
        if(TextUtils.isEmpty(phoneNumber)){
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        }else if(phoneNumber.length()!=11){
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        }else{
            b =true;
        }
        return b;
    }

    /**
     * Two empty entries are equal and therefore pass.
     */
    private boolean checkInput() {
        boolean b = false;
        String password = edPassword.getText().toString();
        String confirmPassword = edConfirmPassword.getText().toString();
        if(!password.equals(confirmPassword)){
            Toast.makeText(this, "新密码二次输入不一致", Toast.LENGTH_SHORT).show();
        }else{
            b = true;
        }
        return b;
    }
}
