/*
 * Lets the user attach photos to three sections, each shown as a grid of thumbnails with a cap of
 * 1, 2 or 6 images and a trailing add tile while the section is below its cap. Tapping an image
 * asks whether to delete it. Tapping the add tile opens a camera-or-gallery chooser, which starts
 * SelectImageActivity with a request code for that section; onActivityResult then appends the
 * returned image_url to the matching adapter. Each ActivityImageAdapter owns its ordered list of
 * paths, which the getters copy out and checkImage validates. The adapters are built in
 * onViewCreated, so the getters and checkImage need the view to have been created first.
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

public class AddSingleItemImageFragment extends BaseFragment {

    private String[] IMAGE_ACTION = {"删除"};
    /**
     * The order matters, because goToSelectImage maps list index 0 to the take-picture source and
     * index 1 to the gallery source.
     */
    private String[] PIC_MODE = {"拍照", "相册"};
    /**
     * The request code ties each picker result back to its section: onActivityResult sends code 1,
     * 2 or 3 to adapter1, adapter2 or adapter3.
     */
    private static final int REQUEST_CODE_GET_IMAGE_1 = 1;
    private static final int REQUEST_CODE_GET_IMAGE_2 = 2;
    private static final int REQUEST_CODE_GET_IMAGE_3 = 3;
    private Picasso picasso;
    private ActivityImageAdapter adapter1;
    private ActivityImageAdapter adapter2;
    private ActivityImageAdapter adapter3;
    @InjectView(R.id.grid_1)
    GridView gridView1;
    @InjectView(R.id.grid_2)
    GridView gridView2;
    @InjectView(R.id.grid_3)
    GridView gridView3;

    @InjectView(R.id.section_title_1)
    TextView sectionTitle1;
    @InjectView(R.id.section_title_2)
    TextView sectionTitle2;
    @InjectView(R.id.section_title_3)
    TextView sectionTitle3;
    /**
     * All three grids share this one timestamp, so a tap in any grid within 500 ms of the last
     * accepted tap is ignored. Because it starts at creation time, taps in the first 500 ms are
     * dropped too.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * Stores the title under the key "title" in the fragment's arguments.
     */
    public static AddSingleItemImageFragment newInstance(String title) {
        AddSingleItemImageFragment fragment = new AddSingleItemImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns a copy, so a caller can change the list without changing the grid. adapter1 is only
     * set in onViewCreated, so calling this earlier throws.
     */
    public List<String> getSection1Images(){
        return new ArrayList(adapter1.imageList());
    }

    public List<String> getSection2Images(){
        return new ArrayList(adapter2.imageList());
    }

    public List<String> getSection3Images(){
        return new ArrayList(adapter3.imageList());
    }

    /**
     * Resets all three titles to grey, then highlights the first empty section among sections 1
     * and 2 and returns false; section 3 is not checked. For example, one image in section 1 and
     * none in section 2 turns title 2 to the primary color and returns false. The result is true
     * once sections 1 and 2 each hold an image.
     */
    public boolean checkImage() {
        boolean result = false;
        sectionTitle1.setTextColor(getResources().getColor(R.color.text_color_grey));
        sectionTitle2.setTextColor(getResources().getColor(R.color.text_color_grey));
        sectionTitle3.setTextColor(getResources().getColor(R.color.text_color_grey));

        if (adapter1.imageList().size() == 0) {
            sectionTitle1.setTextColor(getResources().getColor(R.color.primary_color));
        } else if (adapter2.imageList().size() == 0) {
            sectionTitle2.setTextColor(getResources().getColor(R.color.primary_color));
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_sing_item_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        picasso = Picasso.with(getActivity());
        // Caps per section are 1, 2 and 6 images. A view made again for this fragment keeps the
        // adapters and so the images already added.
        if (adapter1 == null) {
            adapter1 = new ActivityImageAdapter(1);
            adapter2 = new ActivityImageAdapter(2);
            adapter3 = new ActivityImageAdapter(6);
        }
        gridView1.setAdapter(adapter1);
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Accepting a tap only after 500 ms keeps a double tap from opening two dialogs or
                // two pickers.
                if (System.currentTimeMillis() - lastClickTime >= 500) {
                    lastClickTime = System.currentTimeMillis();
                    // Positions below the list size are image cells and lead to the delete prompt.
                    // The only other position is the trailing add tile, which getCount adds only
                    // while the section is below its cap.
                    if (position < adapter1.imageList().size()) {
                        // The path is captured now and removed by value later; if paths repeat,
                        // remove drops the first equal entry.
                        final String image = adapter1.imageList().get(position);
                        new AlertDialog.Builder(getActivity(), R.style.DpxgTheme_AlertDialog)
                                .setTitle("提示")
                                .setMessage("删掉这张图片？")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        adapter1.imageList().remove(image);
                                        // Notifying makes getCount recompute, so the add tile
                                        // comes back after deleting from a full section.
                                        adapter1.notifyDataSetChanged();
                                    }
                                }).setNegativeButton(R.string.cancel, null)
                                .show();
                    } else {
                        goToSelectImage(REQUEST_CODE_GET_IMAGE_1);
                    }

                }
            }
        });
        gridView2.setAdapter(adapter2);
        // Same debounce and image-or-add split as the first grid, applied to adapter2 and request
        // code 2.
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (System.currentTimeMillis() - lastClickTime >= 500) {
                    lastClickTime = System.currentTimeMillis();
                    if (position < adapter2.imageList().size()) {
                        final String image = adapter2.imageList().get(position);
                        new AlertDialog.Builder(getActivity(), R.style.DpxgTheme_AlertDialog)
                                .setTitle("提示")
                                .setMessage("删掉这张图片？")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        adapter2.imageList().remove(image);
                                        adapter2.notifyDataSetChanged();
                                    }
                                }).setNegativeButton(R.string.cancel, null)
                                .show();
                    } else {
                        goToSelectImage(REQUEST_CODE_GET_IMAGE_2);
                    }

                }
            }
        });


        gridView3.setAdapter(adapter3);
        // Same handling again, applied to adapter3 and request code 3.
        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (System.currentTimeMillis() - lastClickTime >= 500) {
                    lastClickTime = System.currentTimeMillis();
                    if (position < adapter3.imageList().size()) {
                        final String image = adapter3.imageList().get(position);
                        new AlertDialog.Builder(getActivity(), R.style.DpxgTheme_AlertDialog)
                                .setTitle("提示")
                                .setMessage("删掉这张图片？")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        adapter3.imageList().remove(image);
                                        adapter3.notifyDataSetChanged();
                                    }
                                }).setNegativeButton(R.string.cancel, null)
                                .show();
                    } else {
                        goToSelectImage(REQUEST_CODE_GET_IMAGE_3);
                    }

                }
            }
        });
    }

    /**
     * Shows the source chooser and starts SelectImageActivity with the chosen source in the
     * image_source extra. requestCode is passed through unchanged, so the result returns to the
     * section that was tapped.
     */
    private void goToSelectImage(final int requestCode) {
        new AlertDialog.Builder(getActivity(), R.style.DpxgTheme_AlertDialog)
                .setTitle("选择图片")
                .setItems(PIC_MODE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), SelectImageActivity.class);
                        if (which == 0) {
                            intent.putExtra("image_source", SelectImageActivity.SOURCE_TAKE_PICTURE);
                        } else if (which == 1) {
                            intent.putExtra("image_source", SelectImageActivity.SOURCE_PICK_GALLERY);
                        }
                        startActivityForResult(intent, requestCode);
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Timber.d("REQUEST_CODE_GET_IMAGE data=%s", data);
        // On RESULT_OK the intent is read directly, so a successful result must carry data; a null
        // or empty image_url is skipped and no blank cell is added.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_GET_IMAGE_1) {
                String imageUrl = data.getStringExtra("image_url");
                if (!TextUtils.isEmpty(imageUrl)) {
                    // addNew does not enforce the cap. It is kept by the add tile, which getCount
                    // shows only while the section is below its cap.
                    adapter1.addNew(imageUrl);
                }
            }
            if (requestCode == REQUEST_CODE_GET_IMAGE_2) {
                String imageUrl = data.getStringExtra("image_url");
                if (!TextUtils.isEmpty(imageUrl)) {
                    adapter2.addNew(imageUrl);
                }
            }

            if(requestCode==REQUEST_CODE_GET_IMAGE_3){
                String imageUrl = data.getStringExtra("image_url");
                if (!TextUtils.isEmpty(imageUrl)) {
                    adapter3.addNew(imageUrl);
                }
            }

        }
    }

    /**
     * Backs one grid. It holds the image paths in order plus a cap, and shows one extra add cell
     * while the list is shorter than the cap.
     */
    private class ActivityImageAdapter extends BaseAdapter {

        private ArrayList<String> pathList = new ArrayList<>();
        private int max = 0;

        public ActivityImageAdapter(int max) {
            this.max = max;
        }

        @Override
        public int getCount() {
            // With max 2: no images gives 1 cell (add), one image gives 2 (image plus add), and
            // two images give 2 with no add tile.
            return pathList.size() >= max ? max : pathList.size() + 1;
        }

        @Override
        public String getItem(int position) {
            // Valid only for image positions; the add cell's position equals the list size, so
            // calling this with it would throw.
            return pathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call and set to a fixed 100 dp square.
            View view = View.inflate(getContext(), R.layout.item_image, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    DisplayUtil.dip2px(100, getContext()),
                    DisplayUtil.dip2px(100, getContext())));
            // The last cell is the add icon only while the section is below its cap; at the cap,
            // the last cell is an image.
            if (position == getCount() - 1 && max > pathList.size()) {
                picasso.load(R.drawable.ic_add_pic).into(imageView);
            } else {
                // Builds a thumbnail URL for the stored path at 100 dp on each side, then resizes
                // the loaded image to the same pixel size.
                picasso.load(ImageUtils.generateThumbnailUrlForQiniu(pathList.get(position),
                        UIUtils.dip2px(getContext(), 100), UIUtils.dip2px(getContext(), 100))).resize(
                        UIUtils.dip2px(getContext(), 100),
                        UIUtils.dip2px(getContext(), 100)).into(imageView);
            }
            return view;
        }

        /**
         * Returns the live list, not a copy, so the delete listeners can remove from it; whoever
         * changes it must call notifyDataSetChanged afterwards, as those listeners do.
         */
        public ArrayList<String> imageList() {
            return pathList;
        }

        /**
         * Appending and refreshing makes the new thumbnail appear and moves the add tile, or
         * removes it once the cap is reached.
         */
        public void addNew(String absolutePath) {
            pathList.add(absolutePath);
            notifyDataSetChanged();
        }
    }
}
