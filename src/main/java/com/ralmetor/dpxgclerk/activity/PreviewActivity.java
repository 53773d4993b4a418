/*
 * Previews a piece of content the way it will appear: title, summary, optional tag, two optional
 * meta lines and a cover, shown with the logged-in user's avatar, nickname and mall. newInstance
 * packs the content into intent extras, and onCreate reads them back under the same keys before
 * binding the views and rendering. Each optional field is hidden when its text is null or empty.
 */
package com.ralmetor.dpxgclerk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralmetor.base.BaseActivity;
import com.ralmetor.base.common.CircleTransform;
import com.ralmetor.base.model.User;
import com.ralmetor.base.util.DisplayUtil;
import com.ralmetor.base.util.ImageUtils;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.R;
import com.squareup.picasso.Picasso;

public class PreviewActivity extends BaseActivity {

    @InjectView(R.id.title) TextView title;
    @InjectView(R.id.mall) TextView mall;
    @InjectView(R.id.fav_num) TextView favNum;
    @InjectView(R.id.summary) TextView summary;
    @InjectView(R.id.tag) TextView tag;
    @InjectView(R.id.meta_1) TextView meta1;
    @InjectView(R.id.meta_2) TextView meta2;
    @InjectView(R.id.user_name) TextView userName;
    @InjectView(R.id.avatar) ImageView avatar;
    @InjectView(R.id.cover) ImageView cover;

    private String titleString;
    private String summaryString;
    private String tagString;
    private String meta1String;
    private String meta2String;
    private String coverString;

    /**
     * Starts the screen and returns nothing. The extra keys must match the reads in onCreate; note
     * that the cover goes under "image_url".
     */
    public static void newInstance(Context context, String title, String summary, String tag, String meta1, String meta2, String cover) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("summary", summary);
        intent.putExtra("tag", tag);
        intent.putExtra("meta_1", meta1);
        intent.putExtra("meta_2", meta2);
        intent.putExtra("image_url", cover);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ButterKnife.inject(this);

        titleString = getIntent().getStringExtra("title");
        summaryString = getIntent().getStringExtra("summary");
        tagString = getIntent().getStringExtra("tag");
        meta1String = getIntent().getStringExtra("meta_1");
        meta2String = getIntent().getStringExtra("meta_2");
        coverString = getIntent().getStringExtra("image_url");

        // Requires a logged-in user, because author is used below without a null check.
        User author = ClerkApplication.getInstance().getAccountManager().getUser();

        // Requests an avatar thumbnail of 60 by 60 passed through DisplayUtil.dip2px. If the load
        // fails, the grey "me" icon is shown in its place.
        String avatarUrl = ImageUtils.generateThumbnailUrlForQiniu(
                author.getImage(), DisplayUtil.dip2px(60, this), DisplayUtil.dip2px(60, this));

        Picasso.with(this).load(avatarUrl)
                .error(R.drawable.ic_me_grey)
                .fit().centerCrop().transform(new CircleTransform())
                .into(avatar);

        userName.setText("营业员：" + author.getNickname());
        // If the store or mall chain cannot be read, the exception is printed and the mall text
        // keeps its layout default.
        try {
            mall.setText(author.getStore().getMall().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        title.setText(titleString);
        summary.setText(summaryString);

        renderMeta();
        renderTag();
        renderCover();
    }

    private void renderMeta() {
        // Each meta line becomes visible only when its string is non-null and non-empty; otherwise
        // it is removed from the layout with GONE.
        if (TextUtils.isEmpty(meta1String)) {
            meta1.setVisibility(View.GONE);
        } else {
            meta1.setVisibility(View.VISIBLE);
            meta1.setText(meta1String);
        }

        if (TextUtils.isEmpty(meta2String)) {
            meta2.setVisibility(View.GONE);
        } else {
            meta2.setVisibility(View.VISIBLE);
            meta2.setText(meta2String);
        }
    }

    private void renderTag() {
        if (TextUtils.isEmpty(tagString)) {
            tag.setVisibility(View.GONE);
        } else {
            tag.setVisibility(View.VISIBLE);
            tag.setText(tagString);
        }
    }

    /**
     * The cover is requested at 130 by 130 passed through dip2px, and loaded only when the
     * generated URL is non-empty; otherwise the cover view keeps its layout default.
     */
    private void renderCover() {
        String imageUrl = ImageUtils.generateThumbnailUrlForQiniu(
                coverString, DisplayUtil.dip2px(130, this), DisplayUtil.dip2px(130, this));

        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(this).load(imageUrl)
                    .placeholder(R.drawable.ic_me_grey)
                    .fit().centerCrop()
                    .into(cover);
        }
    }

}
