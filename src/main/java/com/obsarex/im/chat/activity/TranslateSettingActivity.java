/*
 * Edits one chat's send and receive translation settings for the signed-in user. onCreate reads
 * the stored send and receive TranslateEntity from TranslateManager and sets the send switch. It
 * then builds four single-choice lists with bind, each ticked at its stored code. A pick in any
 * list saves a whole new entity built from the current choices of its channel and language pair.
 * On the send side the config is also fetched again; on the receive side the translated state of
 * shown messages is cleared. The four adapter fields are shared by every list's click handler.
 */
package com.obsarex.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.base.message.MessageTranslateManage;
import com.obsarex.base.translate.TranslateEntity;
import com.obsarex.base.translate.TranslateManager;
import com.obsarex.base.utils.SpManager;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.TranslateModifyRvAdapter;
import com.obsarex.im.chat.adapter.TranslateModifyRvAdapter.ModifyVO;

import java.util.ArrayList;
import java.util.List;

/** A chat's translate settings: translate before sending with its channel and language, and the receive channel and language. */
public class TranslateSettingActivity extends AppCompatActivity {

    private final TranslateManager manager = TranslateManager.getInstance();
    private String userUid;
    private String chatId;
    private TranslateModifyRvAdapter channels;
    private TranslateModifyRvAdapter languages;
    private TranslateModifyRvAdapter sendChannels;
    private TranslateModifyRvAdapter sendLanguages;
    /**
     * Kept as a field because a pick in either send list reads the switch state.
     */
    private SwitchCompat sendSwitch;

    public static void start(Context context, String chatId) {
        context.startActivity(new Intent(context, TranslateSettingActivity.class).putExtra("chatId", chatId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_setting);
        userUid = SpManager.getInstance().getUserInfo().getUserUid();
        chatId = getIntent().getStringExtra("chatId");
        // send is null when nothing is stored. The switch then starts off and both send lists
        // start with nothing ticked.
        TranslateEntity send = manager.getSendTranslateEntity(userUid, chatId);
        sendSwitch = findViewById(R.id.sw_send_translate);
        sendSwitch.setChecked(send != null && send.isOpenTranslate());
        sendSwitch.setOnCheckedChangeListener((button, checked) -> {
            manager.switchSendTranslate(userUid, chatId, checked);
            // Posts chatId on "updateChatSendTranslateConfig" for the open chat.
            manager.fetchTranslateConfig(userUid, chatId);
        });
        // The fields are set only after bind returns. The click handlers read them later, when all
        // four are set.
        sendChannels = bind(R.id.rv_send_channel, R.array.chat_translate_channels, send == null ? null : send.getTranslateChannelCode());
        sendLanguages = bind(R.id.rv_send_language, R.array.chat_translate_languages, send == null ? null : send.getTranslateLanguageCode());
        TranslateEntity receive = manager.getReceiveTranslateEntity(userUid, chatId);
        channels = bind(R.id.rv_channel, R.array.chat_translate_channels, receive == null ? null : receive.getTranslateChannelCode());
        languages = bind(R.id.rv_language, R.array.chat_translate_languages, receive == null ? null : receive.getTranslateLanguageCode());
    }

    /** Lists the array's "code|name" entries, code ticked; a pick saves the send or the receive config. */
    private TranslateModifyRvAdapter bind(int listId, int arrayId, String code) {
        List<ModifyVO> entries = new ArrayList<>();
        TranslateModifyRvAdapter adapter = new TranslateModifyRvAdapter(entries);
        for (String entry : getResources().getStringArray(arrayId)) {
            ModifyVO vo = new ModifyVO();
            // Each array entry must contain a '|'. The text before it is the code and the text
            // after it is the shown name, so "x|Name" gives code x and name Name.
            vo.setCode(entry.split("\\|")[0]);
            vo.setName(entry.split("\\|")[1]);
            entries.add(vo);
            // A null code ticks nothing. If two entries share the matching code, the last one is
            // ticked.
            adapter.selected = vo.getCode().equals(code) ? vo : adapter.selected;
        }
        adapter.setOnItemClickListener((a, view, position) -> {
            adapter.selected = entries.get(position);
            adapter.notifyDataSetChanged();
            // Send or receive is decided by which adapter field this adapter is, compared by
            // identity.
            boolean send = adapter == sendChannels || adapter == sendLanguages;
            TranslateModifyRvAdapter channelList = send ? sendChannels : channels;
            TranslateModifyRvAdapter languageList = send ? sendLanguages : languages;
            TranslateEntity entity = new TranslateEntity();
            // A list with nothing ticked gives an empty ModifyVO, so its code and name are saved
            // as null.
            ModifyVO channel = channelList.selected != null ? channelList.selected : new ModifyVO();
            ModifyVO language = languageList.selected != null ? languageList.selected : new ModifyVO();
            entity.setTranslateChannelCode(channel.getCode());
            entity.setTranslateChannelName(channel.getName());
            entity.setTranslateLanguageCode(language.getCode());
            entity.setTranslateLanguageName(language.getName());
            if (send) {
                // The send entity carries the switch's current state, so choosing a channel or a
                // language does not turn sending translation on or off.
                entity.setOpenTranslate(sendSwitch.isChecked());
                manager.saveSendTranslateEntity(userUid, chatId, entity);
                manager.fetchTranslateConfig(userUid, chatId);
                return;
            }
            manager.saveReceiveTranslateEntity(userUid, chatId, entity);
            // Shown rows translate again under the new config.
            MessageTranslateManage.getInstance().clearTranslateState(userUid, chatId);
        });
        RecyclerView list = findViewById(listId);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        return adapter;
    }
}
