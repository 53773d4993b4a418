/*
 * Collects and validates the data for one item: its category, name, description, original and
 * current price, and a postage choice. onViewCreated binds the views and installs focus listeners.
 * Gaining focus on the category or postage field opens a picking dialog, and leaving a name or
 * price field runs that field's check. The category list is fetched from the server the first time
 * it is needed and cached, and each pick flows through a top-level dialog and an optional
 * sub-level dialog into categoryId. Each check method shows or clears an error on its container
 * and caches the parsed value that the getters return, and checkData runs all six checks.
 */
package com.ralmetor.dpxgclerk.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSONObject;
import com.ralmetor.base.BaseFragment;
import com.ralmetor.base.contact.RequestUrl;
import com.ralmetor.base.http.HttpResponse;
import com.ralmetor.base.http.Listener;
import com.ralmetor.base.model2.Category;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.http.DpxgRequest;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Form for one item. checkData() validates every field. Item name, description and both prices are
 * cached by the check methods; the category id and post option are set when picked in their dialogs.
 */
public class AddSingleItemInfoFragment extends BaseFragment {

    @InjectView(R.id.scroll_view)
    ScrollView scrollView;

    @InjectView(R.id.category_name)
    EditText categoryNameEditText;
    @InjectView(R.id.origin_price)
    EditText originPriceEditText;
    @InjectView(R.id.item_name)
    EditText itemNameEditText;
    @InjectView(R.id.current_price)
    EditText currentPriceEditText;
    @InjectView(R.id.description)
    EditText descriptionEditText;
    @InjectView(R.id.discount)
    EditText discountEditText;
    @InjectView(R.id.post_option)
    TextView postOptionEditText;

    @InjectView(R.id.category_name_container)
    TextInputLayout categoryNameView;
    @InjectView(R.id.origin_price_container)
    TextInputLayout originPriceView;
    @InjectView(R.id.item_name_container)
    TextInputLayout itemNameView;
    @InjectView(R.id.current_price_container)
    TextInputLayout currentPriceView;
    @InjectView(R.id.description_container)
    TextInputLayout descriptionView;
    @InjectView(R.id.discount_container)
    TextInputLayout discountView;
    @InjectView(R.id.post_option_container)
    TextInputLayout postOptionContainer;

    /**
     * The picked index, not the text, is stored in postOption, so values 0 to 2 refer to these
     * three entries in this order.
     */
    private String[] POST_OPTION_LIST = {"包邮", "不包邮", "不可邮寄"};

    /**
     * Null until the category request succeeds.
     */
    public List<Category> getCategoryList() {
        return categoryList;
    }

    /**
     * Zero until a category is picked in one of the dialogs.
     */
    public long getCategoryId() {
        return categoryId;
    }

    /**
     * Null until checkItemName sees non-empty text. It keeps the last accepted value even if the
     * field is cleared later.
     */
    public String getItemName() {
        return itemName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Holds the last parsed value, which can be zero or negative when the check failed. The value
     * is reliable only once checkCurrentPrice has returned true.
     */
    public float getCurrentPrice() {
        return currentPrice;
    }

    public float getOriginPrice() {
        return originPrice;
    }

    /**
     * Index into POST_OPTION_LIST. It is 0 even before any pick, so an empty postage field is
     * caught only by checkPostOption.
     */
    public int getPostOption() {
        return postOption;
    }

    private List<Category> categoryList;
    private long categoryId;
    private String itemName = null;
    private String description = null;
    private float currentPrice = 0;
    private float originPrice = 0;
    private int postOption = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_single_item_info, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must happen before the listeners below are installed, because they dereference
        // the injected fields.
        ButterKnife.inject(this, view);

        // On first focus the categories are loaded, and later focuses reuse the cached list. A
        // failed load leaves categoryList null, so the next focus tries the request again.
        categoryNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    if (categoryList == null) {
                        initCategory();
                    }else{
                        goToSelectCategory1();
                    }
                }
            }
        });

        // The postage field is picked rather than typed: gaining focus opens the dialog.
        postOptionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    showPostOptionDialog();
                }
            }
        });

        itemNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    checkItemName();
                }
            }
        });

        // Losing focus validates the field, and regaining focus clears the old error while the
        // user edits.
        originPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkOriginPrice();
                }else{
                    originPriceView.setError(null);
                }
            }
        });

        // Both prices must pass before the discount is shown. The && stops at the first failure,
        // so an invalid current price leaves the original price unchecked here.
        currentPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (checkCurrentPrice() && checkOriginPrice()) {
                        setDiscount();
                    }
                }else{
                    currentPriceView.setError(null);
                }
            }
        });
    }

    /**
     * Computes the discount in tenths: a current price of 45 over an original price of 60 gives
     * 7.5, shown with one decimal and the suffix. It is reached only after both checks pass, so
     * originPrice is above zero. String.format uses the default locale, so the decimal separator
     * may be a comma.
     */
    @SuppressLint("SetTextI18n")
    private void setDiscount() {
        try {
            float cutoff = 10 * currentPrice / originPrice;
            String cutoffString = String.format("%.1f", cutoff) + "折";
            discountEditText.setText(cutoffString);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, requests the category list, and on a successful result parses the
     * data into Category objects and opens the first selection dialog. The progress dialog is
     * dismissed on a success, a failed result and an exception alike.
     */
    private void initCategory() {
        showProgressDialog("正在加载商品类别");
        DpxgRequest dpxgRequest = new DpxgRequest(RequestUrl.URL_GET_CATEGORY);
        dpxgRequest.setListener(new Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isResult()) {
                    String data = response.getData();
                    // Cached here so later focus events skip the request.
                    categoryList = JSONObject.parseArray(data, Category.class);
                    goToSelectCategory1();
                } else {
                    Timber.e("get all category error.");
                }

                dismissProgressDialog();
            }

            @Override
            public void onException(Exception e) {
                dismissProgressDialog();
                Timber.e("get all category error.", e);
            }
        });
        dpxgRequest.execute();
    }

    /**
     * Choosing an item stores both the text and its index. The dismiss listener runs
     * checkPostOption whether or not an item was chosen, so backing out with the field still empty
     * shows the required-field error.
     */
    private void showPostOptionDialog() {
        new AlertDialog.Builder(getActivity(), R.style.DpxgTheme_AlertDialog)
                .setTitle("邮寄选项")
                .setItems(POST_OPTION_LIST, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postOptionEditText.setText(POST_OPTION_LIST[which]);
                        postOption = which;
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        checkPostOption();
                    }
                })
                .show();
    }

    /**
     * Top-level names are added in list order, so the clicked index is also a position in
     * categoryList.
     */
    private void goToSelectCategory1() {
        List<String> list = new ArrayList<>();
        for (Category category : categoryList) {
            list.add(category.getName());
        }

        new AlertDialog.Builder(getActivity(), R.style.DpxgTheme_AlertDialog)
                .setTitle("选择类别")
                .setItems(list.toArray(new String[list.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToSelectCategory2(which);
                    }
                })
                .show();
    }

    /**
     * A top-level category with no sub-categories (null or empty) is taken directly; otherwise a
     * second dialog offers its children. In both cases checkCategory runs after the choice or the
     * dismissal.
     */
    private void goToSelectCategory2(final int categoryPosition) {
        final Category parentCategory = categoryList.get(categoryPosition);

        if (parentCategory.getSubCategories() == null || parentCategory.getSubCategories().isEmpty()) {
            categoryNameEditText.setText(parentCategory.getName());
            categoryId = parentCategory.getId();
            checkCategory();
        } else {
            List<String> list = new ArrayList<>();
            for (Category c : parentCategory.getSubCategories()) {
                list.add(c.getName());
            }

            new AlertDialog.Builder(getActivity(), R.style.DpxgTheme_AlertDialog)
                    .setTitle("选择类别")
                    .setItems(list.toArray(new String[list.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes the sub-category list in the same order the names were
                            // added to the dialog.
                            Category category = parentCategory.getSubCategories().get(which);
                            categoryNameEditText.setText(category.getName());
                            categoryId = category.getId();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            checkCategory();
                        }
                    })
                    .show();
        }
    }

    /**
     * Uses &= rather than && so every check runs and each failing field shows its error at once.
     * The result is true only if all six pass, and the run also refreshes the cached name,
     * description and prices.
     */
    public boolean checkData() {
        boolean result = true;

        result &= checkCategory();
        result &= checkItemName();
        result &= checkCurrentPrice();
        result &= checkOriginPrice();
        result &= checDescrition();
        result &= checkPostOption();

        return result;
    }

    /**
     * Checks only that the displayed name is non-empty; the pick dialogs set categoryId together
     * with this text.
     */
    private boolean checkCategory() {
        boolean result = true;

        String name = categoryNameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            categoryNameView.setError("该字段为必填字段");
            result = false;
        } else {
            categoryNameView.setError(null);
        }

        return result;
    }

    private boolean checkPostOption() {
        boolean result = true;

        String name = postOptionEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            postOptionContainer.setError("该字段为必填字段");
            result = false;
        } else {
            postOptionContainer.setError(null);
        }

        return result;
    }

    /**
     * Starts from false so that only a positive parse succeeds. Empty text gets the required-field
     * error, while text that Float.parseFloat rejects, or a value of zero or less, gets the
     * invalid-number error. For "-3", originPrice is still set to -3 before the check fails.
     */
    private boolean checkOriginPrice() {
        boolean result = false;

        String originPriceString = originPriceEditText.getText().toString();
        if (TextUtils.isEmpty(originPriceString)) {
            originPriceView.setError("该字段为必填字段");
        } else {
            try {
                originPrice = Float.parseFloat(originPriceString);
                if (originPrice > 0) {
                    originPriceView.setError(null);
                    result = true;
                } else {
                    originPriceView.setError("请输入合法的数字");
                }
            }catch(Exception e){
                e.printStackTrace();
                originPriceView.setError("请输入合法的数字");
            }
        }

        return result;
    }

    /**
     * Works like the other checks but sets the error on the EditText itself rather than on a
     * container.
     */
    private boolean checkEmpty(EditText view) {
        boolean result = true;

        String name = view.getText().toString();
        if (TextUtils.isEmpty(name)) {
            view.setError("该字段为必填字段");
            result = false;
        } else {
            view.setError(null);
        }

        return result;
    }

    /**
     * Applies the same rules as checkOriginPrice to the current price. "12.5" sets currentPrice to
     * 12.5 and returns true, while "0" or "abc" returns false with the invalid-number error.
     */
    private boolean checkCurrentPrice() {
        boolean result = false;

        String currentPriceString = currentPriceEditText.getText().toString();
        if (TextUtils.isEmpty(currentPriceString)) {
            currentPriceView.setError("该字段为必填字段");
        } else {
            try {
                currentPrice = Float.parseFloat(currentPriceString);
                if (currentPrice > 0) {
                    currentPriceView.setError(null);
                    result = true;
                } else {
                    currentPriceView.setError("请输入合法的数字");
                }
            }catch(Exception e){
                e.printStackTrace();
                currentPriceView.setError("请输入合法的数字");
            }
        }

        return result;
    }

    /**
     * Any non-empty text passes, including text of only spaces, since TextUtils.isEmpty tests only
     * for null or zero length.
     */
    private boolean checkItemName() {
        boolean result = true;

        String name = itemNameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            itemNameView.setError("该字段为必填字段");
            result = false;
        } else {
            itemName = name;
            itemNameView.setError(null);
        }

        return result;
    }

    /**
     * The description is optional: empty text passes and is stored as the empty string. Text
     * longer than 140 chars (String.length counts UTF-16 units) fails and keeps the previous
     * description.
     */
    private boolean checDescrition() {
        boolean result = true;

        String text = descriptionEditText.getText().toString();
        if (text.length() > 140) {
            descriptionView.setError("文本长度超过限制");
            result = false;
        } else {
            description = text;
            descriptionView.setError(null);
        }

        return result;
    }
}
