/*
 * Base activity shared by the app's screens. On creation it registers with ActManager and builds a
 * loading dialog that cannot be cancelled. It also drops the previous WebAct from the stack when
 * its web fragment keeps no history. A preference flag, "isCurrentRunningForeground", is set true
 * on start and, on stop, set to whether the top task still belongs to this package. When a
 * NewMainTabAct or WebAct starts while that flag is false, a one-shot Baidu location runs. A good
 * fix stores the coordinates and may ask the server for the city, offering a confirm dialog that
 * switches city_id and returns to the home tab.
 */
package com.elvator.velmerio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.ActManager;
import com.elvator.velmerio.common.Constants;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.common.PushManager;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.CityHttpDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.json.LocateCityVo;
import com.elvator.velmerio.model.DialogModel;
import com.elvator.velmerio.storage.CityDao;
import com.elvator.velmerio.storage.HotCity;
import com.elvator.velmerio.storage.LocateCity;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.widget.LoadingDialog;
import com.elvator.velmerio.widget.NormalDialog;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseAct extends FragmentActivity implements IActInit {

	/**
	 * Milliseconds per day, used to divide timestamps into whole UTC day numbers.
	 */
	private static final long DAY_TIME = 24 * 60 * 60 * 1000;
	private static final long ONE_HOUR_TIME = 60*60*1000;
	/**
	 * Kept so a second city dialog is not stacked over one that is still showing.
	 */
	private Dialog locationDialog;
	protected LoadingDialog mLoadingDialog;
	private LocationClient mLocationClient;
	/**
	 * Pending city lookup; cancelled in onPause and when a fix fails, and not restarted on resume.
	 */
	private RequestHandle mCityHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	MobclickAgent.updateOnlineConfig(this);
    	Preference.putBoolean("isCurrentRunningForeground", true);
    	// Runs before addAct, so getLastActivity still returns the previous activity rather than
    	// this one.
    	dealWebHistory();
    	
    	ActManager.getInstance().addAct(this);
    	mLoadingDialog = new LoadingDialog(this);
    	mLoadingDialog.setCanceledOnTouchOutside(false);
    	mLoadingDialog.setCancelable(false);
    	
    	//启动信息统计
    	PvStatisDao.getStatisUrlToScp(this, false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActManager.getInstance().popAct(this);
	}

	@Override
	public void onStart() {
	    super.onStart();
	    boolean isCurrentRunningForeground = Preference.getBoolean("isCurrentRunningForeground");
	    // A false flag means the last onStop saw another package on top, so the app is coming back
	    // from the background; only these two screens then try to relocate, still subject to the
	    // checks in startLocation.
	    if (!isCurrentRunningForeground && ((this instanceof NewMainTabAct) || (this instanceof WebAct))) {
	    	startLocation();
	    }
	    // Reset after the check so that later starts inside the app do not relocate again.
	    Preference.putBoolean("isCurrentRunningForeground", true);
		MobclickAgent.onPageStart(getLocalClassName());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		PushManager.resume(this);
		JPushInterface.onResume(this);
	}
	
	protected void onStop() {
		super.onStop();
		// Moving to another screen of this app leaves one of its activities on top, so the flag
		// stays true; pressing home stores false.
		Preference.putBoolean("isCurrentRunningForeground", isRunningForeground());
	}

	public boolean isRunningForeground() {
		String packageName = getPackageName(this);
		String topActivityClassName = getTopActivityName(this);

		// Prefix match: with package "com.elvator.velmerio", a top class
		// "com.elvator.velmerio.act.WebAct" gives true, while a class from another app's package
		// gives false.
		if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
			return true;
		}
		return false;
	}

	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE)) ;
		// Asks only for the frontmost task; its top activity's class name is taken as the
		// foreground screen.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;
		if(runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			topActivityClassName = f.getClassName();
		} else if(ActManager.getInstance().getLastActivity() != null) {
			// No task list on this host: the app's own top activity.
			topActivityClassName = ActManager.getInstance().getLastActivity().getClass().getName();
		}
		return topActivityClassName;
	}

	public String getPackageName(Context context) {
		String packageName = context.getPackageName();
		return packageName;
	}

	@Override
	public void onPause() {
		super.onPause();
		//停止网络请求
		if (mCityHandle != null) {
			// Stops the city lookup when the screen leaves the foreground, passing true to allow
			// interrupting it.
			mCityHandle.cancel(true);
		}
		
		MobclickAgent.onPageEnd(getLocalClassName());
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}
	

	/**
	 * Empty IActInit defaults, so subclasses override only the steps they use.
	 */
	@Override
	public void iniDatas() {

	}

	@Override
	public void getViews() {

	}

	@Override
	public void iniViews() {

	}

	@Override
	public void setListeners() {

	}
	
	protected BaseApp getApp(){
		// The cast requires the application class to be BaseApp, or it throws ClassCastException.
		return (BaseApp)getApplicationContext();
	}
	
	public void showLongToast(String msg){
		DialogManager.showNoticeDialog(this, msg, DialogManager.LENGTH_LONG);
	}
	
	public void showLongToast(int stringId){
		DialogManager.showNoticeDialog(this, stringId, DialogManager.LENGTH_LONG);
	}
	
	public void showShortToast(String msg){
		DialogManager.showNoticeDialog(this, msg, DialogManager.LENGTH_SHORT);
	}
	
	public void showShortToast(int stringId){
		DialogManager.showNoticeDialog(this, stringId, DialogManager.LENGTH_SHORT);
	}
	
	public void showNoNetToast(Context context) {
		DialogManager.showNoticeDialog(context, context.getString(R.string.error_network), DialogManager.LENGTH_LONG);
	}
	
	/*
	 * 显示选取城市的对话框
	 */
	public void showCityDialog(){
		// A late callback can arrive after the activity starts finishing, and then no dialog is
		// shown.
		if (this == null || isFinishing()) {
			return;
		}
		final LocateCity locateCity = CityDao.getLocateCity(this);		// 定位的城市
		final HotCity selectCity = getHotCityFromList();		// 选中的城市
		// The dialog needs both a saved located city and a hot-list entry matching city_id; if the
		// saved id is not in the list, nothing appears.
		if( null != locateCity && null != selectCity ){
			//弹出对话框
			DialogModel dm = new DialogModel();
	    	dm.setTitle("切换城市提醒");
	    	dm.setContent( "您选择的城市是" + selectCity.getName()+",定位的城市是"+locateCity.getName()+" 是否切换城市？" );
	    	dm.setOkText("确定");
	    	dm.setCancelText("取消");
	    	if( null==locationDialog || !locationDialog.isShowing() ){
	    		locationDialog = DialogManager.showConfirmDialog(this, dm, new NormalDialog.OnDialogEventListener(){
	        		@Override
					public void onClick(int action, Dialog dialog) {
						switch(action){
						// Only the positive button acts; cancel leaves city_id unchanged.
						case NormalDialog.ACTION_POSITIVE:
							//将城市设置成定位的城市
							Preference.putInt( "city_id", (int)locateCity.getId() );
							changeCityGoHome();
						}
					}
	    		});
	    	}
		}
	}
	
	/**
	 * 换了城市后要回主页
	 */
	private void changeCityGoHome(){
		// Clears the stack down to home first. A null handler means the main tab is not alive, so
		// it is started; otherwise a message makes it show the first tab and refresh for the new
		// city.
		ActManager.getInstance().returnHome();
		if( NewMainTabAct.getHandler()==null ){
			Intent it = new Intent( this, NewMainTabAct.class );
			startActivity( it );
		}else{
			NewMainTabAct.getHandler().sendEmptyMessage( Constants.MSG_CODE_SHOW_FIRST_TAB_CHANGE_CITY_REFRESH );
		}
	}
	
	/**
	 * 去主页
	 */
	protected void goHome(){
		// Same flow as changeCityGoHome, but the message only shows the first tab, with no city
		// refresh.
		ActManager.getInstance().returnHome();
		if( NewMainTabAct.getHandler()==null ){
			Intent it = new Intent( this, NewMainTabAct.class );
			startActivity( it );
		}else{
			NewMainTabAct.getHandler().sendEmptyMessage( Constants.MSG_CODE_SHOW_FIRST_TAB_AT_ONCE );
		}
	}
	
	private void dealWebHistory(){
		Activity act = ActManager.getInstance().getLastActivity();
		if(act instanceof WebAct){
			WebAct webact = (WebAct)act;
			// The previous WebAct is popped only when its fragment exists and does not add to
			// history.
			if(null!=webact.getWebFra() && !webact.getWebFra().isAddHistory()){
				ActManager.getInstance().popAct(webact);
			}
		}
	}
	
	/**
	 * 距上次弹出切换城市是否已不在同一天
	 */
	public boolean isNeeTodayLocation(){
		long lastTime = Preference.getLong("last_show_city_dialog_time");
		// Compares day numbers, not elapsed time: 86,399,999 and 86,400,000 ms fall on days 0 and
		// 1, so this returns true although they are 1 ms apart.
		return (System.currentTimeMillis()/DAY_TIME) != (lastTime/DAY_TIME);
	}
	
	/**
	 * 距上次定位是否相隔了一小时
	 */
	public boolean isNeeOneHourLocation(){
		long lastTime = Preference.getLong("last_location_time");
		// Using abs means a clock set back by an hour or more also counts as due.
		long differTime = Math.abs(System.currentTimeMillis()-lastTime);
		return differTime>=ONE_HOUR_TIME;
	}
	
	/*
	 * 根据当前配置的城市，查找主页面显示的城市名称
	 */
	public HotCity getHotCityFromList(){
		HotCity hotCity = null;
		List<HotCity> hotCitys = CityDao.getList(getApplicationContext());
		// First entry whose id equals city_id wins; the result is null when none matches.
		for (HotCity city : hotCitys) {
			if (city.getId() == Preference.getInt("city_id")) {
				hotCity = city;
				break;
			}
		}
		return hotCity;
	}
	
	/**
	 * 开始定位
	 */
	protected void startLocation(){
		// Runs on the first start after app_start is set, or when an hour has passed since the
		// last good fix; clearing app_start leaves later runs to the hour rule.
		if(Preference.getBoolean("app_start") || isNeeOneHourLocation()){
			//开始定位
			Debug.trace("location", "开始定位");
			Preference.putBoolean("app_start",false);
    		mLocationClient = new LocationClient(this);
    		LocationClientOption option = new LocationClientOption();
    		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);	//高精度定位模式
    		option.setCoorType("bd09ll");	//设置返回的坐标类型
    		option.setIsNeedAddress(true);		//设置是否需要地址信息
    		// A span of 0 asks for a single fix rather than periodic updates.
    		option.setScanSpan(0);	//设置发起定位请求的间隔
    		mLocationClient.setLocOption(option);
    		mLocationClient.registerLocationListener(new BDLocationListener() {
    			@Override
    			public void onReceiveLocation(BDLocation location) {
    				// A missing address counts as failure. last_location_time is not updated, so
    				// the hour check keeps measuring from the previous good fix.
    				if ( location.getAddrStr()==null ) {
    					Debug.trace("location", "百度定位失败");
    					//停止网络请求
    					if (mCityHandle != null) {
    						mCityHandle.cancel(true);
    					}
    					mLocationClient.stop();
    					return;
    				}
    				
    				Debug.trace("location", "百度定位成功");
    				//保存这次定位的时间
    				Preference.putLong("last_location_time", System.currentTimeMillis());
    				double d_latit = location.getLatitude();
    				double d_longi = location.getLongitude();
					Preference.putFloat( "latitude", (float)d_latit );
					Preference.putFloat( "longitude", (float)d_longi );
    				if(isNeeTodayLocation()){
    					RequestParams params = new RequestParams();
    					params.put("longitude", Double.valueOf(d_longi));
		    			params.put("latitude", Double.valueOf(d_latit));
		    			mCityHandle = CityHttpDao.getCity(getApplicationContext(), params, new BaseHttpRequestDao.HttpResponseInterface(){
							@Override
							public void onHttpSuccess(int type, Object object) {
								// Stamped on every success callback, even if the response is
								// unusable, which blocks further lookups for that UTC day; a
								// failure leaves it unchanged, so a later fix the same day can
								// retry.
								Preference.putLong("last_show_city_dialog_time", System.currentTimeMillis());
								if ( RequestCode.HTTP_REQUESTCODE_CITY_LOCATION == type ) {
									LocateCityVo vo = (LocateCityVo)object;
									if ( vo!=null && vo.success && vo.data!=null ){
										CityDao.save(getApplicationContext(), vo.data);
										// The dialog is offered only when the server's city
										// differs from the stored city_id.
										if ( Preference.getInt("city_id") != vo.data.getId() ){
											//弹出对话框切换城市
											showCityDialog();
										}
									}
								}
							}
							@Override
							public void onHttpFailure(int type, Throwable failureReason) {
								
							}
		    			});
    				}else{
    					Debug.trace("location", "当日内不再弹出切换城市！");
    				}
    				// 定位成功
    				mLocationClient.stop();
    			}
    		});
    		// 开始定位
			mLocationClient.start();
    	}else{
			Debug.trace("location", "不是首次启动且没超过一小时！");
		}
	}
}
