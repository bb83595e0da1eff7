/*
 * Shows the driver's trip orders in two tabs, real-time and reservation, each a PagingListView
 * backed by its own OrderAdapter. initViews wires each list to its adapter and starts loading from
 * /api/order/list with an orderType filter. Loaded pages arrive through onContentLoaded and are
 * appended to the adapter's JSONArray. The RadioGroup listener switches which list is visible and
 * restyles the two tabs. When the activity restarts, both adapters are cleared and both lists
 * reloaded, so orders changed on other screens show up again.
 */
package com.dalrerio.android.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.OrderItem;
import com.dalrerio.android.driver.widget.PagingListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends SocketBaseActivity {

    RadioButton realtimeRadio;

    RadioButton reservationRadio;

    RadioGroup tabGroup;

    String placeholderText;
    String cachedTitle = placeholderText;

    PagingListView realtimeList;

    PagingListView reservationList;

    OrderAdapter realtimeAdapter;
    OrderAdapter reservationAdapter;
    RadioButton otherRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The adapters must be cleared before reloading because onContentLoaded appends to any
        // array it already holds. Without the reset, the reloaded pages would be added after the
        // old rows and duplicate them.
        reservationAdapter.setOrders(null);
        realtimeAdapter.setOrders(null);
        realtimeList.reload();
        reservationList.reload();
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("行程订单");
        realtimeRadio = (RadioButton) findViewById(R.id.shishi);
        reservationRadio = (RadioButton) findViewById(R.id.yuyue);
        tabGroup = (RadioGroup) findViewById(R.id.radiogroup);
        realtimeAdapter = new OrderAdapter();
        realtimeList = (PagingListView) findViewById(R.id.shishilist);
        realtimeList.setAdapter(realtimeAdapter);
        // The same adapter is registered twice: once as the BaseAdapter the list draws rows from,
        // and once as the PageLoadListener that receives each loaded page.
        realtimeList.setPagingAdapter(realtimeAdapter);
        realtimeList.setEmpty("暂无实时订单，快去出车接单吧！");
        // Both lists call the same endpoint and differ only by the orderType value in the request
        // body.
        JSONObject payload = new JSONObject();
        try {
            payload.put("orderType", "REALTIME");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        realtimeList.loadUrl(ServerUrls.getBaseUrl() + "/api/order/list", payload);
        reservationAdapter = new OrderAdapter();
        reservationList = (PagingListView) findViewById(R.id.yuyuelist);
        reservationList.setAdapter(reservationAdapter);
        reservationList.setPagingAdapter(reservationAdapter);
        reservationList.setEmpty("暂无预约订单，快去出车接单吧！");
        JSONObject reservationPayload = new JSONObject();
        try {
            reservationPayload.put("orderType", "RESERVATION");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reservationList.loadUrl(ServerUrls.getBaseUrl() + "/api/order/list", reservationPayload);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.shishi:
                        // otherRadio has to be set before highlightTab runs, because highlightTab
                        // restyles it as the unselected tab. It stays null until the first tab
                        // change.
                        otherRadio = reservationRadio;
                        highlightTab(realtimeRadio);
                        reservationList.setVisibility(View.GONE);
                        realtimeList.setVisibility(View.VISIBLE);
                        return;
                    case R.id.yuyue:
                        otherRadio = realtimeRadio;
                        highlightTab(reservationRadio);
                        reservationList.setVisibility(View.VISIBLE);
                        realtimeList.setVisibility(View.GONE);
                        return;
                    default:
                        return;
                }

            }
        });
    }

    public void back(View view) {
        finish();
    }

    /**
     * The selected tab gets 16sp green text and the other tab 15sp dark text, so exactly one of
     * the pair looks highlighted after each change.
     */
    private void highlightTab(RadioButton radio) {
        radio.setTextSize(16.0f);
        radio.setTextColor(getResources().getColor(R.color.color_4caf50));
        otherRadio.setTextColor(getResources().getColor(R.color.color_212121));
        otherRadio.setTextSize(15.0f);
    }

    class OrderAdapter extends BaseAdapter implements PagingListView.PageLoadListener {
        /**
         * Null until the first non-empty page arrives; getCount reports 0 while it is null, so the
         * list shows as empty.
         */
        JSONArray orders;

        public void setOrders(JSONArray data) {
            this.orders = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (this.orders != null) {
                return this.orders.length();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            Object object;
            try {
                object = this.orders.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply positions in the orders array.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row builds its OrderItem and stores it in the tag. A recycled row gets its
            // existing OrderItem back from the ViewHolder instead of building one.
            if (convertView == null) {
                holder = new ViewHolder();
                holder.item = new OrderItem(OrderListActivity.this);
                convertView = holder.item;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The connection state is pushed on every bind, so a recycled row reflects the service
            // state at the moment it is shown.
            holder.item.setConnect(isServiceConnected());
            holder.item.setData((JSONObject) getItem(position));
            return convertView;
        }

        @Override
        public void onContentLoaded(JSONArray content) {
            // An empty page changes nothing and skips notifyDataSetChanged. The first page becomes
            // the array itself; later pages are copied into it one object at a time. For example,
            // 10 held rows plus a page of 5 gives 15. An element that is not a JSONObject is
            // logged and skipped.
            if (content.length() != 0) {
                if (this.orders == null) {
                    this.orders = content;
                } else {
                    for (int i = 0; i < content.length(); i++) {
                        try {
                            this.orders.put(content.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public void onPageLoaded(JSONObject pageInfo) {

        }

        class ViewHolder {
            OrderItem item;
        }
    }
}
