/*
 * Shows a swipeable full-screen preview of a list of image paths and reports which page is showing
 * together with that image's selection state. The arguments supply the path list and starting
 * index, TouchImageAdapter builds one SinglePreviewFragment per path, and each page loads its own
 * file. Page changes update mCurrentItemPosition and call the registered
 * OnImagePageSelectedListener. The host activity must be an ImagePreviewAct, since it is asked for
 * each image's selection state.
 */
package com.elvator.velmerio.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.ImagePreviewAct;
import com.elvator.velmerio.utils.GalleryBitmapTask;
import com.elvator.velmerio.widget.TouchImageView;

import java.io.File;
import java.util.List;

public class ImagePreviewFragment extends Fragment {

    /**
     * Argument key for the index of the first page to show; absent means page 0.
     */
    public static final String KEY_CURRENT_POSITION = "key_current_position";

    /**
     * Argument key for the ArrayList of image paths; it must be present, since every page count
     * and lookup reads the list.
     */
    public static final String KEY_IMAGES = "key_images";

    private OnImagePageSelectedListener mOnImagePageSelectedListener;

    private List<String> mImageList;
    /**
     * Tracks the page on screen: it starts from the argument and is then overwritten by every
     * onPageSelected.
     */
    private int mCurrentItemPosition = 0;

    private ImagePreviewAct mActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageList = getArguments().getStringArrayList(KEY_IMAGES);
        mCurrentItemPosition = getArguments().getInt(KEY_CURRENT_POSITION, 0);
        // The cast throws ClassCastException if the host is any other activity, so this fragment
        // only works inside ImagePreviewAct.
        mActivity = (ImagePreviewAct) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_preview, container, false);
        initView(contentView);
        return contentView;
    }

    public void setOnImagePageSelectedListener(
            OnImagePageSelectedListener onImagePageSelectedListener) {
        this.mOnImagePageSelectedListener = onImagePageSelectedListener;
    }

    private void initView(View contentView) {
        ViewPager viewPager = (ViewPager) contentView
                .findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive, so neighbours are ready before a
        // swipe.
        viewPager.setOffscreenPageLimit(1);
        TouchImageAdapter adapter = new TouchImageAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Passing false jumps straight to the start page with no scroll animation.
        viewPager.setCurrentItem(mCurrentItemPosition, false);
        // The page change listener is added only after setCurrentItem, so the start page never
        // reaches onPageSelected and is reported here by hand. For example, with five paths and
        // start index 2, the listener receives (2, the third path, its state).
        String item = mImageList.get(mCurrentItemPosition);
        // The listener must be set before onCreateView runs, or this first report is skipped.
        if (mOnImagePageSelectedListener != null) {
            boolean isSelected = false;
            if (mActivity.getCurrentState(item)) {
                isSelected = true;
            }
            mOnImagePageSelectedListener.onImagePageSelected(mCurrentItemPosition,
                    mImageList.get(mCurrentItemPosition), isSelected);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored before the lookup so the path and the reported position always come from
                // the same index.
                mCurrentItemPosition = position;
                if (mOnImagePageSelectedListener != null) {
                    boolean isSelected = false;
                    String item = mImageList.get(mCurrentItemPosition);
                    if (mActivity.getCurrentState(item)) {
                        isSelected = true;
                    }
                    mOnImagePageSelectedListener.onImagePageSelected(mCurrentItemPosition,
                            item, isSelected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    // 预览的gallery
    @SuppressLint("ValidFragment")
    public static class SinglePreviewFragment extends Fragment {

        public static final String KEY_PATH = "key_path";

        private String path;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read as Serializable to match putSerializable in TouchImageAdapter.getItem; a page
            // created without that argument has a null path.
            path = (String) getArguments().getSerializable(KEY_PATH);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            TouchImageView imageView = new TouchImageView(getActivity());
            imageView.setBackgroundColor(0xFF000000);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            // The view has not been laid out yet, so getWidth and getHeight both return 0 here;
            // the placeholder drawable is shown until the bitmap from the file is ready.
            GalleryBitmapTask galleryTask = new GalleryBitmapTask(imageView,imageView.getWidth(),imageView.getHeight(),R.drawable.pic_placeholder);
            galleryTask.getThum(new File(path));
            return imageView;
        }
    }

    /**
     * Inner class so it can read mImageList directly. As a state adapter it may drop off-screen
     * page fragments and rebuild them through getItem.
     */
    class TouchImageAdapter extends FragmentStatePagerAdapter {

        public TouchImageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new fragment that carries only its path, so the page can be rebuilt
            // from its arguments alone.
            SinglePreviewFragment fragment = new SinglePreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(SinglePreviewFragment.KEY_PATH,
                    mImageList.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Receives the index, path and selection state of the page now showing: once for the start
     * page, then on every page change.
     */
    public interface OnImagePageSelectedListener {
        public void onImagePageSelected(int position, String path, boolean isSelected);

    }
}
