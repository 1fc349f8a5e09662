/*
 * Turns a JSON action object into app navigation. go reads the int under "target" and then does
 * one of two things. Either it posts a CommonEvent with id 803 on the default EventBus, carrying a
 * "fragment" number and optional "index", "tab" and "post" values for subscribers, or it starts a
 * screen through Navigation. The goto helpers hold the shared steps for targets that need
 * arguments, and gotoChatRoom drops requests that have no chat id or a non-positive chat type.
 */
package com.zennono.hula.core.ui.nav;

import android.content.Intent;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.event.CommonEvent;
import com.zennono.hula.core.tools.MoId;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class Navigator {

    /**
     * JSON key whose int value selects the case in go.
     */
    public final static String TARGET = "target";

    public final static int HULA_MESSAGE_PAGE = 1;        //消息页
    public final static int HULA_CONTACTS_PAGE = 2;       //联系人页
    public final static int HULA_LOBBY_PAGE = 3;          //大厅
    public final static int HULA_MOMENTS_PAGE = 4;        //朋友圈
    public final static int HULA_SQUARE_PAGE = 5;         //广场
    public final static int HULA_PERSONAL_PAGE = 6;       //个人中心页

    public final static int HULA_CHAT_ROOM = 7;           //私聊
    public final static int HULA_HOME_PAGE = 8;           //个人主页
    public final static int HULA_GAME_CENTER = 9;         //游戏入口
    public final static int HULA_MOMENTS_POST = 10;       //朋友圈发帖
    public final static int HULA_SQUARE_POST = 11;        //广场发帖
    public final static int HULA_TOPIC_LIST = 12;         //话题列表
    public final static int HULA_ADD_FRIEND = 13;         //添加好友
    public final static int HULA_NEARBY_LIST = 14;        //附近列表
    public final static int HULA_RECOMMEND_LIST = 15;     //推荐列表
    public final static int HULA_STORE_LIST = 16;         //商店页
    public final static int HULA_USER_EDITOR = 17;        //编辑用户信息
    public final static int HULA_CREATE_GROUP = 18;       //创建组
    public final static int HULA_NEW_FRIENDS = 19;        //新朋友
    public final static int HULA_FOLLOWER_LIST = 20;      //粉丝
    public final static int HULA_FOLLOWING_LIST = 21;     //关注
    public final static int HULA_RANKING_LIST = 22;       //排名
    public final static int HULA_SQUARE = 23;             //广场
    public final static int HULA_NEW_SQUARE = 24;         //新广场
    public final static int HULA_HOT_SQUARE = 25;         //热门广场
    public final static int HULA_SUB_SQUARE = 26;         //个性广场
    public final static int HULA_NEW_TOPIC = 27;         //新话题
    public final static int HULA_HOT_TOPIC = 28;         //热门话题

    public final static int HULA_ADVERTISING = 29;        //广告页
    public final static int HULA_SHARE_MESSAGER = 30;        //发送信息
    public final static int HULA_GOOGLE = 31;                //谷歌
    public final static int HULA_HELP = 32;                //帮助
    public final static int HULA_SIGN = 33;                //签到
    public final static int HULA_TASK = 34;                //任务

    /**
     * Only activity is null-checked, so a null object throws at optInt. A missing or non-numeric
     * target gives 0 from optInt, which matches no case, so the call does nothing.
     */
    public static void go(BaseActivity activity, JSONObject object) {
        if (activity == null) return;
        switch (object.optInt(TARGET)) {
            case HULA_MESSAGE_PAGE:
                CommonEvent event0 = new CommonEvent();
                event0.setId(803);
                event0.put("fragment", 0);
                EventBus.getDefault().post(event0);
                // optString yields an empty string and optInt yields 0 when chatId or chatType is
                // absent. In that case gotoChatRoom returns and only the tab switch above takes
                // effect.
                gotoChatRoom(activity,object.optString("chatId"), object.optInt("chatType"));
                break;
            case HULA_CONTACTS_PAGE:
                CommonEvent event = new CommonEvent();
                event.setId(803);
                event.put("fragment", 1);
                EventBus.getDefault().post(event);
                break;
            case HULA_LOBBY_PAGE:
                CommonEvent event2 = new CommonEvent();
                event2.setId(803);
                event2.put("fragment", 2);
                EventBus.getDefault().post(event2);
                break;
            case HULA_MOMENTS_PAGE:
                CommonEvent event3 = new CommonEvent();
                event3.setId(803);
                event3.put("fragment", 3);
                // gotoMomentsPost also sends index 0 under fragment 3, while gotoSquare and
                // gotoSquarePost send index 1 under the same fragment.
                event3.put("index", 0);
                EventBus.getDefault().post(event3);
                break;
            case HULA_SQUARE_PAGE:
                // The tab comes from the JSON. When it is absent, optInt gives 0, the same tab
                // that HULA_NEW_SQUARE passes explicitly.
                gotoSquare(activity,object.optInt("tab"));
                break;
            case HULA_PERSONAL_PAGE:
                CommonEvent event4 = new CommonEvent();
                event4.setId(803);
                event4.put("fragment", 4);
                EventBus.getDefault().post(event4);
                break;
            case HULA_CHAT_ROOM:
                gotoChatRoom(activity,object.optString("chatId"), object.optInt("chatType"));
                break;
            case HULA_HOME_PAGE:
                gotoHome(activity,object.optInt("userId"));
                break;
            case HULA_GAME_CENTER:
                break;
            case HULA_MOMENTS_POST:
                gotoMomentsPost(activity);
                break;
            case HULA_SQUARE_POST:
                gotoSquarePost(activity);
                break;
            case HULA_TOPIC_LIST:
                String tid = object.optString("tid");
                // Works like HULA_NEW_TOPIC and HULA_HOT_TOPIC, but the tab is read from the JSON
                // and defaults to 0 when missing. A missing tid becomes an empty string.
                gotoTopic(activity,object.optInt("tab"),tid);
                break;
            case HULA_ADD_FRIEND:
                Navigation.startAddFriendActivity(activity,0);
                break;
            case HULA_NEARBY_LIST:
                // The nearby and recommend lists open the same activity and are told apart only by
                // 1 and 0.
                Navigation.startNearbyListActivity(activity,1);
                break;
            case HULA_RECOMMEND_LIST:
                Navigation.startNearbyListActivity(activity,0);
                break;
            case HULA_STORE_LIST:
                Navigation.startStoreActivity(activity);
                break;
            case HULA_USER_EDITOR:
                Navigation.startUserInfoEditorActivity(activity,null,0);
                break;
            case HULA_CREATE_GROUP:
                // Passes the current user's id from AppData together with a mode value of 1.
                Navigation.startSelectContactsActivity(activity,1,AppData.getUid(), 0);
                break;
            case HULA_NEW_FRIENDS:
                Navigation.startNewFriendsActivity(activity, null,0);
                break;
            case HULA_FOLLOWER_LIST:
                Navigation.startFollowerListActivity(activity, null, 0);
                break;
            case HULA_FOLLOWING_LIST:
                Navigation.startFollowingListActivity(activity, null, 0);
                break;
            case HULA_RANKING_LIST:
                Navigation.startRankingListActivity(activity);
                break;
            case HULA_SQUARE:
                // Passes -1 as the tab, as gotoSquarePost does, whereas the new, hot and sub
                // square targets pass 0, 1 and 2.
                gotoSquare(activity,-1);
                break;
            case HULA_NEW_SQUARE:
                gotoSquare(activity,0);
                break;
            case HULA_HOT_SQUARE:
                gotoSquare(activity,1);
                break;
            case HULA_SUB_SQUARE:
                gotoSquare(activity,2);
                break;
            case HULA_NEW_TOPIC:
                gotoTopic(activity,0,object.optString("tid"));
                break;
            case HULA_HOT_TOPIC:
                gotoTopic(activity,1,object.optString("tid"));
                break;
            case HULA_ADVERTISING:
                break;
            case HULA_SHARE_MESSAGER:
                //Facebook
                ShareInfo shareInfo = new ShareInfo();
                // Each share gets a fresh id from MoId.get() and type 3 before the ShareInfo is
                // put on the Intent under NavConsts.SHARE_INFO.
                shareInfo.setId(MoId.get());
                shareInfo.setType(3);
                // The target activity is resolved from an action string through
                // Navigation.getIntent rather than by class.
                Intent intent = Navigation.getIntent("com.zennono.hula.action.FacebookShareActivity");
                intent.putExtra(NavConsts.SHARE_INFO, shareInfo);
                // The literal "type" equals NavConsts.TYPE.
                intent.putExtra("type",1);
                // setFlags replaces any flags already on the Intent instead of adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

                break;
            case HULA_GOOGLE:
                Navigation.openGooglePlay(activity);
                break;
            case HULA_HELP:
                Navigation.startHelpActivity(activity);
                break;
            case HULA_SIGN:
                Navigation.startSignBonusActivity(activity, null);
                break;
            case HULA_TASK:
                Navigation.startTaskListActivity(activity);
                break;
        }
    }

    /**
     * Forwards to Navigation.startHomePageActivity, passing 0 ahead of the user id.
     */
    public static void gotoHome(BaseActivity activity,int userId){
        Navigation.startHomePageActivity(activity,0,userId);
    }

    /**
     * Switches screens by event alone, posting fragment 3, index 1 and the given tab. HULA_SQUARE
     * passes -1 as that tab.
     */
    public static void gotoSquare(BaseActivity activity,int type) {
        CommonEvent event3 = new CommonEvent();
        event3.setId(803);
        event3.put("fragment", 3);
        event3.put("index",1);
        event3.put("tab",type);
        EventBus.getDefault().post(event3);
    }

    /**
     * Posts the same event as gotoSquare with tab -1, plus post set to true.
     */
    public static void gotoSquarePost(BaseActivity activity) {
        CommonEvent event3 = new CommonEvent();
        event3.setId(803);
        event3.put("fragment", 3);
        event3.put("index",1);
        event3.put("tab",-1);
        event3.put("post",true);
        EventBus.getDefault().post(event3);
    }

    /**
     * Targets index 0 under fragment 3, as HULA_MOMENTS_PAGE does, and adds post set to true.
     */
    public static void gotoMomentsPost(BaseActivity activity) {
        CommonEvent event3 = new CommonEvent();
        event3.setId(803);
        event3.put("fragment", 3);
        event3.put("index", 0);
        event3.put("post",true);
        EventBus.getDefault().post(event3);
    }

    public static void gotoTopic(BaseActivity activity, int type, String topic) {
        Navigation.startTopicListActivity(activity,type,topic);
    }

    /**
     * The guard stops empty chat ids and types of 0 or below from reaching
     * Navigation.startChatRoomActivity. This includes the defaults that optString and optInt
     * return for missing fields.
     */
    public static void gotoChatRoom(BaseActivity activity,String chatId, int type) {
        if (StringUtils.isEmpty(chatId) || type <= 0) {
            return;
        }
        Navigation.startChatRoomActivity(activity,chatId,type);
    }
}
