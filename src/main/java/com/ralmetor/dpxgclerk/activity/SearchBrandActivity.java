/*
 * Brand picker that loads the full brand list once and filters it on the device as the user types.
 * getAllBrand fills brands from a JSON array response. Each text change runs a case-insensitive
 * prefix match into searchResult, which the adapter reads directly. Tapping a row returns that
 * Brand under the extra brand with RESULT_OK. The finish button instead returns a new Brand
 * holding only the typed name, so a brand not in the list can still be entered.
 */
package com.ralmetor.dpxgclerk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ralmetor.base.activity.BaseActivity;
import com.ralmetor.base.model.Brand;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.contact.RequestUrl;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 搜索品牌
 */
public class SearchBrandActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {

    private AsyncHttpClient httpClient;

    private ListView listView;
    private EditText edSearchBrand;
    private Button btnFinish;

    /**
     * brands holds everything loaded from the server; searchResult is the filtered subset the list
     * shows, and the adapter indexes it by row position.
     */
    private List<Brand> brands = new ArrayList<>();
    private List<Brand> searchResult = new ArrayList<>();
    private SearchBrandAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpClient = new AsyncHttpClient();
        setContentView(R.layout.activity_search_brand);

        initView();

        // Dismissed in both onFailure and onSuccess, so it closes either way.
        showProgressDialog();
        getAllBrand();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View actionBarView = actionBar.getCustomView();
            ((TextView) actionBarView.findViewById(R.id.tv_actionbar_title)).setVisibility(View.GONE);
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
        listView = (ListView) findViewById(R.id.listView);
        edSearchBrand = (EditText) findViewById(R.id.ed_search_brand);
        btnFinish = (Button) findViewById(R.id.btn_finish);

        edSearchBrand.addTextChangedListener(this);
        btnFinish.setOnClickListener(this);

        adapter = new SearchBrandAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void getAllBrand() {
        String url = RequestUrl.BASE_URL + "/client/brand.mapi";
        httpClient.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("onFailure", String.valueOf(responseString));
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("onSuccess", responseString);
                // The response must be a JSON array; each element is re-serialized to a string and
                // parsed into a Brand. The adapter is not notified here, so the list stays empty
                // until the user types.
                JSONArray array = JSON.parseArray(responseString);
                for (int i = 0; i < array.size(); i++) {
                    brands.add(JSON.parseObject(array.getString(i), Brand.class));
                }
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Empty text skips the search, so clearing the box leaves the last matches on screen.
        if (!TextUtils.isEmpty(text)) {
            searchBrandByName(text);
        }
    }

    /**
     * Case-insensitive prefix match: with brands Apple, apricot and Banana, typing AP shows Apple
     * and apricot. Matches go to a local list first and then replace searchResult in one step
     * before the list is redrawn.
     */
    private void searchBrandByName(String text) {
        List<Brand> result = new ArrayList<>();
        for (Brand brand : brands) {
            if (brand.getName().toLowerCase().startsWith(text.toLowerCase())) {
                result.add(brand);
            }
        }
        searchResult.clear();
        searchResult.addAll(result);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        // position indexes searchResult, the same list that getView used to draw the row.
        result.putExtra("brand", searchResult.get(position));
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the name is set, taken as typed; an empty box still returns a Brand with an empty
        // name.
        Brand brand = new Brand();
        brand.setName(edSearchBrand.getText().toString());
        Intent result = new Intent();
        result.putExtra("brand", brand);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    class SearchBrandAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows searchResult, so it is zero until the first non-empty search.
            return searchResult.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // Recycled rows are reused and only their text is reset, which keeps scrolling from
            // inflating a new view per row.
            if (convertView == null) {
                v = View.inflate(SearchBrandActivity.this, R.layout.item_brand, null);
            } else {
                v = convertView;
            }

            ((TextView) v.findViewById(R.id.tv_brand_name)).setText(searchResult.get(position).getName());

            return v;
        }
    }
}
