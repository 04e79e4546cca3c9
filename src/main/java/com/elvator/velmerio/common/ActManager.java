/*
 * Keeps a process-wide stack of open activities in a static list, newest last, so code anywhere
 * can look one up or finish them in bulk. Activities are registered with addAct. The pop and
 * return methods finish and remove entries, and the bulk ones walk down from the top.
 */
package com.elvator.velmerio.common;

import android.app.Activity;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.WebAct;

import java.util.ArrayList;

/**
 * 维护 activity 状态的类，如添加某个activity,  或者删除某个activity
 *
 */
public class ActManager {
    private static ActManager mActManager;
    /**
     * Static, so every caller shares the same list, whichever instance it goes through.
     */
    private static ArrayList<Activity> mActs = new ArrayList<Activity>();

    public void addAct(Activity act) {
        mActs.add(act);
    }

    private ActManager() {
    }

    /**
     * Creates the single instance lazily on the first call.
     */
    public static ActManager getInstance() {
        if (mActManager == null) {
            mActManager = new ActManager();
        }
        return mActManager;
    }

    public ArrayList<Activity> getActs() {
        return mActs;
    }
    
    /**
     * Returns the most recently added activity, or null when none is registered.
     */
    public Activity getLastActivity() {
    	if(mActs!=null&&mActs.size()>0){
    		return mActs.get(mActs.size()-1);
    	}else{
    		return null;
    	}
    }

    /**
     * Finishes every registered activity, empties the list, then stops the application's job
     * manager.
     */
    public void exit() {
        for (Activity act : mActs) {
            act.finish();
        }
        mActs.clear();
        BaseApp.stopJobManager();

    }
    
    /**
     *    activity  销毁某个activity
     * @param <T>
     * @param act
     */
    public <T> void popAct(Activity act) {
    	// Only the first entry identical to act is finished and removed. The loop stops right
    	// after the removal, so it never reads the shifted indices.
    	if(mActs==null||mActs.isEmpty()){
    		return;
    	}
    	for(int i=0;i<mActs.size();i++){
    		Activity sub = mActs.get(i);
    		if(sub==act){
    			sub.finish();
                mActs.remove(sub);
    			break;
    		}
    	}
    }

    /**
     * Finishes and removes only the first entry whose class name compares equal, then stops.
     */
    public void popActClass(Class classz) {
        if (mActs == null || mActs.isEmpty()) {
            return;
        }
        for (int i = 0; i < mActs.size(); i++) {
            Activity sub = mActs.get(i);
            if (sub.getClass().getName() == classz.getName()) {
                sub.finish();
                mActs.remove(sub);
                break;
            }
        }
    }
    
    
    /**
     * activity  销毁activity 回到主页
     */
    public void returnHome(){
    	if(mActs==null||mActs.isEmpty()){
    		return;
    	}
    	// Walks from the end, so removing an entry does not shift the indices still to be visited.
    	// Null entries are dropped, NewMainTabAct instances are kept, and every other activity is
    	// finished unless it is already finishing, then removed.
    	for(int i=mActs.size()-1;i>=0;i--){
    		Activity sub = mActs.get(i);
    		if(sub==null){
    			mActs.remove(i);
    			continue;
    		}
    		if(sub instanceof NewMainTabAct){
    			continue;
    		}else{
    			if(!sub.isFinishing()){
    				sub.finish();
    			}
    			mActs.remove(sub);
    		}
    	}
    }
    
    
    
    /**
     * activity  销毁activity 回到某个页面
     * @param act
     */
    public void popToAct(Activity act){
    	// Does nothing if act is not registered; otherwise it finishes everything added after act,
    	// leaving act on top.
    	if(mActs==null||mActs.isEmpty()||!mActs.contains(act)){
    		return;
    	}
    	for(int i=mActs.size()-1;i>=0;i--){
    		Activity sub = mActs.get(i);
    		if(sub==null){
    			mActs.remove(i);
    			continue;
    		}
    		if(sub==act){
    			break;
    		}else{
    			if(!sub.isFinishing()){
    				sub.finish();
    			}
    			mActs.remove(sub);
    		}
    	}
    }
    /**
     * 查找页面地址与 url 相同的 WebAct
     * @param url
     */
    public Activity getWebActByUrl(String url){
    	if(mActs==null||mActs.isEmpty()){
    		return null;
    	}
    	// Searching from the top returns the newest WebAct whose page URL matches according to
    	// UrlUtils.isUrlEqual; null entries found along the way are removed.
    	for(int i=mActs.size()-1;i>=0;i--){
    		Activity sub = mActs.get(i);
    		if(sub==null){
    			mActs.remove(i);
    			continue;
    		}
    		if(sub instanceof WebAct){
    			String webUrl = ((WebAct)sub).getWebFra().getUrl();
    			if(UrlUtils.isUrlEqual(url, webUrl)){
    				return sub;
    			}
    		}
    	}
    	return null;
    }
    
    public static boolean hasMainActivity(){
    	boolean hasMainActivity=false;
    	if(getInstance().getActs()!=null){
    		for(Activity scan:getInstance().getActs()){
    			if(scan instanceof NewMainTabAct){
    				hasMainActivity=true;
    				break;
    			}
    		}
    	}
    	return hasMainActivity;
    }
}
