/*
 * Shows a User row with the nickname as the title and the user's image as a round avatar, loaded
 * through a Picasso handle taken once per holder.
 */
package com.ralmetor.dpxgclerk.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralmetor.base.adapter.BaseHolder;
import com.ralmetor.base.common.CircleTransform;
import com.ralmetor.base.model.User;
import com.ralmetor.dpxgclerk.R;
import com.squareup.picasso.Picasso;

public class UserViewHolder extends BaseHolder<User> {

    @InjectView(R.id.avatar)
    ImageView avatar;
    @InjectView(R.id.title)
    TextView titleText;

    private Picasso picasso;

    public UserViewHolder(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
        this.picasso = Picasso.with(itemView.getContext());
    }

    @Override
    protected void onBind(User model) {
        titleText.setText(model.getNickname());
        // fit and centerCrop size the image to the avatar view before CircleTransform cuts it to a
        // circle.
        picasso.load(model.getImage()).fit().centerCrop().transform(new CircleTransform())
            .into(avatar);
    }
}
