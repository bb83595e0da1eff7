/*
 * Shows two ranked lists, one from typeData and one from roadData, both taken from a single paged
 * request to the highSection endpoint. The adapter is registered as the list's paging adapter, and
 * its onPageLoaded stores both arrays. The radio buttons only restyle the tabs and decide, through
 * projectRadio.isChecked, which array getCount, getItem and getView read, so switching tabs never
 * sends a new request.
 */
package com.dalrerio.android.driver.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.PagingListView;
import com.dalrerio.android.driver.widget.ViolationOfLawsItemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高发项目
 */

public class ViolationOfLawsHignProjectActivity extends SocketBaseActivity {
    RadioButton projectRadio;
    RadioButton roadRadio;
    /**
     * Holds whichever tab is not selected so highlightTab can dim it. The listener assigns it
     * before every highlightTab call.
     */
    RadioButton otherRadio;
    RadioGroup typeRadioGroup;
    PagingListView projectList;
    HighProjectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violation_of_laws_hign_project);
        initViews();
    }

    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.title_text)).setText("违章高发");
        projectRadio = (RadioButton)findViewById(R.id.project);
        roadRadio = (RadioButton)findViewById(R.id.road);
        typeRadioGroup = (RadioGroup)findViewById(R.id.radiogroup);

        projectList = (PagingListView)findViewById(R.id.projectlist);
        adapter = new HighProjectAdapter();
        projectList.setAdapter(adapter);
        // One adapter is both the row adapter and the page listener, so loaded data and displayed
        // rows share the same arrays.
        projectList.setPagingAdapter(adapter);
        projectList.setUrl(ServerUrls.getBaseUrl()+"/api/violation/highSection");
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.project:
                        otherRadio = roadRadio;
                        highlightTab(projectRadio);
                        break;

                    case R.id.road:

                        otherRadio = projectRadio;
                        highlightTab(roadRadio);
                        break;
                }
                // Redraws the rows from the other stored array; no new request is made.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void back(View view) {
        finish();
    }

    /**
     * The selected tab gets size 16 and the accent color, and the other tab gets size 15 and the
     * plain color. otherRadio must already be set.
     */
    private void highlightTab(RadioButton tab) {
        tab.setTextSize(16);
        tab.setTextColor(getResources().getColor(R.color.color_f77025));
        otherRadio.setTextColor(getResources().getColor(R.color.color_212121));
        otherRadio.setTextSize(15);
    }

    class HighProjectAdapter extends BaseAdapter implements PagingListView.PageLoadListener {

        /**
         * Both arrays start empty, so getCount returns 0 until a page has been loaded.
         */
        JSONArray typeRecords = new JSONArray();
        JSONArray roadRecords = new JSONArray();
        class ItemHolder {
            ViolationOfLawsItemView itemView;
        }

        @Override
        public int getCount() {

            return projectRadio.isChecked() ? typeRecords.length() : roadRecords.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // A position outside the chosen array throws JSONException, which is logged and
                // becomes a null return.
                return projectRadio.isChecked() ? typeRecords.get(position) : roadRecords.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                holder.itemView = new ViolationOfLawsItemView(ViolationOfLawsHignProjectActivity.this);
                convertView = holder.itemView;
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            final JSONObject item = (JSONObject) getItem(position);
            if(item != null)
            {
                //设置对应的值
                try {
                    holder.itemView.setProject(item.getString("sectionName"));
                    holder.itemView.setNumber(item.getString("sectionNumber"));
                    // Rows 0, 1 and 2 each get their own number color, and every later row uses
                    // #000000. Colors follow the position in the array currently shown.
                    if(position ==0)
                    {
                        holder.itemView.setNumberColor(Color.parseColor("#ff4343"));
                    }else if(position ==1)
                    {
                        holder.itemView.setNumberColor(Color.parseColor("#e26f41"));
                    }else if(position ==2)
                    {
                        holder.itemView.setNumberColor(Color.parseColor("#ffbb43"));
                    }else
                    {
                        holder.itemView.setNumberColor(Color.parseColor("#000000"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }

        @Override
        public void onContentLoaded(JSONArray result) {

        }

        @Override
        public void onPageLoaded(JSONObject result) {
            try {
                JSONObject data = result.getJSONObject("data");

                // Both arrays are replaced from one response. If roadData is missing, the
                // exception skips the notify, but typeRecords has already been replaced.
                typeRecords = data.getJSONArray("typeData");
                roadRecords = data.getJSONArray("roadData");
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
