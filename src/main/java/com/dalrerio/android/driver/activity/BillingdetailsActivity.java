/*
 * Lists account journal entries for one day. A PagingListView fetches pages from
 * /api/accountJournal/list with a transactionTimes date parameter and hands each page to
 * JournalAdapter. The adapter appends the page's rows in onContentLoaded and writes the page's
 * "accessory" value into the income total in onPageLoaded. Tapping the date header opens a
 * DateSelectDialog; choosing a date overwrites the request parameter and empties the adapter's
 * rows.
 */
package com.dalrerio.android.driver.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.utils.DateUtils;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.CircleImageView;
import com.dalrerio.android.driver.widget.DateSelectDialog;
import com.dalrerio.android.driver.widget.PagingListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingdetailsActivity extends SocketBaseActivity implements View.OnClickListener {
    TextView yearText;
    TextView usernameText;
    TextView moneyText;
    PagingListView listView;
    CircleImageView userIcon;
    int currentYear;
    int currentMonth;
    int currentDay;
    JournalAdapter adapter;
    DateSelectDialog datePicker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billingdetails);
        // initViews has to run first because the avatar, date text and dialog callback below all
        // use views it looks up.
        initViews();
        if (UserEntity.getInstance().getAvatar() != null) {
            userIcon.setImageBitmap(UserEntity.getInstance().getAvatar());
        }
        initDate();
        yearText.setText(DateUtils.formatTime(System.currentTimeMillis(), "yyyy年MM月dd日"));
        // The same timestamp is formatted twice: the header gets the Chinese year-month-day form,
        // and the request gets yyyy-MM-dd.
        datePicker = new DateSelectDialog(BillingdetailsActivity.this) {
            @Override
            public void onDateSelected(long date) {
                yearText.setText(DateUtils.formatTime(date, "yyyy年MM月dd日"));
                listView.putParam("transactionTimes", DateUtils.formatTime(date, "yyyy-MM-dd"));
                // Rows are reset to an empty array rather than null, so the next page is appended
                // into this array by the put loop in onContentLoaded.
                adapter.setItems(new JSONArray());
            }
        };

    }

    /**
     * Splits the current "yyyy-MM-dd" string on "-" and parses each part as an int, so a month
     * written "03" is stored as 3.
     */
    private void initDate() {
        String[] arg = DateUtils.getCurrentTime("yyyy-MM-dd").split("-");
        currentYear = Integer.parseInt(arg[0]);
        currentMonth = Integer.parseInt(arg[1]);
        currentDay = Integer.parseInt(arg[2]);

    }


    public void back(View v) {
        finish();
    }
    @Override
    protected void initViews() {
        TextView topTitleBarText = (TextView) findViewById(R.id.title_text);
        topTitleBarText.setText("账单明细");

        yearText = (TextView) findViewById(R.id.year);
        usernameText = (TextView) findViewById(R.id.username);
        moneyText = (TextView) findViewById(R.id.monry);
        listView = (PagingListView) findViewById(R.id.list);
        userIcon = (CircleImageView) findViewById(R.id.user_icon);

        adapter = new JournalAdapter();

        JSONObject params = new JSONObject();
        try {
            params.put("transactionTimes", DateUtils.getCurrentTime("yyyy-MM-dd"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The first request uses today's date under the same key that the date dialog later
        // overwrites with putParam.
        listView.loadUrl(ServerUrls.getBaseUrl() + "/api/accountJournal/list", params);
        listView.setEmpty("暂无账单明细");
        // The adapter is registered twice: as the page-load listener that receives data, and as
        // the list's view adapter.
        listView.setPagingAdapter(adapter);
        listView.setAdapter(adapter);
        usernameText.setText(UserEntity.getInstance().getUserName()+"共收入");
        yearText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.year:
                datePicker.show();
                break;
        }
    }

    class JournalAdapter extends BaseAdapter implements PagingListView.PageLoadListener {

        JSONArray items;

        class ViewHolder {
            TextView titleText;
            TextView timeText;
            TextView moneyText;

            public ViewHolder(View view) {
                titleText = (TextView) view.findViewById(R.id.title);
                timeText = (TextView) view.findViewById(R.id.time);
                moneyText = (TextView) view.findViewById(R.id.money_item);
            }
        }

        @Override
        public int getCount() {
            // A null items array counts as zero rows, which is the state before the first page
            // arrives.
            return items != null ? items.length() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (items != null) {
                try {
                    // An out-of-range or non-object position throws JSONException here; it is
                    // logged and null is returned.
                    return items.getJSONObject(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(BillingdetailsActivity.this).inflate(R.layout.billingdetails_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject item = (JSONObject) getItem(position);
            try {
                holder.timeText.setText(item.getString("transactionTime"));
                // Only "EXPENDITURE" rows show as a withdrawal with a minus sign; any other type
                // is shown as order income titled with orderCode. For example, payments "12.50"
                // becomes "-12.50" or "+12.50". A missing key throws, and the exception is logged,
                // leaving a recycled row's earlier texts in place.
                if (item.getString("transactionType").equals("EXPENDITURE")) {
                    holder.titleText.setText("提现");
                    holder.moneyText.setText("-" + item.getString("payments"));
                    holder.moneyText.setTextColor(Color.parseColor("#555555"));
                } else {
                    holder.titleText.setText("订单" + item.getString("orderCode"));
                    holder.moneyText.setText("+" + item.getString("payments"));
                    holder.moneyText.setTextColor(Color.parseColor("#555555"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public void setItems(JSONArray items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public void onContentLoaded(JSONArray jsonArray) {
            // An empty page returns early, so no refresh is triggered.
            if (jsonArray.length() == 0) {
                return;
            }
            if (items == null) {
                items = jsonArray;
            } else {
                // Copies rows one at a time into the existing array. An entry that is not an
                // object throws, is logged and skipped, and the loop continues.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        items.put(jsonArray.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onPageLoaded(JSONObject result) {
            try {
                // The total is replaced by each page's "accessory" value, not added to the earlier
                // value.
                moneyText.setText(result.getString("accessory"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
