/*
 * Shows one week's earnings from a WeekMoney passed as the serializable "week_money" extra. It
 * displays a date range, a count and an amount for each of five categories (invite-assistant,
 * invite-normal-user, collect, redirect, special task), and a total. onCreate must find the views,
 * then read the extra, then fill the views, because setUpData uses both.
 */
package com.ralmetor.dpxgclerk.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralmetor.base.BaseActivity;
import com.ralmetor.base.model.WeekMoney;
import com.ralmetor.dpxgclerk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ThisWeekCountActivity extends BaseActivity {

    private WeekMoney weekMoney;
    private TextView tvWeekDate;
    private TextView tvClerkInstallCount;
    private TextView tvClerkInstallMoney;
    private TextView tvCommonUserInstallCount;
    private TextView tvCommonUserInstallMoney;
    private TextView tvLikeCount;
    private TextView tvLikeMoney;
    private TextView tvShareCount;
    private TextView tvShareMoney;
    private TextView tvSpecialCount;
    private TextView tvSpecialMoney;
    private TextView tvTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_this_week_count);
        initView();
        initData();
        setUpData();
    }

    /**
     * The range label parses the from and to values as "yyyy-MM-dd HH:mm:ss" and shows each as
     * month and day in the "MM月dd日" pattern, joined by "-".
     */
    private void setUpData() {
        // Both formats use the default time zone, so parsing and formatting cancel out and the day
        // shown matches the input text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        try {
            Date startDate = sdf.parse(weekMoney.getFrom());
            Date endDate = sdf.parse(weekMoney.getTo());
            String date = format.format(startDate) + "-" + format.format(endDate);
            tvWeekDate.setText(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Each number goes through String.valueOf with no decimal or currency formatting, so it
        // appears exactly as its getter's value prints.
        tvClerkInstallCount.setText(String.valueOf(weekMoney.getInviteAssistant()));
        tvClerkInstallMoney.setText(String.valueOf(weekMoney.getInviteAssistantMoney()));
        tvCommonUserInstallCount.setText(String.valueOf(weekMoney.getInviteNormalUser()));
        tvCommonUserInstallMoney.setText(String.valueOf(weekMoney.getInViteNormalUserMoney()));
        tvLikeCount.setText(String.valueOf(weekMoney.getCollect()));
        tvLikeMoney.setText(String.valueOf(weekMoney.getCollectMoney()));
        tvShareCount.setText(String.valueOf(weekMoney.getRedirect()));
        tvShareMoney.setText(String.valueOf(weekMoney.getRedirectMoney()));
        tvSpecialCount.setText(String.valueOf(weekMoney.getSpecialTask()));
        tvSpecialMoney.setText(String.valueOf(weekMoney.getSpecialTaskMoney()));
        tvTotal.setText(String.valueOf(weekMoney.getTotal()));
    }

    private void initData() {
        // getSerializableExtra gives null when the extra is absent. setUpData uses the result
        // without a check, so callers must always supply it.
        weekMoney = (WeekMoney) getIntent().getSerializableExtra("week_money");
    }

    /**
     * Each field is bound to its own label id in activity_this_week_count, and setUpData fills one
     * label per field.
     */
    private void initView() {
        tvWeekDate = (TextView) findViewById(R.id.tv_week_date);
        tvClerkInstallCount = (TextView) findViewById(R.id.tv_clerk_install_count);
        tvClerkInstallMoney = (TextView) findViewById(R.id.tv_clerk_install_money);
        tvCommonUserInstallCount = (TextView) findViewById(R.id.tv_common_user_install_count);
        tvCommonUserInstallMoney = (TextView) findViewById(R.id.tv_common_user_install_money);
        tvLikeCount = (TextView) findViewById(R.id.tv_like_count);
        tvLikeMoney = (TextView) findViewById(R.id.tv_like_money);
        tvShareCount = (TextView) findViewById(R.id.tv_share_count);
        tvShareMoney = (TextView) findViewById(R.id.tv_share_money);
        tvSpecialCount = (TextView) findViewById(R.id.tv_special_count);
        tvSpecialMoney = (TextView) findViewById(R.id.tv_special_money);
        tvTotal = (TextView) findViewById(R.id.tv_total);
    }
}
