package com.obsarex.im.chat.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.EmojiFragmentAdapter;
import com.obsarex.im.chat.adapter.EmojiPackageAdapter;
import com.obsarex.im.chat.adapter.QuickEmojiAdapter;
import com.obsarex.im.chat.bean.BigEmojiPackage;
import com.obsarex.im.chat.bean.EmojiBean;
import com.obsarex.im.chat.bean.EmojiPackage;
import com.obsarex.im.chat.bean.StickersBean;
import com.obsarex.im.chat.utils.EmojiManage;
import com.obsarex.im.chat.utils.KeyBoardUtils;
import com.obsarex.im.chat.view.audio.AudioRecorderButton;
import com.obsarex.im.chat.view.emoji.EmojiInputFilter;
import com.obsarex.im.chat.view.emoji.EmojiLargeInputFilter;
import com.obsarex.im.chat.view.listener.KeyboardChangeListener;
import com.obsarex.jimsdk.permissions.PermissionsUtils;
import com.owen.im.internal.model.message.TextMsgContent;
import com.owen.im.internal.model.message.at.AtUser;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatBottomBar extends LinearLayout {
    private static final int DEFAULT_SOFT_INPUT_HEIGHT_DP = 300;
    private static final int DEFAULT_MAX_LENGTH = 512;

    public View rootView;
    public View contentView;
    public RecyclerView recyclerView;
    public InputMethodManager inputMethodManager;
    public SharedPreferences preferences;
    public AppCompatActivity activity;
    public KeyboardChangeListener keyboardChangeListener;
    public int softInputHeight;
    public int maxLength;
    public String preferenceKey = "softInputHeight";
    public ConstraintLayout audioPanel;
    public LinearLayout emojiPanel;
    public LinearLayout quoteLayout;
    public TextView quoteNameView;
    public TextView quoteContentView;
    public TextView privateChatView;
    public ChatInputEditText inputEdit;
    public LinearLayout chatLayout;
    public ImageView leftMenuView;
    public ImageView emojiMenuView;
    public ImageView sendView;
    public ImageView sendAudioView;
    public ImageView imageMenuView;
    public ImageView fileMenuView;
    public ImageView videoCallMenuView;
    public ImageView voiceCallMenuView;
    public ImageView collectMenuView;
    public ImageView geoMenuView;
    public ImageView translateMenuView;
    public ImageView quoteDeleteView;
    public RecyclerView emojiNavRecyclerView;
    public View anchorView;
    public View chatArea;
    public RecyclerView quickEmojiRecyclerView;
    public AudioRecorderButton audioRecorderButton;
    public TextView voiceLengthView;
    public EmojiPackageAdapter emojiPackageAdapter;
    public TextView tipsView;
    public ImageView cancelView;
    public ImageView emojiSearchView;
    public ViewPager2 emojiViewPager;
    public List<EmojiPackage> emojiPackages;
    public EmojiFragmentAdapter emojiFragmentAdapter;
    public List<Integer> emojiIndexes;
    public boolean quoteActive = false;
    public OnChatBottomMenuClickListener menuClickListener;
    public ChatBottomBarCallback callback;
    public String atText;
    public boolean showEmojiPackages = true;

    public ChatBottomBar(Context context) {
        super(context);
        init(context, null);
    }

    public EmojiFragmentAdapter.EmojiFragmentAdapterListener emojiListener = new EmojiFragmentAdapter.EmojiFragmentAdapterListener() {

        @Override
        public void onEmojiClick(View v, EmojiBean item) {
            if (item.itemType == 2) {
                return;
            }

            String emoji = EmojiInputFilter.emojiTexts[item.index];
            int length = emoji.length();

            if ((inputEdit.getText().length() + length) > DEFAULT_MAX_LENGTH) return;

            int start = Selection.getSelectionEnd(getInput().getText());
            if (inputEdit.getText() == null) {
                inputEdit.append(emoji);
            } else {
                if (start == -1) {
                    inputEdit.append(emoji);
                } else {
                    Editable edit = inputEdit.getText();
                    edit.insert(start, emoji);
                }
            }
        }

        @Override
        public void onDeleteClick() {
            inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }

        @Override
        public void onStickerClick(StickersBean stickers) {
            if (callback != null) {
                callback.onStickerSelected(stickers);
            }
        }
    };

    public EmojiManage.OnEmojiModifyListener emojiModifyListener = new EmojiManage.OnEmojiModifyListener() {
        @Override
        public void onPackagesChanged() {
            refreshEmojiPackages();
        }

        @Override
        public void onEmojisChanged() {
            updateEmojiFragment();
        }
    };

    public boolean keyboardChangeEnabled = true;
    public boolean recyclerTouchEnabled = true;

    public ChatBottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        UserInfoApi.UserInfo userInfo = SpManager.getInstance().getUserInfo();
        EmojiManage.getInstance().init(context, userInfo == null ? "":userInfo.getUserUid());
    }

    public void setmEnableKeyboardChange(boolean enableKeyboardChange) {
        keyboardChangeEnabled = enableKeyboardChange;
    }

    public boolean isKeyboardChangeEnabled() {
        return keyboardChangeEnabled;
    }

    public void setmEnabledRecyclerViewTouch(boolean mEnabledRecyclerViewTouch) {
        recyclerTouchEnabled = mEnabledRecyclerViewTouch;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public TextView getQuoteContent() {
        if (rootView != null) {
            return quoteContentView;
        }
        return null;
    }

    public void setPrivateChatText(String content) {
        if (privateChatView.getVisibility() == VISIBLE) {
            privateChatView.setText(content);
        }
    }

    public void refreshEmojiPackages() {
        EmojiManage.getInstance().loadBigEmojiPackages(new Utils.Consumer<Boolean>() {
            @Override
            public void accept(Boolean data) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int currentItem = emojiViewPager.getCurrentItem();
                            String adapterEmojiId = emojiPackages.get(currentItem).id;
                            List<EmojiPackage> emojies = EmojiManage.getEmojiPackages();
                            List<BigEmojiPackage> bigEmojiPackages = EmojiManage.getInstance().getBigEmojiPackages();
                            emojiPackages.clear();
                            emojiPackages.addAll(emojies);
                            emojiPackages.addAll(bigEmojiPackages);
                            boolean isReLocate = false;
                            if (currentItem < emojiPackages.size() && emojiPackages.get(currentItem).id.equals(adapterEmojiId)) {
                                isReLocate = true;
                                emojiPackages.get(currentItem).isSelect = true;
                            }
                            emojiFragmentAdapter.notifyDataSetChanged();
                            emojiPackageAdapter.notifyDataSetChanged();
                            if (!isReLocate && emojiViewPager != null)
                                emojiViewPager.setCurrentItem(0);
                            emojiFragmentAdapter.refreshPages();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void setOnChatBottomMenuClickListener(OnChatBottomMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public void bindActivity(AppCompatActivity activity) {
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        preferences = activity.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
    }

    public final void init(Context context, AttributeSet attrs) {
        bindActivity((AppCompatActivity) context);
        softInputHeight = preferences.getInt("soft_input_height", 0);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_chat_layout, this, true);
        chatLayout = rootView.findViewById(R.id.chat_layout);
        quoteLayout = rootView.findViewById(R.id.bottom_quote_layout);
        quoteNameView = rootView.findViewById(R.id.bottom_quote_name_tv);
        quoteContentView = rootView.findViewById(R.id.bottom_quote_content_tv);
        quoteDeleteView = rootView.findViewById(R.id.bottom_quote_delete_iv);
        privateChatView = rootView.findViewById(R.id.tv_private_chat);
        inputEdit = rootView.findViewById(R.id.bottom_input_edt);
        leftMenuView = rootView.findViewById(R.id.bottom_left_menu_iv);
        anchorView = rootView.findViewById(R.id.bottom_chat_pop_anchor_view);
        chatArea = rootView.findViewById(R.id.area_chat);
        emojiMenuView = rootView.findViewById(R.id.bottom_emoji_iv);
        sendView = rootView.findViewById(R.id.bottom_send_iv);
        sendAudioView = rootView.findViewById(R.id.bottom_send_audio);
        imageMenuView = rootView.findViewById(R.id.bottom_menu_image_iv);
        fileMenuView = rootView.findViewById(R.id.bottom_menu_file_iv);
        videoCallMenuView = rootView.findViewById(R.id.bottom_menu_video_iv);
        voiceCallMenuView = rootView.findViewById(R.id.bottom_menu_voice_iv);
        collectMenuView = rootView.findViewById(R.id.bottom_menu_collect_iv);
        geoMenuView = rootView.findViewById(R.id.bottom_menu_geo_iv);
        translateMenuView = rootView.findViewById(R.id.bottom_menu_translate_iv);
        quoteContentView.setFilters(new InputFilter[]{new EmojiInputFilter(getContext(), 18f)});
        setMaxLength(DEFAULT_MAX_LENGTH);
        emojiIndexes = new ArrayList<>();
        for (int i = 0; i < EmojiInputFilter.emojiResIds.length; i++) {
            emojiIndexes.add(EmojiInputFilter.emojiResIds[i]);
        }
        bindClickListeners();

        setupInputListeners();

        quickEmojiRecyclerView = rootView.findViewById(R.id.chat_quick_emoji_rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 7);
        quickEmojiRecyclerView.setLayoutManager(gridLayoutManager);

        final List<EmojiBean> data = new ArrayList<>();
        data.add(new EmojiBean(R.drawable.e_02_joy, 1,
                emojiIndexes.indexOf(R.drawable.e_02_joy)));
        data.add(new EmojiBean(R.drawable.e_04_sweat_smile, 1,
                emojiIndexes.indexOf(R.drawable.e_04_sweat_smile)));
        data.add(new EmojiBean(R.drawable.e_23_sob, 1,
                emojiIndexes.indexOf(R.drawable.e_23_sob)));
        data.add(new EmojiBean(R.drawable.e_03_heart_eyes, 1,
                emojiIndexes.indexOf(R.drawable.e_03_heart_eyes)));
        data.add(new EmojiBean(R.drawable.e_07_yum, 1,
                emojiIndexes.indexOf(R.drawable.e_07_yum)));
        data.add(new EmojiBean(R.drawable.e_12_scream, 1,
                emojiIndexes.indexOf(R.drawable.e_12_scream)));
        data.add(new EmojiBean(R.drawable.e_14_smirk, 1,
                emojiIndexes.indexOf(R.drawable.e_14_smirk)));

        BaseQuickAdapter quickEmojiAdapter = new QuickEmojiAdapter(data);
        quickEmojiRecyclerView.setAdapter(quickEmojiAdapter);

        quickEmojiAdapter.setOnItemClickListener((adapter, view, position) -> onQuickEmojiClick(data, adapter, view, position));

        EmojiManage.getInstance().addOnEmojiModifyListener(emojiModifyListener);
        updateMenuVisibility();
    }

    public final void setupInputListeners() {
        inputEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && emojiPanel != null
                        && emojiPanel.isShown()) {
                    freezeContentHeight();
                    hideEmojiPanel(true);
                    hideAudioPanel();
                    delayAdjustPanelWeight();
                }
                return false;
            }
        });
        inputEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideAudioPanel();
                    setSendMode(true);
                }
            }
        });
        inputEdit.setOnMentionInputListener(new ChatInputEditText.OnMentionInputListener() {
            @Override
            public void onMentionCharacterInput(String mention) {
                if (mention.equals("@") || mention.equals("＠")) {
                    if (callback != null) {
                        callback.onMentionTriggered();
                    }
                }
            }
        });
    }

    public static boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        inputEdit.setFilters(new InputFilter[]{new EmojiLargeInputFilter(getContext(), 16f, maxLength > 0 ? maxLength : DEFAULT_MAX_LENGTH), new InputFilter.LengthFilter(maxLength > 0 ? maxLength : DEFAULT_MAX_LENGTH)});
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        keyboardChangeListener = new KeyboardChangeListener(activity, contentView);
        keyboardChangeListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChanged(boolean isShow, int keyboardHeight) {
                if (!keyboardChangeEnabled) {
                    return;
                }
                if (isShow) {
                    RecyclerView recyclerView = getRecyclerView();
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    Objects.requireNonNull(layoutManager);
                    layoutManager.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                }
                if (preferences.getInt("soft_input_height", 0) <= 0) {
                    preferences.edit().putInt("soft_input_height", keyboardHeight).apply();
                    softInputHeight = keyboardHeight;
                }
            }

            @Override
            public int getExtraHeight() {
                return 0;
            }
        });
        getRecyclerView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!recyclerTouchEnabled) return false;
                hideEmojiPanel(false);
                hideKeyboard();
                hideAudioPanel();
                if (getInput() != null) {
                    if (getInput().getText().length() != 0 || quoteActive)
                        setSendMode(true);
                    else setSendMode(false);
                }
                return false;
            }
        });
    }

    public void clearInputText() {
        inputEdit.setText("");
    }

    public ChatBottomBar setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    private RecyclerView getRecyclerView() {
        if (recyclerView == null) {
            return contentView.findViewById(R.id.rv_msg_data);
        }
        return recyclerView;
    }

    public void showPrivateChat(String content) {
        chatArea.setVisibility(GONE);
        privateChatView.setVisibility(VISIBLE);
        quickEmojiRecyclerView.setVisibility(GONE);
        clearQuote();
        clearInputText();
        setPrivateChatText(content);
    }

    public void hidePrivateChat() {
        setPrivateChatText("");
        privateChatView.setVisibility(GONE);
        chatArea.setVisibility(VISIBLE);
        quickEmojiRecyclerView.setVisibility(VISIBLE);
    }

    public void resetInputFocus() {
        if ((emojiPanel == null || !emojiPanel.isShown())
                && (getInput() == null || getInput().getText().length() <= 0)
                && !quoteActive) {
            inputEdit.clearFocus();
            setSendMode(false);
        }
    }

    /** Closes the keyboard and both panels without bringing the keyboard back. */
    public void hideInputPanel() {
        hideKeyboard();
        hideEmojiPanel(false);
        hideAudioPanel();
        setSendMode(inputEdit.getText().length() != 0 || quoteActive);
    }

    /** True when neither panel is open and the keyboard is hidden. */
    public boolean isPanelCollapsed() {
        return (emojiPanel == null || !emojiPanel.isShown())
                && (audioPanel == null || !audioPanel.isShown())
                && !KeyBoardUtils.isSoftInputVisible(activity);
    }

    public void addLeftMenuClick(OnClickListener clickListener) {
        leftMenuView.setOnClickListener(clickListener);
    }

    public ImageView getImageMenuWidget() {
        return imageMenuView;
    }

    public ImageView getFileMenuWidget() {
        return fileMenuView;
    }

    public ImageView getVideoCallMenuWidget() {
        return videoCallMenuView;
    }

    public ImageView getVoiceCallMenuWidget() {
        return voiceCallMenuView;
    }

    public ImageView getCollectMenuWidget() {
        return collectMenuView;
    }

    public ImageView getGeoMenuWidget() {
        return geoMenuView;
    }

    public ImageView getTranslateMenuWidget() {
        return translateMenuView;
    }

    public void updateMenuVisibility() {
        if (SpManager.getInstance().isFileMenuEnabled()) {
            fileMenuView.setVisibility(VISIBLE);
        } else {
            fileMenuView.setVisibility(GONE);
        }
        if (SpManager.getInstance().isImageMenuEnabled()) {
            imageMenuView.setVisibility(VISIBLE);
        } else {
            imageMenuView.setVisibility(GONE);
        }
    }

    public void setMenuItemVisible(int menuType, boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        switch (menuType) {
            case 1000:
                imageMenuView.setVisibility(visibility);
                break;
            case 1003:
                fileMenuView.setVisibility(visibility);
                break;
            case 1001:
                videoCallMenuView.setVisibility(visibility);
                break;
            case 1002:
                voiceCallMenuView.setVisibility(visibility);
                break;
            case 1004:
                collectMenuView.setVisibility(visibility);
                break;
            case 1005:
                geoMenuView.setVisibility(visibility);
                break;
            case 1006:
                translateMenuView.setVisibility(visibility);
                break;
            default:
                break;
        }
    }

    public void setTranslateImg(int resId) {
        translateMenuView.setImageResource(resId);
    }

    public void setCallback(ChatBottomBarCallback callback) {
        this.callback = callback;
    }

    public void setTextContent(TextMsgContent content) {
        List<AtUser> atUserList = content.getAtUsers();
        String text = content.getContent();
        String[] strs = text.split("\\u000b");
        if (strs.length > 1) {
            for (int i = 0; i < strs.length; i++) {
                String id = strs[i];
                AtUser atUser = new AtUser(id);
                int index = atUserList.indexOf(atUser);
                if (index >= 0) {
                    String name = atUserList.get(index).getName();
                    insertAtUser(id, name, true);
                } else {
                    if (i == 0) {
                        inputEdit.append(id);
                    } else {
                        inputEdit.append(id.length() > 1 ? id.substring(1) : id);
                    }
                }
            }
        } else {
            inputEdit.setText(text);
        }
    }

    public final void setSendMode(boolean flag) {
        if (flag) {
            sendAudioView.setVisibility(GONE);
            sendView.setVisibility(VISIBLE);
        } else {
            sendAudioView.setVisibility(VISIBLE);
            sendView.setVisibility(GONE);
        }
    }

    public void insertAtUser(String id, String name, boolean isFollowEnter) {
        if (chatArea.getVisibility() == GONE) return;
        if (!isFollowEnter) {
            int start = inputEdit.getSelectionEnd();
            if (start > 0) {
                inputEdit.getText().delete(start - 1, start);
            }
        }
        insertAtMention(id, name, false);
    }

    public void insertAtMentionAndShowKeyboard(String id, String name) {
        if (chatArea.getVisibility() == GONE) return;
        if (inputEdit == null) return;
        insertAtMention(id, name, true);
    }

    public final void insertAtMention(String id, String name, boolean isShowKeyboard) {
        if (chatArea.getVisibility() == GONE) return;
        if (inputEdit == null) return;
        if (id == null || id.isEmpty()) return;
        if ((inputEdit.getText().length() + name.length() + 2) > DEFAULT_MAX_LENGTH) return;
        final String selectName = name;
        final String selectUid = id;
        buildAtText(new ArrayList<String>() {{
            add(selectName);
        }}, new ArrayList<String>() {{
            add(selectUid);
        }});
        Map<String, String> indexInfo = new HashMap<>();
        indexInfo.put("@" + atText, id);
        inputEdit.setMentionMap(indexInfo);
        int start = inputEdit.getSelectionEnd();
        if (start != -1) {
            String text = "@" + atText;
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ColorUtils.getColor(R.color.colorPrimary));
            sb.setSpan(colorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            inputEdit.getText().insert(start, sb);
            inputEdit.setSelection(start + text.length());
        }
        if (isShowKeyboard) {
            if (!KeyBoardUtils.isSoftInputVisible(activity)) {
                boolean hadEmojiFlag =
                        (emojiPanel != null && emojiPanel.isShown())
                                || (audioPanel != null && audioPanel.isShown());

                if (hadEmojiFlag) {
                    freezeContentHeight();
                }
                hideAudioPanel();
                setSendMode(true);
                hideEmojiPanel(false);

                if (hadEmojiFlag) {
                    delayAdjustPanelWeight();
                }
                // Ignore list touches briefly so the keyboard is not hidden again right away
                recyclerTouchEnabled = false;
                inputEdit.requestFocus();
                inputMethodManager.showSoftInput(inputEdit, 0);
                inputEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerTouchEnabled = true;
                    }
                }, 1000);
            }
        }
    }

    public final void buildAtText(ArrayList<String> names, ArrayList<String> uids) {
        atText = "";
        StringBuilder storeNames = new StringBuilder("");
        for (int i = 0; i < uids.size(); i++) {
            if (TextUtils.isEmpty(names.get(i))) {
                storeNames.append(uids.get(i)).append(" ").append("@");
            } else {
                storeNames.append(names.get(i)).append(" ").append("@");
            }
        }
        atText = storeNames.toString();
        if (!atText.isEmpty()) {
            atText = atText.substring(0, atText.length() - 1);
        }
    }

    /**
     * 显示引用消息
     */
    public void showQuote(String nick, String content) {
        if (chatArea.getVisibility() == GONE) {
            clearQuote();
            return;
        }
        quoteActive = true;
        quoteLayout.setVisibility(View.VISIBLE);
        quoteNameView.setText(nick);
        quoteContentView.setText(":" + content);

        if (emojiPanel != null && emojiPanel.isShown()) {
            freezeContentHeight();
            hideEmojiPanel(true);
            delayAdjustPanelWeight();
        } else {
            focusInputAndShowKeyboard();
        }
    }

    /**
     * 关闭引用消息
     */
    public void clearQuote() {
        quoteLayout.setVisibility(View.GONE);
        quoteNameView.setText("");
        quoteContentView.setText("");
        if (callback != null) {
            callback.onQuoteCleared();
        }
        quoteActive = false;
    }

    public final void setupAudioRecording() {
        initAudioPanel();
        showAudioPanel();
        if (audioRecorderButton != null) {
            audioRecorderButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioRecorderListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onError() {
                    ToastUtil.showToast(getResources().getString(R.string.audio_toast_error));
                }

                @Override
                public void onFinish(String audioPath) {
                    if (callback != null) {
                        callback.onAudioRecorded(audioPath);
                    }
                }

                @Override
                public void onCancel(boolean tooShort) {
                    if (tooShort)
                        ToastUtil.showToast(getResources().getString(R.string.audio_toast_too_short));
                    else
                        ToastUtil.showToast(getResources().getString(R.string.audio_toast_cancel));
                }
            });
            audioRecorderButton.setChangeStateListener(new AudioRecorderButton.ChangeStateListener() {
                @Override
                public void onStateChanged(int state) {
                    if (state == 2) {
                        audioRecorderButton.setBackgroundResource(R.drawable.ic_audio_normal);
                        tipsView.setText(getResources().getString(R.string.audio_slide_cancel_send_right));
                        cancelView.setImageResource(R.drawable.iv_record_cancel_nor);
                        voiceLengthView.setTextColor(ColorUtils.getColor(R.color.colorPrimary));
                    } else if (state == 3) {
                        audioRecorderButton.setBackgroundResource(R.drawable.ic_audio_normal);
                        tipsView.setText(getResources().getString(R.string.audio_slide_cancel_send_right));
                        cancelView.setImageResource(R.drawable.iv_record_cancel_nor);
                        voiceLengthView.setTextColor(ColorUtils.getColor(R.color.colorPrimary));
                    } else if (state == 4) {
                        audioRecorderButton.setBackgroundResource(R.drawable.ic_audio_normal);
                        tipsView.setText(getResources().getString(R.string.audio_up_cancel_send));
                        cancelView.setImageResource(R.drawable.iv_record_cancel_press);
                        voiceLengthView.setTextColor(ColorUtils.getColor(R.color.colorPrimary));
                    } else if (state == 5) {
                        audioRecorderButton.setBackgroundResource(R.drawable.ic_audio_normal);
                        tipsView.setText(getResources().getString(R.string.audio_press_tips));
                        cancelView.setImageResource(R.drawable.iv_record_cancel_nor);
                        voiceLengthView.setTextColor(ColorUtils.getColor(R.color.color_2E3033_C2C5CC));
                        voiceLengthView.setText("• 00:00");
                    }
                }
            });
        }
    }

    public final void initAudioPanel() {
        if (audioPanel == null) {
            PermissionsUtils.requestRecordAudio(new PermissionsUtils.PermissionsCallback() {
                @Override
                public void onGranted(@NonNull List<String> permissions) {
                }

                @Override
                public void onDenied() {
                    ToastUtil.showToast(getResources().getString(R.string.audio_toast_permission_denied));
                }
            });
            ViewStub audioStub = rootView.findViewById(R.id.bottom_audio_stub);
            View view = audioStub.inflate();
            audioPanel = view.findViewById(R.id.audio_panel_ll);
            audioRecorderButton = view.findViewById(R.id.record_button);
            voiceLengthView = view.findViewById(R.id.tv_voice_length);
            cancelView = view.findViewById(R.id.iv_cancel);
            audioRecorderButton.setVoiceLength(voiceLengthView);
            tipsView = view.findViewById(R.id.tv_tips);
            audioRecorderButton.setVoiceImage(null);
            voiceLengthView.setText("• 00:00");
        }
    }

    public ArrayList<HashMap<String, Object>> getAtInfo() {
        if (inputEdit != null) {
            final ArrayList<HashMap<String, Object>> mentions = inputEdit.getMentionList();
            Collections.sort(mentions, (m1, m2) -> {
                if ((Integer) m1.get("start") < (Integer) m2.get("start"))
                    return -1;
                return 1;
            });
            return mentions;
        } else return null;
    }

    public final void onImageMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1000);
        }
    }

    public final void onFileMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1003);
        }
    }

    public final void onVideoMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1001);
        }
    }

    public final void onVoiceMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1002);
        }
    }

    public final void onCollectMenuClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1004);
        }
    }

    public final void onGeoMenuClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1005);
        }
    }

    public final void onTranslateMenuClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1006);
        }
    }

    public final void onEmojiSearchClick(View view) {
        if (callback != null) {
            callback.onEmojiSearch();
        }
    }

    public final void onQuickEmojiClick(List<EmojiBean> data, BaseQuickAdapter adapter, View view, int position) {
        EmojiBean emoji = data.get(position);
        if (emoji.getItemType() == 2) return;
        setSendMode(true);
        if (emojiListener != null) {
            emojiListener.onEmojiClick(view, emoji);
        }
    }

    public final void onEmojiPackageClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        if (emojiPackages != null) {
            for (int j = 0; j < emojiPackages.size(); j++) {
                emojiPackages.get(j).isSelect = false;
            }
            if (position < emojiPackages.size())
                emojiPackages.get(position).isSelect = true;
        }
        if (emojiViewPager != null) emojiViewPager.setCurrentItem(position);
    }

    public final void bindClickListeners() {
        quoteDeleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearQuote();
            }
        });
        emojiMenuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initEmojiPanel(softInputHeight);

                if (emojiPanel != null && emojiPanel.isShown()) {
                    freezeContentHeight();
                    hideEmojiPanel(true);
                    delayAdjustPanelWeight();
                } else {
                    if (KeyBoardUtils.isSoftInputVisible(activity)) {
                        freezeContentHeight();
                        showEmojiPanel();
                        delayAdjustPanelWeight();
                    } else {
                        showEmojiPanel();
                    }
                    refreshEmojiPackages();
                    updateEmojiFragment();
                    hideAudioPanel();
                    setSendMode(true);
                }
            }
        });
        sendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputEdit.getText().toString();
                if (callback != null && !TextUtils.isEmpty(content)) {
                    callback.onSendMessage(content, getAtInfo());
                    inputEdit.setText("");
                }
            }
        });
        sendAudioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                hideEmojiPanel(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupAudioRecording();
                    }
                }, 200);
            }
        });
        ClickUtils.applySingleDebouncing(imageMenuView, v -> onImageMenuClick(v));
        ClickUtils.applySingleDebouncing(collectMenuView, view -> onCollectMenuClick(view));
        ClickUtils.applySingleDebouncing(fileMenuView, v -> onFileMenuClick(v));
        ClickUtils.applySingleDebouncing(videoCallMenuView, v -> onVideoMenuClick(v));
        ClickUtils.applySingleDebouncing(voiceCallMenuView, v -> onVoiceMenuClick(v));
        ClickUtils.applySingleDebouncing(geoMenuView, v -> onGeoMenuClick(v));
        ClickUtils.applySingleDebouncing(translateMenuView, v -> onTranslateMenuClick(v));
    }

    // Pins the content view to its current height so panel switches do not make it jump
    public final void freezeContentHeight() {
        LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        params.height = contentView.getHeight();
        params.weight = 0;
    }

    public final void resetContentWeight() {
        if (emojiPanel != null && emojiPanel.isShown()) {
            emojiPanel.requestLayout();
        }
        ((LayoutParams) contentView.getLayoutParams()).weight = 1;
    }

    public final void delayAdjustPanelWeight() {
        inputEdit.postDelayed(() -> resetContentWeight(), 200);
    }

    public final void hideKeyboard() {
        if (inputEdit == null) return;
        inputEdit.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    public final void focusInputAndShowKeyboard() {
        if (inputEdit == null) return;
        inputEdit.requestFocus();
        inputEdit.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(inputEdit, 0);
                RecyclerView mRecyclerView = getRecyclerView();
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                Objects.requireNonNull(layoutManager);
                layoutManager.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
            }
        });
    }

    public final void showAudioPanel() {
        audioPanel.setVisibility(View.VISIBLE);
        audioPanel.requestLayout();
        RecyclerView mRecyclerView = getRecyclerView();
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        Objects.requireNonNull(layoutManager);
        layoutManager.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
    }

    public final void hideAudioPanel() {
        if (audioPanel != null && audioPanel.isShown()) {
            audioPanel.setVisibility(View.GONE);
        }
    }

    public final void showEmojiPanel() {
        int threadholdHeight = softInputHeight > 0 ? softInputHeight : dp2px(DEFAULT_SOFT_INPUT_HEIGHT_DP);

        hideKeyboard();
        threadholdHeight = Math.max(threadholdHeight, dp2px(DEFAULT_SOFT_INPUT_HEIGHT_DP));
        emojiPanel.getLayoutParams().height = threadholdHeight;

        emojiMenuView.setImageResource(R.drawable.ic_chat_emoji_checked);
        emojiPanel.setVisibility(View.VISIBLE);
        emojiPanel.requestLayout();

        RecyclerView mRecyclerView = getRecyclerView();
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        Objects.requireNonNull(layoutManager);
        layoutManager.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
    }

    public final void hideEmojiPanel(boolean refocus) {
        if (emojiPanel == null || !emojiPanel.isShown()) {
            return;
        }
        emojiPanel.setVisibility(View.GONE);
        emojiMenuView.setImageResource(R.drawable.ic_chat_emoji);
        if (refocus) {
            focusInputAndShowKeyboard();
        }
    }

    public final void initEmojiPanel(int threadholdHeight) {
        if (emojiPanel == null) {
            ViewStub viewStub = rootView.findViewById(R.id.bottom_emoji_stub);
            View emojiView = viewStub.inflate();
            emojiPanel = emojiView.findViewById(R.id.emoji_panel_ll);
            emojiSearchView = emojiView.findViewById(R.id.emoji_search_iv);
            emojiNavRecyclerView = emojiView.findViewById(R.id.rv_emoji_nav);
            ViewGroup.LayoutParams params = emojiPanel.getLayoutParams();
            params.height = Math.max(threadholdHeight, dp2px(DEFAULT_SOFT_INPUT_HEIGHT_DP));
            emojiPanel.setLayoutParams(params);
            emojiViewPager = emojiView.findViewById(R.id.vp);
            setupEmojiViewPager(activity, emojiSearchView, emojiNavRecyclerView);
        }
    }

    public final void setupEmojiViewPager(AppCompatActivity activity, ImageView emojiSearchView, RecyclerView emojiNavRecyclerView) {
        if (showEmojiPackages) {
            emojiPackages = EmojiManage.getEmojiPackages();
        } else {
            emojiPackages = EmojiManage.getSimpleEmojiPackages();
            emojiSearchView.setVisibility(GONE);
            emojiNavRecyclerView.setVisibility(GONE);
            rootView.findViewById(R.id.ll_emoji_bottom).setVisibility(GONE);
        }
        List<BigEmojiPackage> bigEmojiPackages = EmojiManage.getInstance().getBigEmojiPackages();
        emojiPackages.addAll(bigEmojiPackages);
        emojiFragmentAdapter = new EmojiFragmentAdapter(activity, emojiListener, emojiPackages);
        emojiViewPager.setOffscreenPageLimit(20);
        emojiViewPager.setAdapter(emojiFragmentAdapter);
        emojiViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (emojiPackages != null) {
                    for (int j = 0; j < emojiPackages.size(); j++) {
                        emojiPackages.get(j).isSelect = false;
                    }
                    if (position < emojiPackages.size()) {
                        emojiPackages.get(position).isSelect = true;
                        if (emojiNavRecyclerView != null)
                            emojiNavRecyclerView.smoothScrollToPosition(position);
                    }
                }
                if (emojiPackageAdapter != null)
                    emojiPackageAdapter.notifyDataSetChanged();
            }
        });
        emojiSearchView.setOnClickListener(v -> onEmojiSearchClick(v));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        emojiNavRecyclerView.setLayoutManager(layoutManager);
        emojiNavRecyclerView.setHasFixedSize(true);
        int position = emojiViewPager.getCurrentItem();
        if (position < emojiPackages.size()) {
            emojiPackages.get(position).isSelect = true;
        }
        emojiPackageAdapter = new EmojiPackageAdapter(emojiPackages);
        emojiPackageAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> onEmojiPackageClick(baseQuickAdapter, view, i));
        emojiNavRecyclerView.setAdapter(emojiPackageAdapter);
    }

    public void updateEmojiFragment() {
        try {
            if (emojiViewPager != null) {
                int position = emojiViewPager.getCurrentItem();
                emojiFragmentAdapter.refreshPage(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EmojiManage.getInstance().removeOnEmojiModifyListener(emojiModifyListener);
        if (keyboardChangeListener != null) {
            keyboardChangeListener.unregister();
        }
    }

    public final int dp2px(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public EditText getInput() {
        if (rootView != null) {
            if (inputEdit == null)
                inputEdit = rootView.findViewById(R.id.bottom_input_edt);
            return inputEdit;
        }
        return null;
    }

    public interface OnChatBottomMenuClickListener {
        void onMenuClick(int menuType);
    }

    public interface ChatBottomBarCallback {
        void onSendMessage(String content, ArrayList<HashMap<String, Object>> atList);

        void onStickerSelected(StickersBean stickers);

        void onAudioRecorded(String path);

        void onMentionTriggered();

        void onQuoteCleared();

        void onEmojiSearch();
    }
}
