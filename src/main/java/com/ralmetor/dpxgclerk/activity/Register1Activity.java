/*
 * First registration step: the user enters a phone number and requests a verification code, then
 * submits that code with a password, an invite code and the rule-agreement box. A successful code
 * request stores the number in getCodePhoneNumber and starts a 60-second countdown whose timer
 * thread posts ticks to timerHandler, which is the only code that changes the button's label. The
 * confirm request reuses that stored number, passes the server's msg value on as uuid, and opens
 * Register2Activity for a result. RESULT_OK coming back opens the success screen and closes this
 * one.
 */
package com.ralmetor.dpxgclerk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralmetor.base.activity.BaseActivity;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.contact.RequestCode;
import com.ralmetor.dpxgclerk.contact.RequestUrl;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class Register1Activity extends BaseActivity implements View.OnClickListener {
    private EditText edPhoneNumber;
    private EditText edCode;
    private EditText edPassword;
    private EditText edInviteCode;
    private CheckBox cbIsAgreeRule;
    private Button btnGetCode;

    /**
     * Phone number captured when a code is requested. The confirm request and the extras for the
     * next screen use this value rather than whatever the field holds later, and it stays null
     * until doGetCode has sent a request.
     */
    private String getCodePhoneNumber;

    //timer
    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left in the countdown. It is written on the timer's background thread and read on
     * the main thread by timerHandler.
     */
    private int secondDesc;

    //http
    private AsyncHttpClient httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        httpClient=new AsyncHttpClient();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Null when no code was ever requested. Cancelling stops further ticks from reaching
        // timerHandler after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View actionBarView = actionBar.getCustomView();
            TextView tvTitle = (TextView) actionBarView.findViewById(R.id.tv_actionbar_title);
            tvTitle.setText("注册");
            actionBarView.findViewById(R.id.tv_actionbar_right_button).setVisibility(View.GONE);
            actionBarView.findViewById(R.id.iv_actionbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void initView() {
        edPhoneNumber = (EditText) findViewById(R.id.ed_user_phone_number);
        edCode = (EditText) findViewById(R.id.ed_code);
        edPassword = (EditText) findViewById(R.id.ed_user_password);
        edInviteCode = (EditText) findViewById(R.id.ed_invite_code);
        cbIsAgreeRule = (CheckBox) findViewById(R.id.cb_agree_register_rule);
        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        Button btnConfirmCode = (Button) findViewById(R.id.btn_confirm_code);
        TextView tvRegisterRule = (TextView) findViewById(R.id.tv_register_rule);
        btnConfirmCode.setOnClickListener(this);
        tvRegisterRule.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                doGetCode();
                break;
            case R.id.tv_register_rule:
                goToRegisterRule();
                break;
            case R.id.btn_confirm_code:
                doConfirmCode();
                break;
            default:
                break;
        }
    }

    /**
     * The button is made unclickable here so a second tap cannot send a duplicate request. It
     * becomes clickable again on a network failure, a refusal, or when the countdown reaches zero.
     */
    private void doGetCode() {
        if (checkPhoneNumber()) {
            btnGetCode.setClickable(false);
            getCodePhoneNumber=edPhoneNumber.getText().toString();
            RequestParams getCodeRequestParams=new RequestParams();
            // The server receives the number under the single key t.
            getCodeRequestParams.add("t",getCodePhoneNumber);
            httpClient.post(RequestUrl.BASE_URL + "/assistant/user/add/1.mapi",getCodeRequestParams,new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(Register1Activity.this,"联网失败",Toast.LENGTH_SHORT).show();
                    btnGetCode.setClickable(true);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    JSONObject object=JSON.parseObject(responseString);

                    // With fastjson, getBooleanValue yields false when result is missing, so such
                    // a response takes the refusal branch.
                    boolean result=object.getBooleanValue("result");
                    if(result){
                        Toast.makeText(Register1Activity.this,"获取验证码成功",Toast.LENGTH_SHORT).show();
                        // Starts at 61 because the task runs at once and decrements before
                        // reporting. The first tick shows 60, and the 61st tick, about 60 seconds
                        // later, reaches 0 and sends message 1 to reset the button.
                        secondDesc=61;
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                secondDesc--;
                                if (secondDesc != 0) {
                                    Message message = new Message();
                                    message.what = 0;
                                    timerHandler.sendMessage(message);
                                }else{
                                    Message message = new Message();
                                    message.what = 1;
                                    timerHandler.sendMessage(message);
                                }
                            }
                        };

                        // A daemon timer thread runs the task every 1000 ms. It cannot touch
                        // views, so each tick only posts a message to timerHandler on the main
                        // thread.
                        timer = new Timer(true);
                        timer.schedule(task, 0, 1000);
                    }else{
                        btnGetCode.setClickable(true);
                        String msg=object.getString("msg");
                        Log.e("msg",String.valueOf(msg));
                        // A null or empty msg gets a generic failure toast. The one known server
                        // text for an already registered number is translated, and any other text
                        // is shown as sent.
                        if(TextUtils.isEmpty(msg)){
                            Toast.makeText(Register1Activity.this,"获取验证码失败",Toast.LENGTH_SHORT).show();
                        }else{
                            if(msg.equals("Phone number is used.")){
                                Toast.makeText(Register1Activity.this,"该号码已注册，请直接登录",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(Register1Activity.this,msg,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Accepts any non-empty entry exactly 11 characters long. The characters themselves are not
     * checked, so 11 letters pass and a 10-digit entry is refused.
     */
    private boolean checkPhoneNumber() {
        boolean result = false;
        String phoneNumber = edPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            if (phoneNumber.length() != 11) {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        }
        return result;
    }

    private void goToRegisterRule() {
        Intent intent = new Intent(this, RegisterRulerActivity.class);
        startActivity(intent);
    }


    /**
     * Sends the stored phone number and the entered code to the second endpoint. The password and
     * invite code are not part of this request; on a true result they are forwarded to
     * Register2Activity together with the server's msg value as uuid.
     */
    private void doConfirmCode(){
        if(checkInput()){
            final String code=edCode.getText().toString();
            final String inviteCode=edInviteCode.getText().toString();
            final String password=edPassword.getText().toString();
            RequestParams params=new RequestParams();
            params.put("t",getCodePhoneNumber);
            params.put("code",code);
            httpClient.post(RequestUrl.BASE_URL+"/assistant/user/add/2.mapi",params,new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Network failures show the same wrong-code toast as a refusal.
                    Log.e("onFailure",String.valueOf(responseString));
                    Toast.makeText(Register1Activity.this,"验证码错误",Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("onSuccess",responseString);
                    JSONObject object=JSON.parseObject(responseString);
                    String uuid=object.getString("msg");
                    boolean result=object.getBooleanValue("result");
                    if(!result){
                        Toast.makeText(Register1Activity.this,"验证码错误",Toast.LENGTH_SHORT).show();
                    }else{
                        Intent intent=new Intent(Register1Activity.this,Register2Activity.class);
                        intent.putExtra("phone_number",getCodePhoneNumber);
                        intent.putExtra("invite_code",inviteCode);
                        intent.putExtra("password",password);
                        intent.putExtra("uuid",uuid);
                        intent.putExtra("is_register",true);
                        // The request code must match the check in onActivityResult.
                        startActivityForResult(intent, RequestCode.REQUEST_COMPLETE_USER_INFO);
                    }
                }
            });
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast appears: first
     * the agreement box, then a code of exactly 6 characters, then a password of at least 6
     * characters (length 6 passes).
     */
    private boolean checkInput(){
        boolean result=false;
        String code=edCode.getText().toString();
        String password=edPassword.getText().toString();
        boolean isAgree=cbIsAgreeRule.isChecked();
        if(!isAgree){
            Toast.makeText(this,"需要同意注册协议后才可注册",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(code)){
            Toast.makeText(this,"验证码不能为空",Toast.LENGTH_SHORT).show();
        }else if(code.length()!=6){
            Toast.makeText(this,"请输入正确的验证码",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(password)||password.length()<6){
            Toast.makeText(this,"密码长度必须大于6",Toast.LENGTH_SHORT).show();
        }else {
           result=true;
        }
        return result;
    }

    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * looper and handleMessage runs where views may be changed.
     */
    private final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 shows the remaining seconds and keeps the button blocked. Message
                    // 1 restores the label and clickability and stops both timer and task so no
                    // further ticks arrive.
                    btnGetCode.setText(String.format("%d秒后获取验证码", secondDesc));
                    btnGetCode.setClickable(false);
                    break;
                case 1:
                    btnGetCode.setText("获取验证码");
                    btnGetCode.setClickable(true);
                    timer.cancel();
                    task.cancel();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Register2Activity returns RESULT_OK once the later steps finish. Only then is the
        // success screen opened, and this step is finished so it leaves the back stack.
        if(requestCode==RequestCode.REQUEST_COMPLETE_USER_INFO&&resultCode== RESULT_OK){
            Intent intent=new Intent(Register1Activity.this,RegisterSuccessActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
