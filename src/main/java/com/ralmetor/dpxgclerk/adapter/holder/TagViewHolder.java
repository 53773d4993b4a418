/*
 * Shows a Label as a selectable tag. Its selected flag lives in the bound model's extras under
 * R.id.model_tag_selected, not in the view. onBind paints the flag, and toggle flips it and
 * repaints.
 */
package com.ralmetor.dpxgclerk.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralmetor.base.adapter.BaseHolder;
import com.ralmetor.base.model2.Label;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.model.Model;

public class TagViewHolder extends BaseHolder<Model> {

    @InjectView(R.id.tag)
    TextView tagText;

    public TagViewHolder(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
    }

    @Override
    protected void onBind(Model model) {
        // model.data must hold a Label.
        Label label = (Label) model.data;

        tagText.setText(label.getName());
        // A recycled view takes this model's selection, in the colours toggle() uses.
        boolean selected = (boolean) model.extras.get(R.id.model_tag_selected, false);
        tagText.setTextColor(context.getResources().getColor(selected ? R.color.text_color_white : R.color.primary_color));
        tagText.setBackgroundResource(selected ? R.drawable.shape_red_bg_5dp_corner : R.drawable.shape_red_stroke_5dp_corner);
    }

    @OnClick(R.id.tag)
    void toggle() {
        // The flag defaults to false when it was never set. Selected draws white text on a filled
        // shape, and unselected draws primary-colour text on an outline; a change to either pair
        // here must be made in onBind too.
        boolean selected = (boolean) model.extras.get(R.id.model_tag_selected, false);

        if (!selected) {
            model.extras.put(R.id.model_tag_selected, true);
            tagText.setTextColor(context.getResources().getColor(R.color.text_color_white));
            tagText.setBackgroundResource(R.drawable.shape_red_bg_5dp_corner);
        } else {
            model.extras.put(R.id.model_tag_selected, false);
            tagText.setTextColor(context.getResources().getColor(R.color.primary_color));
            tagText.setBackgroundResource(R.drawable.shape_red_stroke_5dp_corner);
        }
    }
}
