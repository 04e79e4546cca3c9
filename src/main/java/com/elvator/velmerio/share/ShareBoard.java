/*
 * Shows a dialog along the bottom of the screen with a grid of share targets and sends the chosen
 * entry's content on a tap. open() builds the grid from the platform list and column count and
 * keeps the dialog in mDialog, which both click handlers dismiss. share() then either opens the
 * in-app buyer-show editor for FITTING_SHOW or builds a share-SDK action. picture() picks the
 * image from the bitmap, the image url or the local path, and each share outcome is reported with
 * a short toast.
 */
package com.elvator.velmerio.share;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvator.velmerio.R;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.storage.Image;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.List;

/**
 * Bottom sheet listing the share entries in a grid of the given column count. Choosing one hands
 * its content to the share SDK (the *_SNAP entries send the picture alone), or, for FITTING_SHOW,
 * opens the buyer-show editor with the picture.
 */
public class ShareBoard {
    private Activity mActivity;
    private List<SharePlatform> mPlatforms;
    private int mColumns;
    private Dialog mDialog;

    /**
     * One listener is shared by every action this board starts, and each outcome shows its own
     * toast string.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, R.string.share_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mActivity, R.string.share_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, R.string.share_canceled, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The list is kept by reference, and the grid, the click handler and the adapter all index it
     * by position, so it must not change while the board is open.
     */
    public ShareBoard(Activity activity, List<SharePlatform> platforms, int columns) {
        mActivity = activity;
        mPlatforms = platforms;
        mColumns = columns;
    }

    public void open() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.share_board, null);
        GridView grid = (GridView) view.findViewById(R.id.share_board_grid);
        grid.setNumColumns(mColumns);
        grid.setAdapter(new PlatformAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The dialog is dismissed before sharing, so the sheet is gone when the SDK or
                // editor screen appears.
                mDialog.dismiss();
                share(mPlatforms.get(position));
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // The listeners above already use mDialog, which is only created here; this works because
        // no click can arrive until show() at the end.
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        // Bottom gravity with full width and wrapped height makes the dialog sit as a sheet along
        // the screen's bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }

    private void share(SharePlatform platform) {
        ShareContent content = platform.getShareContent();
        MediaType media = platform.getShareMedia();
        // The buyer-show path uses only the image url, the picture path and the item id; the
        // title, text and target url are ignored.
        if (media == MediaType.FITTING_SHOW) {
            Image image = new Image();
            image.url = content.getImgUrl();
            image.path = content.getPicPath();
            IntentUtils.startCreateFittingShowAct(mActivity, image, content.getFittingItemId(), null);
            return;
        }
        // The picture is attached for every SDK target, and the snap cases below add nothing else.
        ShareAction action = new ShareAction(mActivity).withMedia(picture(content)).setCallback(mShareListener);
        switch (media) {
            // Snap entries use the same SDK targets as their plain entries but skip the title,
            // text and link, so only the picture is sent.
            case WEIXIN_SNAP:
                action.setPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case WEIXIN_CIRCLE_SNAP:
                action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            default:
                // Any media other than WEIXIN, WEIXIN_CIRCLE and SINA falls through to QQ; because
                // FITTING_SHOW returned earlier, that leaves QQ itself.
                action.setPlatform(media == MediaType.WEIXIN ? SHARE_MEDIA.WEIXIN
                        : media == MediaType.WEIXIN_CIRCLE ? SHARE_MEDIA.WEIXIN_CIRCLE
                        : media == MediaType.SINA ? SHARE_MEDIA.SINA : SHARE_MEDIA.QQ)
                        .withTitle(content.getTitle()).withText(content.getContent()).withTargetUrl(content.getUrl());
                break;
        }
        action.share();
    }

    private UMImage picture(ShareContent content) {
        // A bitmap wins over an image url, which wins over a local path, so content with both a
        // url and a path shares the url. Empty strings count as absent, and with none of the three
        // the result is null.
        if (content.getBitmap() != null) {
            return new UMImage(mActivity, content.getBitmap());
        } else if (!TextUtils.isEmpty(content.getImgUrl())) {
            return new UMImage(mActivity, content.getImgUrl());
        } else if (!TextUtils.isEmpty(content.getPicPath())) {
            return new UMImage(mActivity, new File(content.getPicPath()));
        }
        return null;
    }

    private class PlatformAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPlatforms.size();
        }

        @Override
        public SharePlatform getItem(int position) {
            return mPlatforms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated anew, and convertView is ignored.
            TextView item = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.share_board_item, parent, false);
            // Each target gets a fixed view id and label; FITTING_SHOW, and any media not listed,
            // takes the default branch.
            switch (getItem(position).getShareMedia()) {
                case WEIXIN:
                    item.setId(R.id.ly_weichat);
                    item.setText(R.string.share_weixin);
                    break;
                case WEIXIN_CIRCLE:
                    item.setId(R.id.ly_wxcircle);
                    item.setText(R.string.share_weixin_circle);
                    break;
                case WEIXIN_SNAP:
                    item.setId(R.id.ly_weichat_pic);
                    item.setText(R.string.share_weixin_snap);
                    break;
                case WEIXIN_CIRCLE_SNAP:
                    item.setId(R.id.ly_wxcircle_pic);
                    item.setText(R.string.share_weixin_circle_snap);
                    break;
                case SINA:
                    item.setId(R.id.ly_weibo);
                    item.setText(R.string.share_sina);
                    break;
                case QQ:
                    item.setId(R.id.ly_qq);
                    item.setText(R.string.share_qq);
                    break;
                default:
                    item.setId(R.id.ly_fitting_show);
                    item.setText(R.string.share_fitting_show);
                    break;
            }
            return item;
        }
    }
}
