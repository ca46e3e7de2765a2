package com.owen.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.waitFor;

import com.obsarex.im.chat.R;
import com.owen.im.callback.interfaces.HistoryMessageCallback;
import com.owen.im.internal.MessageManager;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.http.task.GetChatHistoryMessageTask;
import com.owen.im.internal.listener.PreprocessingCallback;
import com.owen.im.internal.listener.SendMessageListener;
import com.owen.im.internal.listener.SimpleConnectListener;
import com.owen.im.internal.model.message.TextMsgContent;
import com.owen.im.internal.model.message.at.AtUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ImRelay;
import testsupport.TestSupport;

/** The IM client against the stand-in server's relay; "peer" stands for another user's client. */
@RunWith(RobolectricTestRunner.class)
public class OIMTest {

    private static final String OFFLINE = "http://127.0.0.1:1/";

    private final String me = "me" + System.nanoTime();
    private final String peer = "peer" + System.nanoTime();
    private final List<MsgBean> acked = new CopyOnWriteArrayList<>();
    private final List<MsgBean> failed = new CopyOnWriteArrayList<>();
    private final List<MsgBean> received = new CopyOnWriteArrayList<>();
    private final List<PreprocessingCallback> preprocessing = new CopyOnWriteArrayList<>();
    private final List<Integer> linkStates = new CopyOnWriteArrayList<>();

    @Before
    public void signIn() {
        TestSupport.startServer();
        OIM.getInstance().login(me, "Me");
        listen();
    }

    private MessageManager messages() {
        return OIM.getInstance().getMessageManager();
    }

    private void listen() {
        messages().addSendListener(peer, new SendMessageListener() {
            @Override
            public void onError(MsgBean msgBeanCallBack, Throwable throwable) {
                failed.add(msgBeanCallBack);
            }

            @Override
            public void onSuccess(MsgBean msgBeanCallBack) {
                acked.add(msgBeanCallBack);
            }

            @Override
            public void onPreprocess(MsgBean msgBeanSend, PreprocessingCallback processingCallback) {
                preprocessing.add(processingCallback);
            }
        });
        OIM.getInstance().getConnectManager().addConnectListener(new SimpleConnectListener() {
            @Override
            public void onStateChanged(int state) {
                linkStates.add(state);
            }
        });
        messages().addReceiveListener(peer, (message, fromChatId) -> received.add(message));
    }

    private void reopen(String serverUrl) {
        OIM.getInstance().init(RuntimeEnvironment.getApplication(), serverUrl);
        OIM.getInstance().login(me, "Me");
        listen();
    }

    private static String text(String text) {
        return "{\"text\":\"" + text + "\"}";
    }

    private MsgBean message(String text) {
        MsgBean bean = new MsgBean();
        bean.setClientSeq(MsgBean.getFpMsgId());
        bean.setChatId(peer);
        bean.setFromUid(peer);
        bean.setContent(text(text));
        return bean;
    }

    private MsgBean send(String text) {
        MsgBean bean = message(text);
        int before = acked.size() + failed.size();
        messages().sendMessage(bean);
        waitFor(() -> acked.size() + failed.size() > before);
        return messages().findMessage(peer, bean.getClientSeq());
    }

    private MsgBean receive(String text) {
        int before = received.size();
        String id = ImRelay.get().sendAs(peer, me, false, 0, text(text));
        waitFor(() -> received.size() > before);
        assertEquals(id, received.get(before).getsMsgId());
        return received.get(before);
    }

    private static String eventsOf(String uid) {
        return ImRelay.get().pull(uid, 0, 0).get("events").toString();
    }

    @Test
    public void sentMessageIsAcknowledgedAndAFailedOneMarked() {
        waitFor(() -> linkStates.contains(1));
        MsgBean sent = send("hi");
        assertEquals(2, sent.getMsgStatus());
        assertFalse(sent.getsMsgId().isEmpty());
        assertEquals(me, sent.getSenderId());
        assertTrue(eventsOf(peer).contains("\"sMsgId\":\"" + sent.getsMsgId() + "\""));

        // A preprocessed text goes out once both steps reported, with the translation step's bean.
        MsgBean original = message("hallo");
        messages().sendPreprocessedMessage(original);
        waitFor(() -> !preprocessing.isEmpty());
        preprocessing.get(0).onUploaded(original);
        MsgBean translated = message("hello");
        translated.setClientSeq(original.getClientSeq());
        preprocessing.get(0).onTranslated(translated);
        waitFor(() -> acked.size() == 2);
        assertEquals(text("hello"), acked.get(1).getContent());

        reopen(OFFLINE);
        MsgBean lost = send("nobody hears");
        assertEquals(1, failed.size());
        assertEquals(3, lost.getMsgStatus());
        waitFor(() -> linkStates.contains(2));
    }

    @Test
    public void messagesFromOthersReachTheirChat() {
        MsgBean hello = receive("hello");
        assertEquals(peer, hello.getChatId());
        assertEquals(peer, hello.getFromUid());
        assertFalse(hello.isMeSend());
        assertEquals(text("hello"), messages().findMessage(peer, hello.getClientSeq()).getContent());
        assertEquals(1, OIM.getInstance().getConversationManager().getConversation(peer).unreadCount);

        List<MsgBean> inGroup = new CopyOnWriteArrayList<>();
        messages().addReceiveListener("g1", (message, fromChatId) -> inGroup.add(message));
        ImRelay.get().setGroupMembers("g1", me, peer);
        ImRelay.get().sendAs(peer, "g1", true, 0, text("to all"));
        waitFor(() -> !inGroup.isEmpty());
        assertEquals("g1", inGroup.get(0).getChatId());
        assertEquals(peer, inGroup.get(0).getSenderId());
    }

    @Test
    public void historyComesInPagesOlderThanTheAnchorAlsoOffline() {
        // Every other message is the user's own, sent from another device: only history brings those.
        for (int i = 0; i < 25; i++) {
            ImRelay.get().sendAs(i % 2 == 0 ? peer : me, i % 2 == 0 ? me : peer, false, 0, text("m" + i));
        }
        List<List<MsgBean>> pages = new CopyOnWriteArrayList<>();
        List<Boolean> firsts = new CopyOnWriteArrayList<>();
        HistoryMessageCallback callback = new HistoryMessageCallback() {
            @Override
            public void onReload(List<MsgBean> messages, int total) {
            }

            @Override
            public void onHistoryLoaded(List<MsgBean> messages, boolean isFirst) {
                pages.add(messages);
                firsts.add(isFirst);
            }

            @Override
            public void onLoadStart() {
            }
        };
        OIMCenter.getInstance().addHistoryCallback(peer, callback);
        messages().loadHistoryMessages(peer, true, false, null, 0, 0);
        waitFor(() -> pages.size() == 1);
        List<MsgBean> newest = pages.get(0);
        assertEquals(20, newest.size());
        assertEquals(text("m5"), newest.get(0).getContent());
        assertEquals(text("m24"), newest.get(19).getContent());
        assertTrue(newest.get(0).isMeSend());

        GetChatHistoryMessageTask.MsgInfoBean anchor = new GetChatHistoryMessageTask.MsgInfoBean();
        anchor.setMsgId(newest.get(0).getsMsgId());
        anchor.setMsgTime(newest.get(0).getMsgTime());
        messages().loadHistoryMessages(peer, false, false, anchor, 20, 25);
        waitFor(() -> pages.size() == 2);
        assertEquals(5, pages.get(1).size());
        assertEquals(text("m0"), pages.get(1).get(0).getContent());
        assertEquals(List.of(true, false), firsts);

        reopen(OFFLINE);
        OIMCenter.getInstance().addHistoryCallback(peer, callback);
        messages().loadHistoryMessages(peer, true, false, null, 0, 0);
        waitFor(() -> pages.size() == 3);
        assertEquals(newest.get(0).getClientSeq(), pages.get(2).get(0).getClientSeq());
    }

    @Test
    public void recallRemovesTheMessageOnBothSides() throws Exception {
        MsgBean sent = send("oops");
        List<String> recalled = new ArrayList<>();
        messages().recallMessage(sent, (clientSeq, success) -> recalled.add(clientSeq + success));
        waitFor(() -> !recalled.isEmpty());
        assertEquals(sent.getClientSeq() + true, recalled.get(0));
        assertNull(messages().findMessage(peer, sent.getClientSeq()));
        assertTrue(eventsOf(peer).contains("\"kind\":\"recall\""));

        MsgBean theirs = receive("mine, not yours");
        ImRelay.get().recall(peer, theirs.getsMsgId());
        waitFor(() -> received.size() == 2);
        assertEquals(8, received.get(1).getMessageType());
        assertEquals("{\"recallMsgId\":\"" + theirs.getsMsgId() + "\",\"showRecallNotice\":true}", received.get(1).getContent());
        assertNull(messages().findMessage(peer, theirs.getClientSeq()));
    }

    @Test
    public void deleteForMeAndForEveryone() throws Exception {
        MsgBean forMe = send("one");
        MsgBean forAll = send("two");
        List<Boolean> results = new ArrayList<>();
        messages().deleteMessages(Collections.singletonList(forMe), false, (removed, success) -> results.add(success));
        messages().deleteMessages(Collections.singletonList(forAll), true, (removed, success) -> results.add(success));
        waitFor(() -> results.size() == 2);
        assertEquals(List.of(true, true), results);
        assertNull(messages().findMessage(peer, forMe.getClientSeq()));
        assertNull(messages().findMessage(peer, forAll.getClientSeq()));
        assertEquals("1 0", ImRelay.get().history(peer, me, false, null, 0, 20).get("total")
                + " " + ImRelay.get().history(me, peer, false, null, 0, 20).get("total"));
        assertTrue(eventsOf(peer).contains("\"kind\":\"delete\""));

        MsgBean theirs = receive("soon gone");
        ImRelay.get().delete(peer, List.of(theirs.getsMsgId()), true);
        waitFor(() -> received.size() == 2);
        assertEquals(9, received.get(1).getMessageType());
        assertEquals(theirs.getsMsgId(), received.get(1).getsMsgId());
        assertNull(messages().findMessage(peer, theirs.getClientSeq()));
    }

    @Test
    public void readReceiptsReachTheSender() throws Exception {
        MsgBean sent = send("read me");
        List<String> reads = new CopyOnWriteArrayList<>();
        messages().setReadStatusListener((usMsgId, clientSeq, status, readCount, groupNum) ->
                reads.add(usMsgId + " " + clientSeq + " " + status + " " + readCount + "/" + groupNum));
        ImRelay.get().read(peer, List.of(sent.getsMsgId()));
        waitFor(() -> !reads.isEmpty());
        assertEquals(sent.getsMsgId() + " " + sent.getClientSeq() + " 1 1/1", reads.get(0));
        assertTrue(messages().findMessage(peer, sent.getClientSeq()).isRead());

        MsgBean theirs = receive("did you read this?");
        messages().sendReadReceipt(MsgBean.obtainUnReadMessages(peer, false, "[\"" + theirs.getsMsgId() + "\"]"));
        waitFor(() -> eventsOf(peer).contains("\"kind\":\"read\""));
    }

    @Test
    public void draftWithMentionsSurvivesReopening() {
        HashMap<String, Object> bob = new HashMap<>();
        bob.put("start", 3);
        bob.put("id", "u9");
        bob.put("name", "Bob");
        OIM.getInstance().getConversationManager().saveDraft("c1", "hi @Bob see", new ArrayList<>(List.of(bob)));

        OIM.getInstance().init(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.server_url));
        TextMsgContent draft = TextMsgContent.from(OIM.getInstance().getConversationManager().getDraft("c1"));
        assertEquals("hi \u000bu9\u000b see", draft.getContent());
        assertEquals("Bob", draft.getAtUsers().get(draft.getAtUsers().indexOf(new AtUser("u9"))).getName());
    }
}
