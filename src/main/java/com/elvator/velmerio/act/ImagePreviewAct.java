/*
 * Pages through a full image list and lets the user pick up to a limit, with a horizontal strip of
 * thumbnails for the picks. The intent supplies the picked paths, the full list, the start
 * position and the limit. The fragment reports page changes to onImagePageSelected, which moves
 * mCurrentPosition. The check button, the thumbnail delete callback and the OK label all read or
 * change mSelectedImagePaths, and every add or remove is followed by the matching adapter notify
 * call. OK returns the picked list as the result; back just finishes.
 */
package com.elvator.velmerio.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvator.velmerio.R;
import com.elvator.velmerio.adapter.GalleryAdapter;
import com.elvator.velmerio.fragment.ImagePreviewFragment;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.widget.SpacesItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览页面
 */
public class ImagePreviewAct extends FragmentActivity implements View.OnClickListener,
        ImagePreviewFragment.OnImagePageSelectedListener {

    private Button mOkBtn;                              //确认按钮
    private ImageButton mBackBtn;                       //返回按钮
    private ImageView mSelectBtn;                      //选择按钮
    private RecyclerView mThumbGallery;                  //Gallery
    /**
     * Index into mAllImages of the page on screen; it starts from the intent and is then moved by
     * the fragment callback.
     */
    private int mCurrentPosition;                       //当前选择的位置
    /**
     * mSelectedImagePaths keeps picks in the order they were made, and thumbnail positions follow
     * that order; mAllImages is every image the pager shows.
     */
    private List<String> mSelectedImagePaths,
            mAllImages;                                 //选择的图片地址，全部的图片

    private GalleryAdapter mGalleryAdapter;             //Gallery Adapter
    /**
     * Falls back to 8 when the intent carries no limit.
     */
    private int mMaxCount;                              //选择的最大图片数目
    private ImagePreviewFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_image_preview);

        // Order matters: iniViews reads both lists and the position, and setListeners needs the
        // views and adapter that iniViews creates.
        iniDatas();
        iniViews();
        setListeners();
    }

    /**
     * 初始化数据
     */
    public void iniDatas() {
        Intent intent = getIntent();
        // The caller must pass both lists, because iniViews and the click handlers use them
        // without null checks.
        mSelectedImagePaths = intent.getStringArrayListExtra("intent.key.photo.picker.selected");
        mAllImages = intent.getStringArrayListExtra("intent.key.photo.picker.list");
        // Must be a valid index into mAllImages, because iniViews calls mAllImages.get on it right
        // away.
        mCurrentPosition = intent.getIntExtra("intent.key.photo.picker.current.position", 0);
        mMaxCount = intent.getIntExtra("intent.key.photo.picker.max", 8);
    }

    public void iniViews() {
        mOkBtn = (Button) findViewById(R.id.btn_ok);

        mBackBtn = (ImageButton) findViewById(R.id.btn_back);

        mSelectBtn = (ImageView) findViewById(R.id.btn_check);

        mThumbGallery = (RecyclerView) this.findViewById(R.id.gallery);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ImagePreviewAct.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mThumbGallery.setLayoutManager(linearLayoutManager);
        // 5dp gap between thumbnails, converted to pixels for the decoration.
        int space = (int) SizeUtil.dip2px(ImagePreviewAct.this, 5.0F);
        mThumbGallery.addItemDecoration(new SpacesItemDecoration(space));
        mGalleryAdapter = new GalleryAdapter(ImagePreviewAct.this, mSelectedImagePaths);
        mThumbGallery.setAdapter(mGalleryAdapter);

        // Sets the check icon for the start image, for example the selected icon when the path at
        // the start position is already among the picks.
        updateSelectState(getCurrentState(mAllImages.get(mCurrentPosition)));
        upldateOkBtn();

        mFragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        // The cast holds because getStringArrayListExtra returns an ArrayList.
        bundle.putStringArrayList("key_images", (ArrayList<String>) mAllImages);
        bundle.putInt("key_current_position", mCurrentPosition);
        mFragment.setArguments(bundle);
        // Registering this activity routes page swipes back to onImagePageSelected, which keeps
        // mCurrentPosition in step with the pager.
        mFragment.setOnImagePageSelectedListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
    }

    public void setListeners() {
        mOkBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mSelectBtn.setOnClickListener(this);
        mGalleryAdapter.setOnItemDeleteLitener(new GalleryAdapter.OnItemDeleteLitener() {
            @Override
            public void onItemDelete(View view, int position) {
                // The comparison has to run before removeFromGallery, because after removal the
                // same index points at a different path or is out of range. It clears the check
                // icon only when the deleted thumbnail is the image on screen.
                if (mAllImages.get(mCurrentPosition).equals(mSelectedImagePaths.get(position))) {
                    updateSelectState(false);
                }
                removeFromGallery(position);
                upldateOkBtn();
            }
        });
    }

    @Override
    public void onImagePageSelected(int position, String imagePath, boolean isSelected) {
        // The fragment supplies isSelected, so the state is not recomputed here.
        mCurrentPosition = position;
        updateSelectState(isSelected);
        upldateOkBtn();
    }

    /**
     * 更新确定按钮
     */
    private void upldateOkBtn() {
        int selectCount = mSelectedImagePaths.size();
        // Label reads, for example, 3/8 under the OK text when three of at most eight are picked.
        mOkBtn.setText("确定" + "\n" + selectCount + "/" + mMaxCount);
    }

    /**
     * Linear search by equals that returns the first matching index, or -1 when nothing matches or
     * the list is empty.
     */
    private int findPosition(List<String> list, String target) {
        int position = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(target)) {
                position = i;
                break;
            }
        }
        return position;
    }

    private void removeFromGallery(int position) {
        // Removing and notifying with the same index keeps the adapter rows matched to the list.
        mSelectedImagePaths.remove(position);
        mGalleryAdapter.notifyItemRemoved(position);
    }

    private void addToGallery(String url) {
        mSelectedImagePaths.add(url);
        // The new item is appended, so its index is size - 1 after the add; with two picks, the
        // third is reported at index 2.
        mGalleryAdapter.notifyItemInserted(mSelectedImagePaths.size() - 1);
    }

    private void updateSelectState(boolean isSelect) {
        if (isSelect) {
            mSelectBtn.setImageResource(R.drawable.photo_picker_select);
        } else {
            mSelectBtn.setImageResource(R.drawable.photo_picker_unselect);
        }
    }

    /**
     * True only when some picked path equals currentImage.
     */
    public boolean getCurrentState(String currentImage) {
        boolean isSelect = false;
        for (String url : mSelectedImagePaths) {
            if (url.equals(currentImage)) {
                isSelect = true;
                break;
            }
        }
        return isSelect;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                Intent intent = new Intent();
                // The list goes back under the same key it arrived with, so the caller reads the
                // result the way it wrote the input.
                intent.putExtra("intent.key.photo.picker.selected", (Serializable) mSelectedImagePaths);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_back:
                // Finishes without calling setResult, so the caller sees a cancelled result.
                finish();
                break;
            case R.id.btn_check:
                String currentImage = mAllImages.get(mCurrentPosition);
                boolean isSelect = getCurrentState(currentImage);
                if (isSelect) {
                    // A picked image is removed at its index in the picked list, which is not its
                    // index in the full list.
                    int position = findPosition(mSelectedImagePaths, currentImage);
                    removeFromGallery(position);
                } else {
                    // With a limit of 8 and 8 already picked, the toast shows the limit, and the
                    // break skips the icon and count update, so nothing changes.
                    if (mSelectedImagePaths.size() >= mMaxCount) {
                        Toast.makeText(ImagePreviewAct.this, String.format(getString(R.string.select_picture_over_limit), mMaxCount), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    addToGallery(currentImage);
                }

                // Reached only after a real add or remove, so flipping the flag gives the image's
                // new state.
                isSelect = !isSelect;
                updateSelectState(isSelect);
                upldateOkBtn();
                break;
        }
    }
}
