/*
 * Shows a paged list of system notifications that refreshes on pull and loads further pages on
 * demand. onCreate binds the list to an adapter over mAllList, shows a loading dialog and requests
 * page 1. The refresh listener and the load-more listener each set page and then call loadData.
 * jobCallback turns the job's JSON into a Message for SystemNotificationHandler, which closes the
 * dialog, ends the drag states, and then either rolls page back or replaces or appends the list.
 * The page field is shared: it is set before each request and read again when the response
 * arrives, to choose between replacing and appending.
 */
package com.drabebex.logisticscar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.MyMessageBean;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.myview.DragListView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：系统通知
 * Name：SystemNotificationActivity
 */

public class SystemNotificationActivity extends BaseActivity {
    private DragListView mDragListView;
    private ListAdapter mListAdapter;
    /**
     * Page number sent with every request. onRefresh resets it to 1, onLoadMore raises it before
     * the request, and a failed load lowers it again.
     */
    private int page = 1;
    /**
     * Built while the activity is constructed, so messages are handled on that thread and may
     * touch views wherever the job callback runs.
     */
    private SystemNotificationHandler mHandler = new SystemNotificationHandler();
    /**
     * The adapter starts with this same list, but a page-1 result swaps in a new list object, so
     * the handler must also reassign the adapter's vector.
     */
    private ArrayList<MyMessageBean.MessageItem> mAllList = new ArrayList<>();

    /**
     * TextUtils.isEmpty treats both null and "" as failure (what -1). Otherwise what is 1 and obj
     * carries the raw JSON for the handler to parse.
     */
    private JobCallback jobCallback = new JobCallback() {
        @Override
        public void asyncJobForResult(BaseJob job) {
            Message msg = new Message();
            if (TextUtils.isEmpty(job.jsonString)) {
                msg.what = -1;
            } else {
                msg.what = 1;
                msg.obj = job.jsonString;
            }

            mHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_mine);
        findViewById();
        // The dialog stays up until the first handler message calls cancle, whether that load
        // succeeded or failed.
        show(SystemNotificationActivity.this, "努力加载中...");
        mListAdapter = new ListAdapter(SystemNotificationActivity.this, mAllList);
        mDragListView.setAdapter(mListAdapter);
        mDragListView.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadData();
            }
        });
        // Initial load with page still at 1, so the handler replaces the list.
        loadData();
    }

    private void loadData() {
        HttpClient httpClient = new HttpClient();
        String url = "http://api.logistics.example:8888/basedata/sysMessage";
        // The response is delivered through jobCallback, not returned here.
        httpClient.sysNoftification(jobCallback, 1, page, url);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        TextView title = (TextView) this.findViewById(R.id.title);
        ImageView back = (ImageView) this.findViewById(R.id.back);
        title.setText("系统通知");
        // Must be assigned before onCreate attaches the adapter and the listener.
        mDragListView = (DragListView) findViewById(R.id.dragListView1);
        back.setImageResource(R.drawable.back);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 自定义适配器
     */
    private class ListAdapter extends BaseAdapter {
        /**
         * Records the first view returned for each position. Later binds of the same position
         * leave the stored entry unchanged.
         */
        HashMap<Integer, View> hashMap = new HashMap<>();
        private Context context;
        private LayoutInflater listContainer;
        /**
         * The list the rows are drawn from. The handler replaces it after each successful load.
         */
        private ArrayList<MyMessageBean.MessageItem> vector;

        public ListAdapter(Context context, ArrayList<MyMessageBean.MessageItem> vector) {
            this.context = context;
            listContainer = LayoutInflater.from(context);
            this.vector = vector;
        }

        public HashMap<Integer, View> getHashMap() {
            return hashMap;
        }

        public void setHashMap(HashMap<Integer, View> hashMap) {
            this.hashMap = hashMap;
        }

        @Override
        public int getCount() {
            return vector.size();
        }

        @Override
        public MyMessageBean.MessageItem getItem(int position) {
            return vector.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: the fresh holder is used only when inflating a new row. A recycled
            // row brings back its holder through the tag.
            ListItemView listItemView = new ListItemView();
            if (null == convertView) {
                convertView = listContainer.inflate(R.layout.sys_message_item, null);
                listItemView.content = (TextView) convertView.findViewById(R.id.content);
                listItemView.date = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            final MyMessageBean.MessageItem messageItem = vector.get(position);
            // Long.valueOf reads send_time as epoch milliseconds before formatting. A non-numeric
            // value throws NumberFormatException while the row is being bound.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            listItemView.content.setText(messageItem.getTitle());
            listItemView.date.setText(df.format(Long.valueOf(messageItem.getSend_time())));

            // The listener is set on every bind, so a recycled row opens the item it shows now,
            // not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("id", messageItem.getId());
                    intent.setClass(SystemNotificationActivity.this, SysMessageInfoActivity.class);
                    startActivity(intent);
                }
            });
            if (!hashMap.containsKey(position)) {
                hashMap.put(position, convertView);
            }

            return convertView;
        }

        public class ListItemView {
            private TextView content;
            private TextView date;

        }
    }

    private class SystemNotificationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            cancle(SystemNotificationActivity.this);
            // Clearing the load-more state with false first means a failed load leaves further
            // loading possible. A successful parse may then set it from isLast.
            mDragListView.onLoadMoreComplete(false);
            mDragListView.onRefreshComplete();
            switch (msg.what) {
                case -1:
                    // Rollback example: a load-more for page 3 fails, page returns to 2, and the
                    // next load-more asks for 3 again. Page 1 is never lowered.
                    if (page > 1) {
                        page--;
                    }
                    Toast.makeText(SystemNotificationActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Gson gson = new Gson();
                    MyMessageBean myMessageBean = null;
                    // Parse errors are swallowed and leave myMessageBean null, so the list stays
                    // as it was with no toast.
                    try {
                        myMessageBean = gson.fromJson((String) msg.obj, MyMessageBean.class);
                    } catch (Exception e) {
                    }
                    if (myMessageBean != null && myMessageBean.getPage() != null && myMessageBean.getPage().getContent() != null) {
                        // Page 1 (first load or refresh) replaces everything shown. Later pages
                        // append to the current list.
                        if (page == 1) {
                            mAllList = myMessageBean.getPage().getContent();
                        } else {
                            mAllList.addAll(myMessageBean.getPage().getContent());
                        }
                        // isLast tells the list whether any page remains to load.
                        mDragListView.onLoadMoreComplete(myMessageBean.getPage().isLast());
                        // Needed because a page-1 result replaced the mAllList reference the
                        // adapter was holding.
                        mListAdapter.vector = mAllList;
                        mListAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
