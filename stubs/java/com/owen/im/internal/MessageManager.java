// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.owen.im.OIM;
import com.owen.im.OIMCenter;
import com.owen.im.callback.interfaces.HistoryMessageCallback;
import com.owen.im.internal.connect.db.ImStore;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.http.task.GetChatHistoryMessageTask;
import com.owen.im.internal.listener.MessageReceiveListener;
import com.owen.im.internal.listener.PreprocessingCallback;
import com.owen.im.internal.listener.ReadStatusChangedListener;
import com.owen.im.internal.listener.SendMessageListener;
import com.owen.im.internal.tool.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/** Messages: send, receive, history, recall, delete, read receipts, lookups; network work runs in order on one thread; callbacks on the main thread, listeners on any thread. */
public class MessageManager {

    public interface RecallCallback {
        void onResult(String clientSeq, boolean success);
    }

    public interface DeleteCallback {
        void onResult(List<MsgBean> removed, boolean success);
    }

    /** Gets null when not stored. */
    public interface FindCallback {
        void onResult(MsgBean msgBean);
    }

    public interface MediaCallback {
        void onResult(List<MsgBean> list);
    }

    private static final String TAG = "OIM";
    private static final int PAGE_SIZE = 20;
    private static final Gson GSON = new Gson();

    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final Map<String, SendMessageListener> sendListeners = new ConcurrentHashMap<>();
    private final Map<String, MessageReceiveListener> receiveListeners = new ConcurrentHashMap<>();
    private volatile ReadStatusChangedListener readStatusListener;

    /** Forgets all listeners (SDK-internal, on init). */
    public void reset() {
        sendListeners.clear();
        receiveListeners.clear();
        readStatusListener = null;
    }

    private static ImStore store() {
        return OIM.getInstance().store();
    }

    public void addSendListener(String chatId, SendMessageListener listener) {
        sendListeners.put(chatId, listener);
    }

    public void removeSendListener(String chatId) {
        sendListeners.remove(chatId);
    }

    public void addReceiveListener(String chatId, MessageReceiveListener listener) {
        receiveListeners.put(chatId, listener);
    }

    public void removeReceiveListener(String chatId) {
        receiveListeners.remove(chatId);
    }

    public void setReadStatusListener(ReadStatusChangedListener listener) {
        readStatusListener = listener;
    }

    /** Stores the message as sending and posts it; the chat's SendMessageListener hears the outcome. */
    public void sendMessage(MsgBean msgBean) {
        io.execute(() -> post(msgBean));
    }

    /** Stores the message and hands it to SendMessageListener.onPreprocess; see PreprocessingCallback. */
    public void sendPreprocessedMessage(MsgBean msgBean) {
        io.execute(() -> {
            stampOwn(msgBean);
            store().save(msgBean);
            SendMessageListener listener = sendListeners.get(msgBean.getChatId());
            if (listener == null) {
                post(msgBean);
            } else {
                listener.onPreprocess(msgBean, new Steps(msgBean.getMessageType()));
            }
        });
    }

    /** The two preprocessing steps of one message. */
    private class Steps implements PreprocessingCallback {
        private final int messageType;
        private MsgBean uploaded;
        private MsgBean translated;
        private boolean failed;

        Steps(int messageType) {
            this.messageType = messageType;
        }

        @Override
        public synchronized void onUploaded(MsgBean msgBean) {
            uploaded = msgBean;
            sendWhenDone();
        }

        @Override
        public synchronized void onTranslated(MsgBean msgBean) {
            translated = msgBean;
            sendWhenDone();
        }

        @Override
        public synchronized void onFailed(MsgBean msgBean, Throwable throwable) {
            if (failed || uploaded != null && translated != null) {
                return;
            }
            failed = true;
            io.execute(() -> fail(msgBean, throwable));
        }

        private void sendWhenDone() {
            if (!failed && uploaded != null && translated != null) {
                boolean isText = messageType == 0 || messageType == 10 || messageType == 500;
                MsgBean ready = isText ? translated : uploaded;
                io.execute(() -> post(ready));
            }
        }
    }

    private static void stampOwn(MsgBean bean) {
        OIM oim = OIM.getInstance();
        bean.setSenderId(oim.userUid());
        if (TextUtils.isEmpty(bean.getSenderNickName())) {
            bean.setSenderNickName(oim.nickname());
        }
        bean.setMeSend(true);
        if (bean.getMsgTime() == 0) {
            bean.setMsgTime(TimeUtils.currentTime());
        }
    }

    /** On the io thread: stores the message as sending, posts it and records the outcome. */
    private void post(MsgBean bean) {
        stampOwn(bean);
        bean.setMsgStatus(1);
        store().save(bean);
        SendMessageListener listener = sendListeners.get(bean.getChatId());
        try {
            JsonObject wire = GSON.toJsonTree(bean).getAsJsonObject();
            // A path on this device means nothing to the receivers.
            JsonElement content = bean.getContent() == null ? null : JsonParser.parseString(bean.getContent());
            if (content != null && content.isJsonObject()) {
                content.getAsJsonObject().remove("localPath");
                wire.addProperty("content", content.toString());
            }
            JsonObject body = new JsonObject();
            body.addProperty("chatId", bean.getChatId());
            body.addProperty("group", bean.getChatType() == 1);
            body.add("bean", wire);
            JsonObject ack = OIM.getInstance().post("im/send", body).getAsJsonObject();
            bean.setsMsgId(ack.get("sMsgId").getAsString());
            bean.setMsgTime(ack.get("msgTime").getAsLong());
            bean.setMsgStatus(2);
            store().save(bean);
            if (listener != null) {
                listener.onSuccess(bean);
            }
        } catch (Exception e) {
            fail(bean, e);
        }
    }

    /** On the io thread: stores the message as failed and tells the chat's send listener. */
    private void fail(MsgBean bean, Throwable e) {
        bean.setMsgStatus(3);
        store().save(bean);
        SendMessageListener listener = sendListeners.get(bean.getChatId());
        if (listener != null) {
            listener.onError(bean, e);
        }
    }

    /** A relay record as this user sees it: the chat is the group, or the one-to-one peer. */
    private static MsgBean fromRecord(JsonObject record) {
        MsgBean bean = GSON.fromJson(record.get("bean"), MsgBean.class);
        String from = record.get("fromUid").getAsString();
        boolean group = record.get("group").getAsBoolean();
        boolean mine = from.equals(OIM.getInstance().userUid());
        String chatId = group || mine ? record.get("toChatId").getAsString() : from;
        bean.setChatId(chatId);
        bean.setFromUid(chatId);
        bean.setChatType(group ? 1 : 0);
        bean.setSenderId(from);
        bean.setsMsgId(record.get("sMsgId").getAsString());
        bean.setMsgTime(record.get("msgTime").getAsLong());
        bean.setMeSend(mine);
        bean.setMsgStatus(mine ? 2 : 0);
        long readCount = record.get("readCount").getAsLong();
        bean.setRead(mine ? readCount > 0 : record.get("readByMe").getAsBoolean());
        bean.setSendReadCount(mine ? readCount : 0);
        bean.setSendTotalCount(mine ? record.get("total").getAsLong() : 0);
        return bean;
    }

    /** One event pulled from the relay (by ConnectManager): "msg", "recall", "delete" or "read". */
    public void onEvent(String kind, JsonObject record) {
        MsgBean bean = fromRecord(record);
        String chatId = bean.getChatId();
        ImStore store = store();
        switch (kind) {
            case "msg":
                if (isControl(bean)) {
                    deliver(bean);
                    return;
                }
                if (store.find(chatId, bean.getClientSeq()) != null) {
                    return;
                }
                store.save(bean);
                ConversationEntity conversation = store.conversationOrNew(chatId);
                conversation.unreadCount++;
                store.save(conversation);
                deliver(bean);
                break;
            case "recall":
            case "delete":
                MsgBean local = store.findBySMsgId(chatId, bean.getsMsgId());
                if (local != null) {
                    store.delete(local.getClientSeq());
                }
                MsgBean notice = new MsgBean();
                notice.setClientSeq(MsgBean.getFpMsgId());
                notice.setChatId(chatId);
                notice.setFromUid(chatId);
                notice.setChatType(bean.getChatType());
                notice.setSenderId(bean.getSenderId());
                notice.setMsgTime(TimeUtils.currentTime());
                if (kind.equals("recall")) {
                    JsonObject content = new JsonObject();
                    content.addProperty("recallMsgId", bean.getsMsgId());
                    content.addProperty("showRecallNotice", true);
                    notice.setMessageType(8);
                    notice.setContent(content.toString());
                } else {
                    notice.setMessageType(9);
                    notice.setsMsgId(bean.getsMsgId());
                }
                deliver(notice);
                break;
            case "read":
                MsgBean own = store.find(chatId, bean.getClientSeq());
                if (own != null) {
                    own.setRead(true);
                    own.setSendReadCount(bean.getSendReadCount());
                    own.setSendTotalCount(bean.getSendTotalCount());
                    store.save(own);
                }
                ReadStatusChangedListener listener = readStatusListener;
                if (listener != null) {
                    listener.onReadStatusChanged(bean.getsMsgId(), bean.getClientSeq(), 1,
                            bean.getSendReadCount(), bean.getSendTotalCount());
                }
                break;
            default:
                break;
        }
    }

    /** Reload (type 100, display 4) and burn-after-reading (display 2321) notices: consumed live, never stored. */
    private static boolean isControl(MsgBean bean) {
        return bean.getMessageType() == 100 && (bean.getDisplayType() == 4 || bean.getDisplayType() == 2321);
    }

    private void deliver(MsgBean bean) {
        MessageReceiveListener listener = receiveListeners.get(bean.getChatId());
        if (listener != null) {
            listener.onReceive(bean, bean.getChatId());
        }
    }

    /**
     * One history page older than the anchor: relay into the store, then from the store (works offline); only the anchor
     * pages. A first page while rows are shown replaces them (onReload).
     */
    public void loadHistoryMessages(String chatId, boolean firstPage, boolean isGroup,
                                    GetChatHistoryMessageTask.MsgInfoBean anchor, int shownCount, int historyTotal) {
        toHistoryCallback(chatId, HistoryMessageCallback::onLoadStart);
        GetChatHistoryMessageTask.MsgInfoBean before = firstPage ? null : anchor;
        io.execute(() -> {
            int total = 0;
            try {
                total = fetchHistory(chatId, isGroup, before);
            } catch (Exception e) {
                Log.w(TAG, "history from the server failed, showing the stored messages", e);
            }
            List<MsgBean> page = store().page(chatId, before == null ? Long.MAX_VALUE : before.getMsgTime(), PAGE_SIZE);
            int count = total;
            toHistoryCallback(chatId, callback -> {
                if (firstPage && shownCount > 0) {
                    callback.onReload(page, count);
                } else {
                    callback.onHistoryLoaded(page, firstPage);
                }
            });
        });
    }

    /** Resyncs the chat after a reconnect: its newest page goes to HistoryMessageCallback.onReload. */
    public void syncMessages(String chatId, boolean isGroup) {
        io.execute(() -> {
            int total;
            try {
                total = fetchHistory(chatId, isGroup, null);
            } catch (Exception e) {
                Log.w(TAG, "sync from the server failed, showing the stored messages", e);
                total = store().count(chatId);
            }
            List<MsgBean> page = store().page(chatId, Long.MAX_VALUE, PAGE_SIZE);
            int count = total;
            toHistoryCallback(chatId, callback -> callback.onReload(page, count));
        });
    }

    /** On the main thread, to the chat's history callback if it has one. */
    private static void toHistoryCallback(String chatId, Consumer<HistoryMessageCallback> call) {
        OIM.runOnMain(() -> {
            HistoryMessageCallback callback = OIMCenter.getInstance().getHistoryCallback(chatId);
            if (callback != null) {
                call.accept(callback);
            }
        });
    }

    /** Fetches the relay's page older than the anchor into the store, keeping local-only fields; returns the chat's total. */
    private int fetchHistory(String chatId, boolean isGroup, GetChatHistoryMessageTask.MsgInfoBean anchor) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("chatId", chatId);
        body.addProperty("group", isGroup);
        if (anchor != null) {
            body.addProperty("beforeId", anchor.getMsgId());
            body.addProperty("beforeTime", anchor.getMsgTime());
        }
        body.addProperty("size", PAGE_SIZE);
        JsonObject data = OIM.getInstance().post("im/history", body).getAsJsonObject();
        ImStore store = store();
        for (JsonElement record : data.getAsJsonArray("messages")) {
            MsgBean server = fromRecord(record.getAsJsonObject());
            if (isControl(server)) {
                continue;
            }
            MsgBean local = store.find(server.getChatId(), server.getClientSeq());
            if (local != null) {
                local.setsMsgId(server.getsMsgId());
                local.setMsgTime(server.getMsgTime());
                if (local.isMeSend()) {
                    local.setMsgStatus(2);
                }
                local.setRead(local.isRead() || server.isRead());
                local.setSendReadCount(server.getSendReadCount());
                local.setSendTotalCount(server.getSendTotalCount());
                server = local;
            }
            store.save(server);
        }
        return data.get("total").getAsInt();
    }

    /** Recalls an own message on the relay (both sides) and removes it here; the callback hears (clientSeq, success). */
    public void recallMessage(MsgBean msgBean, RecallCallback callback) {
        io.execute(() -> {
            boolean success = false;
            try {
                JsonObject body = new JsonObject();
                body.addProperty("sMsgId", msgBean.getsMsgId());
                OIM.getInstance().post("im/recall", body);
                store().delete(msgBean.getClientSeq());
                success = true;
            } catch (Exception e) {
                Log.w(TAG, "recall failed", e);
            }
            boolean result = success;
            OIM.runOnMain(() -> callback.onResult(msgBean.getClientSeq(), result));
        });
    }

    /** Deletes here and on the relay, for this user or for everyone (the other side then gets type 9). */
    public void deleteMessages(List<MsgBean> msgBeans, boolean deleteForAll, DeleteCallback callback) {
        io.execute(() -> {
            boolean success = false;
            try {
                JsonArray ids = new JsonArray();
                for (MsgBean bean : msgBeans) {
                    if (!TextUtils.isEmpty(bean.getsMsgId())) {
                        ids.add(bean.getsMsgId());
                    }
                }
                if (ids.size() > 0) {
                    JsonObject body = new JsonObject();
                    body.add("ids", ids);
                    body.addProperty("forAll", deleteForAll);
                    OIM.getInstance().post("im/delete", body);
                }
                for (MsgBean bean : msgBeans) {
                    store().delete(bean.getClientSeq());
                }
                success = true;
            } catch (Exception e) {
                Log.w(TAG, "delete failed", e);
            }
            boolean result = success;
            OIM.runOnMain(() -> callback.onResult(msgBeans, result));
        });
    }

    /** Deletes the chat's stored messages older than time; returns how many. */
    public int deleteMessagesBefore(String chatId, long time) {
        return store().deleteBefore(chatId, time);
    }

    /** Reports the server ids in the bean's content (MsgBean.obtainUnReadMessages) as read, marks them read here and tells the read listener. */
    public void sendReadReceipt(MsgBean msgBean) {
        io.execute(() -> {
            try {
                JsonArray ids = JsonParser.parseString(msgBean.getContent()).getAsJsonArray();
                JsonObject body = new JsonObject();
                body.add("ids", ids);
                OIM.getInstance().post("im/read", body);
                for (JsonElement id : ids) {
                    MsgBean bean = id.isJsonNull() ? null : store().findBySMsgId(msgBean.getChatId(), id.getAsString());
                    ReadStatusChangedListener listener = readStatusListener;
                    if (bean != null) {
                        bean.setRead(true);
                        store().save(bean);
                        if (listener != null) {
                            listener.onReadStatusChanged(bean.getsMsgId(), bean.getClientSeq(), 1, 0, 0);
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "read receipt failed", e);
            }
        });
    }

    public void findMessage(String chatId, String clientSeq, FindCallback callback) {
        io.execute(() -> {
            MsgBean bean = store().find(chatId, clientSeq);
            OIM.runOnMain(() -> callback.onResult(bean));
        });
    }

    public MsgBean findMessage(String chatId, String clientSeq) {
        return store().find(chatId, clientSeq);
    }

    public MsgBean getMessageBySMsgId(String chatId, String sMsgId) {
        return sMsgId == null ? null : store().findBySMsgId(chatId, sMsgId);
    }

    /** The stored messages around a message: a page before its time and a page from it on, ascending. */
    public List<MsgBean> getMessagesAround(boolean isGroup, String chatId, String clientSeq, long msgTime) {
        List<MsgBean> list = store().page(chatId, msgTime, PAGE_SIZE);
        list.addAll(store().from(chatId, msgTime, PAGE_SIZE));
        return list;
    }

    /** The chat's stored images and videos, ascending; the numbers and the set do not narrow it. */
    public void getMediaMessages(String chatId, int start, int count, HashSet<?> filter, MediaCallback callback) {
        io.execute(() -> {
            List<MsgBean> list = store().media(chatId);
            OIM.runOnMain(() -> callback.onResult(list));
        });
    }

    /** Marks a voice message listened (status 1) in its content. */
    public void updateVoiceReadStatus(String chatId, String clientSeq, int status) {
        updateContentField(chatId, clientSeq, "listened", new JsonPrimitive(status == 1));
    }

    /** Stores a file message's local path ("localPath" of its content). */
    public void updateFilePath(String chatId, String clientSeq, String localPath) {
        updateContentField(chatId, clientSeq, "localPath", new JsonPrimitive(localPath));
    }

    private void updateContentField(String chatId, String clientSeq, String field, JsonPrimitive value) {
        io.execute(() -> {
            MsgBean bean = store().find(chatId, clientSeq);
            if (bean != null) {
                JsonElement content = bean.getContent() == null ? null : JsonParser.parseString(bean.getContent());
                JsonObject object = content != null && content.isJsonObject() ? content.getAsJsonObject() : new JsonObject();
                object.add(field, value);
                bean.setContent(object.toString());
                store().save(bean);
            }
        });
    }

    public void updateMessageContent(String chatId, String clientSeq, String content) {
        io.execute(() -> {
            MsgBean bean = store().find(chatId, clientSeq);
            if (bean != null) {
                bean.setContent(content);
                store().save(bean);
            }
        });
    }

    /** Per chat and per sender, so files of one name from two senders stay apart. */
    public String buildFilePath(String chatId, String senderId, String fileName, boolean isMeSend) {
        String owner = isMeSend ? OIM.getInstance().userUid() : senderId;
        File dir = new File(Utils.getApp().getFilesDir(), "im/file/" + chatId + "/" + owner);
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }

    public void leaveChat(String chatId, boolean isGroup) {
        removeSendListener(chatId);
        removeReceiveListener(chatId);
        OIMCenter.getInstance().removeHistoryCallback(chatId);
    }
}
