/*
 * Shows a list of weekly earnings summaries that is passed in through the launching Intent, using
 * an expandable list. onCreate reads the WeekMoney list once and attaches the inner adapter. That
 * adapter reads moneyList directly by group position. Each week is one group: its header shows the
 * week's date range, and its single child row shows the week's counts and money amounts.
 */
package com.ralmetor.dpxgclerk.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmetor.base.BaseActivity;
import com.ralmetor.base.model.WeekMoney;
import com.ralmetor.dpxgclerk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllCountActivity extends BaseActivity {

    private ExpandableListView listView;
    /**
     * Set once in onCreate from the Intent extra. Group position n in the list maps to
     * moneyList.get(n).
     */
    private List<WeekMoney> moneyList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_count);
        listView= (ExpandableListView) findViewById(R.id.listView);
        Intent intent=getIntent();
        // The "week_moneys" extra must hold an ArrayList of WeekMoney. If the extra is absent,
        // getSerializableExtra returns null, and getGroupCount then throws when it calls size().
        moneyList= (ArrayList<WeekMoney>) intent.getSerializableExtra("week_moneys");
        AllCountAdapter adapter=new AllCountAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Works straight off moneyList by index. getGroup, getChild and every id method return null or
     * 0, so the list view relies only on positions.
     */
    private class AllCountAdapter implements ExpandableListAdapter{

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getGroupCount() {
            return moneyList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each week has exactly one child row, which holds all ten of its figures.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled header view is reused. item_week_date is inflated only when the list view
            // supplies no view to recycle.
            View v=convertView;
            if(v==null){
                v=View.inflate(AllCountActivity.this, R.layout.item_week_date, null);
            }

            // The expanded flag comes from the list view on each bind, so the open or close icon
            // is reset every time the view is reused.
            if(isExpanded){
                ((ImageView)v.findViewById(R.id.iv_group_icon)).setImageResource(R.drawable.icon_group_open);

            }else{
                ((ImageView)v.findViewById(R.id.iv_group_icon)).setImageResource(R.drawable.icon_group_close);
            }

            // The first format reads the stored timestamps. The second renders each endpoint as a
            // two-digit month followed by 月, then a two-digit day followed by 日, with both
            // endpoints joined by "-".
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat format=new SimpleDateFormat("MM月dd日");
            String date = null;
            try {
                // Both getFrom and getTo must match the yyyy-MM-dd HH:mm:ss pattern. If either
                // fails to parse, control jumps to the catch block before setText runs, so a
                // recycled header keeps the previous week's date text.
                Date startDate = sdf.parse(moneyList.get(groupPosition).getFrom());
                Date endDate = sdf.parse(moneyList.get(groupPosition).getTo());

                date = format.format(startDate) + "-" + format.format(endDate);
                ((TextView)v.findViewById(R.id.tv_week_date)).setText(date);
            } catch (ParseException e) {
                // The parse error is only logged. The header is still returned, showing its icon
                // but no new date.
                e.printStackTrace();
            }

            return v;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View v = convertView;
            if(v==null){
                // A recycled child view is reused. Otherwise the item_week_count layout is
                // inflated.
                v = View.inflate(AllCountActivity.this,R.layout.item_week_count,null);
            }
            TextView tvClerkInstallCount = (TextView) v.findViewById(R.id.tv_clerk_install_count);
            TextView tvClerkInstallMoney = (TextView) v.findViewById(R.id.tv_clerk_install_money);
            TextView tvCommonUserInstallCount = (TextView) v.findViewById(R.id.tv_common_user_install_count);
            TextView tvCommonUserInstallMoney = (TextView) v.findViewById(R.id.tv_common_user_install_money);
            TextView tvLikeCount = (TextView) v.findViewById(R.id.tv_like_count);
            TextView tvLikeMoney = (TextView) v.findViewById(R.id.tv_like_money);
            TextView tvShareCount = (TextView) v.findViewById(R.id.tv_share_count);
            TextView tvShareMoney = (TextView) v.findViewById(R.id.tv_share_money);
            TextView tvSpecialCount = (TextView) v.findViewById(R.id.tv_special_count);
            TextView tvSpecialMoney = (TextView) v.findViewById(R.id.tv_special_money);

            // The five count/money pairs are listed in the order assistant invites, normal-user
            // invites, collects, redirects and special tasks. Each value is shown through
            // String.valueOf, so it appears in Java's default text form for its type.
            tvClerkInstallCount.setText(String.valueOf(moneyList.get(groupPosition).getInviteAssistant()));
            tvClerkInstallMoney.setText(String.valueOf(moneyList.get(groupPosition).getInviteAssistantMoney()));
            tvCommonUserInstallCount.setText(String.valueOf(moneyList.get(groupPosition).getInviteNormalUser()));
            tvCommonUserInstallMoney.setText(String.valueOf(moneyList.get(groupPosition).getInViteNormalUserMoney()));
            tvLikeCount.setText(String.valueOf(moneyList.get(groupPosition).getCollect()));
            tvLikeMoney.setText(String.valueOf(moneyList.get(groupPosition).getCollectMoney()));
            tvShareCount.setText(String.valueOf(moneyList.get(groupPosition).getRedirect()));
            tvShareMoney.setText(String.valueOf(moneyList.get(groupPosition).getRedirectMoney()));
            tvSpecialCount.setText(String.valueOf(moneyList.get(groupPosition).getSpecialTask()));
            tvSpecialMoney.setText(String.valueOf(moneyList.get(groupPosition).getSpecialTaskMoney()));
            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows only display figures and cannot be selected.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            // Returns false even when moneyList has no entries, so the list view never treats the
            // adapter as empty.
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {

        }

        @Override
        public void onGroupCollapsed(int groupPosition) {

        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            // With hasStableIds false, every combined id is 0, and the list view cannot tell rows
            // apart by id.
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }
    }
}
