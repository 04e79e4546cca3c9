/*
 * A chat screen layout that wires up the message list, text input, voice button, extra-action menu
 * and emoji menu. The chat activity calls its methods to switch between text and voice input, show
 * or hide the menus and keyboard, and scroll the list. The constructor only keeps the context and
 * every view is looked up in initModule, so initModule must run before any other method. A text
 * watcher swaps the add-file button for the send button once the input is non-empty, and focusing
 * the input closes both menus.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.im.ChatAct;
import com.elvator.velmerio.adapter.FaceFragmentAdapter;
import com.elvator.velmerio.adapter.MsgListAdapter;
import com.elvator.velmerio.controller.RecordVoiceBtnController;
import com.elvator.velmerio.utils.im.SharePreferenceManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.CirclePageIndicator;

public class ChatView extends RelativeLayout {
    private ChatAct mChatAct;
    public PullToRefreshListView mChatListView;
    private ImageButton mSendVoiceIb;
    public EditText mChatInputEt;
    private ImageButton mAddFileIb;
    private ImageButton mExpressionIb;
    private Button mSendMsgBtn;
    private ImageButton mSwitchIb;
    private TextView mChatTitle;
    private RecordVoiceBtnController mVoiceBtn;
    /**
     * 拍照
     */
    private TextView mTakePhotoIb;
    /**
     * 本地图片
     */
    private TextView mPickPictureIb;
    private TextView mReturnBtn;
    private LinearLayout mBackground;
    private LinearLayout mMoreMenuTl;
    private LinearLayout mFaceMenuLl;
    private ViewPager mFaceViewPager;
    private CirclePageIndicator mIndicator;
    //下拉加载的时候出现的布局
    private View mLoadingMessage;
    Context mContext;

    /**
     * Keeps the text passed to onTextChanged. After each edit it shows the send button only when
     * that text is non-empty, and the add-file button otherwise.
     */
    private TextWatcher watcher = new TextWatcher() {

        private CharSequence temp = "";

        public void afterTextChanged(Editable arg0) {
            if (temp.length() > 0) {
                mAddFileIb.setVisibility(View.GONE);
                mSendMsgBtn.setVisibility(View.VISIBLE);
            } else {
                mAddFileIb.setVisibility(View.VISIBLE);
                mSendMsgBtn.setVisibility(View.GONE);
            }
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        public void onTextChanged(CharSequence paramCharSequence,
                                  int paramInt1, int paramInt2, int paramInt3) {
            temp = paramCharSequence;
        }

    };

    /**
     * When the input gains focus, both the emoji menu and the extra-action menu are hidden; losing
     * focus changes nothing.
     */
    OnFocusChangeListener listener = new OnFocusChangeListener() {

        public void onFocusChange(View paramView, boolean paramBoolean) {
            if (paramBoolean) {
                setFaceMenuVisible(false);
                dismissMoreMenu();
            }
        }
    };

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void initModule(ChatAct act) {
        this.mChatAct = act;
        mChatListView = (PullToRefreshListView) this
                .findViewById(R.id.chat_list);
        // The back button is looked up in the activity's window, not under this view.
        mReturnBtn = (TextView) act.findViewById(R.id.actionBarLeftBtn);
        mChatTitle = (TextView) this.findViewById(R.id.actionBarTitle);
        mVoiceBtn = (RecordVoiceBtnController) this
                .findViewById(R.id.voice_btn);
        mChatInputEt = (EditText) this.findViewById(R.id.chat_input_et);
        mSwitchIb = (ImageButton) this.findViewById(R.id.switch_voice_ib);
        mExpressionIb = (ImageButton) this.findViewById(R.id.expression_btn);
        mAddFileIb = (ImageButton) this.findViewById(R.id.add_file_btn);
        mTakePhotoIb = (TextView) this.findViewById(R.id.pick_from_camera_btn);
        mPickPictureIb = (TextView) this.findViewById(R.id.pick_from_local_btn);
        mSendMsgBtn = (Button) this.findViewById(R.id.send_msg_btn);
        mBackground = (LinearLayout) this.findViewById(R.id.chat_background);
        mMoreMenuTl = (LinearLayout) this.findViewById(R.id.more_menu_tl);
        mFaceMenuLl = (LinearLayout) this.findViewById(R.id.face_ll);

        // Initial focus goes to the background container rather than to the input field.
        mBackground.requestFocus();
        // Inflated without a parent and not attached here; setHeadViewVisible toggles a child of
        // it.
        mLoadingMessage = LayoutInflater.from(mContext).inflate(
                R.layout.loading_message_view, null);
        mChatInputEt.addTextChangedListener(watcher);
        mChatInputEt.setOnFocusChangeListener(listener);
        // Multi-line input, limited to 4 visible lines further down.
        mChatInputEt.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mChatInputEt.setSingleLine(false);
        mChatInputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int arg1,
                                          KeyEvent arg2) {
                // 6 is EditorInfo.IME_ACTION_DONE, so the Done key hides the extra-action menu.
                // Returning false lets the default handling run as well.
                if (arg1 == 6) {
                    dismissMoreMenu();
                    Log.i("ChatView", "dismissMoreMenu()----------");
                }
                return false;
            }
        });
        mChatInputEt.setMaxLines(4);

        setMoreMenuHeight();

        mFaceViewPager = (ViewPager) this.findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
    }

    /**
     * A cached keyboard height above 0 makes the menu exactly that tall; otherwise its current
     * layout params are kept.
     */
    public void setMoreMenuHeight() {
        int softKeyboardHeight = SharePreferenceManager.getCachedKeyboardHeight();
        if (softKeyboardHeight > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, softKeyboardHeight);
            mMoreMenuTl.setLayoutParams(params);
        }
    }

    public String getDraft() {
        // Returns the input text, or an empty string when the input is empty.
        return !TextUtils.isEmpty(mChatInputEt.getText().toString()) ? mChatInputEt.getText()
                .toString() : "";
    }

    public void focusToInput(boolean flag) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // true focuses the input and shows the keyboard. false clears focus, hides the keyboard
        // through the input's window token and moves focus to the add-file button in touch mode.
        if (flag) {
            mChatInputEt.requestFocus();
            imm.showSoftInput(mChatInputEt, 0);
        } else {
            mChatInputEt.clearFocus();
            imm.hideSoftInputFromWindow(mChatInputEt.getWindowToken(), 0); // 隐藏键盘
            mAddFileIb.requestFocusFromTouch();
        }
    }

    /**
     * One listener gets clicks from all these views and must tell them apart by view.
     */
    public void setListeners(OnClickListener act) {
        mReturnBtn.setOnClickListener(act);
        mChatInputEt.setOnClickListener(act);
        mSendMsgBtn.setOnClickListener(act);
        mSwitchIb.setOnClickListener(act);
        mVoiceBtn.setOnClickListener(act);
        mExpressionIb.setOnClickListener(act);
        mAddFileIb.setOnClickListener(act);
        mTakePhotoIb.setOnClickListener(act);
        mPickPictureIb.setOnClickListener(act);
    }

    public void setRefreshListener(PullToRefreshBase.OnRefreshListener<ListView> act) {
        mChatListView.setOnRefreshListener(act);
    }

    /**
     * Overrides View.setOnTouchListener, but attaches the listener to the inner ListView, not to
     * this layout.
     */
    public void setOnTouchListener(OnTouchListener act) {
        mChatListView.getRefreshableView().setOnTouchListener(act);
    }

    public void onRefreshComplete() {
        mChatListView.onRefreshComplete();

    }

    public void setChatListAdapter(MsgListAdapter mChatAdapter) {
        mChatListView.setAdapter(mChatAdapter);
        // Jumps to the newest message right after the adapter is set.
        setToBottom();
    }

    public void initEmojiMenu() {
        // Built only once, because later calls find an adapter and do nothing. The pages use the
        // activity's support fragment manager, so initModule must have set mChatAct first.
        if (mFaceViewPager.getAdapter() == null) {
            FaceFragmentAdapter mAdapter = new FaceFragmentAdapter(
                    mChatAct.getSupportFragmentManager(), getContext());
            mFaceViewPager.setAdapter(mAdapter);
            mIndicator.setViewPager(mFaceViewPager);
        }
    }

    public void setOnScrollListener(AbsListView.OnScrollListener act) {
        mChatListView.setOnScrollListener(act);
    }

    /**
     * Switches to text input. The switch button shows the speak icon and the voice button is
     * hidden, and the send or add-file button follows the same rule as the text watcher.
     */
    public void isKeyBoard() {
        mSwitchIb.setBackgroundResource(R.drawable.ico_speak);
        mChatInputEt.setVisibility(View.VISIBLE);
        mVoiceBtn.setVisibility(View.GONE);
        if (mChatInputEt.getText().length() > 0) {// 文本
            mSendMsgBtn.setVisibility(View.VISIBLE);
            mAddFileIb.setVisibility(View.GONE);
        } else {
            mSendMsgBtn.setVisibility(View.GONE);
            mAddFileIb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to voice input. It hides the text field, hands the adapter to the voice button
     * through initConv, and always shows the add-file button instead of send.
     */
    public void notKeyBoard(MsgListAdapter mChatAdapter) {
        mChatInputEt.setVisibility(View.GONE);
        mSwitchIb.setBackgroundResource(R.drawable.ico_keyboard);
        mVoiceBtn.setVisibility(View.VISIBLE);
        mVoiceBtn.initConv(mChatAdapter);
        mSendMsgBtn.setVisibility(View.GONE);
        mAddFileIb.setVisibility(View.VISIBLE);
    }

    public String getChatInput() {
        return mChatInputEt.getText().toString();
    }

    public void setChatTitle(String title, int group) {
        // The title plus the combine_title string is used as a format pattern with group as its
        // argument, so any format specifier in either part is applied.
        String chatTitle = title + mContext.getString(R.string.combine_title);
        mChatTitle.setText(String.format(chatTitle, group));
    }

    public void setChatTitle(String title) {
        // A null or empty title falls back to a fixed placeholder name.
        if (!TextUtils.isEmpty(title)) {
            mChatTitle.setText(title);
        } else {
            mChatTitle.setText("匿名用户");
        }
    }

    public void clearInput() {
        mChatInputEt.setText("");

    }

    public void setToBottom() {
        // Selects the last item; with an empty list the position passed is -1.
        this.mChatListView.getRefreshableView().setSelection(
                this.mChatListView.getRefreshableView().getCount() - 1);
    }

    public void setHeadViewVisible(boolean result) {
        this.mLoadingMessage.findViewById(R.id.header_container)
                .setVisibility(result ? View.VISIBLE : View.GONE);
    }

    public void showMoreMenu() {
        this.mMoreMenuTl.setVisibility(View.VISIBLE);
    }

    public void dismissMoreMenu() {
        this.mMoreMenuTl.setVisibility(View.GONE);
    }

    public void setFaceMenuVisible(boolean result) {
        this.mFaceMenuLl.setVisibility(result ? View.VISIBLE : View.GONE);
    }

    public void dismissRecordDialog() {
        mVoiceBtn.dismissDialog();
    }

    public void releaseRecorder() {
        mVoiceBtn.releaseRecorder();
    }

    public void resetMoreMenuHeight() {
        // Zero height collapses the menu, and setMoreMenuHeight restores it only when a cached
        // keyboard height exists.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        mMoreMenuTl.setLayoutParams(params);
    }
}
