/*
 * Shows violation records that arrive as JSON text in the data extra; this screen loads nothing
 * from the network. onCreate builds the list and adapter in initViews first, then parses the extra
 * and gives the array to RecordListAdapter. Each row is backed by one JSONObject from that array,
 * passed to a ViolatonOfLawsListItemView.
 */
package com.dalrerio.android.driver.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.widget.PagingListView;
import com.dalrerio.android.driver.widget.ViolatonOfLawsListItemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 违章记录
 */

public class ViolatonOfLawsListActivity extends SocketBaseActivity {
    PagingListView recordList;
    RecordListAdapter recordAdapter;
    String dataJson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violaton_of_laws_list);
        initViews();
        // An empty string keeps the adapter's initial empty array. Text that cannot be parsed is
        // only logged, which also leaves the list empty.
        dataJson = getIntent().getExtras().getString("data");
        if(TextUtils.isEmpty(dataJson)){
            recordAdapter.setRecords(null);
        }else {
            try {

                recordAdapter.setRecords(new JSONArray(dataJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.title_text)).setText("违章记录查询");
        recordList = (PagingListView)findViewById(R.id.list);
        recordList.setEmpty("恭喜您，暂无违章记录");
        recordList.setDivider(null);
        recordAdapter = new RecordListAdapter();
        recordList.setAdapter(recordAdapter);
        recordList.setIsLast(true);
    }

    class RecordListAdapter extends BaseAdapter {

        JSONArray records = new JSONArray();
        class RecordItemHolder {
            ViolatonOfLawsListItemView itemView;
        }

        /**
         * Null or empty input does not replace the current records but still triggers a refresh,
         * so an array set earlier stays on screen.
         */
        public void setRecords(JSONArray results) {
            if(results == null || results.length() == 0) {
                notifyDataSetChanged();
                return;
            }
            records = results;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return records.length();

        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            try {
                object = records.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordItemHolder holder;
            // Rows are reused: each item view is created once and found again through its tag.
            if (convertView == null) {
               holder = new RecordItemHolder();
                holder.itemView = new ViolatonOfLawsListItemView(ViolatonOfLawsListActivity.this);
                convertView = holder.itemView;
                convertView.setTag(holder);
            } else {
                holder = (RecordItemHolder) convertView.getTag();
            }
            // getItem returns null when the index cannot be read, and that null is passed to
            // setData as it is.
            final JSONObject item = (JSONObject) getItem(position);


            holder.itemView.setData(item);
            return convertView;
        }
    }
}
