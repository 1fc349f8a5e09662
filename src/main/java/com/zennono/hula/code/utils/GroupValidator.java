/*
 * Handles scanned codes whose url part contains the code mark and whose type field names a group.
 * When the group id and code id are both present, it asks the server for the group's info with
 * API.msgApi, request byte 61. It then branches on whether the current user is already a member. A
 * member gets a tip message, a chat row and a chat setting stored under AppData.getUid(), then an
 * IMEvent is posted and the chat room opens. A non-member is sent to the group info screen
 * instead.
 */
package com.zennono.hula.code.utils;

import com.zennono.hula.code.R;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetGroupInfoRespData;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.im.IM;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 群号码校验器
 */
class GroupValidator implements Validator {
    @Override
    public boolean validate(final BaseActivity activity, String qr, Map<String, String> map) {
        // The checks are nested so that any missing key or mismatched value falls through to
        // return false, which lets Jumper try its next validator.
        if (map.containsKey("url") && map.get("url").contains(Config.getCodeMark())) {
            if (map.containsKey(Config.TYPE_KEY) && map.get(Config.TYPE_KEY).equals(String.valueOf(Config.TYPE_GROUP))) {
                if (map.containsKey(Config.GROUP_KEY)) {
                    final String gid = map.get(Config.GROUP_KEY);
                    if (!StringUtils.isNullOrEmpty(gid)) {
                        if (map.containsKey(Config.CODE_ID)) {
                            // The code id is read before the request because only the non-member
                            // branch uses it, where it is handed to the group info screen.
                            final int codeId = StringUtils.parseInt(map.get(Config.CODE_ID));
                            // The dialog is shown before the asynchronous call and dismissed first
                            // thing in the callback, so it closes on both success and failure.
                            activity.showLoadingDialog(R.string.get_data_now);
                            CommonGeneralReqData params = CommonGeneralReqData.newInstance();
                            params.putString("gid", gid);
                            API.msgApi((retCode, bd) -> {
                                activity.dismissLoadingDialog();
                                // The reply is cast to GetGroupInfoRespData only after
                                // isSuccess(); a failed reply is used only for its description in
                                // the toast.
                                if (bd.isSuccess()) {
                                    final GetGroupInfoRespData res = (GetGroupInfoRespData) bd;
                                    final ChatGroup group = res.getGroup();
                                    if (res.isMember()) {
                                        // The tip message is stored first because its moid becomes
                                        // the chat's message reference in createChat.
                                        IMMessage imMsg = IM.buildTip(group.getGid(), 80000);
                                        IMMessageDBManager.getInstance().insert(AppData.getUid(), imMsg);
                                        // 构建并入库chat
                                        Chat chat = IM.createChat(group.getGid(), 2, imMsg.getMoid(), System.currentTimeMillis());
                                        // The setting row is keyed by the new chat's id, so the
                                        // chat must be built before this call.
                                        ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), chat.getChatId());
                                        IMChatDBManager.getInstance().insertItem(AppData.getUid(), chat, 0);
                                        // 发送会话事件
                                        IMEvent event = new IMEvent();
                                        // The event carries the group id and chat type 2, the same
                                        // type passed to createChat and to the chat room screen.
                                        event.setId(1441);
                                        event.put("chatId", group.getGid());
                                        event.put("chatType", 2);
                                        EventBus.getDefault().post(event);

                                        // The room opens only after the rows are written and the
                                        // event is posted.
                                        Navigation.startChatRoomActivity(activity, group.getGid(), 2);
                                    } else {
                                        Navigation.startChatGroupInfoActivity(activity, res.getGroup(),
                                                codeId, 1, RequestCode.CHAT_GROUP_INFO);
                                    }
                                } else
                                    activity.showToast(bd.getDesc());
                            }, (byte) 61, params);
                        }
                        // The method returns true whenever the group id is non-empty, even when
                        // the code id is absent and nothing is requested, so no failure toast is
                        // shown.
                        return true;
                    }
                }
            }
        }

        return false;
    }

}
