/*
 * Shows the app version, an about link and the size of the image cache folder, and lets the user
 * clear that folder after a confirmation. Measuring and deleting both run on TgThreadPool.
 * showCacheSize posts the formatted text back to the main looper. hasCache is set by the
 * background measurement and read on the main thread to decide whether the clear dialog appears.
 * Deletion ends by showing a size of zero, which resets hasCache. Tapping the version starts a
 * manual update check.
 */
package com.elvator.velmerio.act;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.TgThreadPool;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.model.DialogModel;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.NormalDialog;
import com.pelrovo.andsdk.update.UpdateManager;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 更多页面
 */
public class MoreAct extends BaseAct implements View.OnClickListener {

	private static final String URL_ABOUT = UrlUtils.getUrl("host", "mine/about.html");
	
	private View headerLeftBtn;
	private TextView versionView;
	private TextView cacheSizeView;
	private View aboutView;
	private View clearCacheView;
	
	private String pathPicassoCache;
	private boolean hasCache;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more);
		
		pathPicassoCache = getCacheDir() + File.separator + "picasso-cache";// Picasso默认的文件缓存位置
		
		initTitleBar();
		initPage();
		// Called after initPage so that cacheSizeView exists when the measured size is posted.
		getPicassoCacheSize();
	}
	
	private void initPage() {
		versionView = (TextView) findViewById(R.id.version);
		String version = SysUtils.getVersionName(getApplicationContext());
		if ( !TextUtils.isEmpty(version) ) {
			versionView.setText("V" + version);
		}
		versionView.setOnClickListener(this);
		cacheSizeView = (TextView) findViewById(R.id.cache_size);
		
		aboutView = findViewById(R.id.about);
		aboutView.setOnClickListener(this);
		
		clearCacheView = findViewById(R.id.clear_cache);
		clearCacheView.setOnClickListener(this);
	}

	private void initTitleBar() {
		headerLeftBtn = findViewById(R.id.actionBarLeftBtn);
		headerLeftBtn.setOnClickListener(this);
		findViewById(R.id.actionBarRightBtn).setVisibility(View.GONE);
		((TextView)findViewById(R.id.actionBarTitle)).setText("更多");
	}

	@Override
	public void onClick( View v ) {
		
		switch ( v.getId() ) {
			
		case R.id.clear_cache:
			// While no cache has been measured, or the measurement has not finished yet, the tap
			// does nothing.
			if ( hasCache ) {
				DialogModel model = new DialogModel();
				model.setOkText("确认");
				model.setCancelText("取消");
				model.setContent("确认清除缓存吗？");
				model.setOkBackColor("white");
				model.setCancelBackColor("white");
				model.setOkFontColor("green");
				DialogManager.showConfirmDialog(this, model, new NormalDialog.OnDialogEventListener() {
					
					@Override
					public void onClick( int action, Dialog dialog ) {
						// 0: 确认
						if ( action == NormalDialog.ACTION_POSITIVE ) {
							// Deletion runs off the main thread. The label is updated through
							// showCacheSize, which posts to the main looper.
							TgThreadPool.execute(new Runnable() {
								
								@Override
								public void run() {
									deleteDir(new File(pathPicassoCache));
								}
							});
						}
					}
				});
			}
			break;
			
		case R.id.version:
			UpdateManager.manualUpdate(this);
			break;
			
		case R.id.about:
			startWebAct(URL_ABOUT);
			break;
			
		case R.id.actionBarLeftBtn:
			finish();
			break;
			
		default:
			break;
		}
	}
	
	private void startWebAct(String url) {
		IntentUtils.startActByUrlFromNative(this, url);
	}
	
	private void getPicassoCacheSize() {
		TgThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				File cache = new File(pathPicassoCache);
				float cacheSize = getDirSize(cache);
				// hasCache becomes true only here. It goes back to false only through
				// showCacheSize with a size of 0.
				if ( cacheSize > 0 ) {
					hasCache = true;
				}
				showCacheSize(cacheSize);
			}
		});
	}
	
	private void showCacheSize( final float size ) {
		if ( size == 0 ) {
			hasCache = false;
		}
		// A Handler on the main looper lets pool threads call this method while the TextView is
		// still updated on the UI thread.
		Handler mHandler = new Handler(getMainLooper());
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				String cache;
				DecimalFormat df = new DecimalFormat("0.0");
				// Sizes arrive in KB, and 1024 or more is shown in MB with one decimal. For
				// example, 1536 becomes 1.5M and 512 stays 512.0K.
				if ( size >= 1024 ) {
					float sizeInM = size / 1024;
					cache = df.format(sizeInM) + "M";
				} else {
					cache = df.format(size) + "K";
				}
				cacheSizeView.setText(cache);
			}
		});
	}

	/**
	 * 取得目录所占空间大小，单位K
	 * @param file
	 * @return
	 */
	private float getDirSize( File file ) {
		float size = 0;
		// Directories add up their children recursively. A file adds its length divided by 1024 as
		// a float, so a 2048-byte file adds 2.0.
		if ( file.isDirectory() ) {
            File[] children = file.listFiles();
            for ( File f : children ) {
                size += getDirSize(f);    
            }
        } else {
        	size += (float) file.length() / 1024;//去掉1024反回字节，就是它的大小   
        }
		return size;
	}
	
	
	/**
	 * 删除目录
	 * @param dir
	 */
	private void deleteDir( File dir ) {
		// deleteFiles calls back into deleteDir for each child, so showCacheSize(0) is posted once
		// per deleted entry, not only once at the end.
		deleteFiles(dir);
		showCacheSize(0);
	}
	
	private void deleteFiles( File dir ) {
		if ( dir.isDirectory() ) {
            String[] children = dir.list();
            //递归删除目录中的子目录下   
            for ( int i = 0; i < children.length; i++ ) {
                deleteDir(new File(dir, children[i])); 
            }
        }
        dir.delete();// 目录此时为空，可以删除 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A page-view record is sent each time the screen returns to the foreground, not only when
		// it is created.
		PvStatisDao.sendStatistics(this, getClass(), null, PvStatisDao.MORE, null, null);
	}
}
