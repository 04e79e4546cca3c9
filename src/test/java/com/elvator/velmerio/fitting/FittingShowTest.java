package com.elvator.velmerio.fitting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.CreateFittingShowAct;
import com.elvator.velmerio.act.FittingRoomAct;
import com.elvator.velmerio.act.ImagePreviewAct;
import com.elvator.velmerio.act.PhotoAllPickerAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.widget.FlowLayout;

import org.junit.Test;

import java.io.File;
import java.util.List;

import stubs.server.Backend;

/** Publishing a buyer show from a fitting record, with the multi-photo picker and its preview. */
public class FittingShowTest extends FittingTestBase {

    /** The buyer-show editor for the newest record, from the room's share board entry. */
    static CreateFittingShowAct showEditor(int photos) {
        phone();
        for (int i = 0; i < photos; i++) photo("Camera", "IMG_" + i, Color.rgb(20 * i, 100, 150));
        FittingRoomAct room = fittingRoom();
        View row = rowView(room, 0);
        ImageView photo = row.findViewById(R.id.photo);
        assertTrue(waitFor(() -> photo.getDrawable() instanceof BitmapDrawable));
        row.findViewById(R.id.share).performClick();
        idleFor(100);
        ((GridView) dialogView(R.id.share_board_grid)).performItemClick(null, 6, 6);
        return next(room, CreateFittingShowAct.class);
    }

    /** Taps the editor's "add" tile and returns the picker with the phone's photos listed. */
    static Activity picker(CreateFittingShowAct editor, int photos) {
        RecyclerView images = view(editor, R.id.wrap_recycler_view);
        cell(images, images.getAdapter().getItemCount() - 1).findViewById(R.id.fitting_image).performClick();
        Activity picker = nextForResult(editor);
        assertTrue(picker instanceof PhotoAllPickerAct);
        RecyclerView grid = view(picker, R.id.photo_all_picker_act_grid);
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == photos + 1));
        return picker;
    }

    static View cell(RecyclerView grid, int position) {
        idleFor(10);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static View selector(Activity picker, int position) {
        return cell(view(picker, R.id.photo_all_picker_act_grid), position).findViewById(R.id.photo_all_picker_grid_item_selector_btn);
    }

    /** Taps send; on the phone's mobile network the app asks first, and the user confirms. */
    static void send(Activity editor) {
        view(editor, R.id.actionBarRightBtn).performClick();
        inDialog("确认上传").performClick();
    }

    /** Store label and hot topics from the server, two more photos, text; FTP upload and buyerShow/add open the success page. */
    @Test
    public void publishBuyerShow() {
        CreateFittingShowAct editor = showEditor(3);
        JSONObject fitting = Backend.fittings(PHONE).get(0);
        TextView store = view(editor, R.id.store_name);
        assertTrue(waitFor(() -> store.getText().length() > 0));
        assertEquals("三楼EVA专柜-" + Backend.data().getJSONArray("stores").getJSONObject(0).getString("name"), store.getText().toString());
        FlowLayout topics = view(editor, R.id.flow_layout);
        assertTrue(waitFor(() -> topics.getChildCount() == 9));
        topics.getChildAt(0).performClick();
        EditText content = view(editor, R.id.et_content);
        content.append("周末试穿");
        assertEquals("#春日穿搭#周末试穿", content.getText().toString());

        Activity picker = picker(editor, 3);
        selector(picker, 1).performClick();
        selector(picker, 3).performClick();
        view(picker, R.id.right).performClick();
        returnResult(picker, editor);
        assertEquals(4, ((RecyclerView) view(editor, R.id.wrap_recycler_view)).getAdapter().getItemCount());

        send(editor);
        WebAct success = next(editor, WebAct.class);
        JSONObject show = Backend.shows(PHONE).get(0);
        assertEquals(UrlUtils.getFittingShowSuccess(show.getLongValue("id")), success.getIntent().getStringExtra(IntentUtils.INTENT_KEY_URL));
        assertEquals("#春日穿搭#周末试穿", show.getString("content"));
        List<Object> urls = show.getJSONArray("images");
        assertEquals(3, urls.size());
        assertEquals(fitting.getString("imageUrl"), urls.get(0));
        for (Object url : urls.subList(1, 3)) {
            assertTrue(url.toString(), url.toString().startsWith("fitting/") && new File(Backend.ftpRoot(), url.toString()).length() > 0);
        }
        assertTrue(editor.isFinishing());
    }

    /** The picker's next button does nothing until a photo is picked. */
    @Test
    public void nextWaitsForAPickedPhoto() {
        Activity picker = picker(showEditor(1), 1);
        tap(view(picker, R.id.right));
        assertFalse(picker.isFinishing());
        selector(picker, 1).performClick();
        tap(view(picker, R.id.right));
        assertTrue(picker.isFinishing());
    }

    /** The picker selects up to its limit; the preview deselects and returns the selection. */
    @Test
    public void pickAndPreviewPhotos() {
        CreateFittingShowAct editor = showEditor(9);
        Activity picker = picker(editor, 9);
        for (int i = 1; i <= 8; i++) selector(picker, i).performClick();
        selector(picker, 9).performClick();
        assertEquals("限制选择图片张数：8", toast());
        assertFalse(selector(picker, 9).isSelected());

        cell(view(picker, R.id.photo_all_picker_act_grid), 2).performClick();
        Activity preview = nextForResult(picker);
        assertTrue(preview instanceof ImagePreviewAct);
        TextView ok = view(preview, R.id.btn_ok);
        assertEquals("确定\n8/8", ok.getText().toString());
        view(preview, R.id.btn_check).performClick();
        assertEquals("确定\n7/8", ok.getText().toString());
        ok.performClick();
        returnResult(preview, picker);
        assertTrue(picker.isFinishing());
        returnResult(picker, editor);
        assertEquals(9, ((RecyclerView) view(editor, R.id.wrap_recycler_view)).getAdapter().getItemCount());
    }

    /** The editor with the fitting photo, one photo picked from the phone (IMG_0) and a text. */
    static CreateFittingShowAct editorWithPickedPhoto() {
        CreateFittingShowAct editor = showEditor(1);
        Activity picker = picker(editor, 1);
        selector(picker, 1).performClick();
        view(picker, R.id.right).performClick();
        returnResult(picker, editor);
        ((EditText) view(editor, R.id.et_content)).setText("试穿");
        return editor;
    }

    /** A photo the FTP server refuses is reported and marked; sending again uploads it and publishes the show. */
    @Test
    public void refusedUploadIsSentAgain() {
        CreateFittingShowAct editor = editorWithPickedPhoto();

        Backend.failNextUploads(1);
        send(editor);
        assertTrue(waitFor(() -> "1张照片上传失败，请重新发布".equals(toast())));
        assertTrue(texts(cell(view(editor, R.id.wrap_recycler_view), 1)).contains("上传失败"));
        assertTrue(Backend.shows(PHONE).isEmpty());

        send(editor);
        next(editor, WebAct.class);
        assertEquals(2, Backend.shows(PHONE).get(0).getJSONArray("images").size());
        assertEquals(2, Backend.uploadAttempts());
    }

    /** A picked photo removed from the phone before sending is reported as not uploaded, not waited for. */
    @Test
    public void pickedPhotoGoneBeforeSendingIsReported() {
        CreateFittingShowAct editor = editorWithPickedPhoto();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0.jpg").delete());
        send(editor);
        assertTrue(waitFor(() -> "1张照片上传失败，请重新发布".equals(toast())));
        assertTrue(Backend.shows(PHONE).isEmpty());
    }

    /** An uploaded photo deleted while another one uploads: the upload still lands on its own photo and the show is sent. */
    @Test
    public void uploadedPhotoDeletedWhileAnotherUploads() {
        CreateFittingShowAct editor = editorWithPickedPhoto();
        File second = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg");
        PhoneStore.addPhoto(writeJpeg(second, Color.RED).getPath(), System.currentTimeMillis() / 1000 + 60);
        Activity picker = picker(editor, 2);
        selector(picker, 1).performClick();
        view(picker, R.id.right).performClick();
        returnResult(picker, editor);
        // the second photo is gone at the first send: the first uploads, the second fails
        assertTrue(second.delete());
        send(editor);
        assertTrue(waitFor(() -> "1张照片上传失败，请重新发布".equals(toast())));

        writeJpeg(second, Color.RED);
        send(editor);
        // the grid is drawn again and the user deletes the uploaded first photo before the upload reports
        RecyclerView images = view(editor, R.id.wrap_recycler_view);
        images.measure(View.MeasureSpec.makeMeasureSpec(images.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(images.getHeight(), View.MeasureSpec.EXACTLY));
        images.layout(images.getLeft(), images.getTop(), images.getRight(), images.getBottom());
        images.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete).performClick();
        next(editor, WebAct.class);
        assertEquals(2, Backend.shows(PHONE).get(0).getJSONArray("images").size());
    }
}
