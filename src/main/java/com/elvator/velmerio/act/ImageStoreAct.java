/*
 * Shows a grid of images read from a stored object named "images", with the folder name from the
 * intent as the title. In edit mode (the default), a tap opens the crop screen, and a successful
 * crop result hands the cropped path and the topic on to the image editor. Otherwise a tap returns
 * the tapped image's path to the caller. Flings pause Picasso requests tagged with this activity,
 * and a one-time layout listener sizes the cells to thirds of the grid width.
 */
package com.elvator.velmerio.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.R;
import com.elvator.velmerio.adapter.ImageStoreAdapter;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.storage.Image;
import com.elvator.velmerio.utils.FileUtils;
import com.elvator.velmerio.utils.SizeUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图库
 */
public class ImageStoreAct extends BaseAct implements View.OnClickListener {

    private String mTopic;
    /**
     * Filled only in iniDatas, before the adapter is built from it.
     */
    private List<Image> mImages = new ArrayList<Image>();
    /**
     * true sends taps into the crop flow, false returns the path directly.
     */
    private boolean isEdit;
    private GridView mGvImageStore;
    private ImageStoreAdapter mImageStoreAdapter;
    /**
     * Holds the image from the latest tap.
     */
    private Image mCurrentImage;

    private static final int REQUEST_CODE_CROP_IMAGE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_store);


        View backView = findViewById(R.id.back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);
        String folderName = getIntent().getStringExtra("folderName");
        // A missing or empty folder name leaves the title blank.
        if (!TextUtils.isEmpty(folderName)) {
            titleView.setText(folderName);
        } else {
            titleView.setText("");
        }

        // Each step relies on the one before it: the data fills mImages, getViews finds the grid,
        // iniViews attaches the adapter, and setListeners uses both the grid and the adapter.
        iniDatas();
        getViews();
        iniViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void iniDatas() {
        Intent intent = getIntent();
        if (intent != null) {
            mTopic = getIntent().getStringExtra("intent.key.topic");
            // Defaults to edit mode when the extra is absent.
            isEdit = intent.getBooleanExtra("edit", true);
            // A null or empty stored list leaves the grid empty.
            List<Image> images = (List<Image>) FileUtils.getObjectByName("images", this);
            if (images != null && images.size() > 0)
                mImages.addAll(images);
        }
    }

    @Override
    public void getViews() {
        mGvImageStore = (GridView) findViewById(R.id.gv_imagestore);
    }

    @Override
    public void iniViews() {
        mImageStoreAdapter = new ImageStoreAdapter(this, mImages);
        mGvImageStore.setAdapter(mImageStoreAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful crop results are handled, and the cropped path is read from the extra
        // "crop_image"; every other result is ignored.
        if (IntentUtils.INTENT_REQUEST_CODE_CROP == requestCode && RESULT_OK == resultCode) {
            String path = data.getStringExtra("crop_image");
            IntentUtils.startEditImageAct(this, path, mTopic);
        }
    }

    @Override
    public void setListeners() {
        mGvImageStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCurrentImage = mImages.get(position);
                String path = mCurrentImage.path;
                if (isEdit) {
                    // Logs a statistic, then opens the crop screen; its result comes back to
                    // onActivityResult under INTENT_REQUEST_CODE_CROP.
                    Utils.clickStatics("03", "ALBUM2", "tocut");
                    IntentUtils.startClipImageAct(ImageStoreAct.this, path, IntentUtils.INTENT_REQUEST_CODE_CROP);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("intent.key.image.path", path);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
        mGvImageStore.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                Picasso picasso = Picasso.with(ImageStoreAct.this);
                // Loading resumes when the grid is idle or dragged by touch and pauses only while
                // flinging.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    picasso.resumeTag(ImageStoreAct.this);
                } else {
                    picasso.pauseTag(ImageStoreAct.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mGvImageStore.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = mGvImageStore.getWidth();
                int height = mGvImageStore.getHeight();

                int space = SizeUtil.dip2px(ImageStoreAct.this, 4.f);
                // Three columns with two gaps between them: a 1080 px grid with 12 px gaps gives
                // (1080 - 24) / 3 = 352 px square cells.
                int w = (width - space * 2) / 3;
                mImageStoreAdapter.setItemSize(w, w);
                // Removing the listener makes the sizing run once, on the first layout that has a
                // real width, instead of on every layout pass.
                mGvImageStore.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key goes through the default case to the superclass handling.
        switch (keyCode) {
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
