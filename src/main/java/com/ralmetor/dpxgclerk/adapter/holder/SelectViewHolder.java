/*
 * Shows an Article as a row with its title, summary, picture, timestamp and view count. Tapping
 * the row opens WebViewActivity with the article's title, the article itself and its URL.
 */
package com.ralmetor.dpxgclerk.adapter.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralmetor.base.adapter.BaseHolder;
import com.ralmetor.base.model2.Article;
import com.ralmetor.base.util.DisplayUtil;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.activity.WebViewActivity;
import com.easemob.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class SelectViewHolder extends BaseHolder<Article> {

    @InjectView(R.id.title)
    TextView titleText;
    @InjectView(R.id.summary)
    TextView summaryText;
    @InjectView(R.id.image)
    ImageView image;
    @InjectView(R.id.date)
    TextView dateText;
    @InjectView(R.id.follow_num)
    TextView followNumText;

    /**
     * One Picasso handle is taken per holder in the constructor and reused on each bind.
     */
    private Picasso picasso;

    public SelectViewHolder(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
        picasso = Picasso.with(itemView.getContext());
    }

    @Override
    protected void onBind(Article model) {
        titleText.setText(model.getTitle());
        summaryText.setText(model.getSummary());
        // The target box is the screen width by 0.618 of it, e.g. 1080 by 667 after the int cast.
        // centerInside with onlyScaleDown shrinks a larger picture to fit that box but never
        // enlarges a smaller one.
        picasso.load(model.getPicUrl())
            .resize(DisplayUtil.getScreenWidth(context),
                (int) (DisplayUtil.getScreenWidth(context) * 0.618f))
            .centerInside()
            .onlyScaleDown()
            .placeholder(R.color.list_background)
            .into(image);
        dateText.setText(DateUtils.getTimestampString(new Date(model.getCreateTime())));
        followNumText.setText(String.valueOf(model.getView()));
        // The listener is replaced on every bind, so it opens the article bound now rather than
        // one from the row's earlier use.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, WebViewActivity.class);
                i.putExtra("title", model.getTitle());
                // This putExtra compiles only while Article stays Serializable or Parcelable.
                i.putExtra("model", model);
                i.putExtra("url", model.getUrl());
                context.startActivity(i);
            }
        });
    }

}
