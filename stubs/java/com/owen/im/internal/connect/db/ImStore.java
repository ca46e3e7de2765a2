// Stand-in for the IM client SDK (com.owen.im, not served by any registry): its local store on SQLite.
package com.owen.im.internal.connect.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Messages (the whole MsgBean as JSON plus the queried columns) and conversations. */
public class ImStore extends SQLiteOpenHelper {

    private static final Gson GSON = new Gson();

    public ImStore(Context context) {
        super(context, "oim.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message (client_seq TEXT PRIMARY KEY, chat_id TEXT, s_msg_id TEXT,"
                + " msg_time INTEGER, message_type INTEGER, json TEXT)");
        db.execSQL("CREATE INDEX message_chat ON message (chat_id, msg_time)");
        db.execSQL("CREATE TABLE conversation (chat_id TEXT PRIMARY KEY, draft TEXT, unread INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(MsgBean bean) {
        ContentValues values = new ContentValues();
        values.put("client_seq", bean.getClientSeq());
        values.put("chat_id", bean.getChatId());
        values.put("s_msg_id", bean.getsMsgId());
        values.put("msg_time", bean.getMsgTime());
        values.put("message_type", bean.getMessageType());
        values.put("json", GSON.toJson(bean));
        getWritableDatabase().insertWithOnConflict("message", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public MsgBean find(String chatId, String clientSeq) {
        List<MsgBean> list = query("chat_id = ? AND client_seq = ?", "msg_time", 1, chatId, clientSeq);
        return list.isEmpty() ? null : list.get(0);
    }

    public MsgBean findBySMsgId(String chatId, String sMsgId) {
        List<MsgBean> list = query("chat_id = ? AND s_msg_id = ?", "msg_time", 1, chatId, sMsgId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The newest limit messages of the chat older than before, ascending by time. */
    public List<MsgBean> page(String chatId, long before, int limit) {
        List<MsgBean> list = query("chat_id = ? AND msg_time < ?", "msg_time DESC", limit, chatId, String.valueOf(before));
        Collections.reverse(list);
        return list;
    }

    public List<MsgBean> from(String chatId, long time, int limit) {
        return query("chat_id = ? AND msg_time >= ?", "msg_time", limit, chatId, String.valueOf(time));
    }

    /** The chat's images and videos (types 1 and 2), ascending by time. */
    public List<MsgBean> media(String chatId) {
        return query("chat_id = ? AND message_type IN (1, 2)", "msg_time", -1, chatId);
    }

    public int count(String chatId) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM message WHERE chat_id = ?",
                new String[]{chatId})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    public void delete(String clientSeq) {
        getWritableDatabase().delete("message", "client_seq = ?", new String[]{clientSeq});
    }

    public int deleteBefore(String chatId, long time) {
        return getWritableDatabase().delete("message", "chat_id = ? AND msg_time < ?",
                new String[]{chatId, String.valueOf(time)});
    }

    private List<MsgBean> query(String where, String order, int limit, String... args) {
        List<MsgBean> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("message", new String[]{"json"}, where, args,
                null, null, order, limit < 0 ? null : String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                list.add(GSON.fromJson(cursor.getString(0), MsgBean.class));
            }
        }
        return list;
    }

    public ConversationEntity conversation(String chatId) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT draft, unread FROM conversation WHERE chat_id = ?",
                new String[]{chatId})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ConversationEntity entity = new ConversationEntity();
            entity.chatId = chatId;
            entity.draft = cursor.getString(0);
            entity.unreadCount = cursor.getInt(1);
            return entity;
        }
    }

    public void save(ConversationEntity entity) {
        ContentValues values = new ContentValues();
        values.put("chat_id", entity.chatId);
        values.put("draft", entity.draft);
        values.put("unread", entity.unreadCount);
        getWritableDatabase().insertWithOnConflict("conversation", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ConversationEntity conversationOrNew(String chatId) {
        ConversationEntity entity = conversation(chatId);
        if (entity == null) {
            entity = new ConversationEntity();
            entity.chatId = chatId;
        }
        return entity;
    }
}
