/*
 * Binds each view field of an AddSingleItemInfoFragment to the view with the matching layout id,
 * and clears those fields again. inject looks up fifteen ids in source through the Finder and
 * stores each cast result on the target. reset sets the same fifteen fields back to null, so the
 * fragment holds no view references afterwards.
 */
package com.ralmetor.dpxgclerk.fragment;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralmetor.dpxgclerk.R;

/**
 * Typed on T so the same bindings also serve subclasses of the fragment. Fields are written
 * directly, which works only because the fragment declares them without private.
 */
public class AddSingleItemInfoFragment$$ViewInjector<T extends AddSingleItemInfoFragment> implements ButterKnife.Injector<T> {
  /**
   * One local variable is reused for every lookup. Each description string names the target field,
   * so a failed lookup can report which binding broke. findRequiredView fails when the id is
   * absent from source rather than returning null, so after inject returns every bound field is
   * non-null.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    // castView hands the view back as it is; a view of another type than the field fails with a
    // ClassCastException at this assignment.
    target.scrollView = finder.castView(view, R.id.scroll_view, "field 'scrollView'");
    // The seven input fields are bound first, then their seven TextInputLayout containers. Each
    // lookup is independent, so this order has no effect on the result.
    view = finder.findRequiredView(source, R.id.category_name, "field 'categoryNameEditText'");
    target.categoryNameEditText = finder.castView(view, R.id.category_name, "field 'categoryNameEditText'");
    view = finder.findRequiredView(source, R.id.origin_price, "field 'originPriceEditText'");
    target.originPriceEditText = finder.castView(view, R.id.origin_price, "field 'originPriceEditText'");
    view = finder.findRequiredView(source, R.id.item_name, "field 'itemNameEditText'");
    target.itemNameEditText = finder.castView(view, R.id.item_name, "field 'itemNameEditText'");
    view = finder.findRequiredView(source, R.id.current_price, "field 'currentPriceEditText'");
    target.currentPriceEditText = finder.castView(view, R.id.current_price, "field 'currentPriceEditText'");
    view = finder.findRequiredView(source, R.id.description, "field 'descriptionEditText'");
    target.descriptionEditText = finder.castView(view, R.id.description, "field 'descriptionEditText'");
    view = finder.findRequiredView(source, R.id.discount, "field 'discountEditText'");
    target.discountEditText = finder.castView(view, R.id.discount, "field 'discountEditText'");
    // post_option is bound to a TextView field, not an EditText, so the cast accepts any TextView
    // in the layout under this id.
    view = finder.findRequiredView(source, R.id.post_option, "field 'postOptionEditText'");
    target.postOptionEditText = finder.castView(view, R.id.post_option, "field 'postOptionEditText'");
    // The containers are bound separately from the text fields inside them because the fragment's
    // checks show and clear their error messages on these containers.
    view = finder.findRequiredView(source, R.id.category_name_container, "field 'categoryNameView'");
    target.categoryNameView = finder.castView(view, R.id.category_name_container, "field 'categoryNameView'");
    view = finder.findRequiredView(source, R.id.origin_price_container, "field 'originPriceView'");
    target.originPriceView = finder.castView(view, R.id.origin_price_container, "field 'originPriceView'");
    view = finder.findRequiredView(source, R.id.item_name_container, "field 'itemNameView'");
    target.itemNameView = finder.castView(view, R.id.item_name_container, "field 'itemNameView'");
    view = finder.findRequiredView(source, R.id.current_price_container, "field 'currentPriceView'");
    target.currentPriceView = finder.castView(view, R.id.current_price_container, "field 'currentPriceView'");
    view = finder.findRequiredView(source, R.id.description_container, "field 'descriptionView'");
    target.descriptionView = finder.castView(view, R.id.description_container, "field 'descriptionView'");
    view = finder.findRequiredView(source, R.id.discount_container, "field 'discountView'");
    target.discountView = finder.castView(view, R.id.discount_container, "field 'discountView'");
    view = finder.findRequiredView(source, R.id.post_option_container, "field 'postOptionContainer'");
    target.postOptionContainer = finder.castView(view, R.id.post_option_container, "field 'postOptionContainer'");
  }

  /**
   * Clears exactly the fields inject set, in the same order. Any access to these fields after
   * reset and before the next inject sees null.
   */
  @Override public void reset(T target) {
    target.scrollView = null;
    target.categoryNameEditText = null;
    target.originPriceEditText = null;
    target.itemNameEditText = null;
    target.currentPriceEditText = null;
    target.descriptionEditText = null;
    target.discountEditText = null;
    target.postOptionEditText = null;
    target.categoryNameView = null;
    target.originPriceView = null;
    target.itemNameView = null;
    target.currentPriceView = null;
    target.descriptionView = null;
    target.discountView = null;
    target.postOptionContainer = null;
  }
}
