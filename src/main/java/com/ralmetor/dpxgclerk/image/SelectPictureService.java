/*
 * Keeps the process-wide picture selection state: every found picture, an index from path to item,
 * the pick limit and the count of picked items. The expected order is reset, setMaxSelectNum,
 * queryAllLocalPicture, then any selectPicture(path) calls. After that, doWithPictureByPath
 * toggles items. Pictures come from the MediaStore query, ordered by bucket name, followed by
 * matching files in the app's photo directory. The count is kept separately from the items' flags
 * and changes only through the two private helpers.
 */
package com.ralmetor.dpxgclerk.image;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ralmetor.base.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectPictureService {

    /**
     * Status codes returned by doWithPictureByPath.
     */
    public static final int MORE_THAN_MAX = 1;
    public static final int SUCCESS = 2;


    private static final SelectPictureService instance = new SelectPictureService();
    private ArrayList<ImageItem> picturesItems = new ArrayList<ImageItem>();
    private HashMap<String, ImageItem> picturesMap = new HashMap<>();

    /**
     * It is 0 after reset, so canAddMore is false until a limit is set.
     */
    private int SELECT_PICTURES_MAX_NUM = 0;
    private int selectedPicturesNum = 0;

    public static SelectPictureService getInstance() {
        return instance;
    }


    /**
     * Toggles one picture. Unselecting is always allowed, even at the limit, and SUCCESS is
     * returned for both a select and an unselect. The path must be a key in the index, because the
     * looked-up item is used without a null check.
     */
    public int doWithPictureByPath(String sourcePath) {
        int status = SUCCESS;
        ImageItem item = picturesMap.get(sourcePath);
        if (!item.isSelected) {
            if (canAddMore()) {
                selectPicture(item);
            } else {
                status = MORE_THAN_MAX;
            }
        } else {
            unSelectPicture(item);
        }
        return status;
    }

    private void unSelectPicture(ImageItem item) {
        item.isSelected = false;
        selectedPicturesNum--;
    }
    
    private void selectPicture(ImageItem item) {
        item.isSelected = true;
        selectedPicturesNum++;
    }
    
    /**
     * Checks neither the limit nor whether the picture is already selected. Each call for a path
     * still in the index adds one to the count; a path no longer there is skipped.
     */
    public void selectPicture(String path){
        ImageItem item = picturesMap.get(path);
        if (item != null) {
            selectPicture(item);
        }
    }
    public int getSelectedPicturesNum() {
        return selectedPicturesNum;
    }

    /**
     * For example, with a limit of 3 and 3 picked, this gives false; after one is unselected, it
     * gives true.
     */
    public boolean canAddMore() {
        return selectedPicturesNum < SELECT_PICTURES_MAX_NUM;
    }

    public void setMaxSelectNum(int maxNum) {
        SELECT_PICTURES_MAX_NUM = maxNum;
    }

    public void queryAllLocalPicture(Activity activity) {

        // 得到Cursor对象:用于管理查询的集合
        Cursor cursor = activity.managedQuery(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        // 将Cursor游标移到第一个位置
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String path = cursor.getString(cursor
                    .getColumnIndex(MediaStore.MediaColumns.DATA));
            String last_modify = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
            picturesItems.add(new ImageItem(path, null));
            cursor.moveToNext();
        }
        File photoFile = FileUtils.getPhotoDirFile(activity);
        // The suffix match is case-sensitive and covers four extensions only, so for example
        // ".JPG" and ".png" files are skipped.
        File[] files = photoFile.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".jpg") || filename.endsWith(".bmp")
                        || filename.endsWith(".gif")
                        || filename.endsWith(".webp")) {
                    return true;
                }
                return false;
            }
        });

        for (File file : files) {
            picturesItems.add(new ImageItem(file.getAbsolutePath(), null));
        }

        // If a path appears twice in the list, put keeps the later item, so the index points to
        // that one.
        for (ImageItem item : picturesItems) {
            picturesMap.put(item.sourcePath, item);
        }
        
    }

    /**
     * Must run before each query, because the lists of this singleton otherwise keep growing
     * across launches.
     */
    public void reset() {
        picturesItems.clear();
        picturesMap.clear();
        SELECT_PICTURES_MAX_NUM = 0;
        selectedPicturesNum = 0;
    }

    public List<ImageItem> getPictures() {
        // Returns the live list, not a copy.
        return picturesItems;
    }

    public int getMaxSelectNum() {
        return SELECT_PICTURES_MAX_NUM;
    }

    /**
     * Scans the list, not the index, so paths come back in display order.
     */
    public ArrayList<String> getAllSelectedPictures() {
        ArrayList<String> tempList = new ArrayList<String>();
        for (ImageItem item : picturesItems) {
            if (item.isSelected){
                tempList.add(item.sourcePath);
            }
        }
        return tempList;
    }

}
