/*
 * Shows a looping frame animation with a message while work is in progress. setMessage may be
 * called before or after the dialog is shown: the text is kept in mText for onCreate and is also
 * set directly once the text view exists. cancel and dismiss stop the animation before closing.
 */
package com.elvator.velmerio.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.velmerio.R;

public class LoadingDialog extends AlertDialog {

    private Context mContext;
    private ImageView mDog;
    private TextView mTextView;
    private String mText;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        mDog = (ImageView) findViewById(R.id.dog);
        mTextView = (TextView) findViewById(R.id.text);
        // Applies any message set before the first show.
        mTextView.setText(mText);
        // The image in the layout must hold an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) mDog.getDrawable();
        anim.start();
    }

    public void setMessage(String text) {
        mText = text;
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    public void setMessage(int resid) {
        // The string is resolved now so that onCreate can apply it if the view does not exist yet.
        mText = mContext.getResources().getString(resid);
        if (mTextView != null) {
            mTextView.setText(resid);
        }
    }

    @Override
    public void cancel() {
        if (mContext != null) {
            // mDog is null until onCreate, so cancelling before the first show skips stopping the
            // animation.
            if (mDog != null) {
                AnimationDrawable anim = (AnimationDrawable) mDog.getDrawable();
                anim.stop();
            }
            super.cancel();
        }
    }

    @Override
    public void dismiss() {
        if (mContext != null) {
            // Stops the frame animation before closing, as cancel does.
            if (mDog != null) {
                AnimationDrawable anim = (AnimationDrawable) mDog.getDrawable();
                anim.stop();
            }
            super.dismiss();
        }
    }
}
