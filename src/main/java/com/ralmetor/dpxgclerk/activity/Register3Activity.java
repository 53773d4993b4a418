/*
 * Collects the third registration step, which covers the avatar, brand, a Shanghai city and
 * district, and a shop, then hands everything to Register4Activity. The Intent extras from earlier
 * steps are read in onCreate and forwarded unchanged. City data loads in the background while a
 * progress dialog shows, and location fixes inside Shanghai prefill the district through
 * initAreaCode. A brand choice loads that brand's shops, and a district choice sets areaCode and
 * district; both paths end in notifyShopInfo, which opens the shop picker once both are known.
 * Avatars from the camera or the gallery go through rotation correction, CutActivity and an
 * upload, and the server path that comes back is stored for the next step.
 */
package com.ralmetor.dpxgclerk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.ralmetor.base.activity.BaseActivity;
import com.ralmetor.base.common.CircleTransform;
import com.ralmetor.base.model.Brand;
import com.ralmetor.base.model.City;
import com.ralmetor.base.model.ShopInfo;
import com.ralmetor.base.utils.BitmapUtils;
import com.ralmetor.base.utils.FileUtils;
import com.ralmetor.base.utils.UIUtils;
import com.ralmetor.base.utils.Upload;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.contact.RequestCode;
import com.ralmetor.dpxgclerk.contact.RequestUrl;
import com.ralmetor.dpxgclerk.image.SelectPictureActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;

import timber.log.Timber;

/**
 * Acts as the click listener for its own views and as the listener for the application's shared
 * AMap location client.
 */
public class Register3Activity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    private ImageView ivSelectImage;
    private Picasso picasso;

    private TextView edUserFrom;
    private TextView tvUserProvice;
    private TextView tvUserPosition;
    private TextView tvUserArea;
    private EditText edUserShopName;
    private EditText edUserShopAddress;
    private Button btnNextStep;
    private AsyncHttpClient httpClient;
    /**
     * Distinct first comma-separated segments of the Shanghai entries, rebuilt by getAllArea and
     * used as the choices in the province dialog.
     */
    private ArrayList<String> provices=new ArrayList<>();
    /**
     * Filter applied in showCityDialog; it defaults to Shanghai and changes only through
     * showProviceDialog.
     */
    private String provice="上海";
    /**
     * City entries whose provinceAndCity contains Shanghai; initAreaCode does nothing while this
     * list is still empty.
     */
    private ArrayList<City> cityes=new ArrayList<City>();
    /**
     * checkInput requires both codes before leaving the step; cityCode is also the query parameter
     * for the zone list in showAreaDialog.
     */
    private String cityCode;
    private String areaCode;
    /**
     * Shops of the currently selected brand, replaced on each successful getBrandInfo response and
     * filtered by district in notifyShopInfo.
     */
    private List<ShopInfo> shopInfos=new ArrayList<ShopInfo>();
    private Brand brand;
    /**
     * Server-relative path returned by the avatar upload, not a local file; while it is empty,
     * checkInput blocks the next step.
     */
    private String aUserIconPath;
    private String phoneNumber;
    private String inviteCode;
    private String password;
    private String uuid;
    private String userName;
    private String userRealName;
    private String userBankCardNumber;
    private String userBankCardFrom;
    /**
     * Target file for the camera capture; the REQUEST_CAMERA result reads the image from this
     * path, so the path has to survive recreation.
     */
    private String photoPath;
    private String city;
    /**
     * Starts as the district reported by location and is then overwritten with the server's zone
     * name, so that it matches shop zone names in notifyShopInfo.
     */
    private String district;
    private String areaName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3);
        // Views are bound first because every later step and callback writes to them.
        initView();
        initData();
        // init creates httpClient, so it has to run before getZoneCodeByZoneName, which uses that
        // client.
        init();
        getZoneCodeByZoneName();
        // Registered after the views exist, because onLocationChanged writes to the province and
        // area fields.
        ClerkApplication.getInstance().getAMAPLocationClient().setLocationListener(this);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View actionBarView = actionBar.getCustomView();
            TextView tvActionBarTitle = (TextView) actionBarView.findViewById(R.id.tv_actionbar_title);
            // Sets the action bar title and hides the right-hand button; the back icon simply
            // finishes the activity without setting a result.
            tvActionBarTitle.setText("注册");
            View btnActionBarRight = actionBarView.findViewById(R.id.tv_actionbar_right_button);
            btnActionBarRight.setVisibility(View.GONE);
            View ivActionBarBack = actionBarView.findViewById(R.id.iv_actionbar_back);

            ivActionBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void init() {
        httpClient = new AsyncHttpClient();
        picasso = Picasso.with(this);
        showProgressDialog();
        getAllArea();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates run only while this screen is in the foreground, started here and
        // stopped in onPause.
        ClerkApplication.getInstance().getAMAPLocationClient().startLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        ClerkApplication.getInstance().getAMAPLocationClient().stopLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the client held by ClerkApplication rather than one owned by this activity.
        ClerkApplication.getInstance().getAMAPLocationClient().onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this instance, so its target file is kept for the new one.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target so that a capture result delivered after recreation can still
        // locate its file.
        photoPath = savedInstanceState.getString("photoPath");
    }
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // An error code of 0 marks a valid fix; any other code is only logged, and city and
            // district stay unchanged.
            if (amapLocation.getErrorCode() == 0) {
                district =amapLocation.getDistrict();
                city=amapLocation.getCity();
                // Fixes outside Shanghai still record city and district but fill no fields,
                // because the city list holds only Shanghai entries.
                if(amapLocation.getCity().contains("上海")){
                    tvUserProvice.setText("上海市");
                    initAreaCode();
                }
                Timber.d("district=%s, city=%s",district,city);
            } else {
                Timber.e("location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    private void initAreaCode() {
        // Three guards stop the lookup: there is no district yet, getAllArea has not filled
        // cityes, or the fix is outside Shanghai. A later location callback can retry once the
        // list has loaded.
        if (TextUtils.isEmpty(district)){
            return;
        }
        if (cityes.size()==0){
            return;
        }
        if (!city.contains("上海")){
            return;
        }
        // This district is resolved locally with fixed codes and labels, and no zone request is
        // made.
        if (district.contains("崇明")){
            areaCode="310230";
            cityCode="310200";
            district="崇明县";
            tvUserProvice.setText("上海市");
            tvUserPosition.setText("县");
            tvUserArea.setText("崇明县");
        }else {
            String url = RequestUrl.BASE_URL + "/provinceCity/getZones.mapi";
            // cityCode is fixed before the request, so if no zone matches, areaCode stays unset
            // and checkInput still rejects the step.
            cityCode = "310100";
            RequestParams params = new RequestParams();
            params.put("cityCode", cityCode);
            httpClient.get(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("onFailure",String.valueOf(responseString));
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("onSuccess",responseString);
                    final List<City> cities = new ArrayList<City>();
                    JSONArray array=JSON.parseArray(responseString);
                    if (array != null) {
                        for (int i = 0; i < array.size(); i++) {
                            cities.add(JSON.parseObject(array.getString(i), City.class));
                        }
                    }
                    // The first zone whose name contains the location district wins. For example,
                    // a located district "X" matches a zone named "X" or "XY", and district then
                    // becomes the full zone name. The loop variable shadows the city field, so the
                    // field is left untouched.
                    for (City city:cities) {
                        if (city.getProvinceAndCity().contains(district)){
                            areaCode = city.getCode();
                            district=city.getProvinceAndCity();
                            tvUserProvice.setText("上海市");
                            tvUserPosition.setText("市辖区");
                            tvUserArea.setText(city.getProvinceAndCity());
                            break;
                        }
                    }
                }
            });
        }
    }

    private void initData() {
        // Values gathered by earlier registration steps, carried through unchanged to
        // Register4Activity; an absent extra is read as null.
        phoneNumber=getIntent().getStringExtra("phone_number");
        inviteCode=getIntent().getStringExtra("invite_code");
        password=getIntent().getStringExtra("password");
        uuid=getIntent().getStringExtra("uuid");
        userName=getIntent().getStringExtra("user_name");
        userRealName=getIntent().getStringExtra("user_real_name");
        userBankCardNumber=getIntent().getStringExtra("user_bank_card_number");
        userBankCardFrom=getIntent().getStringExtra("user_bank_card_from");
    }

    private void initView() {
        ivSelectImage = (ImageView) findViewById(R.id.iv_select_image);
        edUserFrom = (TextView) findViewById(R.id.ed_user_from);
        tvUserProvice = (TextView) findViewById(R.id.tv_user_position_provice);
        tvUserPosition = (TextView) findViewById(R.id.tv_user_position);
        tvUserArea = (TextView) findViewById(R.id.tv_user_area);
        edUserShopName = (EditText) findViewById(R.id.ed_user_shop_name);
        edUserShopAddress = (EditText) findViewById(R.id.ed_user_shop_address);
        btnNextStep = (Button) findViewById(R.id.btn_next_step);
        btnNextStep.setOnClickListener(this);
        ivSelectImage.setOnClickListener(this);
        tvUserPosition.setOnClickListener(this);
        tvUserArea.setOnClickListener(this);
        tvUserProvice.setOnClickListener(this);
        edUserFrom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ed_user_from:
                Intent searchBrandIntent = new Intent(this, SearchBrandActivity.class);
                // The literal request code 17 must match the check in onActivityResult that
                // handles the brand result.
                startActivityForResult(searchBrandIntent, 17);
                break;
            case R.id.tv_user_position:
                showCityDialog();
                break;
            case R.id.tv_user_area:
                showAreaDialog();
                break;
            case R.id.btn_next_step:
                // Only a fully valid form moves on. The earlier extras and this step's values are
                // bundled, and the activity is started for a result so that completion can be
                // passed back.
                if (checkInput()){
                    Intent intent=new Intent(Register3Activity.this,Register4Activity.class);
                    intent.putExtra("phone_number",phoneNumber);
                    intent.putExtra("invite_code",inviteCode);
                    intent.putExtra("password",password);
                    intent.putExtra("uuid",uuid);
                    intent.putExtra("user_name",userName);
                    intent.putExtra("user_real_name",userRealName);
                    intent.putExtra("user_bank_card_number",userBankCardNumber);
                    intent.putExtra("user_bank_card_from",userBankCardFrom);
                    intent.putExtra("icon_path",aUserIconPath);
                    intent.putExtra("user_from",edUserFrom.getText().toString());
                    intent.putExtra("city_code",cityCode);
                    intent.putExtra("area_code",areaCode);
                    intent.putExtra("shop_name",edUserShopName.getText().toString());
                    intent.putExtra("shop_address",edUserShopAddress.getText().toString());
                    startActivityForResult(intent, RequestCode.REGISTER_4);
                }
                break;
            case R.id.iv_select_image:
                showSelectImageDialog();
                break;
            case R.id.tv_user_position_provice:
                showProviceDialog();
                break;
        }
    }

    /**
     * Checks run in screen order and stop at the first failure, so each tap shows at most one
     * message.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(aUserIconPath)){
            Toast.makeText(this, "请上传头像", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(edUserFrom.getText().toString())){
            Toast.makeText(this, "请选择所属品牌", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(cityCode)||TextUtils.isEmpty(areaCode)){
            Toast.makeText(this, "请选择所在城市", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(edUserShopName.getText().toString())){
            Toast.makeText(this, "请输入商场名", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(edUserShopAddress.getText().toString())){
            Toast.makeText(this, "请选择商场地址", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void showSelectImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = View.inflate(this, R.layout.dialog_select_image, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialogView.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A random file name gives each capture its own file, and the path is kept in a
                // field because the result is read from this file rather than from the returned
                // Intent.
                photoPath=FileUtils.getPhotoDir(Register3Activity.this)+"photo_"+ UUID.randomUUID();
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(photoPath)));
                startActivityForResult(intentFromCapture, RequestCode.REQUEST_CAMERA);
                // Each option dismisses the dialog itself, since the custom view has no built-in
                // buttons.
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_go_to_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Register3Activity.this, SelectPictureActivity.class);
                startActivityForResult(i, RequestCode.REQUEST_SELECT_IMAGE);
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private void showAreaDialog() {
            // Fetches the zone list for the current cityCode each time the area dialog opens, so
            // the choices follow the most recent city selection.
            String url=RequestUrl.BASE_URL+"/provinceCity/getZones.mapi";
            RequestParams params=new RequestParams();
            params.put("cityCode",cityCode);
            httpClient.get(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("onFailure",String.valueOf(responseString));
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("onSuccess",responseString);
                    final List<City> cities = new ArrayList<City>();
                    JSONArray array=JSON.parseArray(responseString);
                    for (int i = 0; i < array.size(); i++) {
                        cities.add(JSON.parseObject(array.getString(i), City.class));
                    }
                    // The items array follows the same order as cities, so the tapped index maps
                    // straight back to the matching City.
                    String[] items=new String[array.size()];
                    for (int i = 0; i < items.length; i++) {
                        items[i]=cities.get(i).getProvinceAndCity();
                    }
                    new AlertDialog.Builder(Register3Activity.this)
                            .setTitle("选择区域")
                            .setIcon(null)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Selecting a district sets both the code and the name used
                                    // for shop filtering, clears any earlier shop choice and then
                                    // looks for matching shops of the chosen brand.
                                    areaCode = cities.get(which).getCode();
                                    district=cities.get(which).getProvinceAndCity();
                                    Log.e("areaCode", String.valueOf(areaCode));
                                    tvUserArea.setText(cities.get(which).getProvinceAndCity());
                                    clearShopInfo();
                                    notifyShopInfo();
                                }
                            })
                            .show();

                }
            });

    }

    /**
     * Used whenever brand or district changes, so that a shop chosen for the old selection is not
     * carried forward.
     */
    private void clearShopInfo() {
        edUserShopAddress.setText("");
        edUserShopName.setText("");
    }

    /**
     * Loads every city once at startup; the progress dialog opened in init is dismissed on both
     * success and failure.
     */
    private void getAllArea() {
        String url=RequestUrl.BASE_URL+"/provinceCity/cities.mapi";
        httpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("onSuccess",responseString);
                // provices is reset here, while cityes is only appended to. For an entry "A,B"
                // that contains Shanghai, "A" is added to provices once, and the whole entry joins
                // cityes.
                provices=new ArrayList<>();
                JSONArray array=JSON.parseArray(responseString);
                for (int i = 0; i < array.size(); i++) {
                    if (JSON.parseObject(array.getString(i), City.class).getProvinceAndCity().contains("上海")){
                        if (!provices.contains(JSON.parseObject(array.getString(i), City.class).getProvinceAndCity().split(",")[0])){
                            provices.add(JSON.parseObject(array.getString(i), City.class).getProvinceAndCity().split(",")[0]);
                        }
                        cityes.add(JSON.parseObject(array.getString(i),City.class));
                    }
                }
                dismissProgressDialog();
            }
        });
    }

    private void getZoneCodeByZoneName() {
        // Posts a fixed zone and city; the response is only logged and no field is updated from
        // it.
        String url=RequestUrl.BASE_URL+"/provinceCity/getZone.mapi";
        RequestParams params = new RequestParams();
        params.put("zone", "徐汇区");
        params.put("city", "上海市");
        httpClient.post(url,params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("onSuccess", responseString);
            }
        });
    }

    private void showProviceDialog() {
        // Choices come from provices as built by getAllArea; the list stays empty until that
        // request succeeds.
        final String[] items=new String[provices.size()];
        for (int i = 0; i < items.length; i++) {
            items[i]=provices.get(i);
        }
        new AlertDialog.Builder(this)
                .setTitle("选择城市")
                .setIcon(null)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Changing the province only changes the filter for the next city dialog;
                        // cityCode and areaCode are left as they were.
                        provice=items[which];
                        tvUserProvice.setText(provice);
                    }
                })
                .show();
    }

    private void showCityDialog() {
        // Keeps only entries whose text contains the chosen province and shows their second comma
        // segment. An entry "A,B" therefore appears as "B" when provice is "A".
        final ArrayList<City> cities=new ArrayList<City>();
        for (City city:cityes) {
            if (city.getProvinceAndCity().contains(provice)){
                cities.add(city);
            }
        }
        String[] items=new String[cities.size()];
        for (int i = 0; i < items.length; i++) {
            items[i]=cities.get(i).getProvinceAndCity().split(",")[1];
        }
        new AlertDialog.Builder(this)
                .setTitle("选择城市")
                .setIcon(null)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only cityCode changes here; areaCode and the area label keep their
                        // earlier values until a district is chosen again.
                        cityCode = cities.get(which).getCode();
                        Log.e("cityCode", String.valueOf(cityCode));
                        tvUserPosition.setText(cities.get(which).getProvinceAndCity().split(",")[1]);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code, so the form keeps its
        // previous values.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode.REQUEST_SELECT_IMAGE) {
                // Only the first picked image is used; it is rotation-corrected and then cropped,
                // the same as a camera capture.
                List<String> images = data.getStringArrayListExtra("image_list");
                String userIconPath = images.get(0);
                userIconPath= BitmapUtils.disposeRotationPicture(userIconPath,this);
                Intent i =new Intent(this, CutActivity.class);
                i.putExtra("image_path",userIconPath);
                startActivityForResult(i, RequestCode.REQUEST_CUT);
            }
            if (requestCode == 17) {
                brand = (Brand) data.getSerializableExtra("brand");
                edUserFrom.setText(brand.getName());
                clearShopInfo();
                // Shops are fetched only when the brand id is not 0; otherwise only the name is
                // shown and shopInfos keeps its earlier contents.
                if (brand.getId()!=0){
                    getBrandInfo();
                }
            }
            if (requestCode == RequestCode.REQUEST_SELECT_SHOP) {
                ShopInfo shopInfo = (ShopInfo) data.getSerializableExtra("shop");
                edUserShopName.setText(shopInfo.getName());
                edUserShopAddress.setText(shopInfo.getAddressBrief());
            }
            // Passes the completion of the next step back to whichever activity started this one.
            if (requestCode == RequestCode.REGISTER_4) {
                setResult(RESULT_OK);
                finish();
            }
            // Both image sources end up here, and the cropped file is uploaded.
            if (requestCode == RequestCode.REQUEST_CUT) {
                String userIconPath = data.getStringExtra("image_path");
                uploadIcon(userIconPath);
            }
            if (requestCode == RequestCode.REQUEST_CAMERA) {
                // Relies on photoPath, which was set before the camera launched or restored after
                // recreation.
                File tempFile = new File(photoPath);
                Intent i =new Intent(Register3Activity.this, CutActivity.class);
                String userIconPath=tempFile.getAbsolutePath();
                userIconPath= BitmapUtils.disposeRotationPicture(userIconPath,this);
                i.putExtra("image_path",userIconPath);
                startActivityForResult(i, RequestCode.REQUEST_CUT);
            }
        }
    }

    private void getBrandInfo() {
        // The brand id replaces the {bid} placeholder in the path template, giving a
        // brand-specific store endpoint.
        String url = RequestUrl.BASE_URL + "/client/brand/{bid}/store.mapi";
        url=url.replace("{bid}",String.valueOf(brand.getId()));
        httpClient.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("onFailure",String.valueOf(responseString));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("onSuccess",responseString);
                // The old list is cleared before parsing, so shops from a previously chosen brand
                // never mix in.
                shopInfos.clear();
                JSONArray array=JSON.parseArray(responseString);
                for (int i = 0; i < array.size(); i++) {
                    shopInfos.add(JSON.parseObject(array.getString(i),ShopInfo.class));
                }
                // Whichever finishes second, the brand's shop list or the district choice, is the
                // one that actually opens the picker, because notifyShopInfo needs both.
                notifyShopInfo();
            }
        });
    }

    private void notifyShopInfo() {
        // Without a district code there is nothing to filter against, so no picker opens.
        if (TextUtils.isEmpty(areaCode)) {
            return;
        }
            ArrayList<ShopInfo> districtShops=new ArrayList<ShopInfo>();
            for (ShopInfo s:shopInfos) {
                // Matching is by substring, for example a shop in zone "Y" matches when district
                // is "Y" or is part of "Y". An empty match leaves the shop fields empty and opens
                // no picker.
                if(s.getZoneName().contains(district)){
                    districtShops.add(s);
                }
            }
            if (districtShops.size()==0){
                return;
            }
            Intent i = new Intent(this, SearchShopActivity.class);
            i.putExtra("shops", districtShops);
            startActivityForResult(i, RequestCode.REQUEST_SELECT_SHOP);
    }

    private void uploadIcon(String userIconPath) {
        // Strips a URI-style prefix so the uploader receives a plain file path.
        final String filePath = userIconPath.replace("file://","");
        showProgressDialog("正在上传头像...");
        Upload.uploadByPath(RequestUrl.BASE_URL + "common/image", filePath, new Upload.UploadListener() {
            @Override
            public void onSuccess(String picPath) {
                // The server path is stored before the preview loads, so checkInput passes even if
                // the image fails to display.
                aUserIconPath=picPath;
                // Shows the uploaded avatar from the server, scaled to a 45dp square and cut into
                // a circle. The progress dialog is closed in both Picasso callbacks and also in
                // onFinish.
                picasso.load(RequestUrl.BASE_URL+picPath)
                        .resize(UIUtils.dip2px(Register3Activity.this, 45), UIUtils.dip2px(Register3Activity.this, 45))
                        .transform(new CircleTransform())
                        .into(ivSelectImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                dismissProgressDialog();
                                Toast.makeText(Register3Activity.this, "上传成功", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError() {
                                dismissProgressDialog();
                                Toast.makeText(Register3Activity.this, "上传失败，请重试", Toast.LENGTH_LONG).show();
                            }
                        });

            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String err) {
                dismissProgressDialog();
                Toast.makeText(Register3Activity.this, "上传失败，请重试", Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * Replaces any existing tmp.jpg in the app directory. The bitmap is written as PNG, for which
     * Bitmap.compress ignores the quality argument, and write errors are only printed.
     */
    public void saveBitmap(Bitmap bitmap) {
        File file = new File(FileUtils.getDir(this) + "/tmp.jpg");
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



}
