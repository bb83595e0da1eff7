/*
 * Single-choice list dialog over a JSONArray of JSONObjects, with each row showing the string
 * stored under displayKey. Data comes either from setData or from requestData, which fetches it
 * over the network. Both replace the shared data field and notify DataAdapter, which reads that
 * field directly on every call. Selecting a row dismisses the dialog and then passes that row's
 * JSONObject to the listener, if one was given. setDisplayKey must be called before rows are
 * drawn, otherwise every label lookup fails.
 */
package com.dalrerio.android.driver.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.ScreenTools;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.utils.JsonRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

public class SelectDialog extends Dialog {
    Context context;
    ListView listView;
    TextView emptyView;
    JSONArray data;
    ItemSelectListener listener;
    String displayKey;
    DataAdapter adapter;
    TextView titleText;
    public SelectDialog(Context context,ItemSelectListener listener,boolean wrapHeight) {
        super(context, R.style.Dialog);
        this.context=context;
        this.listener=listener;
        initWindow(wrapHeight);
        // Tapping outside the dialog closes it without calling the listener.
        setCanceledOnTouchOutside(true);
        initViews(context);
    }
    private void initWindow(boolean wrapHeight){
        Window window=this.getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        params.x=0;
        params.width= ScreenTools.GetIntScreenWidth(context) * 4 / 5;
        if(wrapHeight){
            params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        }else{
            // With wrapHeight false the list gets half the screen height, e.g. 1920 px tall gives
            // 960, and longer lists scroll inside it.
            params.height=ScreenTools.GetIntScreenHeight(context)/2;
        }
        params.alpha=1.0f;
        params.gravity=Gravity.CENTER;
        window.setAttributes(params);
    }
    private void initViews(Context context){
        View view= LayoutInflater.from(context).inflate(R.layout.select_dialog,null);
        listView=(ListView)view.findViewById(R.id.list);
        emptyView=(TextView)view.findViewById(R.id.empty);
        titleText=(TextView)view.findViewById(R.id.title);
        setContentView(view);
        adapter=new DataAdapter();
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the listener runs, and the listener receives
                // whatever getItem returns, including null if the entry can't be read.
                dismiss();
                if (listener != null) {
                    JSONObject item = (JSONObject) adapter.getItem(position);
                    listener.onItemSelected(item);
                }
            }
        });
    }

    public void setTitleText(String title){
        titleText.setText(title);
    }
    public void setDisplayKey(String key){
        displayKey=key;
    }


    public void setData(JSONArray data) {
        this.data = data;
        adapter.notifyDataSetChanged();
    }
    public void requestData(String url, JSONObject postData){
        new JsonRequest(url, postData, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LogUtil.YJJOut("getMoney:" + response.toString());
                try {
                    // Only a resultCode of 0 replaces the data; any other code leaves the current
                    // rows and the empty-view text unchanged.
                    if (response.getInt("resultCode") == 0) {
                        data=response.getJSONArray("data");
                       adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    emptyView.setText("获取失败!");
                }
            }

            @Override
            public void onFailure(String message) {
                // Network failures show the same text in the empty view plus a toast, and data
                // keeps its previous value.
                emptyView.setText("获取失败!");
                ToastUtil.show("获取失败");
            }
        });
    }
    class DataAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // The "no data" text is set only once data is non-null. While nothing is loaded, the
            // empty view keeps the text from the layout; after an empty array arrives, it reads as
            // no data.
            int count=0;
            if(data!=null){
                emptyView.setText("没有获取到数据!");
                count=data.length();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            if(data!=null){
                try {
                    return data.get(position);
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
            View v;
            // Rows are plain TextViews built in code and recycled through convertView, each
            // keeping its ViewHolder in its tag. Sizes scale with screen height, e.g. 1920 px
            // gives a 128 px row and 96 px of left padding.
            if(convertView==null){
                holder=new ViewHolder();
                holder.label=new TextView(context);
                holder.label.setHeight(ScreenTools.GetIntScreenHeight(context)/15);
                holder.label.setGravity(Gravity.CENTER_VERTICAL);
                holder.label.setPadding(ScreenTools.GetIntScreenHeight(context)/20,0,0,0);
                holder.label.setTextSize(15);
                holder.label.setTextColor(Color.parseColor("#4B4B4B"));
                v=holder.label;
                v.setTag(holder);
            }else{
                v=convertView;
                holder=(ViewHolder) v.getTag();
            }
            try {
                JSONObject item=data.getJSONObject(position);
                holder.label.setText(item.getString(displayKey));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return v;
        }
        class ViewHolder{
            TextView label;
        }
    }
    public interface ItemSelectListener{
        /**
         * item 每行的数据
         * */
        void onItemSelected(JSONObject item);
    }
}
