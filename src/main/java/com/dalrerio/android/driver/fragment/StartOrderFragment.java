/*
 * Shows three tabbed, paged message lists (system, enterprise, industry) that share one list URL
 * and differ only in their messageType parameter. summaryTask fetches unread counts per type,
 * updates the three tab badges and reloads the visible list when it has unread messages; it runs
 * on every onResume and whenever an "account_withdraw_action" broadcast arrives. Tapping a message
 * marks it read, posts it to the respond endpoint and opens WithdrawNoticeActivity with the item.
 * currentTab, the unread counters and the handler are shared by the click handlers, the tasks and
 * the receiver; onDestroy cancels the tasks, nulls the handler and unregisters the receiver.
 */
package com.dalrerio.android.driver.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.ContextUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.activity.MainActivity;
import com.dalrerio.android.driver.activity.WithdrawNoticeActivity;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.NetworkUtils;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.MessageItem;
import com.dalrerio.android.driver.widget.MessageView;
import com.dalrerio.android.driver.widget.PagingListView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

public class StartOrderFragment extends Fragment implements View.OnClickListener {
	
	TextView durationText;
	TextView earningsText;
	MainActivity mainActivity;
	/**
	 * Registered in onCreateView and unregistered in onDestroy, so it lives as long as the
	 * fragment instance.
	 */
	MyBroadcast receiver;
	
	MessageView sysMessView;
	MessageView institutionMessView;
	MessageView industryMessView;
	MessageView selectedMessView;
	
	MessageListAdapter sysAdapter;
	MessageListAdapter enterpriseAdapter;
	MessageListAdapter industryAdapter;
	PagingListView sysList;
	PagingListView enterpriseList;
	PagingListView industryList;
	PagingListView currentList;
	
	/**
	 * Latest unread counts from the summary response; the tab click handlers read them to decide
	 * whether to reload a list.
	 */
	int sysUnread;
	int industryUnread;
	int enterpriseUnread;
	
	/**
	 * These values are both the messageType request parameters and the keys of the summary
	 * response's data object, so they must match the server on both sides.
	 */
	final String systemType = "SYSTEM";
	final String enterpriseType = "QY";
	final String industryType = "HY";
	final String messageTypeKey = "messageType";
	final String listUrl = ServerUrls.getBaseUrl() + "/api/message/list";
	
	/**
	 * Compile-time constants, which lets them serve as switch case labels.
	 */
	final int tabSys = 1;
	final int tabEnterprise = 2;
	final int tabIndustry = 3;
	
	int currentTab = tabSys;
	/**
	 * 1 * 60 * 1000 = 60000 ms, the delay used by both tasks when they reschedule.
	 */
	final int refreshInterval = 1 * 60 * 1000;
	
	double durationHours = 0.1;
	
	
	Handler handler = new Handler();
	Runnable durationTask = new Runnable() {
		@Override
		public void run() {
			durationHours = durationHours + 0.1;
			NumberFormat df = new DecimalFormat("0.0 ");
			// Formatting to one decimal and parsing back removes floating-point drift: 0.2 + 0.1
			// gives 0.30000000000000004, which formats to "0.3 " and parses to 0.3.
			durationHours = Double.parseDouble(df.format(durationHours));
			String durationValue = String.format(getResources().getString(R.string.duration), durationHours+"", orderCount+"");
			durationText.setText(durationValue);
			String earningsValue = String.format(getResources().getString(R.string.earnings), "100", "99");
			earningsText.setText(earningsValue);
			// Reschedules itself every refreshInterval until removed in onDestroy.
			handler.postDelayed(durationTask, refreshInterval);
		}
	};

	/**
	 * Static, so the count is shared by every instance and survives fragment recreation.
	 */
	public static int orderCount = 0;

	Runnable summaryTask = new Runnable() {
		@Override
		public void run() {
			new JsonRequest(ServerUrls.getBaseUrl() + "/api/message/summarize", null, new JsonCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					try {
						// The three getInt calls throw if any type key is missing, which skips
						// every badge update for that response.
						if(response.getInt("resultCode") == 0){
							JSONObject data = response.getJSONObject("data");
							sysUnread = data.getInt(systemType);
							industryUnread = data.getInt(industryType);
							enterpriseUnread = data.getInt(enterpriseType);
							sysMessView.setMesUnread(sysUnread);
							institutionMessView.setMesUnread(enterpriseUnread);
							industryMessView.setMesUnread(industryUnread);
							// Only the tab on screen is reloaded, and only when it has unread
							// messages; clear empties the adapter before reload so pages are not
							// appended to stale items.
							switch (currentTab){
								case tabSys:
									if(sysUnread > 0){
										sysAdapter.clear();
										sysList.reload();
									}
									break;
								case tabEnterprise:
									if(enterpriseUnread > 0){
										enterpriseAdapter.clear();
										enterpriseList.reload();
									}
									break;
								case tabIndustry:
									if(industryUnread > 0){
										industryAdapter.clear();
										industryList.reload();
									}
									break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String error) {
					// 页面销毁后 handler 为 null
					if(handler != null){
						// A new summary run is scheduled only from here; after a successful
						// response the next run comes from onResume or the broadcast receiver.
						handler.postDelayed(summaryTask, refreshInterval);
					}
				}
			});
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the unread counts each time the fragment returns to the foreground.
		handler.post(summaryTask);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(durationTask);
		handler.removeCallbacks(summaryTask);
		// Nulling the handler lets a late summary failure callback see that the page is gone and
		// not reschedule.
		handler = null;
		try{
			// unregisterReceiver throws if the receiver is not registered, which the catch
			// absorbs.
			getActivity().unregisterReceiver(receiver);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		container.setBackgroundResource(R.color.color_transparent);
		View view = inflater.inflate(R.layout.fragment_start_order, container, false);
		durationText = (TextView)view.findViewById(R.id.duration);
		earningsText = (TextView)view.findViewById(R.id.earnings);
		sysMessView = (MessageView)view.findViewById(R.id.sys_mess);
		institutionMessView = (MessageView)view.findViewById(R.id.institutions_mes);
		industryMessView = (MessageView)view.findViewById(R.id.industry_mess);
		sysMessView.setOnClickListener(this);
		institutionMessView.setOnClickListener(this);
		industryMessView.setOnClickListener(this);
		
		// Each list gets its own parameter object differing only in messageType; the JSONException
		// catch cannot fire for these non-null string values.
		JSONObject sysParams = new JSONObject();
		JSONObject enterpriseParams = new JSONObject();
		JSONObject industryParams = new JSONObject();
		try {
			sysParams.put(messageTypeKey, systemType);
			enterpriseParams.put(messageTypeKey, enterpriseType);
			industryParams.put(messageTypeKey, industryType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sysAdapter = new MessageListAdapter();
		sysList = (PagingListView)view.findViewById(R.id.list_sys);
		sysList.setAdapter(sysAdapter);
		sysList.setPagingAdapter(sysAdapter);
		sysList.setEmpty("暂无系统消息");
		sysList.setDivider(null);
		sysList.setEmptyTextColor("#eeeeee");
		sysList.loadUrl(listUrl, sysParams);
		sysList.setOnItemClickListener(itemClickListener);
		
		enterpriseAdapter = new MessageListAdapter();
		enterpriseList = (PagingListView) view.findViewById(R.id.list_enterprise);
		enterpriseList.setAdapter(enterpriseAdapter);
		enterpriseList.setPagingAdapter(enterpriseAdapter);
		enterpriseList.setEmpty("暂无企业通知");
		enterpriseList.setDivider(null);
		enterpriseList.setEmptyTextColor("#eeeeee");
		enterpriseList.loadUrl(listUrl, enterpriseParams);
		enterpriseList.setOnItemClickListener(itemClickListener);
		
		industryAdapter = new MessageListAdapter();
		industryList = (PagingListView) view.findViewById(R.id.list_industry);
		industryList.setAdapter(industryAdapter);
		industryList.setPagingAdapter(industryAdapter);
		industryList.setDivider(null);
		industryList.setEmpty("暂无行业通告");
		industryList.setEmptyTextColor("#eeeeee");
		industryList.loadUrl(listUrl, industryParams);
		industryList.setOnItemClickListener(itemClickListener);
		
		// Starts on the system tab, matching the initial value of currentTab.
		selectMessView(sysMessView);
		currentList = sysList;
		
		receiver = new MyBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("account_withdraw_action");
		getActivity().registerReceiver(receiver, intentFilter);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.sys_mess:
				selectMessView(sysMessView);
				// Switching tabs reloads only when the summary reported unread messages for that
				// type; otherwise the list already loaded is kept.
				if(sysUnread > 0){
					sysAdapter.clear();
					sysList.reload();
				}
				showList(sysList);
				currentTab = tabSys;
				break;
			
			case R.id.institutions_mes:
				selectMessView(institutionMessView);
				if(enterpriseUnread > 0){
					enterpriseAdapter.clear();
					enterpriseList.reload();
				}
				showList(enterpriseList);
				currentTab = tabEnterprise;
				break;
			
			case R.id.industry_mess:
				selectMessView(industryMessView);
				if(industryUnread > 0){
					industryAdapter.clear();
					industryList.reload();
				}
				showList(industryList);
				currentTab = tabIndustry;
				break;
		}
	}
	
	/**
	 * Keeps exactly one list visible; selecting the current list again does nothing.
	 */
	private void showList(PagingListView list){
		if(currentList != list){
			if(currentList != null){
				currentList.setVisibility(View.GONE);
			}
			list.setVisibility(View.VISIBLE);
			currentList = list;
		}
	}
	
	/**
	 * Same single-selection rule for the tab headers: the old header gets the grey background and
	 * the new one the orange background.
	 */
	private void selectMessView(MessageView v){
		if(selectedMessView != v){
			if(selectedMessView != null){
				selectedMessView.setBackground(R.drawable.ccc_line_transparent_bg);
			}
			v.setBackground(R.drawable.orange_line_transparent_bg);
			selectedMessView = v;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set before onCreateView, where the adapters use it to create item views.
		mainActivity = (MainActivity)activity;
	}
	
	/**
	 * Adapter for one message list; items stays null until the first page arrives, and getCount
	 * treats null as 0.
	 */
	class MessageListAdapter extends BaseAdapter implements PagingListView.PageLoadListener{
		
		JSONArray items;
		
		public void clear(){
			// Replaces items with an empty array rather than null; onContentLoaded then appends to
			// it.
			this.items = new JSONArray();
			notifyDataSetChanged();
		}
		
		
		@Override
		public int getCount() {
			return items == null?0:items.length();
		}
		
		@Override
		public Object getItem(int position) {
			if(items!=null){
				try {
					// An out-of-range position raises JSONException, so getItem returns null
					// instead of throwing.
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
			// A reused row keeps its MessageItem in the tag, so only setData runs on recycled
			// views.
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				holder.itemView = new MessageItem(mainActivity);
				convertView = holder.itemView;
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.itemView.setData((JSONObject)getItem(position));
			
			return convertView;
		}
		
		@Override
		public void onPageLoaded(JSONObject response) {
		}
		
		@Override
		public void onContentLoaded(JSONArray newItems) {
			// An empty page leaves the list and the adapter notification untouched; otherwise
			// objects are appended one by one to the existing array.
			if(newItems.length() != 0){
				if(items == null){
					items = newItems;
				}else{
					for(int i = 0;i<newItems.length();i++){
						try {
							items.put(newItems.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				notifyDataSetChanged();
			}
		}
		
		class ViewHolder{
			MessageItem itemView;
		}
	}

	public class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("account_withdraw_action")){
				// A withdraw broadcast triggers an immediate summary refresh instead of waiting
				// for the next scheduled run.
				handler.post(summaryTask);
			}
		}
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			JSONObject item = null;
			// The adapter is chosen by currentTab, which always names the visible list because
			// onClick sets it together with showList.
			switch (currentTab){
				case tabSys:
					item = (JSONObject) sysAdapter.getItem(position);
					break;
				case tabEnterprise:
					item = (JSONObject) enterpriseAdapter.getItem(position);
					break;
				case tabIndustry:
					item = (JSONObject) industryAdapter.getItem(position);
					break;
			}
			
			if(item != null){
				try {
					// getJSONObject returns the object stored in the adapter's array, so this mark
					// stays on the list item and is also sent in the request body.
					item.put("readTag", "YES");
				}catch (JSONException e){
					e.printStackTrace();
				}
				// Without a network the item is still marked read locally, but the unread dot and
				// the request are skipped.
				if(!NetworkUtils.isNetworkAvailable(ContextUtil.context)){
					ToastUtil.show("网络不可用，请检查网络状态!");
				}else {
					((MessageItem) view).setUnreadNoteVisibility(false);
					final com.jalretor.b.b dialog = new com.jalretor.b.b(mainActivity, "请求中...");
					dialog.show();
					// A final copy is needed because the anonymous callback can only capture
					// effectively final locals, and item is reassigned above.
					final JSONObject requestItem = item;
					new JsonRequest(ServerUrls.getBaseUrl()+"/api/message/respond", item, new JsonCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							// Dismissed in both callbacks so it never remains after the request
							// completes.
							dialog.dismiss();
							try {
								// Only result 0 opens the notice screen, passing the item as a
								// JSON string under "data".
								if(response.getInt("resultCode") == 0){
									Intent intent = new Intent(mainActivity, WithdrawNoticeActivity.class);
									intent.putExtra("data", requestItem.toString());
									mainActivity.startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String error) {
							dialog.dismiss();
						}
					});
				}
			}
		}
	};
}
