/*
 * Wraps a ListView with an empty-state view and a loading footer, and fetches its rows page by
 * page as JSON from a server URL. Each request sends the params object with page and size added,
 * through JsonRequest. A successful response does not touch the adapter. It goes to the
 * PageLoadListener as the content array and as the whole response, and the caller adds the rows to
 * its own adapter. loadUrl or setUrl starts the loading. Stopping the scroll with the footer in
 * view asks for page + 1, and reload or putParam start again at page 0.
 */
package com.dalrerio.android.driver.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.utils.JsonRequest;
import rallevia.volley_library.request.JsonCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带分页功能的 ListView
 */
public class PagingListView extends RelativeLayout {
    /**
     * Paging state: page is zero-based and is sent with size on every request. isLast stops scroll
     * loading once a page comes back shorter than pageSize. loads counts the restarts; an answer to
     * a page asked for before the last one is dropped.
     */
    ListView listView;
    View emptyView;
    TextView emptyTextView;
    //footerView 用于分页时在 Listview 尾部显示加载符号
    View footerView;
    String url;
    /**
     * This object is changed in place: page and size are written into it on every request, so an
     * object passed to loadUrl ends up holding those keys.
     */
    JSONObject params;
    int page = 0;
    int pageSize = 20;
    BaseAdapter adapter;
    String loadFailedText = "获取失败";
    String emptyHint = "没有获取到数据";
    PageLoadListener pagingListener;
    boolean isLast = false;
    int loads = 0;

    /**
     * 分页数据加载的回调接口
     */
    public interface PageLoadListener {
        /**
         * 当获取到一页的数据时该方法会被回调,实现此方法的对象可以子类化 {@link BaseAdapter}的适配器，
         * 来将得到的每页的数据类行显示
         *
         * @param objs 从服务器获取到的每一页的数据
         */
        public void onContentLoaded(JSONArray content);

        /**
         * 该方法不仅会返回列表的内容，还会返回其他的一些的信息,比如总页码,总个数 等等
         *
         * @param objs 每页从网络获取到的整个数据，包含页码信息和其他
         */
        public void onPageLoaded(JSONObject response);
    }

    /**
     * The listener should be set before the first load, because responses that arrive while it is
     * null are only used for the footer and empty text.
     */
    public void setPagingAdapter(PageLoadListener pagingListener) {
        this.pagingListener = pagingListener;
    }

    public PagingListView(Context context) {
        this(context, null);
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        setScrollListener();
    }

    private void initViews(Context ctx) {
        // The layout is attached to this view, so rootView is this layout. The footer row is
        // inflated alone, and only its inner footer_layout is later shown or hidden.
        View rootView = LayoutInflater.from(ctx).inflate(R.layout.pagin_list_view, this);
        View footer = LayoutInflater.from(ctx).inflate(R.layout.footer_view, null);
        footerView = footer.findViewById(R.id.footer_layout);
        listView = (ListView) rootView.findViewById(R.id.listview);
        emptyView = rootView.findViewById(R.id.empty);
        emptyTextView = (TextView) rootView.findViewById(R.id.empty_text);

        // The footer is added here, before any setAdapter call, which older platform versions
        // require. The empty view takes the list's place when the adapter has no rows.
        listView.setEmptyView(emptyView);
        listView.addFooterView(footer);

    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);

    }

    public void setEmptyTextColor(String color) {
        // Color.parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException
        // on text it cannot parse.
        emptyTextView.setTextColor(Color.parseColor(color));
    }

    public void setDivider(Drawable drawable) {
        listView.setDivider(drawable);
    }

    /**
     * 设置访问服务器的Url .
     */
    public void setUrl(String url) {
        // Passing null makes requestPage create a fresh params object.
        loadUrl(url, null);
    }

    /**
     * page, isLast and loads keep their current values here; reload is the call that resets them.
     */
    public void loadUrl(String url, JSONObject params) {
        this.url = url;
        this.params = params;
        requestPage();
    }

    /**
     * params must already exist, which holds after any earlier request. Each call starts again
     * from page 0 with the extra key.
     */
    public void putParam(String key, String value) {
        try {
            params.put(key, value);
            reload();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts at page 0, with the footer shown and scroll loading on.
     */
    public void reload() {
        // Raising loads marks every request already in flight as stale. For example, a page 2
        // request sent with load 0 returns after a reload has raised loads to 1, so its answer is
        // ignored.
        loads++;
        page = 0;
        // The footer is shown again and scroll loading is turned back on for the new sequence.
        setIsLast(false);
        requestPage();
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
        if (isLast) {
            footerView.setVisibility(GONE);
        } else {
            footerView.setVisibility(VISIBLE);
        }
    }

    private void requestPage() {
        // Captures the load count at send time so the callbacks can tell whether a newer reload
        // has happened since.
        final int load = loads;
        if (params == null) {
            params = new JSONObject();
        }
        try {
            // The keys are overwritten on each call, so the third scroll load sends page 2 and
            // size 20.
            params.put("page", page);
            params.put("size", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new JsonRequest(url, params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (load != loads) {
                    return;
                }
                try {
                    int result = response.getInt("resultCode");
                    if (result == 0) {
                        // If "data" is missing or is not an object, getJSONObject throws, and the
                        // catch below shows loadFailedText.
                        if (response.getJSONObject("data") != null){
                            // content is null when "data" has no "content" array, and the listener
                            // receives that null, because the empty-array fallback comes after the
                            // callbacks.
                            JSONArray content = response.optJSONObject("data").optJSONArray("content");
                            if (pagingListener != null) {
                                pagingListener.onContentLoaded(content);
                            }
                            if (pagingListener != null) {
                                pagingListener.onPageLoaded(response);
                            }
                            if (content == null) {
                                content = new JSONArray();
                            }
                            // A short page ends the paging. For example, 7 rows mark the last
                            // page, but a final page of exactly 20 rows needs one more request
                            // that returns 0 rows.
                            if (content.length() < pageSize) {
                                footerView.setVisibility(GONE);
                                isLast = true;
                            }
                            // The empty text only changes for a page with no rows; the empty view
                            // itself appears only while the adapter has no rows.
                            if (content.length() == 0) {
                                emptyTextView.setText(emptyHint);
                            }
                        }

                    } else {
                        // Any non-zero resultCode counts as a failure; the page is asked for
                        // again on the next scroll.
                        page--;
                        emptyTextView.setText(loadFailedText);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    emptyTextView.setText(loadFailedText);
                }
            }

            @Override
            public void onFailure(String err) {
                if (load == loads) {
                    // A failed page 0 leaves page at -1, so the next scroll-triggered increment
                    // asks for page 0 again.
                    page--;
                    emptyTextView.setText(loadFailedText);
                }
            }

        });
    }

    private void setScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // getCount includes the footer row, so this condition holds only while the footer
                // position is visible once the scroll has come to rest.
                if (scrollState == SCROLL_STATE_IDLE && !isLast && listView.getLastVisiblePosition() == listView.getCount() - 1) {
                    // page is raised before the request so the params carry the new number.
                    page++;
                    requestPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * 设置 没有数据时显示的文字
     *
     * @param emptyHint 显示的文字
     */
    public void setEmpty(String emptyHint) {
        // Both the stored hint, used after an empty page, and the text shown now are updated.
        this.emptyHint = emptyHint;
        emptyTextView.setText(emptyHint);
    }

}
