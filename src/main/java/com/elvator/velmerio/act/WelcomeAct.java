/*
 * Shows five full-screen intro images in a pager and then leads to the main tabs. onCreate decodes
 * every image scaled to the screen and keeps each one behind a SoftReference, so the garbage
 * collector may free it. getBitmap re-decodes a freed image before the adapter or the page
 * listener uses it. The adapter reuses one image view per page from a cache, and the enter button
 * appears only on the last page. Both the button and a memory failure during decoding call
 * startMainTab.
 */
package com.elvator.velmerio.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.elvator.velmerio.R;
import com.elvator.velmerio.common.AppFirstTime;
import com.elvator.velmerio.utils.BitmapUtil;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.widget.RecyclerImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class WelcomeAct extends Activity {

    /**
     * One soft reference per resource, at the same index as in mResIds; when an image is decoded
     * again its entry is replaced, not removed.
     */
    private List<SoftReference<Bitmap>> mResImgs;
    /**
     * One image view per page position, created once and reused whenever the pager builds that
     * page again.
     */
    private SparseArray<RecyclerImageView> mImageViewCache;
    /**
     * Holds the view most recently built by instantiateItem and is used only inside that method.
     */
    private RecyclerImageView mImageView;
    private ViewPager mViewPager;
    private ViewGroup.LayoutParams mLayoutParams;
    private View mEnter;

    /**
     * Page order; the array length drives getCount, and the last index decides when the enter
     * button appears.
     */
    private int[] mResIds = new int[]{
            R.drawable.welcome_1,
            R.drawable.welcome_2,
            R.drawable.welcome_3,
            R.drawable.welcome_4,
            R.drawable.welcome_5,
    };

    public WelcomeAct(){
        mImageViewCache = new SparseArray<RecyclerImageView>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome);
        // Capacity matches the page count, so each list index equals the page position.
        mResImgs = new ArrayList<SoftReference<Bitmap>>(mResIds.length);
        try {
            for (int i = 0; i < mResIds.length; i++) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapUtil.decodeBitmap(
                        options,
                        getResources(),
                        mResIds[i],
                        SizeUtil.getScreenMetrics(getApplicationContext()).x,
                        SizeUtil.getScreenMetrics(getApplicationContext()).y);
                mResImgs.add(new SoftReference<Bitmap>(bitmap));
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Running out of memory while decoding skips the intro and opens the main tabs.
            startMainTab();
        }

        mEnter = findViewById(R.id.enter);
        mEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainTab();
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new WelcomeAdapter());
        // Shared by every page view so that each one fills the pager.
        mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getBitmap(position);
                // With five pages the button appears only at position 4, and it hides again when
                // the user swipes back.
                if (position >= mResIds.length - 1) {
                    mEnter.setVisibility(View.VISIBLE);
                } else {
                    mEnter.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    @Override
    public void onBackPressed() {
        //不触发返回事件
    }

    private void startMainTab() {
        // Always treats the launch as first use: it records the first start time and sets
        // FIRST_USE to true.
        AppFirstTime.setFirstStartAppTime();
        Intent intent = new Intent(WelcomeAct.this, NewMainTabAct.class);
        intent.putExtra("FIRST_USE", true);
        startActivity(intent);
        finish();
    }

    /**
     * Refills a slot whose soft reference was cleared; callers read the result back from mResImgs
     * because it is not returned. The re-decode uses decodeResource without the screen-size
     * scaling that onCreate applies.
     */
    private void getBitmap(int position) {
        SoftReference<Bitmap> softBitmap = mResImgs.get(position);
        Bitmap bitmap = softBitmap.get();
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeResource(getResources(), mResIds[position], options);
            mResImgs.set(position, new SoftReference<Bitmap>(bitmap));
        }
    }


    class WelcomeAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are removed from the pager but stay in mImageViewCache for reuse.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mResIds.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
                // A cached view for this position is reused, and a new one stretches its image
                // with FIT_XY.
                mImageView = mImageViewCache.get(position);
                if (mImageView == null) {
                    mImageView = new RecyclerImageView(WelcomeAct.this);
                    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mImageViewCache.put(position, mImageView);
                }
                // The bitmap is refreshed first, so the chunk test and the image below read a
                // loaded bitmap.
                getBitmap(position);
                // Nine-patch images are wrapped so their stretch areas apply; other images are set
                // as plain bitmaps.
                if(NinePatch.isNinePatchChunk(mResImgs.get(position).get().getNinePatchChunk())) {
                    NinePatchDrawable drawable = new NinePatchDrawable(mResImgs.get(position).get(), mResImgs.get(position).get().getNinePatchChunk(), new Rect(), null);
                    mImageView.setImageDrawable(drawable);
                } else {
                    mImageView.setImageBitmap(mResImgs.get(position).get());
                }
                // Inserted at index 0 with the shared full-size layout params.
                container.addView(mImageView, 0, mLayoutParams);
                return mImageView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references only; the bitmaps themselves are not recycled here.
        mResImgs.clear();
    }
}
