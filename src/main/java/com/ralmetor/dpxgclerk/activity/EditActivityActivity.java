/*
 * Lets the user compose and publish a store activity post made of intro text, a type, a start and
 * end date, and up to nine images. publish() checks the form, then startUploadImages() uploads the
 * images one at a time through uploadImageByCount(). Each server path is stored in img1 to img9 by
 * index, and a Runnable then posts the form with the access token. The image list lives in
 * ActivityImageAdapter and is filled from the picker screen or the camera through
 * onActivityResult(), with pictureName carrying the camera's target file across recreation. The
 * date dialogs store dates as unpadded year-month-day strings that are parsed back by splitting on
 * "-".
 */
package com.ralmetor.dpxgclerk.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetor.base.account.AccountManager;
import com.ralmetor.base.activity.BaseActivity;
import com.ralmetor.base.contact.RequestUrl;
import com.ralmetor.base.eventbus.ActivityChange;
import com.ralmetor.base.utils.BitmapUtils;
import com.ralmetor.base.utils.FileUtils;
import com.ralmetor.base.utils.UIUtils;
import com.ralmetor.base.utils.Upload;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.contact.RequestCode;
import com.ralmetor.dpxgclerk.image.SelectPictureActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;

/**
 * Serves as its own TextWatcher for the remaining-character counter, its own grid item listener
 * for the image cells, and its own click listener for the type and date fields, which onClick()
 * tells apart by view id.
 */
public class EditActivityActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
    private EditText edActivityContent;
    private GridView gridView;
    private TextView publishView;
    /**
     * 布置图片
     */
    private Picasso picasso;
    private TextView tvContent;
    /**
     * 用来打开图片的adapter
     */
    private ActivityImageAdapter adapter;
    /**
     * Index of the image being uploaded now. The upload callbacks read it to choose which imgN
     * slot gets the server path. It is reset to 0 when a run starts and when an upload fails.
     */
    private int uploadCount;
    /**
     * Server paths returned for uploaded images, with index 0 in img1 through index 8 in img9. An
     * empty string marks a slot that publish() leaves out of the request.
     */
    private String img1, img2, img3, img4, img5, img6, img7, img8, img9;
    private AsyncHttpClient httpClient;
    /**
     * Taken from the application object at field initialisation, before onCreate(). It supplies
     * the access token and the store address for the post.
     */
    private AccountManager accountManager = ClerkApplication.getInstance().getAccountManager();
    private TextView tvActivityType;
    /**
     * Type codes sent as the "type" parameter. ACTIVITY_NONE (-1) means no type is chosen yet, and
     * checkInput() rejects it.
     */
    private static final int ACTIVITY_DISCOUNT = 0;
    private static final int ACTIVITY_NEW = 1;
    private static final int ACTIVITY_OTHER = 2;
    private static final int ACTIVITY_NONE = -1;
    private int activityType = ACTIVITY_NONE;
    private TextView tvStartDate;
    private TextView tvEndDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_activity);
        // initView() must run first because init() attaches the adapter to gridView, which is only
        // assigned in initView().
        initView();
        init();
    }

    private void init() {
        picasso = Picasso.with(this);
        httpClient = new AsyncHttpClient();
        adapter = new ActivityImageAdapter();
        gridView.setAdapter(adapter);
    }

    private void initView() {
        edActivityContent = (EditText) findViewById(R.id.ed_publish_content);
        edActivityContent.addTextChangedListener(this);
        tvContent = (TextView) findViewById(R.id.tv_text_count_remain);
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);
        tvActivityType = (TextView) findViewById(R.id.tv_publish_type);
        tvActivityType.setOnClickListener(this);
        tvStartDate = (TextView) findViewById(R.id.tv_publish_start_date);
        tvEndDate = (TextView) findViewById(R.id.tv_publish_end_date);
        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);
    }

    @Override
    protected int getActionBarLayoutId() {
        return R.layout.actionbar_common;
    }

    /**
     * The back icon closes the screen, and the right-hand button becomes the send button that
     * calls publish(). publishView is kept so publish() can disable that button while work is
     * pending. The title is hidden.
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();
        View actionBarView = getSupportActionBar().getCustomView();
        actionBarView.findViewById(R.id.iv_actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        publishView = (TextView) actionBarView.findViewById(R.id.tv_actionbar_right_button);
        actionBarView.findViewById(R.id.tv_actionbar_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        ((TextView) actionBarView.findViewById(R.id.tv_actionbar_right_button)).setText("发送");
        actionBarView.findViewById(R.id.tv_actionbar_title).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void publish() {
        // Disabled before anything else so repeated taps cannot start a second upload chain. Every
        // outcome re-enables it: invalid input, image upload failure, post failure and post
        // success.
        publishView.setClickable(false);
        if (checkInput()) {
            showProgressDialog();
            // The Runnable holds the form post and runs only after every image has been uploaded,
            // or at once when there are none.
            startUploadImages(new Runnable() {
                @Override
                public void run() {
                    RequestParams params = new RequestParams();
                    params.put("content", edActivityContent.getText().toString());
                    params.put("from", startDate);
                    params.put("to", endDate);
                    // Sends the store's brief address, or null when the user has no store.
                    params.put("address", accountManager.getUser().getStore() != null ? accountManager.getUser().getStore().getAddressBrief() : null);
                    params.put("type", activityType);
                    // Only filled slots are added, so three images send img1 to img3 and nothing
                    // for the rest.
                    if (!TextUtils.isEmpty(img1)) {
                        params.put("img1", img1);
                    }
                    if (!TextUtils.isEmpty(img2)) {
                        params.put("img2", img2);
                    }
                    if (!TextUtils.isEmpty(img3)) {
                        params.put("img3", img3);
                    }
                    if (!TextUtils.isEmpty(img4)) {
                        params.put("img4", img4);
                    }
                    if (!TextUtils.isEmpty(img5)) {
                        params.put("img5", img5);
                    }
                    if (!TextUtils.isEmpty(img6)) {
                        params.put("img6", img6);
                    }
                    if (!TextUtils.isEmpty(img7)) {
                        params.put("img7", img7);
                    }
                    if (!TextUtils.isEmpty(img8)) {
                        params.put("img8", img8);
                    }
                    if (!TextUtils.isEmpty(img9)) {
                        params.put("img9", img9);
                    }
                    // The token is read at post time rather than when the screen was built.
                    params.put("access_token", accountManager.getAccessToken());
                    httpClient.post(RequestUrl.URL_PUBLISH_ACTIVITY, params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Log.e("onFailure", String.valueOf(responseString));
                            dismissProgressDialog();
                            publishView.setClickable(true);
                            Toast.makeText(EditActivityActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Log.e("onSuccess", responseString);
                            dismissProgressDialog();
                            publishView.setClickable(true);
                            Toast.makeText(EditActivityActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                            // The ActivityChange event on the app's event bus tells subscribers
                            // that the activity list changed. The screen then closes.
                            ClerkApplication.getInstance().getEventBus().post(new ActivityChange());
                            finish();
                        }
                    });
                }
            });


        } else {
            showCannotUploadReason();
            publishView.setClickable(true);
        }


    }

    /**
     * Starts a fresh upload run from the first image, then hands the Runnable down the upload
     * chain.
     */
    private void startUploadImages(Runnable r) {
        uploadCount = 0;
        // Paths of an earlier attempt whose post failed are dropped, so only this one's are sent.
        img1 = img2 = img3 = img4 = img5 = img6 = img7 = img8 = img9 = "";
        uploadImageByCount(r);
    }

    /**
     * Uploads the image at uploadCount. Its success callback increments the counter and calls this
     * method again until lastIndex is passed, then runs r. With three images it uploads indices 0,
     * 1 and 2 in sequence and then runs r once.
     */
    private void uploadImageByCount(final Runnable r) {
        // Last index to upload. While the add tile is shown (under 9 images) the count includes
        // it, so 3 images give count 4 and lastIndex = 2. With no images the count is 1 and
        // lastIndex = -1.
        final int lastIndex;
        // At nine images getCount() returns 9 with no add tile, so count minus 2 would give 7 and
        // skip the last image. The last index is therefore set to 8 explicitly.
        if (adapter.imageList().size() == 9) {
            lastIndex = 8;
        } else {
            lastIndex = adapter.getCount() - 2;
        }
        // With no images r runs directly, and since uploadCount 0 is greater than -1 the upload
        // branch below is skipped.
        if (lastIndex == -1) {
            r.run();
        }
        if (uploadCount <= lastIndex) {
            Log.e("upLoad", String.valueOf(uploadCount) + adapter.getItem(uploadCount));
            Upload.uploadByPath(true, RequestUrl.URL_UPLOAD_FILE, BitmapUtils.disposeRotationPicture(adapter.getItem(uploadCount).replace("file://", ""), this), new Upload.UploadListener() {
                @Override
                public void onSuccess(String picPath) {
                    Log.e("upLoad", String.valueOf(uploadCount) + "success");
                    // uploadCount has not been incremented yet at this point, so it still names
                    // the image that just finished and selects its slot.
                    if (uploadCount == 0) {
                        img1 = picPath;
                    }
                    if (uploadCount == 1) {
                        img2 = picPath;
                    }
                    if (uploadCount == 2) {
                        img3 = picPath;
                    }
                    if (uploadCount == 3) {
                        img4 = picPath;
                    }
                    if (uploadCount == 4) {
                        img5 = picPath;
                    }
                    if (uploadCount == 5) {
                        img6 = picPath;
                    }
                    if (uploadCount == 6) {
                        img7 = picPath;
                    }
                    if (uploadCount == 7) {
                        img8 = picPath;
                    }
                    if (uploadCount == 8) {
                        img9 = picPath;
                    }
                    uploadCount++;
                    if (uploadCount <= lastIndex) {
                        uploadImageByCount(r);
                    } else {
                        r.run();
                    }

                }

                @Override
                public void onFailure(String err) {
                    // Clears every slot and the counter so the next publish starts again from the
                    // first image. No further upload is started and r never runs, so the form is
                    // not posted.
                    super.onFailure(err);
                    Log.e("upLoad", String.valueOf(uploadCount) + "failure");
                    img1 = "";
                    img2 = "";
                    img3 = "";
                    img4 = "";
                    img5 = "";
                    img6 = "";
                    img7 = "";
                    img8 = "";
                    img9 = "";
                    uploadCount = 0;
                    dismissProgressDialog();
                    publishView.setClickable(true);
                    Toast.makeText(EditActivityActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Checks the fields in a fixed order (content, type, start date, end date) and shows a message
     * only for the first one missing.
     */
    private void showCannotUploadReason() {
        String content = edActivityContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请填写活动介绍或商品特点", Toast.LENGTH_LONG).show();
        } else if (activityType == ACTIVITY_NONE) {
            Toast.makeText(this, "请选择活动类型", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(startDate)) {
            Toast.makeText(this, "请选择起始日", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(endDate)) {
            Toast.makeText(this, "请选择结束日", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Text, both dates and a chosen type are required. Images are optional.
     */
    private boolean checkInput() {
        String content = edActivityContent.getText().toString();
        return !TextUtils.isEmpty(content) && !TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate) && activityType != ACTIVITY_NONE;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shows 140 minus the current length. The text is not trimmed here, so 150 characters displays
     * -10.
     */
    @Override
    public void afterTextChanged(Editable s) {
        tvContent.setText(String.valueOf(140 - s.toString().length()));
    }

    /**
     * Below nine images the cell at index size() is the add tile. At nine images getCount() is 9,
     * no cell has that index, so every tap goes to goToEditImages().
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cell after the images is the add tile, which opens the image source dialog.
        if (position == adapter.imageList().size()) {
            showSelectImageDialog();
        } else {
            goToEditImages();
        }
    }

    private void goToEditImages() {

    }

    /**
     * 显示选择图片dialog
     */
    private void showSelectImageDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.dialog_select_image, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialogView.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera writes the full-size photo to pictureName in the app's photo
                // directory. The random UUID name keeps earlier shots from being overwritten.
                Intent intentFromCapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                pictureName = FileUtils.getPhotoDir(EditActivityActivity.this) + UUID.randomUUID() + ".jpg";
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                        .fromFile(new File(pictureName)));
                startActivityForResult(intentFromCapture, REQUEST_TAKE_PHOTO);
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_go_to_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives a limit of 9 and the current list as preselected paths. Its
                // "image_list" result replaces the whole list in onActivityResult().
                Intent i = new Intent(EditActivityActivity.this, SelectPictureActivity.class);
                i.putExtra("__number", 9);
                i.putStringArrayListExtra("__selected", adapter.imageList());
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

    /**
     * Target file of a pending camera capture. It is set before the camera starts and read when
     * the result returns.
     */
    private String pictureName;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this instance, so its target file is kept for the new one.
        outState.putString("pictureName", pictureName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the pending camera target so a camera result that arrives after recreation can
        // still find its file.
        pictureName = savedInstanceState.getString("pictureName");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and camera runs leave the list unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode.REQUEST_SELECT_IMAGE) {
                // Replaces rather than appends, since the picker was given the current list as its
                // starting selection.
                List<String> paths = data.getStringArrayListExtra("image_list");
                adapter.setPathList(paths);
            }
            if (requestCode == REQUEST_TAKE_PHOTO) {
                // The Intent from the camera is not read. The photo is taken from the file named
                // when the capture was requested.
                File tempFile = new File(pictureName);
                adapter.addNew(tempFile.getAbsolutePath());
            }
        }
    }

    /**
     * Local request code that tells camera results apart from the picker's
     * RequestCode.REQUEST_SELECT_IMAGE.
     */
    private static final int REQUEST_TAKE_PHOTO = 20;

    /**
     * 传递到网络上的图片
     */
    private class ActivityImageAdapter extends BaseAdapter {
        /**
         * Local file paths of the chosen images, in upload order. Index i ends up in slot
         * img(i+1).
         */
        private ArrayList<String> pathList = new ArrayList<String>();

        /**
         * Copies the items into the adapter's own list, so later changes to the caller's list do
         * not reach the grid.
         */
        public void setPathList(List<String> paths) {
            pathList.clear();
            for (String item : paths) {
                pathList.add(item);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Adds one cell for the add tile while there are fewer than nine images. For example,
            // four images give five cells and nine images give nine.
            return pathList.size() != 9 ? pathList.size() + 1 : 9;
        }

        @Override
        public String getItem(int position) {
            // Only valid below pathList.size(). The add tile position has no entry, and
            // ArrayList.get would throw there.
            return pathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView ivPic;
            // The cell after the images is drawn as the add icon. Images show a 50dp thumbnail.
            if (position == pathList.size()) {
                // A new ImageView is built on every call, and convertView is not reused.
                ivPic = new ImageView(EditActivityActivity.this);
                picasso.load(R.drawable.ic_add_pic).into(ivPic);
                ivPic.setLayoutParams(new AbsListView.LayoutParams(UIUtils.dip2px(EditActivityActivity.this, 50), UIUtils.dip2px(EditActivityActivity.this, 50)));
            } else {
                ivPic = new ImageView(EditActivityActivity.this);
                picasso.load("file://" + pathList.get(position)).resize(UIUtils.dip2px(EditActivityActivity.this, 50), UIUtils.dip2px(EditActivityActivity.this, 50)).into(ivPic);
                ivPic.setLayoutParams(new AbsListView.LayoutParams(UIUtils.dip2px(EditActivityActivity.this, 50), UIUtils.dip2px(EditActivityActivity.this, 50)));
            }
            return ivPic;
        }

        /**
         * Returns the live list, not a copy. It is passed to the picker and its size is compared
         * in onItemClick().
         */
        public ArrayList<String> imageList() {
            return pathList;
        }

        /**
         * Appends one camera photo and refreshes the grid. No count limit is checked here.
         */
        public void addNew(String absolutePath) {
            pathList.add(absolutePath);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three form fields by view id to their dialogs.
        switch (v.getId()) {
            case R.id.tv_publish_type:
                showSelectActivityTypeDialog();
                break;
            case R.id.tv_publish_start_date:
                showSelectActivityStartDateDialog();
                break;
            case R.id.tv_publish_end_date:
                showSelectActivityEndDateDialog();
                break;


        }
    }

    /**
     * Requires a start date first, because the end date is checked against it. The start string is
     * split on "-" and its 1-based month is lowered by one so the dialog opens on the start date.
     */
    private void showSelectActivityEndDateDialog() {
        if (TextUtils.isEmpty(startDate)) {
            Toast.makeText(this, "请先选择活动开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        Calendar cal = Calendar.getInstance();
        final int nowYear = cal.get(Calendar.YEAR);
        final int nowMonth = cal.get(Calendar.MONTH) + 1;
        final int nowDay = cal.get(Calendar.DATE);
        final int startYear = Integer.parseInt(startDate.split("-")[0]);
        final int startMonth = Integer.parseInt(startDate.split("-")[1]);
        final int startDay = Integer.parseInt(startDate.split("-")[2]);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based. Incrementing gives the 1-based month used in the
                // stored strings and the comparisons below.
                monthOfYear++;
                // Rejects any date before today, then any date before the start date. A date equal
                // to the start date passes both checks and is accepted.
                if (year < nowYear | (year == nowYear && nowMonth > monthOfYear) || (year == nowYear && nowMonth == monthOfYear && dayOfMonth < nowDay)) {
                    Toast.makeText(EditActivityActivity.this, "活动结束时间要大于活动开始时间", Toast.LENGTH_SHORT).show();
                } else if (year < startYear | (year == startYear && monthOfYear < startMonth) | (year == startYear && monthOfYear == startMonth && dayOfMonth < startDay)) {
                    Toast.makeText(EditActivityActivity.this, "活动结束时间要大于活动开始时间", Toast.LENGTH_SHORT).show();
                } else {
                    // Stored without zero padding, so month 3 and day 7 end in "-3-7". The
                    // split-based parsing elsewhere relies on this dash layout.
                    endDate = year + "-" + monthOfYear + "-" + dayOfMonth;
                    tvEndDate.setText(endDate);
                }

            }
        }, startYear, startMonth - 1, startDay);
        dialog.show();
    }

    private String startDate;
    private String endDate;

    /**
     * Opens on today. Dates before today are refused, and today itself is accepted.
     */
    private void showSelectActivityStartDateDialog() {
        Calendar cal = Calendar.getInstance();
        final int nowYear = cal.get(Calendar.YEAR);
        final int nowMonth = cal.get(Calendar.MONTH) + 1;
        final int nowDay = cal.get(Calendar.DATE);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                monthOfYear++;
                if (year < nowYear | (year == nowYear && nowMonth > monthOfYear) || (year == nowYear && nowMonth == monthOfYear && dayOfMonth < nowDay)) {
                    Toast.makeText(EditActivityActivity.this, "活动开始时间要大于今天", Toast.LENGTH_SHORT).show();
                } else {
                    startDate = year + "-" + monthOfYear + "-" + dayOfMonth;
                    tvStartDate.setText(startDate);
                    // An end date before the new start is cleared, so it has to be picked again.
                    if (!TextUtils.isEmpty(endDate)) {
                        String[] end = endDate.split("-");
                        int endYear = Integer.parseInt(end[0]), endMonth = Integer.parseInt(end[1]), endDay = Integer.parseInt(end[2]);
                        // Compares the new start with the stored end field by field: year first,
                        // then month, then day.
                        if (year > endYear | (year == endYear && monthOfYear > endMonth) | (year == endYear && monthOfYear == endMonth && dayOfMonth > endDay)) {
                            endDate = null;
                            tvEndDate.setText(null);
                        }
                    }
                }

            }
        }, nowYear, nowMonth - 1, nowDay);
        dialog.show();
    }


    /**
     * Each option sets both the code sent as "type" and the label shown on the field, then closes
     * the dialog. Cancelling keeps the earlier choice.
     */
    private void showSelectActivityTypeDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.dialog_activity_type, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialogView.findViewById(R.id.tv_discount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityType = ACTIVITY_DISCOUNT;
                tvActivityType.setText("打折");
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.tv_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityType = ACTIVITY_NEW;
                tvActivityType.setText("新品");
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityType = ACTIVITY_OTHER;
                tvActivityType.setText("其它");
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
