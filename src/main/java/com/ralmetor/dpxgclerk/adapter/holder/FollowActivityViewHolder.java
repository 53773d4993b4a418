/*
 * Shows one Activity in a list row and lets the user delete it. onBind stores the Activity from
 * the model in a field and fills the author avatar, the clerk name, the mall and the collect
 * count. It then calls four render methods that each switch on the activity's type to set the
 * title, the meta lines, the tag and the cover. Tapping delete opens a confirm dialog. Its OK
 * button sends a delete request and, on a true result, posts an ActivityChange on the application
 * event bus.
 */
package com.ralmetor.dpxgclerk.adapter.holder;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.ralmetor.base.adapter.BaseHolder;
import com.ralmetor.base.common.CircleTransform;
import com.ralmetor.base.contact.RequestUrl;
import com.ralmetor.base.eventbus.ActivityChange;
import com.ralmetor.base.model2.Activity;
import com.ralmetor.base.model2.ActivityItem;
import com.ralmetor.base.util.DateTimeUtil;
import com.ralmetor.base.util.DisplayUtil;
import com.ralmetor.base.util.ImageUtils;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.http.DpxgOldRequest;
import com.ralmetor.dpxgclerk.model.Model;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FollowActivityViewHolder extends BaseHolder<Model> {
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.mall)
    TextView mall;
    @InjectView(R.id.fav_num)
    TextView favNum;
    @InjectView(R.id.summary)
    TextView summary;
    @InjectView(R.id.tag)
    TextView tag;
    @InjectView(R.id.meta_1)
    TextView meta1;
    @InjectView(R.id.meta_2)
    TextView meta2;
    @InjectView(R.id.user_name)
    TextView userName;
    @InjectView(R.id.avatar)
    ImageView avatar;
    @InjectView(R.id.cover)
    ImageView cover;

    /**
     * Set by onBind and read by every render method and by the delete dialog, so onBind must run
     * before any of them.
     */
    private Activity activity;

    public FollowActivityViewHolder(View itemView) {
        super(itemView);
        // Injection runs in the constructor, so the view fields are set before the first onBind.
        ButterKnife.inject(this, itemView);
    }

    @Override
    protected void onBind(Model model) {
        // model.data must hold an Activity; any other type fails this cast.
        activity = (Activity) model.data;

        // The avatar is requested as a square thumbnail 60dp on each side, converted to pixels.
        String avatarUrl = ImageUtils
                .generateThumbnailUrlForQiniu(activity.getAuthor().getImage(), DisplayUtil.dip2px(60f, context),
                        DisplayUtil.dip2px(60f, context));
        // ic_me_grey is shown if loading fails. fit and centerCrop fill the view, and
        // CircleTransform then cuts the image to a circle.
        Picasso.with(context)
                .load(avatarUrl)
                .error(R.drawable.ic_me_grey)
                .fit()
                .centerCrop()
                .transform(new CircleTransform())
                .into(avatar);
        // The prefix reads "clerk:" in front of the author's nickname.
        userName.setText("营业员：" + activity.getAuthor().getNickname());
        mall.setText(activity.getMallName());
        favNum.setText(String.valueOf(activity.getCollectCount()));

        renderTitle();
        renderMeta();
        renderTag();
        renderCover();

    }

    /**
     * Types 3 and 4 also show the detail text as the summary, and type 4 appends the discount info
     * to the title. Every other type, including 0 (discount) and 1 (new product), clears the
     * summary so a recycled row keeps no old text.
     */
    private void renderTitle() {
        switch (activity.getType()) {
            case 3:
                title.setText(activity.getContent());
                summary.setText(activity.getDetail());
                break;
            case 4:
                title.setText(activity.getContent() + " " + activity.getDiscountInfo());
                summary.setText(activity.getDetail());
                break;
            case 0: //打折
            case 1: //新品
            default:
                title.setText(activity.getContent());
                summary.setText("");
                break;
        }
    }

    private void renderMeta() {
        // Both meta lines are hidden first so a recycled row starts blank. Type 3 then shows the
        // current and original prices, and every other type shows only the end date as yy.MM.dd
        // followed by a "deadline" suffix.
        meta1.setVisibility(View.GONE);
        meta2.setVisibility(View.GONE);
        switch (activity.getType()) {
            case 3:
                meta1.setVisibility(View.VISIBLE);
                meta2.setVisibility(View.VISIBLE);
                meta1.setText("¥" + activity.getCurrentPrice());

                meta2.setText("¥" + activity.getOriginalPrice());
                break;
            default:
                meta1.setVisibility(View.VISIBLE);
                meta1.setText(DateTimeUtil.formatDate(activity.getEndTime(), "yy.MM.dd") + "截止");
                break;
        }
    }

    private void renderTag() {
        // Made visible first because the default branch hides the tag and this view may come from
        // such a row.
        tag.setVisibility(View.VISIBLE);

        switch (activity.getType()) {
            case 3:
                // The price ratio in tenths: a current price of 80 and an original price of 100
                // give 10 × 0.8 = 8.0, rendered with one decimal as "8.0折".
                float cutoff = 10f * activity.getCurrentPrice() / activity.getOriginalPrice();
                String cutoffString = String.format("%.1f", cutoff) + "折";
                tag.setText(cutoffString);
                break;
            case 4:
                // Scope 0 labels an in-store event; any other value labels a mall promotion.
                String scope = (activity.getScope() == 0) ? "店内活动" : "商场促销";
                tag.setText(scope);
                break;
            case 0: //打折
                tag.setText("打折");
                break;
            case 1: //新品
                tag.setText("新品");

                break;
            default:
                // Types other than 0, 1, 3 and 4 show no tag.
                tag.setVisibility(View.GONE);
                break;
        }
    }

    private void renderCover() {
        String imageUrl = null;
        List<ActivityItem> activityItems = activity.getActivityItems();
        // Only the first item's image is used, as a 130dp square thumbnail. With no items or an
        // empty URL, the launcher icon is shown instead.
        if (!activity.getActivityItems().isEmpty()) {
            imageUrl = ImageUtils
                    .generateThumbnailUrlForQiniu(activityItems.get(0).getImageUrl(), DisplayUtil.dip2px(130f, context),
                            DisplayUtil.dip2px(130f, context));
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(context).load(imageUrl).placeholder(R.drawable.ic_me_grey).fit()
                    .centerCrop()
                    .into(cover);
        } else {
            Picasso.with(context).load(R.drawable.ic_launcher).into(cover);
        }
    }

    @OnClick(R.id.iv_delete)
    void delete() {
        // Asks for confirmation first; cancel just closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("删除")
                .setMessage("确定要删除吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // activity is read when OK is tapped, so the request targets the activity
                        // bound to this holder at that moment; its id fills the format placeholder
                        // in URL_DELETE_ACTIVITY.
                        String url = String.format(RequestUrl.URL_DELETE_ACTIVITY, activity.getId());
                        DpxgOldRequest request = new DpxgOldRequest(url);
                        request.setListener(new DpxgOldRequest.OldListener() {
                            @Override
                            public void onResponse(String string) {
                                // Only a true "result" in the JSON reply posts ActivityChange; a
                                // false result or a request exception posts nothing.
                                if (JSONObject.parseObject(string).getBoolean("result")) {
                                    ClerkApplication.getInstance().getEventBus()
                                            .post(new ActivityChange());
                                }
                            }

                            @Override
                            public void onException(Exception exception) {

                            }
                        });
                        request.execute();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
