/*
 * Keeps one SQLite database for this layer and hands out its DAO. Each DAO call goes through
 * database(), which builds the open helper lazily against the current Application from Utils and
 * builds a new one if that Application changed.
 */
package com.obsarex.jimsdk.db;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blankj.utilcode.util.Utils;
import com.obsarex.jimsdk.db.entity.MessageTempEntity;

/** The app layer's own SQLite database; the helper is remade when the Application changes, so no handle goes stale. */
public final class DbManager {

    private static final DbManager INSTANCE = new DbManager();

    private Application app;
    private SQLiteOpenHelper helper;
    /**
     * Inner class, so its inserts reach the outer database() and its synchronized helper check.
     */
    private final MessageTempDao messageTempDao = new MessageTempDao();

    private DbManager() {
    }

    public static DbManager getInstance() {
        return INSTANCE;
    }

    public MessageTempDao getMessageTempDao() {
        return messageTempDao;
    }

    /**
     * Synchronized so two threads cannot both see no helper and each build one.
     */
    private synchronized SQLiteDatabase database() {
        Application current = Utils.getApp();
        if (helper == null || app != current) {
            app = current;
            helper = new SQLiteOpenHelper(current, "jimsdk.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Runs only when the database file is first made; the pair (chat_id,
                    // client_seq) is the key, so a message is stored once per chat.
                    db.execSQL("CREATE TABLE message_temp (chat_id TEXT NOT NULL, client_seq TEXT NOT NULL,"
                            + " PRIMARY KEY (chat_id, client_seq))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** Rows of messages this device sent, by chat id and client sequence id. */
    public final class MessageTempDao {

        public void insert(MessageTempEntity entity) {
            ContentValues values = new ContentValues();
            values.put("chat_id", entity.getChatId());
            values.put("client_seq", entity.getClientSeq());
            // REPLACE makes a repeat insert of the same chat and sequence id overwrite the row
            // instead of failing.
            database().insertWithOnConflict("message_temp", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
