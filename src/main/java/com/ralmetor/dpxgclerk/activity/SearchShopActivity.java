/*
 * Receives the shop list through the intent and shows it with an ArrayAdapter that binds rows by
 * hand. The tapped item goes back to the caller through setResult, just before the screen
 * finishes.
 */
package com.ralmetor.dpxgclerk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmetor.base.BaseActivity;
import com.ralmetor.base.model.ShopInfo;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.contact.IntentExtra;

import java.util.ArrayList;

/**
 * Lists the shops passed as "shops" (name and address); a tap returns the chosen one as "shop".
 */
public class SearchShopActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shop);
        setTitle("选择店铺");
        // Unchecked cast: the extra must be an ArrayList of ShopInfo. The list is final because
        // the click listener reads it later.
        @SuppressWarnings("unchecked")
        final ArrayList<ShopInfo> shops =
                (ArrayList<ShopInfo>) getIntent().getSerializableExtra(IntentExtra.SHOPS);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<ShopInfo>(this, R.layout.item_shop, shops) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is given. The layout id passed to the super
                // constructor only matters to ArrayAdapter's default getView, which this method
                // replaces.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_shop, parent, false);
                ShopInfo shop = getItem(position);
                ((TextView) view.findViewById(R.id.tv_shop_name)).setText(shop.getName());
                ((TextView) view.findViewById(R.id.tv_shop_address)).setText(shop.getAddressBrief());
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the same list element by the tapped position. Positions match the
                // adapter because no header is added to the ListView.
                setResult(RESULT_OK, new Intent().putExtra(IntentExtra.SHOP, shops.get(position)));
                // Finishing at once delivers RESULT_OK and the shop to the caller. Leaving with
                // Back instead keeps the default cancelled result.
                finish();
            }
        });
    }
}
