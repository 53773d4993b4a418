/*
 * Shows the signed-in clerk's profile in editable fields and sends changed values back to the
 * server. On creation the form is filled from the User held by the shared AccountManager. Pressing
 * commit reads that User again, compares each field with it, and posts the whole form with the
 * access token only when at least one value differs. A successful reply is copied into the same
 * in-memory User before the screen closes, so later reads from the AccountManager see the new
 * values. The data row opens DataActivity for editing, and its result is only passed to the base
 * class.
 */
package com.ralmetor.dpxgclerk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralmetor.base.BaseActivity;
import com.ralmetor.base.account.AccountManager;
import com.ralmetor.base.model.User;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.contact.RequestCode;
import com.ralmetor.dpxgclerk.contact.RequestUrl;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class EditClerkInfoActivity extends BaseActivity implements View.OnClickListener {


    private EditText edUserName;
    private EditText edUserRealName;
    private EditText edUserBankCardNumber;
    private EditText edUserBankCardFrom;
    private EditText edUserFrom;
    private TextView tvUserPosition;
    private TextView tvUserArea;
    private EditText edUserShopName;
    private EditText edUserShopAddress;
    /**
     * Fetched in the constructor rather than in onCreate, so the application instance must already
     * exist when the activity is built; both initData and updateUserInfo read the current User
     * through it.
     */
    private AccountManager accountManager ;
    private AsyncHttpClient httpClient;
    private String i1Path;
    private String i2Path;
    private String i3Path;
    private String i4Path;
    /**
     * Zone code copied from the User in initData; no other line of this class assigns it, so it is
     * posted exactly as loaded.
     */
    private String zoneId;

    public EditClerkInfoActivity(){
        accountManager = ClerkApplication.getInstance().getAccountManager();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpClient = new AsyncHttpClient();
        setContentView(R.layout.activity_edit_clerk_info);
        // initView must run before initData, because initData writes into the view fields that
        // initView looks up; in the other order those setText calls would hit null fields.
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.ll_go_to_data).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        edUserName = (EditText) findViewById(R.id.ed_user_name);
        edUserRealName = (EditText) findViewById(R.id.ed_user_real_name);
        edUserBankCardNumber = (EditText) findViewById(R.id.ed_user_bank_card_number);
        edUserBankCardFrom = (EditText)findViewById(R.id.ed_user_bank_card_from);
        edUserFrom = (EditText) findViewById(R.id.ed_user_from);
        tvUserPosition = (TextView)findViewById(R.id.tv_user_position);
        tvUserArea = (TextView) findViewById(R.id.tv_user_area_btn);
        edUserShopName = (EditText)findViewById(R.id.ed_user_shop_name);
        edUserShopAddress = (EditText) findViewById(R.id.ed_user_shop_address);

    }

    /**
     * Copies the stored User into the form; with no signed-in User the fields keep their layout
     * contents and zoneId stays null.
     */
    private void initData(){
        User user = accountManager.getUser();
        if (user != null) {
            String userName = user.getNickname();
            String userRealName = user.getCreditCardAccountName();
            String userBankCardNumber = user.getCreditCardNumber();
            String userBankCardFrom = user.getCreditCardBank();
            String userFrom = user.getBrandName();
            String userPosition = user.getCityName();
            String userArea = user.getZoneName();
            String shopName = user.getStoreName();
            // The address lives on the nested store object, so a User without a store leaves the
            // address field untouched instead of failing on a null store.
            if(user.getStore()!=null) {
                String shopAddress = user.getStore().getAddressBrief();
                edUserShopAddress.setText(shopAddress);
            }
            zoneId = user.getZoneCode();
            edUserName.setText(userName);
            edUserRealName.setText(userRealName);
            edUserBankCardNumber.setText(userBankCardNumber);
            edUserBankCardFrom.setText(userBankCardFrom);
            edUserFrom.setText(userFrom);
            tvUserPosition.setText(userPosition);
            tvUserArea.setText(userArea);
            edUserShopName.setText(shopName);

            i1Path = user.getImage1();
            i2Path = user.getImage2();
            i3Path = user.getImage3();
            i4Path = user.getImage4();
        }
    }

    /**
     * Only delegates to the base class; the result of DataActivity under REQUEST_EDIT_DATA does
     * not refresh this form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_go_to_data:
                Intent i = new Intent(this,DataActivity.class);
                // This flag is the only data handed over; DataActivity receives no profile values
                // from this screen.
                i.putExtra("isEdit",true);
                startActivityForResult(i, RequestCode.REQUEST_EDIT_DATA);
                break;
            case R.id.btn_commit:
                updateUserInfo();

                break;
        }
    }

    /**
     * The comparisons with the stored User only decide whether to send; nickname, card, address
     * and zone are posted every time. For example, changing only the nickname sets needUpdate,
     * posts every field, and sends brandname and store as empty strings because they match the
     * stored values. When nothing differs the method returns with no request and no message.
     */
    private void updateUserInfo() {
        User user = accountManager.getUser();
        if(user!=null) {
            boolean needUpdate = false;
            String url = RequestUrl.BASE_URL + "/api/assistant/user/update.mapi";
            final String nickName = edUserName.getText().toString();
            final String cardNumber = edUserBankCardNumber.getText().toString();
            final String cardOwner = edUserRealName.getText().toString();
            final String cardBank = edUserBankCardFrom.getText().toString();
            final String brandname = edUserFrom.getText().toString();
            final String store = edUserShopName.getText().toString();
            final String address = edUserShopAddress.getText().toString();
            // Each value is held in a final local so the anonymous response handler can apply
            // exactly what was posted, even if the fields are edited while the request runs.
            final String zoneid = zoneId;

            RequestParams params = new RequestParams();
            params.put("nickname",nickName);
            params.put("cardNumber",cardNumber);
            params.put("cardOwner",cardOwner);
            params.put("cardBank",cardBank);
            params.put("address",address);
            params.put("zoneid",zoneid);
            if(nickName!=null&&!nickName.equals(user.getNickname())){
                needUpdate = true;
            }
            if(cardNumber!=null&&!cardNumber.equals(user.getCreditCardNumber())){
                needUpdate = true;
            }
            if(cardOwner!=null&&!cardOwner.equals(user.getCreditCardAccountName())){
                needUpdate = true;
            }
            if(cardBank!=null&&!cardBank.equals(user.getCreditCardBank())){
                needUpdate = true;
            }
            // brand and store are only sent when they changed; otherwise an empty value is sent
            if(brandname !=null&&!brandname.equals(user.getBrandName())){
                needUpdate = true;
                params.put("brandname", brandname);
            }else{
                params.put("brandname", "");
            }
            if(store!=null&&!store.equals(user.getStoreName())){
                needUpdate = true;
                params.put("store",store);
            }else{
                params.put("store","");
            }
            // A User without a store is compared against an empty string, so an empty address
            // field then counts as unchanged.
            if(address!=null&&!address.equals(user.getStore()!=null?user.getStore().getAddressBrief():"")){
                needUpdate = true;
            }
            if(zoneid!=null&&!zoneid.equals(user.getZoneCode())){
                needUpdate = true;
            }

            if(needUpdate){
                showProgressDialog("正在上传个人资料");
                // The token is added only once a post is certain, and it is read from the
                // AccountManager at send time.
                params.put("access_token",accountManager.getAccessToken());

                httpClient.post(url,params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        dismissProgressDialog();
                        Toast.makeText(EditClerkInfoActivity.this, "服务器出错，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        dismissProgressDialog();
                        // fastjson's getBooleanValue gives false when result is absent, so a reply
                        // without that key ends in the failure toast.
                        JSONObject object = JSON.parseObject(responseString);
                        if(object.getBooleanValue("result") == true){
                            // The User is fetched again instead of reusing the outer one.
                            // brandname and store are written from the form even when an empty
                            // string was posted for them, which leaves them equal to their earlier
                            // values.
                            User user = accountManager.getUser();
                            user.setNickname(nickName);

                            user.setCreditCardNumber(cardNumber);

                            user.setCreditCardBank(cardBank);

                            user.setCreditCardAccountName(cardOwner);

                            user.setBrandName(brandname);

                            // A user without a store keeps the name as the store name alone.
                            if(user.getStore()!=null) {
                                user.getStore().setAddressBrief(address);

                                user.getStore().setName(store);
                            }else{
                                user.setStoreName(store);
                            }


                            user.setZoneCode(zoneid);
                            finish();
                            Toast.makeText(EditClerkInfoActivity.this, "修改信息成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(EditClerkInfoActivity.this, "修改信息失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

    }
}
