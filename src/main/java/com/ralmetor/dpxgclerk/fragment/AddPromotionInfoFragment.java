/*
 * Collects a promotion's area, description, start date, end date and comment in a form fragment.
 * Area and both dates are not typed: focusing their fields opens a list or date dialog, which
 * writes the choice into the text field and into area, startDate or endDate at once. info and
 * comment are copied from their fields only when checkData runs, which validates all five fields
 * and marks empty ones with errors on their TextInputLayout wrappers. Dates are kept as unpadded
 * year-month-day strings with 1-based months, and the date dialogs split these strings on '-' to
 * compare them.
 */
package com.ralmetor.dpxgclerk.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralmetor.base.BaseFragment;
import com.ralmetor.base.util.ToastUtil;
import com.ralmetor.dpxgclerk.R;

import java.util.Calendar;

public class AddPromotionInfoFragment extends BaseFragment {

    /**
     * The order matters, because the chosen item's index, not its label, is what gets stored in
     * area.
     */
    private String[] AREA_LIST = {"店内", "商场"};

    @InjectView(R.id.scroll_view)
    ScrollView scrollView;

    @InjectView(R.id.area_container)
    TextInputLayout areaView;
    @InjectView(R.id.info_container)
    TextInputLayout infoView;
    @InjectView(R.id.start_date_container)
    TextInputLayout startDateView;
    @InjectView(R.id.end_date_container)
    TextInputLayout endDateView;
    @InjectView(R.id.comment_container)
    TextInputLayout commentView;

    @InjectView(R.id.area)
    EditText areaEditText;
    @InjectView(R.id.info)
    EditText infoEditText;
    @InjectView(R.id.start_date)
    EditText startDateEditText;
    @InjectView(R.id.end_date)
    EditText endDateEditText;
    @InjectView(R.id.comment)
    EditText commentEditText;

    /**
     * Defaults to 0, the same as the first list index, so getArea cannot show whether anything was
     * picked; checkArea therefore tests the text field instead.
     */
    private int area;
    /**
     * info and comment stay null until a successful checkInfo or checkComment, and startDate and
     * endDate stay null until a date is accepted in a dialog.
     */
    private String info;
    private String startDate;
    private String endDate;
    private String comment;

    public int getArea() {
        return area;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getInfo() {
        return info;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_add_promotion_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the listeners below are set, because the view fields are null until
        // injection fills them.
        ButterKnife.inject(this, view);

        // The dialog opens only when focus arrives, so tapping a field that already has focus
        // fires no focus change and does not reopen it.
        areaEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //开启AlertDialog
                    showSelectAreaDialog();
                }
            }
        });

        startDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showSelectActivityStartDateDialog();
                }
            }
        });

        endDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showSelectActivityEndDateDialog();
                }
            }
        });


    }

    /**
     * Picking an item sets both the visible label and the index. The dismiss listener runs
     * checkArea, so closing the dialog without a choice leaves the required-field error showing on
     * an empty area.
     */
    private void showSelectAreaDialog() {
        new AlertDialog.Builder(getActivity(), R.style.DpxgTheme_AlertDialog)
                .setTitle("选择区域")
                .setItems(AREA_LIST, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        areaEditText.setText(AREA_LIST[which]);
                        area = which;
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        checkArea();
                    }
                })
                .show();
    }

    private void showSelectActivityEndDateDialog() {
        // The end picker opens at the start date and compares against it, so it cannot work until
        // a start date exists.
        if (TextUtils.isEmpty(startDate)) {
            ToastUtil.makeToast(getContext(), "请先选择活动开始时间");
        } else {
            Calendar cal = Calendar.getInstance();
            final int nowYear = cal.get(Calendar.YEAR);
            final int nowMonth = cal.get(Calendar.MONTH) + 1;
            final int nowDay = cal.get(Calendar.DAY_OF_MONTH);

            // Each part is parsed as a 1-based number; a stored month 3 is later passed to the
            // picker as 2, because the picker counts months from 0.
            final int startYear = Integer.parseInt(startDate.split("-")[0]);
            final int startMonth = Integer.parseInt(startDate.split("-")[1]);
            final int startDay = Integer.parseInt(startDate.split("-")[2]);

            DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Makes the picker's 0-based month comparable with nowMonth and with the
                    // stored strings.
                    monthOfYear += 1;
                    //选择的时间小于现在的时间就不能点确定
                    if (year < nowYear | (year == nowYear && nowMonth > monthOfYear) | (year == nowYear && nowMonth == monthOfYear && dayOfMonth < nowDay)) {
                        ToastUtil.makeToast(getContext(), "活动结束时间要大于活动开始时间");
                    } else if (year < startYear | (year == startYear && monthOfYear < startMonth) | (year == startYear && monthOfYear == startMonth && dayOfMonth < startDay)) {
                        ToastUtil.makeToast(getContext(), "活动结束时间要大于活动开始时间");
                    } else {
                        // Stored without zero padding, for example month 3 and day 5 give "-3-5"
                        // at the end, which is the form the split-based parsing expects.
                        endDate = year + "-" + monthOfYear + "-" + dayOfMonth;
                        endDateEditText.setText(endDate);
                    }
                }
            }, startYear, startMonth - 1, startDay);
            dialog.show();
        }
    }

    /**
     * Opens at today's date, with the month shifted back to 0-based for the picker. Today itself
     * is accepted, and only days strictly before it are refused.
     */
    private void showSelectActivityStartDateDialog() {
        Calendar cal = Calendar.getInstance();
        final int nowYear = cal.get(Calendar.YEAR);
        final int nowMonth = cal.get(Calendar.MONTH) + 1;
        final int nowDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                monthOfYear += 1;
                //选择的时间小于现在的时间就不能点确定
                if (year < nowYear | (year == nowYear && nowMonth > monthOfYear) | (year == nowYear && nowMonth == monthOfYear && dayOfMonth < nowDay)) {
                    ToastUtil.makeToast(getContext(), "活动开始时间要大于今天");
                } else {
                    startDate = year + "-" + monthOfYear + "-" + dayOfMonth;
                    startDateEditText.setText(startDate);
                    // An end date before the new start is cleared, so it has to be picked again.
                    if (!TextUtils.isEmpty(endDate)) {
                        String[] end = endDate.split("-");
                        int endYear = Integer.parseInt(end[0]), endMonth = Integer.parseInt(end[1]), endDay = Integer.parseInt(end[2]);
                        // The new start is compared with the stored end. For example, if both are
                        // in the same year and the start month is 7 while the end month is 6, the
                        // second clause clears the end. A start equal to the end keeps it.
                        if (year > endYear | (year == endYear && monthOfYear > endMonth) | (year == endYear && monthOfYear == endMonth && dayOfMonth > endDay)) {
                            endDate = null;
                            endDateEditText.setText(null);
                        }
                    }
                }
            }
        }, nowYear, nowMonth - 1, nowDay);
        dialog.show();

    }


    /**
     * Each check runs into its own variable before the results are combined, so all five run.
     * Every empty field gets its error at once, and info and comment are captured even if an
     * earlier field fails.
     */
    public boolean checkData() {
        boolean areaValid = checkArea();
        boolean infoValid = checkInfo();
        boolean startDateValid = checkStartDate();
        boolean endDateValid = checkEndDate();
        boolean commentValid = checkComment();
        return areaValid && infoValid && startDateValid && endDateValid && commentValid;
    }

    /**
     * An empty field sets the required-field error and returns false. A filled one removes any
     * earlier error, so a correction clears the message.
     */
    private boolean checkArea() {
        String text = areaEditText.getText().toString();
        boolean valid = true;
        if (TextUtils.isEmpty(text)) {
            areaView.setError("该字段为必填字段");
            valid = false;
        } else {
            areaView.setError(null);
        }
        return valid;
    }

    /**
     * On success, the typed text is also stored in info. On failure, info keeps whatever the last
     * successful check stored.
     */
    private boolean checkInfo() {
        String text = infoEditText.getText().toString();
        boolean valid = true;
        if (TextUtils.isEmpty(text)) {
            infoView.setError("该字段为必填字段");
            valid = false;
        } else {
            info = text;
            infoView.setError(null);
        }
        return valid;
    }

    /**
     * Checks only that a date is present; the order between start and end is enforced in the
     * pickers.
     */
    private boolean checkStartDate() {
        String text = startDateEditText.getText().toString();
        boolean valid = true;
        if (TextUtils.isEmpty(text)) {
            startDateView.setError("该字段为必填字段");
            valid = false;
        } else {
            startDateView.setError(null);
        }
        return valid;
    }

    /**
     * An end date that was cleared because a later start was picked shows up here as empty and
     * gets the required-field error.
     */
    private boolean checkEndDate() {
        String text = endDateEditText.getText().toString();
        boolean valid = true;
        if (TextUtils.isEmpty(text)) {
            endDateView.setError("该字段为必填字段");
            valid = false;
        } else {
            endDateView.setError(null);
        }
        return valid;
    }

    /**
     * Like checkInfo, stores the text into comment only when it is not empty.
     */
    private boolean checkComment() {
        String text = commentEditText.getText().toString();
        boolean valid = true;
        if (TextUtils.isEmpty(text)) {
            commentView.setError("该字段为必填字段");
            valid = false;
        } else {
            comment = text;
            commentView.setError(null);
        }
        return valid;
    }
}
