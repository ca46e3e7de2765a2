/*
 * Maps stored MsgBean rows to MessageModel objects and back, copying the shared fields one by one.
 * The content is the one field that changes form: a JSON string in the bean and a typed
 * MsgBaseContent in the model, with the class picked by contentClass from the message type. The
 * list versions wrap the single conversions. toMsgBean may write a new client sequence id into the
 * model it is given.
 */
package com.obsarex.jimsdk.jetim.utils;

import com.google.gson.Gson;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgGameStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgImageContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgMergeContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgRecallContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVideoContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.obsarex.jimsdk.jetim.model.content.custom.MsgSystemContent;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

/** Converts between the SDK's MsgBean and MessageModel; the content travels as JSON, its class chosen by message type. */
public final class OIMMsgBeanConverterUtils {

    /**
     * One Gson instance serves every call, and Gson is thread-safe, so concurrent conversions may
     * share it.
     */
    private static final Gson GSON = new Gson();

    private OIMMsgBeanConverterUtils() {
    }

    /**
     * Types 0 and 10 both parse as text. Any unlisted type, such as 3, falls back to the base
     * class, which keeps only url, localPath and contentId.
     */
    private static Class<? extends MsgBaseContent> contentClass(int messageType) {
        switch (messageType) {
            case 0:
            case 10:
                return MsgTextContent.class;
            case 1:
                return MsgImageContent.class;
            case 2:
                return MsgVideoContent.class;
            case 4:
                return MsgVoiceContent.class;
            case 5:
                return MsgFileContent.class;
            case 8:
                return MsgRecallContent.class;
            case 12:
                return MsgStickersContent.class;
            case 18:
                return MsgMergeContent.class;
            case 21:
                return MsgGameStickersContent.class;
            case 100:
                return MsgSystemContent.class;
            default:
                return MsgBaseContent.class;
        }
    }

    public static MessageModel toMessageModel(MsgBean bean) {
        if (bean == null) {
            return null;
        }
        MessageModel model = new MessageModel();
        model.setClientSeq(bean.getClientSeq());
        model.setsMsgId(bean.getsMsgId());
        model.setChatId(bean.getChatId());
        model.setFromUid(bean.getFromUid());
        model.setSenderId(bean.getSenderId());
        model.setSenderNickName(bean.getSenderNickName());
        model.setChatType(bean.getChatType());
        model.setMessageType(bean.getMessageType());
        model.setDisplayType(bean.getDisplayType());
        // Gson returns null for an empty string as well as for no content, so both cases reach the
        // fallback below. Malformed JSON throws instead.
        MsgBaseContent content = bean.getContent() == null ? null
                : GSON.fromJson(bean.getContent(), contentClass(bean.getMessageType()));
        // The model thus always holds a content object, so its fields can be read without a null
        // check.
        model.setMessageTypeBaseModel(content != null ? content : new MsgBaseContent());
        model.setMsgStatus(bean.getMsgStatus());
        model.setMsgTime(bean.getMsgTime());
        model.setMeSend(bean.isMeSend());
        model.setRead(bean.isRead());
        model.setQuoteID(bean.getQuoteID());
        model.setTranslateStatus(bean.getTranslateStatus());
        model.setRealShowTranslateStatus(bean.getRealShowTranslateStatus());
        model.setUploadFileStatus(bean.getUploadFileStatus());
        // A missing read marker falls back to the message's own server id. For example, sMsgId
        // "s9" with no marker yields "s9", which toMsgBean later writes back.
        model.setHaveReadSMsgId(bean.getHaveReadSMsgId() != null ? bean.getHaveReadSMsgId() : bean.getsMsgId());
        model.setSendReadCount(bean.getSendReadCount());
        model.setSendTotalCount(bean.getSendTotalCount());
        return model;
    }

    /** The bean of a model; a model without a client sequence id gets a new one here. */
    public static MsgBean toMsgBean(MessageModel model) {
        // Null and empty both count as missing. The new id is set on the model itself, so later
        // calls reuse it. Unlike toMessageModel, there is no null check, so model must not be
        // null.
        if (model.getClientSeq() == null || model.getClientSeq().isEmpty()) {
            model.setClientSeq(MsgBean.getFpMsgId());
        }
        MsgBean bean = new MsgBean();
        bean.setClientSeq(model.getClientSeq());
        bean.setsMsgId(model.getsMsgId());
        bean.setChatId(model.getChatId());
        bean.setFromUid(model.getFromUid());
        bean.setSenderId(model.getSenderId());
        bean.setSenderNickName(model.getSenderNickName());
        bean.setChatType(model.getChatType());
        bean.setMessageType(model.getMessageType());
        bean.setDisplayType(model.getDisplayType());
        // toJson uses the runtime class, so subclass fields such as a file's name are written too.
        // A null content leaves the bean's content unset.
        if (model.getMessageTypeBaseModel() != null) {
            bean.setContent(GSON.toJson(model.getMessageTypeBaseModel()));
        }
        bean.setMsgStatus(model.getMsgStatus());
        bean.setMsgTime(model.getMsgTime());
        bean.setMeSend(model.isMeSend());
        bean.setRead(model.isRead());
        bean.setQuoteID(model.getQuoteID());
        bean.setTranslateStatus(model.getTranslateStatus());
        bean.setRealShowTranslateStatus(model.getRealShowTranslateStatus());
        bean.setUploadFileStatus(model.getUploadFileStatus());
        bean.setHaveReadSMsgId(model.getHaveReadSMsgId());
        bean.setSendReadCount(model.getSendReadCount());
        bean.setSendTotalCount(model.getSendTotalCount());
        return bean;
    }

    /**
     * Returns a new list, empty for a null input. Null beans are dropped because toMessageModel
     * maps them to null.
     */
    public static List<MessageModel> toMessageModels(List<MsgBean> beans) {
        List<MessageModel> models = new ArrayList<>();
        if (beans != null) {
            for (MsgBean bean : beans) {
                MessageModel model = toMessageModel(bean);
                if (model != null) {
                    models.add(model);
                }
            }
        }
        return models;
    }

    /**
     * Returns a new list, empty for a null input, in the models' order. Each model may gain a
     * client sequence id on the way.
     */
    public static List<MsgBean> toMsgBeans(List<MessageModel> models) {
        List<MsgBean> beans = new ArrayList<>();
        if (models != null) {
            for (MessageModel model : models) {
                beans.add(toMsgBean(model));
            }
        }
        return beans;
    }
}
