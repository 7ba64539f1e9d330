/*
 * Shows the logistics home screen: a carousel of server images at the top and five tiles that open
 * other screens or the dialer. onCreate requests the carousel list over HTTP, and lunboCallback
 * turns the reply into a message for MainPageHandler. That handler parses the reply with Gson and
 * builds one ImageView and one indicator dot per item. On the first load it also installs the
 * adapter and starts a background thread that posts page indexes to viewHandler every 3 seconds.
 * The fields isContinue, isDestroyed and what are shared by the UI thread and that thread;
 * touching the pager pauses rotation and onDestroy ends it, while a "changeNet" broadcast repeats
 * the request and a later reply only swaps the adapter data.
 */
package com.drabebex.logisticscar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.LunboBean;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.myview.CustomViewPager;
import com.drabebex.logisticscar.util.Tool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 主页面（物流）
 */
public class MainPageActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
    private static final String TAG = "MainPageActivity";
    /**
     * Message code for a non-empty carousel reply; -1 marks an empty reply.
     */
    private static final int LUNBO_SUCCESS = 2;
    
    /**
     * Index of the selected carousel page, written by onPageSelected and read by MyOnClickListener
     * to pick which item to open; each MyOnClickListener constructor also resets it to 0.
     */
    private int mCurrentIndex = 0;
    /**
     * Written on the UI thread by the pager's touch listener and read by the rotation thread; it
     * is false while a finger is down or moving, so automatic paging stops during a drag.
     */
    private boolean isContinue = true;
    /**
     * Volatile so the rotation thread sees the write made in onDestroy and leaves its loop.
     */
    private volatile boolean isDestroyed = false;
    /**
     * Next page index the rotation thread posts; whatOption keeps it within
     * 0..imageViews.length-1.
     */
    private AtomicInteger what = new AtomicInteger(0);

    private RelativeLayout mItem5;
    private LinearLayout mTabs = null;
    private CustomViewPager mVpContainer;
    private MyPagerAdapter mVpAdapter;
    /**
     * One page view per carousel item, rebuilt on each successful reply; the adapter is given this
     * same list object.
     */
    private ArrayList<View> mVpViews = new ArrayList<View>();
    private MainPageHandler mHandler = new MainPageHandler();
    
    /**
     * Parallel to mPoint and to the item list: imageViews holds the pages, and mPoint holds the
     * indicator dots shown in mTabs.
     */
    private ImageView[] imageViews;
    private ImageView[] mPoint;
    private LunboBean lunboBean;
    
    private Receiver mReceiver;

    /**
     * Created by a field initializer while the activity is constructed on the main thread, so its
     * messages are handled where views may be touched.
     */
    private class MainPageHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case LUNBO_SUCCESS:
                    try
                    {
                        // Parse failures are swallowed and lunboBean keeps its previous value
                        // (null on the first load), which the null check below handles.
                        lunboBean = new Gson().fromJson(msg.obj.toString(), LunboBean.class);
                    }
                    catch (Exception e)
                    {
                    }
                    if (lunboBean != null)
                    {
                        // An empty item list leaves the current pages and dots untouched.
                        if (lunboBean.getList().size() > 0)
                        {
                            mPoint = new ImageView[lunboBean.getList().size()];
                            // 显默认小圆点
                            imageViews = new ImageView[lunboBean.getList().size()];
                            // Clearing the dot row and page list first stops a reload from
                            // appending to the previous set.
                            mTabs.removeAllViews();
                            mVpViews.clear();
                            for (int i = 0; i < imageViews.length; i++)
                            {
                                imageViews[i] = new ImageView(MainPageActivity.this);
                                LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                imageViews[i].setLayoutParams(tvlp);
                                // The image URL is the fixed host plus the item's relative path,
                                // requested at the screen width and a third of the screen height.
                                Tool.getImage(imageViews[i], "http://www.api-host.example:8888" 
                                        + lunboBean.getList().get(i).getUrl(), mScreenWith, mScreenHeight / 3, null);
                                // 下载的图片添加到list
                                mVpViews.add(imageViews[i]);

                                // Each dot gets 5 px horizontal padding; the first starts selected
                                // because the pager opens on page 0.
                                mPoint[i] = new ImageView(MainPageActivity.this);
                                mPoint[i].setPadding(5, 0, 5, 0);
                                if (i == 0)
                                {
                                    mPoint[i].setImageResource(R.drawable.round_selected);// 选中
                                }
                                else
                                {
                                    mPoint[i].setImageResource(R.drawable.round_default);// 默认
                                }
                                // Every page gets the same behaviour; the listener reads
                                // mCurrentIndex at click time, not its own position.
                                imageViews[i].setOnClickListener(new MyOnClickListener());
                                mTabs.addView(mPoint[i]);
                            }
                            // A non-null adapter means an earlier reply already set up the pager,
                            // touch listener and rotation thread; break leaves the switch so none
                            // of these is created twice.
                            if (mVpAdapter != null)
                            {
                                // 重新加载（网络恢复）时只换数据，轮播线程已在运行
                                mVpAdapter.changeData(mVpViews);
                                break;
                            }
                            mVpContainer.setFocusable(true);
                            mVpContainer.setOnPageChangeListener(MainPageActivity.this);
                            mVpAdapter = new MyPagerAdapter(mVpViews);
                            mVpContainer.setAdapter(mVpAdapter);
                            // Returns false so the pager still receives the event; DOWN and MOVE
                            // pause rotation, while UP and every other action (for example CANCEL)
                            // resume it.
                            mVpContainer.setOnTouchListener(new View.OnTouchListener()
                            {
                                @Override
                                public boolean onTouch(View view, MotionEvent event)
                                {
                                    switch (event.getAction())
                                    {
                                        case MotionEvent.ACTION_DOWN:
                                        case MotionEvent.ACTION_MOVE:
                                            isContinue = false;
                                            break;
                                        case MotionEvent.ACTION_UP:
                                            isContinue = true;
                                            break;
                                        default:
                                            isContinue = true;
                                            break;
                                    }
                                    return false;
                                }
                            });
                            // While isContinue is true, each pass posts the current index to
                            // viewHandler, then whatOption advances it and sleeps 3 s; with 3
                            // items the posted pages are 0, 1, 2, 0, …
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    while (!isDestroyed)
                                    {
                                        if (isContinue)
                                        {
                                            // The message's what field carries the page index
                                            // itself, and viewHandler uses it as the pager
                                            // position.
                                            viewHandler.sendEmptyMessage(what.get());
                                            whatOption();
                                        }
                                    }
                                }
                            }).start();
                        }
                    }
                    break;
                case -1:
                    Toast.makeText(MainPageActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Maps a finished job to a message: a null or empty jsonString becomes -1 (error toast),
     * otherwise LUNBO_SUCCESS with the raw JSON; routing through mHandler moves the work onto the
     * thread that created it.
     */
    private JobCallback lunboCallback = new JobCallback()
    {
        @Override
        public void asyncJobForResult(BaseJob job)
        {
            Message msg = new Message();
            if (TextUtils.isEmpty(job.jsonString))
            {
                msg.what = -1;
            }
            else
            {
                msg.what = LUNBO_SUCCESS;
                msg.obj = job.jsonString;
            }
            mHandler.sendMessage(msg);
        }
    };
    
    /**
     * Lets the rotation thread change pages, since it cannot call setCurrentItem on the view
     * directly.
     */
    private final Handler viewHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            mVpContainer.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page);
        findViewById();
        HttpClient httpclient = new HttpClient();
        // The same request is made again on each "changeNet" broadcast; both replies go to
        // lunboCallback.
        httpclient.getCarType(lunboCallback, "http://www.api-host.example:8888/user/carousel");
        mReceiver = new Receiver();
        // Listens on the app action "com.aifeng.voiceim", which ModifyPasswordActivity also sends
        // with "logout"; the receiver acts only on "changeNet".
        IntentFilter intentfFilter = new IntentFilter("com.aifeng.voiceim");
        registerReceiver(mReceiver, intentfFilter);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.item1_layout:
                Intent intent = new Intent();
                intent.setClass(MainPageActivity.this, ChestActivity.class);
                startActivity(intent);
                break;
            case R.id.item2_layout:
                // Items 2 and 3 need a stored user row; if selectUserInfo returns null, the login
                // screen opens instead.
                RegisterBean registerBean2 = LogisticsDBHelper.getInstance(this).selectUserInfo();
                if (registerBean2 != null)
                {
                    Intent intent2 = new Intent();
                    intent2.setClass(MainPageActivity.this, IntegralMallActivity.class);
                    startActivity(intent2);
                }
                else
                {
                    Intent intent5 = new Intent();
                    intent5.setClass(MainPageActivity.this, LoginActivity.class);
                    startActivity(intent5);
                }
                break;
            case R.id.item3_layout:
                RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
                if (registerBean != null)
                {
                    Intent intent3 = new Intent();
                    intent3.setClass(MainPageActivity.this, InvitationFriendActivity.class);
                    startActivity(intent3);
                }
                else
                {
                    Intent intent5 = new Intent();
                    intent5.setClass(MainPageActivity.this, LoginActivity.class);
                    startActivity(intent5);
                }
                break;
            case R.id.item4_layout:
                // ACTION_DIAL opens the dialer with the service number filled in and does not
                // place the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                                  + getResources().getString(R.string.service_phone)));
                startActivity(callIntent);
                break;
            case R.id.item5:
                RegisterBean registerBean1 = LogisticsDBHelper.getInstance(this).selectUserInfo();
                // Item 5 also needs a nonzero user id before it opens the car search.
                if (registerBean1 != null && registerBean1.getUserId() != 0)
                {
                    Intent intent1 = new Intent();
                    intent1.setClass(MainPageActivity.this, LookingCarActivity.class);
                    startActivity(intent1);
                }
                else
                {
                    Intent intent5 = new Intent();
                    intent5.setClass(MainPageActivity.this, LoginActivity.class);
                    startActivity(intent5);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void findViewById()
    {
        super.findViewById();
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("物流");
        
        mItem5 = (RelativeLayout) findViewById(R.id.item5);
        // The cast requires item5's parent to be a FrameLayout; the tile becomes a square of half
        // the screen width minus 50 px, e.g. 1080 px gives 490×490.
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams)mItem5.getLayoutParams();
        linearParams.height = mScreenWith / 2 - 50;
        linearParams.width = mScreenWith / 2 - 50;
        mItem5.setLayoutParams(linearParams);
        
        mTabs = (LinearLayout) findViewById(R.id.tabs);
        mVpContainer = (CustomViewPager) findViewById(R.id.viewpager);
        RelativeLayout item1Latyout = (RelativeLayout) findViewById(R.id.item1_layout);
        RelativeLayout item2Latyout = (RelativeLayout) findViewById(R.id.item2_layout);
        RelativeLayout item3Latyout = (RelativeLayout) findViewById(R.id.item3_layout);
        RelativeLayout item4Latyout = (RelativeLayout) findViewById(R.id.item4_layout);
        item1Latyout.setOnClickListener(this);
        item2Latyout.setOnClickListener(this);
        item3Latyout.setOnClickListener(this);
        item4Latyout.setOnClickListener(this);
        mItem5.setOnClickListener(this);
    }
    
    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
    }

    @Override
    public void onPageSelected(int pos)
    {
        // Negative positions are ignored; all dots are reset and the one at pos is selected, and
        // an out-of-range pos is swallowed, leaving mCurrentIndex unchanged.
        if (pos > -1)
        {
            for (ImageView point : mPoint)
            {
                point.setImageResource(R.drawable.round_default);
            }
            
            try
            {
                mPoint[pos].setImageResource(R.drawable.round_selected);
                mCurrentIndex = pos;
            }
            catch (Exception e)
            {
            }
        }
    }
    
    private class MyOnClickListener implements View.OnClickListener
    {
        private int index = 0;

        /**
         * index is always 0, so each new listener resets mCurrentIndex; one is built per page on
         * every rebuild, which puts the selection index back to 0.
         */
        private MyOnClickListener()
        {
            mCurrentIndex = index;
        }

        @Override
        public void onClick(View v)
        {
            if (lunboBean != null)
            {
                if (lunboBean.getList().size() > 0)
                {
                    // Uses the shared mCurrentIndex, so a click opens the item of the page
                    // currently selected and passes its content as the "content" extra.
                    LunboBean.LunboItem lunboItem = lunboBean.getList().get(mCurrentIndex);
                    Intent intent = new Intent();
                    intent.setClass(MainPageActivity.this, LunboInfoActivity.class);
                    intent.putExtra("content", lunboItem.getContent());
                    startActivity(intent);
                }
            }
            Log.d(TAG, "currentIndex:" + mCurrentIndex);
        }
    }

    /**
     * Runs only on the rotation thread; the index wraps by subtracting the length, e.g. with 3
     * images 2→3 exceeds 2 and becomes 0, then the thread sleeps 3000 ms, and an interrupt only
     * shortens the pause.
     */
    private void whatOption()
    {
        what.incrementAndGet();
        if (what.get() > imageViews.length - 1)
        {
            what.getAndAdd(-imageViews.length);
        }
        try
        {
            Thread.sleep(3000);// 轮播间隔
        }
        catch (InterruptedException e)
        {
        }
    }

    /**
     * 适配器
     */
    private class MyPagerAdapter extends PagerAdapter
    {
        /**
         * Never null after construction; changeData replaces it with the given list.
         */
        private ArrayList<View> views;

        public MyPagerAdapter(ArrayList<View> views)
        {
            if (views != null)
            {
                this.views = views;
            }
            else
            {
                this.views = new ArrayList<View>();
            }
        }

        /**
         * Together with getItemPosition returning POSITION_NONE, the notification makes the pager
         * drop and re-create every page from the new list.
         */
        public void changeData(ArrayList<View> views)
        {
            this.views = views;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            View view = (View) object;
            ViewPager pViewPager = ((ViewPager) container);
            pViewPager.removeView(view);
        }

        @Override
        public void finishUpdate(View container)
        {
        }

        @Override
        public int getCount()
        {
            return views.size();
        }

        // ViewPager逐个按顺序返回创建的View
        @Override
        public Object instantiateItem(View container, int position)
        {
            // Adds the prebuilt view instead of inflating one; a view can have only one parent, so
            // destroyItem must remove it before it is added again.
            View view = views.get(position);
            ViewPager pViewPager = ((ViewPager) container);
            pViewPager.addView(view);
            return view;
        }

        // 这个方法用来判断instantiateItem(View, int)函数所返回来的Key与一个页面视图是否是原来的那个
        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // The page key returned by instantiateItem is the view itself.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1)
        {
        }

        @Override
        public Parcelable saveState()
        {
            // Returns null, so no adapter state is saved.
            return null;
        }

        @Override
        public void startUpdate(View container)
        {
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Treats every existing page as removed when notifyDataSetChanged runs, forcing all
            // pages to be rebuilt.
            return POSITION_NONE;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The rotation thread exits at its next loop check, at most after its current 3 s sleep.
        isDestroyed = true;// 结束轮播线程
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }

    /**
     * True for 3 seconds after the first back press.
     */
    private boolean isfinish = false;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Exit needs two presses: the first sets the flag and shows a toast, a Timer thread clears
        // the flag after 3000 ms, and a second press within that window finishes; returning true
        // consumes the key, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (isfinish)
            {
                finish();
            }
            else
            {
                isfinish = true;
                Toast.makeText(getApplicationContext(), "再次点击返回键将退出应用", Toast.LENGTH_SHORT).show();
                TimerTask timerTask = new TimerTask()
                {
                    public void run()
                    {
                        isfinish = false;
                    }
                };
                Timer timer = new Timer();
                timer.schedule(timerTask, 3000);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private class Receiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the value "changeNet" in the "receiverString" extra triggers a reload; other
            // values such as "logout" are ignored here.
            String receiverString = intent.getExtras().getString("receiverString");
            if ("changeNet".equals(receiverString))
            {
                HttpClient httpclient = new HttpClient();
                httpclient.getCarType(lunboCallback, "http://www.api-host.example:8888/user/carousel");
            }
        }
    }
}
