// Stand-in for the IM client SDK (com.owen.im, not served by any registry), written from its callers:
// a small client with a local SQLite store that talks HTTP to the server's IM relay.
package com.owen.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.owen.im.internal.ConnectManager;
import com.owen.im.internal.ConversationManager;
import com.owen.im.internal.MessageManager;
import com.owen.im.internal.connect.db.ImStore;
import com.owen.im.internal.connect.http.ImHttp;

import java.io.IOException;

public final class OIM {

    private static final OIM INSTANCE = new OIM();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final MessageManager messageManager = new MessageManager();
    private final ConnectManager connectManager = new ConnectManager();
    private final ConversationManager conversationManager = new ConversationManager();
    private ImStore store;
    private String serverUrl;
    private String userUid;
    private String nickname;

    private OIM() {
    }

    public static OIM getInstance() {
        return INSTANCE;
    }

    /** (Re)opens the store and forgets user, link and listeners; the Application calls it on every start. */
    public void init(Context context, String serverUrl) {
        connectManager.reset();
        messageManager.reset();
        OIMCenter.getInstance().reset();
        if (store != null) {
            store.close();
        }
        store = new ImStore(context.getApplicationContext());
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        userUid = null;
        nickname = null;
    }

    /** Tells the SDK who is signed in and starts the link to the server. */
    public void login(String userUid, String nickname) {
        this.userUid = userUid;
        this.nickname = nickname;
        connectManager.start();
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public ConnectManager getConnectManager() {
        return connectManager;
    }

    public ConversationManager getConversationManager() {
        return conversationManager;
    }

    public ImStore store() {
        return store;
    }

    public String userUid() {
        return userUid;
    }

    public String nickname() {
        return nickname;
    }

    /** Posts to the relay as the signed-in user and gives back the answer's data (SDK-internal). */
    public JsonElement post(String path, JsonObject body) throws IOException {
        body.addProperty("uid", userUid);
        return ImHttp.post(serverUrl, path, body);
    }

    /** Runs the callback on the main thread (SDK-internal). */
    public static void runOnMain(Runnable runnable) {
        MAIN.post(runnable);
    }
}
