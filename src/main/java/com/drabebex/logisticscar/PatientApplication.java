/*
 * Sets up process-wide services when the app starts: the local database helper, push messaging,
 * the map SDK and the shared image loader. It then starts a worker thread that fills the province
 * table from a spreadsheet bundled in assets, but only when that table is empty. It also registers
 * a connectivity receiver that turns each regained connection into a "changeNet" broadcast.
 * LogisticsDBHelper.Init runs before the worker thread starts, because the thread's runnable
 * relies on LogisticsDBHelper.getInstance.
 */
package com.drabebex.logisticscar;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.drabebex.logisticscar.bean.City;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.util.ExcelOperate;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class PatientApplication extends Application {
	
	 @Override    
	 public void onCreate() {   
		super.onCreate();     
		// Must come before the thread started below, whose runnable reads and writes the database
		// through this helper.
		LogisticsDBHelper.Init(this);
		JPushInterface.setDebugMode(true); 	
		JPushInterface.init(getApplicationContext()); 
		SDKInitializer.initialize(getApplicationContext());
		initImageLoader(getApplicationContext()); 		
		// Seeding runs off the main thread because reading the spreadsheet and inserting every row
		// would otherwise hold up startup.
		Thread thread = new Thread(runnable);
		thread.start();
		checkNet();
	}     
  
	 @Override   
	 public void onTerminate() {      
	       super.onTerminate();    
	}  
		
	 /**
	  * 网络恢复连接时发送 changeNet 广播，首页与订单列表收到后重新加载
	  */
	 public void checkNet(){
		 IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		 // The receiver is registered on the Application and never unregistered, so it stays
		 // active for the whole process rather than for one screen.
		 registerReceiver(new BroadcastReceiver() {
			 @Override
			 public void onReceive(Context context, Intent intent) {
				 ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				 NetworkInfo info = manager.getActiveNetworkInfo();
				 // 注册时收到的当前状态不算网络恢复
				 if (!isInitialStickyBroadcast() && info != null && info.isConnected()) {
					 Intent intent1 = new Intent();
					 intent1.setAction("com.aifeng.voiceim");
					 intent1.putExtra("receiverString", "changeNet");
					 sendBroadcast(intent1);
				 }
			 }
		 }, intentFilter);
	 }
	 
	 /**
	  * Checking isTableNull first means the spreadsheet is parsed and inserted once per database,
	  * not on every launch.
	  */
	 Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				if (LogisticsDBHelper.getInstance(getApplicationContext())
						.isTableNull("province")) {
					LogisticsDBHelper.getInstance(getApplicationContext())
							.insertProvince(getCity());
				}	
			}
		}; 
		
	/**
	 * Each spreadsheet row becomes one City: column 0 is parsed as an integer code, column 1 is
	 * the name, and column 2 is split on a comma into latitude then longitude, so "a,b" gives lat
	 * "a" and lon "b".
	 */
	private ArrayList<City> getCity(){		
		ArrayList<City> list = new ArrayList<City>();
		try {
			String data[][] = ExcelOperate.getData(getResources().getAssets()
					.open("gbt.xls"), 1);
			int rows = data.length;		
			for (int i = 0; i < rows; i++) {
				City city = new City();
				// The switch runs only for column indexes the row actually has, so a row with two
				// cells leaves lat and lon unset; columns past index 2 are ignored.
				for (int j = 0; j < data[i].length; j++) {
					
				    switch (j) {
				    case 0:
				    	city.setCityCode(Integer.parseInt(data[i][0]));
						break;
				    case 1:
				    	city.setCity(data[i][1]);
						break;
				    case 2:
				    	String str[] = data[i][2].split(",");
					    city.setLat(str[0]);
					    city.setLon(str[1]);
					    break;
					}
				}
				list.add(city);
			}
		} catch (FileNotFoundException e) {
			// Only I/O failures are caught; the rows parsed so far are still returned, and the
			// list is empty if the asset could not be opened.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return list;
	}
	
	
	 /**
	  * 初始化图片加载
	  * @param context
	  */
	 public static void initImageLoader(Context context) {	
			// Downloaded images are cached on disk in this app-specific folder; the MD5 name
			// generator below turns each image URI into a file name.
			File cacheDir = StorageUtils.getOwnCacheDirectory(context, "LogisticsCar/imgCache");				
		// Decoded images are held in a 2 * 1024 * 1024 = 2 MB frequency-limited memory cache,
		// three loader threads run at priority NORM_PRIORITY - 2, and LIFO order serves the most
		// recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
				.writeDebugLogs()
				.build();
		// Runs once from onCreate, before any screen asks ImageLoader for an image.
		ImageLoader.getInstance().init(config);
	}
}
