/*
 * Second registration step: collects a nickname, real name and bank card details and asks the
 * server whether the nickname is accepted. On a true answer it opens Register3Activity with those
 * values plus the phone number, invite code, password and uuid taken from the starting intent. The
 * intent values are read in onCreate, and the nickname check runs behind a progress dialog. The
 * result from the next step flows back through onActivityResult to the caller.
 */
package com.ralmetor.dpxgclerk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

import org.apache.http.Header;

public class Register2Activity extends BaseActivity implements View.OnClickListener {
    private EditText edUserName;
    private EditText edUserRealName;
    private EditText edUserBankCardNumber;
    private EditText edUserBankCardFrom;
    private Button btnNextStep;

    private AsyncHttpClient httpClient;


    //get from intent
    private String phoneNumber;
    private String inviteCode;
    private String password;
    private String uuid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpClient=new AsyncHttpClient();
        setContentView(R.layout.activity_register2);
        initView();
        // initData runs after initView. The fields it fills are only read later, inside the click
        // handler.
        initData();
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

    private void initView(){
        edUserName= (EditText) findViewById(R.id.ed_user_name);
        edUserRealName= (EditText) findViewById(R.id.ed_user_real_name);
        edUserBankCardNumber= (EditText) findViewById(R.id.ed_user_bank_card_number);
        edUserBankCardFrom= (EditText) findViewById(R.id.ed_user_bank_card_from);
        btnNextStep= (Button) findViewById(R.id.btn_next_step);
        btnNextStep.setOnClickListener(this);
    }

    private void initData(){
        phoneNumber=getIntent().getStringExtra("phone_number");
        inviteCode=getIntent().getStringExtra("invite_code");
        password=getIntent().getStringExtra("password");
        uuid=getIntent().getStringExtra("uuid");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next_step:
                // The checks short-circuit left to right, so the first failing one stops the
                // request and shows its own toast.
                if(checkUserName()&&checkUserRealName()&&checkBankCardNumber()&&checkUserBankFrom()){
                    final String userName=edUserName.getText().toString();
                    String url= RequestUrl.BASE_URL+"client/assistant/verify/nickname.mapi";
                    RequestParams params=new RequestParams();
                    // Only the nickname goes to the server here. The other fields stay on the
                    // device until they are forwarded.
                    params.put("nickname",userName);
                    // The dialog opened here is closed in onFinish, which the client calls after
                    // either success or failure.
                    showProgressDialog();
                    httpClient.post(url,params,new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // A network failure only shows a toast. The button stays usable, so
                            // the user can tap again.
                            Toast.makeText(Register2Activity.this, "联网失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            JSONObject object=JSON.parseObject(responseString);
                            // A missing result reads as false and is reported as a duplicate
                            // nickname.
                            boolean result=object.getBooleanValue("result");
                            if(result){
                                // The remaining fields are read at the moment the server answers,
                                // not when the button was pressed.
                                String userRealName=edUserRealName.getText().toString();
                                String userBankCardNumber=edUserBankCardNumber.getText().toString();
                                String userBankCardFrom=edUserBankCardFrom.getText().toString();
                                Intent intent=new Intent(Register2Activity.this,Register3Activity.class);
                                intent.putExtra("phone_number",phoneNumber);
                                intent.putExtra("invite_code",inviteCode);
                                intent.putExtra("password",password);
                                intent.putExtra("uuid",uuid);
                                intent.putExtra("user_name",userName);
                                intent.putExtra("user_real_name",userRealName);
                                intent.putExtra("user_bank_card_number",userBankCardNumber);
                                intent.putExtra("user_bank_card_from",userBankCardFrom);
                                // This activity's onActivityResult does not check the request code.
                                // Any RESULT_OK is passed back up.
                                startActivityForResult(intent, RequestCode.REQUEST_REGISTER_3);
                            }else{
                                Toast.makeText(Register2Activity.this, "昵称重复", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            dismissProgressDialog();
                        }
                    });

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from Register3Activity is echoed to Register1Activity, which then opens its
        // success screen, and finishing here closes this step. Any other result code leaves this
        // screen open for edits.
        if(resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Rejects only an empty nickname. Whitespace-only text counts as non-empty and passes.
     */
    private boolean checkUserName(){
        boolean result=false;
        if(TextUtils.isEmpty(edUserName.getText().toString())){
            Toast.makeText(this,"请输入昵称", Toast.LENGTH_SHORT).show();
        }else{
            result=true;
        }
        return result;
    }

    private boolean checkUserRealName(){

        return true;
    }

    private boolean checkBankCardNumber(){

        return true;
    }

    private boolean checkUserBankFrom(){

        return true;
    }


}
