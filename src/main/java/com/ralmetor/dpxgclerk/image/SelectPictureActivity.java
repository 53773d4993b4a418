/*
 * Shows the device's pictures in a three-column grid with checkboxes and returns the paths the
 * user picked. Selection state lives in the process-wide SelectPictureService singleton. The
 * activity resets and refills it on each launch, then copies its item list for the adapter. The
 * intent's extras give the pick limit and any paths to preselect. Tapping a cell toggles that path
 * in the service and refreshes the grid and the count on the finish button. Finishing returns the
 * selected paths with RESULT_OK.
 */
package com.ralmetor.dpxgclerk.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetor.base.activity.BaseActivity;
import com.ralmetor.dpxgclerk.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SelectPictureActivity extends BaseActivity implements View.OnClickListener {
	public static final String SELECTED_NUM_KEY = "__number";
	public static final String SELECTED_IMAGES_KEY = "__selected";

	private Picasso picasso;
	private SelectPictureService service;

	private Button btnFinish;
	private GridView gridView;
	private SelectPictureGridViewAdapter adapter;
	/**
	 * Screen width in pixels; each grid cell is sized from one third of it.
	 */
	private int width; 
	/**
	 * Holds the same ImageItem objects as the service's list, so flags the service flips show up
	 * here without copying.
	 */
	private ArrayList<ImageItem> localImageList = new ArrayList<ImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picasso = Picasso.with(this);
		service = SelectPictureService.getInstance();

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		setContentView(R.layout.activity_select_picture);
		// initView must run before onPictureSelected, which writes to btnFinish, and init must run
		// before it so the counts are current.
		initView();
		init();
		onPictureSelected();
	}

	private void init() {
		// The service is a singleton shared across launches, so it must be cleared before it is
		// filled again. Otherwise items and counts from the last launch would pile up.
		service.reset();
		List<String> selectedImages = getIntent().getStringArrayListExtra(SELECTED_IMAGES_KEY);
		// With no limit extra, at most one picture can be chosen.
		int limit = getIntent().getIntExtra(SELECTED_NUM_KEY, 1);
		service.setMaxSelectNum(limit);

		// Preselection must follow the query, because selectPicture(path) only finds paths already
		// in the service's index.
		service.queryAllLocalPicture(this);
        if (selectedImages != null){
            for (String path : selectedImages) {
                service.selectPicture(path);
            }
        }
		getAllPictures();
	}
	private void initView() {
		adapter = new SelectPictureGridViewAdapter();
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnPictureClickListener());
		btnFinish = (Button) findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(this);
	}


	@Override
	protected void initActionBar() {
	    super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            View actionBarView = actionBar.getCustomView();
            TextView actionBarTitle = (TextView) actionBarView.findViewById(R.id.tv_actionbar_title);
            actionBarTitle.setVisibility(View.GONE);
            actionBarView.findViewById(R.id.tv_actionbar_right_button).setVisibility(View.GONE);
            View ivBack = actionBarView.findViewById(R.id.iv_actionbar_back);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
	}

	private void getAllPictures() {
		localImageList.addAll(service.getPictures());
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			finishSelect();
			break;

		default:
			break;
		}
	}

	private void finishSelect() {
		// At least one picture is required; with none, the activity stays open and shows a toast.
		if (service.getSelectedPicturesNum() == 0) {
			Toast.makeText(SelectPictureActivity.this, "你还一张图片都没选呢", Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent();
			// Results go back under "image_list", a different key from the SELECTED_IMAGES_KEY
			// used for input.
			intent.putStringArrayListExtra("image_list", service.getAllSelectedPictures());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	private void onPictureSelected() {
		// For example, 2 picked with a limit of 9 reads "完成(2/9)".
		btnFinish.setText("完成(" + service.getSelectedPicturesNum() + "/"
				+ service.getMaxSelectNum() + ")");
	}
	private class OnPictureClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Grid positions index localImageList, which has the same order as the service's list.
			// SUCCESS covers both selecting and unselecting, so both refresh the grid.
			int status = service.doWithPictureByPath(localImageList.get(position).sourcePath);
			if (status == SelectPictureService.MORE_THAN_MAX) {
				Toast.makeText(SelectPictureActivity.this,
						"最多选择" + service.getMaxSelectNum() + "张图片",
						Toast.LENGTH_SHORT).show();
			} else if (status == SelectPictureService.SUCCESS){
				adapter.notifyDataSetChanged();
				onPictureSelected();
			}
		}
	}
	private class SelectPictureGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return localImageList.size();
		}

		@Override
		public ImageItem getItem(int position) {
			return localImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled view is offered; the holder kept in the tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(SelectPictureActivity.this,
						R.layout.item_picture, null);
				// For a 1080 pixel wide screen, each cell is 359 by 360 pixels.
				convertView.setLayoutParams(new AbsListView.LayoutParams(width/3-1, width/3));
				SelectPictureHolder holder = new SelectPictureHolder();
				ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
				CheckBox cbIsPictureSelected = (CheckBox) convertView.findViewById(R.id.cb_is_picture_selected);
				holder.imageView = imageView;
				holder.cbIsPictureSelected = cbIsPictureSelected;

				convertView.setTag(holder);
			}
			SelectPictureHolder holder = (SelectPictureHolder) convertView.getTag();

			ImageItem item = getItem(position);

			// sourcePath is a plain filesystem path, so the file scheme is added for Picasso. The
			// image is resized to the cell size and center-cropped to fill it.
			picasso.load("file://"+item.sourcePath)
            .resize(width / 3 - 1, width / 3)
            .centerCrop()
            .into(holder.imageView);

			// Both branches are needed, because a recycled view keeps the checkbox state of the
			// item it showed before.
			if (item.isSelected) {
				holder.cbIsPictureSelected.setChecked(true);
			} else {
				holder.cbIsPictureSelected.setChecked(false);
			}
			return convertView;
		}

	}


	private class SelectPictureHolder {
		ImageView imageView;
		CheckBox cbIsPictureSelected;
	}
}
