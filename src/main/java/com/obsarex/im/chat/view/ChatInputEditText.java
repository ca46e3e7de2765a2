package com.obsarex.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The chat input: keeps the @ mentions inserted into it and reports a typed '@'. */
public class ChatInputEditText extends AppCompatEditText {

    /** Mention text ("@name ") → user id. */
    private final Map<String, String> mentions = new HashMap<>();
    private OnMentionInputListener mentionInputListener;

    public ChatInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        // Also called from the super constructor, before the fields are set.
        if (mentions != null && text.length() == 0) {
            // Mentions belong to the text they were inserted into.
            mentions.clear();
        }
        String typed = text.subSequence(start, start + count).toString();
        if (mentionInputListener != null && (typed.equals("@") || typed.equals("＠"))) {
            mentionInputListener.onMentionCharacterInput(typed);
        }
    }

    /** Adds mentions: each "@name " text inserted and the uid it stands for. */
    public void setMentionMap(Map<String, String> mentionMap) {
        mentions.putAll(mentionMap);
    }

    /** The mentions still in the text: "start" (Integer), "id" and "name" for each occurrence. */
    public ArrayList<HashMap<String, Object>> getMentionList() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        String text = String.valueOf(getText());
        for (Map.Entry<String, String> mention : mentions.entrySet()) {
            for (int at = text.indexOf(mention.getKey()); at >= 0; at = text.indexOf(mention.getKey(), at + 1)) {
                HashMap<String, Object> item = new HashMap<>();
                item.put("start", at);
                item.put("id", mention.getValue());
                item.put("name", mention.getKey().substring(1).trim());
                list.add(item);
            }
        }
        return list;
    }

    public void setOnMentionInputListener(OnMentionInputListener listener) {
        mentionInputListener = listener;
    }

    public interface OnMentionInputListener {
        /** Called with the '@' or '＠' just typed. */
        void onMentionCharacterInput(String mention);
    }
}
