/*
 * Lets the user build up to three sections of promotion images on grids, each backed by an adapter
 * that holds image URLs under its own limit. Tapping an existing image asks whether to delete it.
 * Tapping the trailing add cell offers a camera-or-gallery choice and then launches
 * SelectImageActivity with a request code for that section. onActivityResult appends the returned
 * "image_url" to the matching adapter. checkImage reports whether section 1 has an image, and the
 * getSection*Images methods hand out copies of each list. One shared timestamp throttles taps
 * across all three grids.
 */
package com.ralmetor.dpxgclerk.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralmetor.base.BaseFragment;
import com.ralmetor.base.util.DisplayUtil;
import com.ralmetor.base.util.ImageUtils;
import com.ralmetor.base.utils.UIUtils;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.activity.SelectImageActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AddPromotionImageFragment extends BaseFragment {

    @InjectView(R.id.grid_1)
    GridView gridView1;
    @InjectView(R.id.grid_2)
    GridView gridView2;
    @InjectView(R.id.grid_3)
    GridView gridView3;
    private String[] IMAGE_ACTION = {"删除"};
    /**
     * Index 0 opens the camera and index 1 opens the gallery; goToSelectImage relies on this
     * order.
     */
    private String[] PIC_MODE = {"拍照", "相册"};
    /**
     * The request code sent with each section's picker launch; onActivityResult uses it to choose
     * the section that receives the result.
     */
    private static final int REQUEST_CODE_GET_IMAGE_1 = 1;
    private static final int REQUEST_CODE_GET_IMAGE_2 = 2;
    private static final int REQUEST_CODE_GET_IMAGE_3 = 3;
    @InjectView(R.id.section_title_1)
    TextView sectionTitle1;
    @InjectView(R.id.section_title_2)
    TextView sectionTitle2;
    @InjectView(R.id.section_title_3)
    TextView sectionTitle3;
    /**
     * Created once and kept when the view is rebuilt, so images added earlier survive.
     */
    private ActivityImageAdapter adapter1;
    private ActivityImageAdapter adapter2;
    private ActivityImageAdapter adapter3;
    /**
     * Shared by all three grids: a tap anywhere is ignored if it comes within 500 ms of the last
     * accepted one.
     */
    private long lastClickTime = 0;
    /**
     * Set in onViewCreated before any adapter is attached, because getView loads every cell
     * through it.
     */
    private Picasso picasso;


    /**
     * Holds the image URLs for one section, shown as 100dp thumbnails followed by an add cell
     * while there is room left.
     */
    private class ActivityImageAdapter extends BaseAdapter {
        private ArrayList<String> pathList = new ArrayList<>();
        /**
         * Upper bound on images in this section, which also decides whether the add cell is shown.
         */
        private int max = 0;

        public ActivityImageAdapter(int max) {
            this.max = max;
        }

        // One extra cell for the "add" button until the limit is reached
        @Override
        public int getCount() {
            // Example: with max 8 and 3 images, getCount returns 4; with 8 images it returns 8;
            // with max 0 and none, it returns 0.
            return pathList.size() >= max ? max : pathList.size() + 1;
        }

        @Override
        public String getItem(int position) {
            // Valid only for positions below the image count; the add cell has no backing entry.
            return pathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getContext(), R.layout.item_image, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.image);

            view.setLayoutParams(new AbsListView.LayoutParams(DisplayUtil.dip2px(100, getContext()), DisplayUtil.dip2px(100, getContext())));

            // The add cell is the last position and appears only while the list is below max, so a
            // full grid shows images only.
            if (position == getCount() - 1 && max > pathList.size()) {
                picasso.load(R.drawable.ic_add_pic).into(imageView);
            } else {
                // The stored URL is turned into a 100dp thumbnail request, and Picasso resizes the
                // result to the same size.
                picasso.load(ImageUtils.generateThumbnailUrlForQiniu(pathList.get(position), UIUtils.dip2px(getContext(), 100), UIUtils.dip2px(getContext(), 100))).resize(UIUtils.dip2px(getContext(), 100), UIUtils.dip2px(getContext(), 100)).into(imageView);
            }

            return view;
        }

        /**
         * Returns the live list: the delete handlers remove from it directly and then call
         * notifyDataSetChanged themselves.
         */
        public ArrayList<String> imageList() {
            return pathList;
        }

        /**
         * Appends the URL and does not check the limit or duplicates; the add cell disappears once
         * the size reaches max, which stops further picks through the UI.
         */
        public void addNew(String absolutePath) {
            pathList.add(absolutePath);
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the title under the "title" key of the fragment arguments.
     */
    public static AddPromotionImageFragment newInstance(String title) {

        AddPromotionImageFragment fragment = new AddPromotionImageFragment();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Returns a copy, so the caller cannot change what the grid shows.
     */
    public List<String> getSection1Images() {
        return new ArrayList<>(adapter1.imageList());
    }

    public List<String> getSection2Images() {
        return new ArrayList<>(adapter2.imageList());
    }

    public List<String> getSection3Images() {
        return new ArrayList<>(adapter3.imageList());
    }

    /**
     * Can only run after onViewCreated, because it needs the bound titles and the adapters.
     */
    public boolean checkImage() {

        // All titles go back to grey first, so a section fixed since the last check is no longer
        // highlighted.
        sectionTitle1.setTextColor(getResources().getColor(R.color.text_color_grey));
        sectionTitle2.setTextColor(getResources().getColor(R.color.text_color_grey));
        sectionTitle3.setTextColor(getResources().getColor(R.color.text_color_grey));

        boolean check = true;

        // Only section 1 is required; sections 2 and 3 may stay empty and still pass.
        if (adapter1.imageList().size() == 0) {
            sectionTitle1.setTextColor(getResources().getColor(R.color.primary_color));
            check = false;
        }

        return check;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_promotion_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The injected grids and titles are null until this binding runs, so it must come before
        // any use of them.
        ButterKnife.inject(this, view);

        picasso = Picasso.with(getActivity());

        // The limits are 1, 8 and 0. With 0, section 3 shows no cells and cannot receive images.
        // A view made again for this fragment keeps the adapters and so the images already added.
        if (adapter1 == null) {
            adapter1 = new ActivityImageAdapter(1);
            adapter2 = new ActivityImageAdapter(8);
            adapter3 = new ActivityImageAdapter(0);
        }

        gridView1.setAdapter(adapter1);

        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: a tap at 1000 ms is accepted; a tap at 1300 ms on any grid is ignored;
                // a tap at 1500 ms is accepted.
                if (System.currentTimeMillis() - lastClickTime >= 500) {
                    lastClickTime = System.currentTimeMillis();
                    // A position inside the list is an existing image; the only other position is
                    // the add cell.
                    if (position < adapter1.imageList().size()) {
                        // The URL is captured at tap time, so the confirm button removes this
                        // image even if the list changes while the dialog is open.
                        final String image = adapter1.imageList().get(position);
                        new AlertDialog.Builder(getActivity(), R.style.DpxgTheme_AlertDialog).setTitle("提示").setMessage("删掉这张图片？")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // remove(Object) drops the first entry equal to this URL,
                                        // so if the same URL was added twice, the earlier copy
                                        // goes.
                                        adapter1.imageList().remove(image);
                                        adapter1.notifyDataSetChanged();
                                    }
                                }).setNegativeButton(R.string.cancel, null).show();

                    } else {
                        goToSelectImage(REQUEST_CODE_GET_IMAGE_1);
                    }
                }
            }
        });

        gridView2.setAdapter(adapter2);

        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (System.currentTimeMillis() - lastClickTime >= 500) {
                    lastClickTime = System.currentTimeMillis();

                    if (position < adapter2.imageList().size()) {
                        final String image = adapter2.imageList().get(position);
                        new AlertDialog.Builder(getActivity(), R.style.DpxgTheme_AlertDialog).setTitle("提示").setMessage("删掉这张图片？")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        adapter2.imageList().remove(image);
                                        adapter2.notifyDataSetChanged();
                                    }
                                }).setNegativeButton(R.string.cancel, null).show();
                    } else {
                        goToSelectImage(REQUEST_CODE_GET_IMAGE_2);
                    }
                }
            }
        });


        gridView3.setAdapter(adapter3);

        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (System.currentTimeMillis() - lastClickTime >= 500) {

                    lastClickTime = System.currentTimeMillis();
                    if (position < adapter3.imageList().size()) {

                        final String image = adapter3.imageList().get(position);
                        new AlertDialog.Builder(getActivity(), R.style.DpxgTheme_AlertDialog).setTitle("提示").setMessage("删掉这张图片？")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        adapter3.imageList().remove(image);
                                        adapter3.notifyDataSetChanged();
                                    }
                                }).setNegativeButton(R.string.cancel, null).show();
                    } else {
                        goToSelectImage(REQUEST_CODE_GET_IMAGE_3);
                    }
                }
            }
        });

    }

    private void goToSelectImage(final int requestCode) {
        new AlertDialog.Builder(getActivity(), R.style.DpxgTheme_AlertDialog).
                setTitle("选择图片").
                setItems(PIC_MODE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(getActivity(), SelectImageActivity.class);
                        // The chosen index selects the image source extra; other indices launch
                        // with no source set.
                        if (which == 0) {
                            intent.putExtra("image_source", SelectImageActivity.SOURCE_TAKE_PICTURE);
                        } else if (which == 1) {
                            intent.putExtra("image_source", SelectImageActivity.SOURCE_PICK_GALLERY);
                        }
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult with the same code.
                        startActivityForResult(intent, requestCode);
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Timber.d("REQUEST_CODE_GET_IMAGE data=%s", data);

        // Cancelled or failed picks change nothing; results with codes other than the three
        // section codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_GET_IMAGE_1) {
                String imageUrl = data.getStringExtra("image_url");
                // A missing or empty URL is skipped, so no blank thumbnail is added.
                if (!TextUtils.isEmpty(imageUrl)) {
                    adapter1.addNew(imageUrl);
                }
            }

            if (requestCode == REQUEST_CODE_GET_IMAGE_2) {
                String imageUrl = data.getStringExtra("image_url");
                if (!TextUtils.isEmpty(imageUrl)) {
                    adapter2.addNew(imageUrl);
                }
            }
            if (requestCode == REQUEST_CODE_GET_IMAGE_3) {
                String imageUrl = data.getStringExtra("image_url");
                if (!TextUtils.isEmpty(imageUrl)) {
                    adapter3.addNew(imageUrl);
                }
            }
        }
    }
}
