/*
 * Opens the app's own screens, and a few system and store screens, through implicit intents built
 * from the action strings below. Each public start method fills in extras under fixed string keys
 * and usually passes the intent to the shared startActivity helper. That helper lets a fragment
 * launch when one is given and asks for a result only when the request code is above zero. It
 * plays a right-to-left push animation unless the cover flag is false. Methods that take a plain
 * Context call startActivity themselves, and some of them add FLAG_ACTIVITY_NEW_TASK. The class
 * keeps no state between calls.
 */
package com.zennono.hula.core.ui.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.zennono.hula.core.R;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.data.ActivityInfoData;
import com.zennono.hula.core.data.GetFeatureRespData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.utils.GenericUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and none of the fields change, so callers use these methods without
 * creating an instance.
 */
public class Navigation
{
    /**
     * Each ACTION_ constant is the action of an implicit intent that getIntent wraps unchanged. A
     * screen opens only if some activity's intent filter declares exactly the same string. If no
     * activity matches, startActivity throws ActivityNotFoundException.
     */
    private static final String ACTION_ALBUM_LIST               ="com.zennono.hula.action.AlbumListActivity";

    private static final String ACTION_RANKING_LIST             ="com.zennono.hula.action.RankingListActivity";
    private static final String ACTION_RANKING_HELP             ="com.zennono.hula.action.RankingHelpActivity";

    private static final String ACTION_HOME_PAGE                ="com.zennono.hula.action.HomePageActivity";

    private static final String ACTION_FRIEND_VALIDATION        ="com.zennono.hula.action.FriendValidationActivity";
    private static final String ACTION_MAIN                     ="com.zennono.hula.action.MainActivity";
    private static final String ACTION_ACCOUNT                  ="com.zennono.hula.action.AccountActivity";
    private static final String ACTION_PHONE                    ="com.zennono.hula.action.PhoneActivity";
    private static final String ACTION_CAPTCHA                  ="com.zennono.hula.action.CaptchaActivity";
    private static final String ACTION_NAME                     ="com.zennono.hula.action.NameActivity";
    private static final String ACTION_BIRTHDAY                 ="com.zennono.hula.action.BirthdayActivity";
    private static final String ACTION_GENDER                   ="com.zennono.hula.action.GenderActivity";
    private static final String ACTION_AVATAR                   ="com.zennono.hula.action.AvatarActivity";
    private static final String ACTION_ENTRY                    ="com.zennono.hula.action.EntryActivity";
    private static final String ACTION_CLIP                     ="com.zennono.hula.action.EntryClipActivity";
    private static final String ACTION_FEATURE                  ="com.zennono.hula.action.FeatureActivity";
    private static final String ACTION_CAPTURE                  ="com.zennono.hula.action.CaptureActivity";
    /**
     * Public, like a few other actions here, so code outside this class can build or match intents
     * for this screen itself.
     */
    public static final String ACTION_BROWSER                   ="com.zennono.hula.action.BrowserActivity";
    private static final String ACTION_ABOUT_APP                ="com.zennono.hula.action.AboutAppActivity";

    private static final String ACTION_SETTING                  ="com.zennono.hula.action.SettingActivity";
    private static final String ACTION_SETTING_MESSAGE          ="com.zennono.hula.action.SettingMessageActivity";
    private static final String ACTION_SETTING_DND              ="com.zennono.hula.action.SettingDndActivity";
    private static final String ACTION_SETTING_PRIVACY          ="com.zennono.hula.action.SettingPrivacyActivity";
    private static final String ACTION_SETTING_CHAT             ="com.zennono.hula.action.SettingChatActivity";
    private static final String ACTION_SETTING_CHAT_BACKGROUND  ="com.zennono.hula.action.SettingChatBackgroundActivity";
    private static final String ACTION_SETTING_SELECT_CHAT_BACKGROUND="com.zennono.hula.action.SettingSelectChatBackgroundActivity";
    private static final String ACTION_SETTING_CHAT_BACKGROUND_PREVIEW="com.zennono.hula.action.SettingChatBackgroundPreviewActivity";
    private static final String ACTION_SETTING_EDIT_PASSWORD    ="com.zennono.hula.action.SettingEditPasswordActivity";
    private static final String ACTION_SETTING_ACCOUNT_SAFETY   ="com.zennono.hula.action.SettingAccountAndSafetyActivity";
    private static final String ACTION_SETTING_BIND_ACCOUNT     ="com.zennono.hula.action.SettingBindAccountActivity";

    private static final String ACTION_BLACK_LIST               ="com.zennono.hula.action.BlackListActivity";
    private static final String ACTION_FRIEND_APPLY             ="com.zennono.hula.action.FriendApplyActivity";

    private static final String ACTION_SEND_GIFT                ="com.zennono.hula.action.SendGiftActivity";
    private static final String ACTION_GIFT_RECORD              ="com.zennono.hula.action.GiftRecordActivity";

    private static final String ACTION_ALBUM_PICTURE            ="com.zennono.hula.action.AlbumPictureActivity";

    public static final String ACTION_ADVERTISING               ="com.zennono.hula.action.AdvertisingActivity";
    private static final String ACTION_VIP_LIST                 ="com.zennono.hula.action.VipActivity";
    private static final String ACTION_VIP_HELP                 ="com.zennono.hula.action.VipHelpActivity";
    private static final String ACTION_USER_PROFIT              ="com.zennono.hula.action.UserProfitActivity";

    private static final String ACTION_TASK_LIST                ="com.zennono.hula.action.TaskListActivity";

    private static final String ACTION_PICTURE_CLIP             ="com.zennono.hula.action.PictureClipActivity";
    private static final String ACTION_MEDIA_GALLERY            ="com.zennono.hula.action.MediaGalleryActivity";
    private static final String ACTION_MEDIA_DISPLAY            ="com.zennono.hula.action.MediaDisplayActivity";
    private static final String ACTION_MEDIA_PREVIEW            ="com.zennono.hula.action.MediaPreviewActivity";

    private static final String ACTION_MOMENT_DETAIL             ="com.zennono.hula.action.MomentActivity";
    private static final String ACTION_MOMENT_CONTENT            ="com.zennono.hula.action.MomentContentActivity";

    private static final String ACTION_USER_INFO_EDITOR         ="com.zennono.hula.action.UserInfoEditorActivity";
    private static final String ACTION_USER_AVATAR_EDITOR       ="com.zennono.hula.action.UserAvatarEditorActivity";
    private static final String ACTION_USER_NICKNAME_EDITOR     ="com.zennono.hula.action.UserNicknameEditorActivity";
    private static final String ACTION_USER_GENDER_EDITOR       ="com.zennono.hula.action.UserGenderEditorActivity";
    private static final String ACTION_USER_BIRTHDAY_EDITOR     ="com.zennono.hula.action.UserBirthdayEditorActivity";
    private static final String ACTION_USER_SIGNATURE_EDITOR    ="com.zennono.hula.action.UserSignatureEditorActivity";

    private static final String ACTION_AREA_SELECT              ="com.zennono.hula.action.AreaSelectActivity";
    private static final String ACTION_AREA_CODE                ="com.zennono.hula.action.AreaCodeActivity";
    private static final String ACTION_AREA_CHILDREN            ="com.zennono.hula.action.AreaChildrenActivity";

    private static final String ACTION_QR_CODE                  ="com.zennono.hula.action.QRCodeActivity";

    private static final String ACTION_CHAT_ROOM                ="com.zennono.hula.action.ChatRoomActivity";
    private static final String ACTION_CHAT_SYSTEM_NOTIFICATION ="com.zennono.hula.action.SystemNotificationActivity";
    private static final String ACTION_CHAT_GROUP_LIST          ="com.zennono.hula.action.ChatGroupListActivity";
    private static final String ACTION_CHAT_GROUP_RENAME        ="com.zennono.hula.action.ChatGroupRenameActivity";
    private static final String ACTION_CHAT_GROUP_REMIND        ="com.zennono.hula.action.ChatGroupRemindActivity";
    private static final String ACTION_CHAT_GROUP_OWNER_TRANSFER="com.zennono.hula.action.ChatGroupOwnerTransferActivity";
    private static final String ACTION_CHAT_REMOVE_MANAGER      ="com.zennono.hula.action.ChatGroupRemoveMemberActivity";
    private static final String ACTION_CHAT_GROUP_INFO          ="com.zennono.hula.action.ChatGroupInfoActivity";
    private static final String ACTION_CHAT_GROUP_MANAGER       ="com.zennono.hula.action.ChatGroupManagerActivity";
    private static final String ACTION_CHAT_GROUP_NOTICE        ="com.zennono.hula.action.ChatGroupNoticeActivity";
    private static final String ACTION_CHAT_INFO                ="com.zennono.hula.action.ChatInfoActivity";
    private static final String ACTION_CHAT_GROUP_MORE_MEMBER   ="com.zennono.hula.action.ChatGroupMoreMemberActivity";
    private static final String ACTION_CHAT_SEARCH_RECORD       ="com.zennono.hula.action.ChatRecordSearchActivity";
    private static final String ACTION_CHAT_RECORD_MEMBER       ="com.zennono.hula.action.ChatRecordMemberActivity";
    private static final String ACTION_CHAT_RECORD_MEMBER_RECORD="com.zennono.hula.action.ChatRecordMemberRecordActivity";
    private static final String ACTION_CHAT_RECORD_DATE         ="com.zennono.hula.action.ChatRecordDateActivity";
    private static final String ACTION_CHAT_SEARCH_LINK         ="com.zennono.hula.action.ChatRecordLinkActivity";
    private static final String ACTION_CHAT_SEARCH_MEDIA        ="com.zennono.hula.action.ChatRecordMediaActivity";

    private static final String ACTION_SELECT_CHAT_GROUP        ="com.zennono.hula.action.SelectChatGroupActivity";
    private static final String ACTION_SELECT_GROUP_MEMBER      ="com.zennono.hula.action.SelectGroupMemberActivity";

    private static final String ACTION_CREATE_VOICE_ROOM        ="com.zennono.hula.action.CreateVoiceRoomActivity";
    private static final String ACTION_VOICE_ROOM_LIST          ="com.zennono.hula.action.VoiceRoomListActivity";
    private static final String ACTION_VOICE_USER_ROOM_LIST     ="com.zennono.hula.action.VoiceUserRoomListActivity";
    private static final String ACTION_VOICE_RECOMMEND_ROOM_LIST="com.zennono.hula.action.VoiceRoomRecommendListActivity";
    private static final String ACTION_VOICE_ROOM_RANKING       ="com.zennono.hula.action.VoiceRoomRankingActivity";
    private static final String ACTION_VOICE_ROOM_MUSIC_LIST    ="com.zennono.hula.action.VoiceRoomMusicListActivity";
    private static final String ACTION_VOICE_ROOM_ADD_MUSIC     ="com.zennono.hula.action.VoiceRoomAddMusicActivity";

    private static final String ACTION_GLOBAL_SEARCH            ="com.zennono.hula.action.GlobalSearchActivity";
    private static final String ACTION_SEARCH_CHAT_RECORD       ="com.zennono.hula.action.SearchChatRecordActivity";

    private static final String ACTION_SEARCH                   ="com.zennono.hula.action.SearchActivity";
    private static final String ACTION_DYNAMIC_MESSAGE          ="com.zennono.hula.action.DynamicMessageActivity";

    private static final String ACTION_NEARBY_LIST              ="com.zennono.hula.action.NearbyListActivity";

    private static final String ACTION_NEW_FRIENDS              ="com.zennono.hula.action.NewFriendsActivity";
    private static final String ACTION_FANS_LIST                ="com.zennono.hula.action.FansListActivity";
    private static final String ACTION_CONCERNED_LIST           ="com.zennono.hula.action.ConcernedListActivity";

    private static final String ACTION_ADD_FRIENDS              ="com.zennono.hula.action.AddFriendActivity";
    private static final String ACTION_ADDRESS_BOOK             ="com.zennono.hula.action.AddressBookActivity";
    private static final String ACTION_SEARCH_FRIEND            ="com.zennono.hula.action.SearchFriendActivity";
    private static final String ACTION_APPLY_LIST               ="com.zennono.hula.action.ApplyListActivity";

    private static final String ACTION_SELECT_CONTACTS          ="com.zennono.hula.action.SelectContactsActivity";

    private static final String ACTION_USER_REMARK_SETTING      ="com.zennono.hula.action.UserRemarkSettingActivity";
    private static final String ACTION_USER_BLACKLIST           ="com.zennono.hula.action.UserBlackListActivity";
    private static final String ACTION_USER_REPORT              ="com.zennono.hula.action.UserReportActivity";

    private static final String ACTION_STORE                    ="com.zennono.hula.action.StoreActivity";

    private static final String ACTION_SIGN_BONUS               ="com.zennono.hula.action.SignBonusActivity";
    private static final String ACTION_DAILY_BONUS              ="com.zennono.hula.action.DailyRewardsActivity";

    private static final String ACTION_GAME_DATA                ="com.zennono.hula.action.GameDataActivity";

    /**
     * The two call actions are public and are started from a Context with FLAG_ACTIVITY_NEW_TASK
     * by startSingleCallActivity and startGroupCallActivity further down.
     */
    public static final String ACTION_SINGLE_CALL               ="com.zennono.hula.action.SingleCallActivity";
    public static final String ACTION_GROUP_CALL                ="com.zennono.hula.action.GroupCallActivity";

    public static final String ACTION_GAME                      ="com.zennono.hula.action.GameActivity";

    private static final String ACTION_HELP                     ="com.zennono.hula.action.HelpActivity";

    private static final String ACTION_USER_LEVEL_UP            ="com.zennono.hula.action.LevelUpActivity";
    private static final String ACTION_VOICE_LIVE               ="com.zennono.hula.action.VoiceLiveActivity";
    private static final String ACTION_VOICE_ROOM_SETTING       ="com.zennono.hula.action.VoiceRoomSettingActivity";
    private static final String ACTION_VOICE_ROOM_SETTING_TITLE ="com.zennono.hula.action.VoiceRoomSettingTitleActivity";
    private static final String ACTION_VOICE_ROOM_SETTING_CONTENT="com.zennono.hula.action.VoiceRoomSettingContentActivity";
    private static final String ACTION_VOICE_ROOM_SETTING_TAG   ="com.zennono.hula.action.VoiceRoomSettingTagActivity";
    private static final String ACTION_VOICE_ROOM_SETTING_PERMISSION="com.zennono.hula.action.VoiceRoomSettingPermissionActivity";
    private static final String ACTION_VOICE_ROOM_THEMES        ="com.zennono.hula.action.VoiceRoomThemesActivity";
    private static final String ACTION_VOICE_ROOM_MEMBER        ="com.zennono.hula.action.VoiceRoomMemberActivity";

    private static final String ACTION_TOPIC_LIST               ="com.zennono.hula.action.TopicListActivity";
    private static final String ACTION_TOPIC_DETAILS            ="com.zennono.hula.action.TopicActivity";
    public static final String ACTION_DYNAMIC_POST              ="com.zennono.hula.action.DynamicPostActivity";
    private static final String ACTION_TOPIC_POST               ="com.zennono.hula.action.TopicPostActivity";

    /**
     * Payment, select-chat and Facebook share are public as well; the select-chat and share
     * screens receive a ShareInfo under the share_info key.
     */
    public static final String ACTION_PAYMENT                   ="com.zennono.hula.action.PaymentActivity";
    public static final String ACTION_SELECT_CHAT               ="com.zennono.hula.action.SelectTargetActivity";
    public static final String ACTION_FACEBOOK_SHARE            ="com.zennono.hula.action.FacebookShareActivity";

    /**
     * Passing false for the cover flag skips the push animation. The
     * overridePendingTransition(0,0) call right after the start replaces the default transition
     * with none, so the entry screen appears at once. Request code 0 means no result is expected.
     */
    public static void startEntryActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_ENTRY);
        startActivity(activity,null,intent,0,false);
        activity.overridePendingTransition(0,0);
    }

    /**
     * The four-argument helper first requests the push animation. The later
     * overridePendingTransition(0,0) call replaces that pending animation, so in practice the
     * account screen opens with no transition.
     */
    public static void startAccountActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_ACCOUNT);
        startActivity(activity,null,intent,0);
        activity.overridePendingTransition(0,0);
    }

    /**
     * The registration steps pass their state forward under the same data key, so each receiving
     * screen reads its input from one place.
     */
    public static void startPhoneActivity(BaseActivity activity,Account data)
    {
        Intent intent=getIntent(ACTION_PHONE);
        intent.putExtra("data",data);
        startActivity(activity,null,intent,0);
    }

    /**
     * Uses the same data key as the phone step, so the captcha screen reads the Account the same
     * way the phone screen does.
     */
    public static void startCaptchaActivity(BaseActivity activity,Account data)
    {
        Intent intent=getIntent(ACTION_CAPTCHA);
        intent.putExtra("data",data);
        startActivity(activity,null,intent,0);
    }

    /**
     * The code string travels under its own code key next to the account. A null code is still
     * written as a key with a null value rather than left out.
     */
    public static void startNameActivity(BaseActivity activity,Account account,String code)
    {
        Intent intent=getIntent(ACTION_NAME);
        intent.putExtra("data",account);
        intent.putExtra("code",code);
        startActivity(activity,null,intent,0);
    }

    /**
     * Birthday, gender and avatar differ only in their action; each forwards the RegisterReqData
     * under data with request code 0.
     */
    public static void startBirthdayActivity(BaseActivity activity,RegisterReqData data)
    {
        Intent intent=getIntent(ACTION_BIRTHDAY);
        intent.putExtra("data",data);
        startActivity(activity,null,intent,0);
    }

    public static void startGenderActivity(BaseActivity activity,RegisterReqData data)
    {
        Intent intent=getIntent(ACTION_GENDER);
        intent.putExtra("data",data);
        startActivity(activity,null,intent,0);
    }

    public static void startAvatarActivity(BaseActivity activity,RegisterReqData data)
    {
        Intent intent=getIntent(ACTION_AVATAR);
        intent.putExtra("data",data);
        startActivity(activity,null,intent,0);
    }

    /**
     * Carries both the picked image path under image_path and the registration data under data, so
     * the clip step receives everything the earlier steps collected.
     */
    public static void startClipActivity(BaseActivity activity,String imagePath,RegisterReqData data)
    {
        Intent intent=getIntent(ACTION_CLIP);
        intent.putExtra("image_path",imagePath);
        intent.putExtra("data",data);
        startActivity(activity,null,intent,0);
    }

    /**
     * The GetFeatureRespData goes under data and no result is requested.
     */
    public static void startFeatureActivity(BaseActivity activity,GetFeatureRespData data)
    {
        Intent intent=getIntent(ACTION_FEATURE);
        intent.putExtra("data",data);
        startActivity(activity,null,intent,0);
    }

    /**
     * params is forwarded verbatim. Like the entry screen, the main screen opens with the cover
     * flag off and a zero transition, so nothing animates.
     */
    public static void startMainActivity(BaseActivity activity,String params)
    {
        Intent intent=getIntent(ACTION_MAIN);
        intent.putExtra("params",params);
        startActivity(activity,null,intent,0,false);
        activity.overridePendingTransition(0,0);
    }

    /**
     * A request code of 0 or less makes the helper call plain startActivity, so no
     * onActivityResult arrives. Pass a positive code to get the capture result back.
     */
    public static void startCaptureActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_CAPTURE);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The title goes under title_text, the same key the picture clip and media gallery launchers
     * use for their screen titles.
     */
    public static void startBrowserActivity(BaseActivity activity,String title,String url)
    {
        Intent intent=getIntent(ACTION_BROWSER);
        intent.putExtra("title_text",title);
        intent.putExtra("url",url);
        startActivity(activity,null,intent,0);
    }

    /**
     * Forwards requestCode unchanged; the screen opens with the push animation.
     */
    public static void startAboutAppActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_ABOUT_APP);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The settings launchers from here to the black list differ only in their action. Each
     * forwards requestCode, so the caller decides whether a result comes back.
     */
    public static void startSettingActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_SETTING);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startSettingMessageActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_SETTING_MESSAGE);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startSettingDndActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_SETTING_DND);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startSettingPrivacyActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_SETTING_PRIVACY);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startSettingChatActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_SETTING_CHAT);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * chat_id is the same key the chat room and the chat record date, link and media screens
     * receive.
     */
    public static void startSettingChatBackgroundActivity(BaseActivity activity,int requestCode,String chatId)
    {
        Intent intent=getIntent(ACTION_SETTING_CHAT_BACKGROUND);
        intent.putExtra("chat_id",chatId);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The int is passed through under the background key without any range check in this method.
     */
    public static void startSettingSelectChatBackgroundActivity(BaseActivity activity,int requestCode,int value)
    {
        Intent intent=getIntent(ACTION_SETTING_SELECT_CHAT_BACKGROUND);
        intent.putExtra("background",value);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The image path comes before requestCode here, the reverse of the order most launchers in
     * this class use, so check the arguments when calling.
     */
    public static void startSettingChatBackgroundPreviewActivity(BaseActivity activity,String imagePath,int requestCode)
    {
        Intent intent=getIntent(ACTION_SETTING_CHAT_BACKGROUND_PREVIEW);
        intent.putExtra("image_path",imagePath);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * Always started with request code 0, so the edit password screen cannot report a result to
     * its caller.
     */
    public static void startSettingEditPasswordActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_SETTING_EDIT_PASSWORD);
        startActivity(activity,null,intent,0);
    }

    /**
     * Forwards requestCode so the caller can receive a result when the code is positive.
     */
    public static void startSettingAccountAndSafetyActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_SETTING_ACCOUNT_SAFETY);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * Same shape as the account and safety launcher: no extras, only the caller's request code.
     */
    public static void startSettingBindAccountActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_SETTING_BIND_ACCOUNT);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * No extras are added; the black list screen gets only the action.
     */
    public static void startBlackListActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_BLACK_LIST);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * When fragment is non-null, the fragment launches the screen and a result for a positive code
     * is delivered to that fragment's onActivityResult. The activity is still needed for the
     * animation call.
     */
    public static void startChatGroupListActivity(BaseActivity activity,BaseFragment fragment,int requestCode)
    {
        Intent intent=getIntent(ACTION_CHAT_GROUP_LIST);
        startActivity(activity,fragment,intent,requestCode);
    }

    /**
     * Activity-only launcher; results, if any, go to the activity.
     */
    public static void startApplyListActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_APPLY_LIST);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * Like the chat group list, this accepts a fragment so the result can go to the fragment that
     * asked for it.
     */
    public static void startNewFriendsActivity(BaseActivity activity,BaseFragment fragment,int requestCode)
    {
        Intent intent=getIntent(ACTION_NEW_FRIENDS);
        startActivity(activity,fragment,intent,requestCode);
    }

    /**
     * The following list is opened through ACTION_CONCERNED_LIST; the follower list below uses
     * ACTION_FANS_LIST.
     */
    public static void startFollowingListActivity(BaseActivity activity,BaseFragment fragment,int requestCode)
    {
        Intent intent=getIntent(ACTION_CONCERNED_LIST);
        startActivity(activity,fragment,intent,requestCode);
    }

    /**
     * Accepts a fragment for the same result-routing reason as the other list launchers.
     */
    public static void startFollowerListActivity(BaseActivity activity,BaseFragment fragment,int requestCode)
    {
        Intent intent=getIntent(ACTION_FANS_LIST);
        startActivity(activity,fragment,intent,requestCode);
    }

    /**
     * Convenience overload with no fragment, so the activity receives any result.
     */
    public static void startHomePageActivity(BaseActivity activity,int requestCode, int id)
    {
        startHomePageActivity(activity,null,requestCode,id);
    }

    /**
     * The uid extra is written as an int, so the home page must read it with getIntExtra; reading
     * it as a String would give null.
     */
    public static void startHomePageActivity(BaseActivity activity,BaseFragment fragment,int requestCode,int id)
    {
        Intent intent=getIntent(ACTION_HOME_PAGE);
        intent.putExtra("uid",id);
        startActivity(activity,fragment,intent,requestCode);
    }

    /**
     * Opens the ranking list with index 0.
     */
    public static void startRankingListActivity(BaseActivity activity)
    {
        startRankingListActivity(activity,0);
    }

    /**
     * index is passed straight through, with no bounds check here, and no result is requested.
     */
    public static void startRankingListActivity(BaseActivity activity,int index)
    {
        Intent intent=getIntent(ACTION_RANKING_LIST);
        intent.putExtra("index",index);
        startActivity(activity,null,intent,0);
    }

    /**
     * No extras and no result; the screen opens with the push animation.
     */
    public static void startRankingHelpActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_RANKING_HELP);
        startActivity(activity,null,intent,0);
    }

    /**
     * chat_id is a String while chat_type and uid are ints, so the receiver must use the matching
     * getter for each key.
     */
    public static void startSendGiftActivity(BaseActivity activity,String chatId, int chatType, int uid,int requestCode)
    {
        Intent intent=getIntent(ACTION_SEND_GIFT);
        intent.putExtra("chat_id",chatId);
        intent.putExtra("chat_type",chatType);
        intent.putExtra("uid",uid);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * No input and no result.
     */
    public static void startGiftRecordActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_GIFT_RECORD);
        startActivity(activity,null,intent,0);
    }


    /**
     * An ArrayList matches the Serializable overload of putExtra. The whole list and each Dynamic
     * in it are serialized when the intent is sent, and an element that is not Serializable fails
     * at that point. index and uid travel beside the list.
     */
    public static void startAlbumPictureActivity(BaseActivity activity,int requestCode,ArrayList<Dynamic> data,int index,int uid)
    {
        Intent intent=getIntent(ACTION_ALBUM_PICTURE);
        intent.putExtra("data",data);
        intent.putExtra("index",index);
        intent.putExtra("uid",uid);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * First link of an overload chain: no fragment is given, then the three-argument form below
     * supplies clip style 2, and the full method writes the extras.
     */
    public static void startPictureClipActivity(BaseActivity activity,int requestCode,String title,String imagePath)
    {
        startPictureClipActivity(activity,null,requestCode,title,imagePath);
    }

    /**
     * Supplies clip_style 2 as the default and otherwise forwards its arguments unchanged.
     */
    public static void startPictureClipActivity(BaseActivity activity,BaseFragment fragment,int requestCode,String title,String imagePath)
    {
        startPictureClipActivity(activity,fragment,requestCode,title,imagePath,2);
    }

    /**
     * The title goes under title_text, the image path under image_path and the style under
     * clip_style. The fragment, if given, receives any result.
     */
    public static void startPictureClipActivity(BaseActivity activity,BaseFragment fragment,int requestCode,String title,String imagePath,int clipStyle)
    {
        Intent intent=getIntent(ACTION_PICTURE_CLIP);
        intent.putExtra("title_text",title);
        intent.putExtra("image_path",imagePath);
        intent.putExtra("clip_style",clipStyle);
        startActivity(activity,fragment,intent,requestCode);
    }

    /**
     * isSingle only drives fast_mode here; is_single is written as true on every call. type is 1,
     * and preview, artwork and multi type are all turned off.
     */
    public static void startMediaGalleryActivity(BaseActivity activity,int requestCode,boolean isSingle)
    {
        // The title comes from the picture string resource, so it follows the device language.
        String titleText=activity.getString(R.string.picture);

        Intent intent=getIntent(ACTION_MEDIA_GALLERY);
        intent.putExtra("title_text",titleText);
        intent.putExtra("fast_mode",isSingle);
        intent.putExtra("is_single",true);
        intent.putExtra("multi_type",false);
        intent.putExtra("is_show_preview",false);
        intent.putExtra("show_artwork",false);
        intent.putExtra("type",1);

        startActivity(activity,null,intent,requestCode,false);
        activity.overridePendingTransition(0,0);
    }

    /**
     * The multi-select variant: multi_type is true, type is 0, and the send string is the select
     * button label. fast_mode, is_single and the preview flags are simply absent from this intent.
     */
    public static void startMediaGalleryActivity(BaseActivity activity,int requestCode)
    {
        String titleText=activity.getString(R.string.photo_album);
        String selectBtnText=activity.getString(R.string.send);

        Intent intent=getIntent(ACTION_MEDIA_GALLERY);
        intent.putExtra("title_text",titleText);
        intent.putExtra("select_btn_text",selectBtnText);
        intent.putExtra("multi_type",true);
        intent.putExtra("type",0);

        startActivity(activity,null,intent,requestCode,false);
        activity.overridePendingTransition(0,0);
    }

    /**
     * Sets no title or button text, only flags: fast_mode true, type 1, and preview, artwork and
     * multi type all off.
     */
    public static void startMediaGalleryActivity2(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_MEDIA_GALLERY);
        intent.putExtra("fast_mode",true);
        intent.putExtra("is_show_preview",false);
        intent.putExtra("show_artwork",false);
        intent.putExtra("multi_type",false);
        intent.putExtra("type",1);

        startActivity(activity,null,intent,requestCode,false);
        activity.overridePendingTransition(0,0);
    }

    /**
     * The only gallery launcher that can send the result to a fragment. isSingle drives fast_mode
     * and type is 0. is_single and is_show_preview are not written.
     */
    public static void startMediaGalleryActivity(BaseActivity activity,BaseFragment fragment,int requestCode,boolean isSingle)
    {
        String titleText=activity.getString(R.string.select_photo);

        Intent intent=getIntent(ACTION_MEDIA_GALLERY);
        intent.putExtra("title_text",titleText);
        intent.putExtra("fast_mode",isSingle);
        intent.putExtra("show_artwork",false);
        intent.putExtra("multi_type",false);
        intent.putExtra("type",0);

        startActivity(activity,fragment,intent,requestCode,false);
        activity.overridePendingTransition(0,0);
    }

    /**
     * Passes the caller's current MediaInfo list under data, with multi_type chosen by the caller
     * and fast_mode off.
     */
    public static void startMediaGalleryActivity(BaseActivity activity,int requestCode,boolean multiType,ArrayList<MediaInfo> mediaList)
    {
        String titleText=activity.getString(R.string.select_photo);

        Intent intent=getIntent(ACTION_MEDIA_GALLERY);
        intent.putExtra("title_text",titleText);
        intent.putExtra("show_artwork",false);
        intent.putExtra("multi_type",multiType);
        intent.putExtra("fast_mode",false);
        intent.putExtra("type",0);
        intent.putExtra("data",mediaList);

        startActivity(activity,null,intent,requestCode,false);
        activity.overridePendingTransition(0,0);
    }

    /**
     * Like the overload above, but the caller chooses type while multi_type is fixed at false. An
     * int third argument selects this overload and a boolean selects the previous one.
     */
    public static void startMediaGalleryActivity(BaseActivity activity,int requestCode,int type,ArrayList<MediaInfo> mediaList)
    {
        String titleText=activity.getString(R.string.select_photo);

        Intent intent=getIntent(ACTION_MEDIA_GALLERY);
        intent.putExtra("title_text",titleText);
        intent.putExtra("show_artwork",false);
        intent.putExtra("multi_type",false);
        intent.putExtra("fast_mode",false);
        intent.putExtra("type",type);
        intent.putExtra("data",mediaList);

        startActivity(activity,null,intent,requestCode,false);
        activity.overridePendingTransition(0,0);
    }

    /**
     * Three-argument form: fast_mode and is_single are both true, type is 0, and the supplied list
     * goes under data.
     */
    public static void startMediaGalleryActivity(BaseActivity activity,int requestCode,ArrayList<MediaInfo> mediaList)
    {
        String titleText=activity.getString(R.string.select_photo);

        Intent intent=getIntent(ACTION_MEDIA_GALLERY);
        intent.putExtra("title_text",titleText);
        intent.putExtra("show_artwork",false);
        intent.putExtra("multi_type",false);
        intent.putExtra("fast_mode",true);
        intent.putExtra("is_single",true);
        intent.putExtra("type",0);
        intent.putExtra("data",mediaList);

        startActivity(activity,null,intent,requestCode,false);
        activity.overridePendingTransition(0,0);
    }

    /**
     * This launcher writes the artwork flag under artwork, while the other preview launcher uses
     * show_artwork. max_count and selected_list are forwarded as given. The push animation is
     * requested first and then replaced by the zero transition.
     */
    public static void startMediaPreviewActivity(BaseActivity activity,int requestCode,String selectBtnText,boolean showArtwork,int maxCount,ArrayList<MediaInfo> selectedList)
    {
        Intent intent=getIntent(ACTION_MEDIA_PREVIEW);
        intent.putExtra("select_btn_text",selectBtnText);
        intent.putExtra("artwork",showArtwork);
        intent.putExtra("max_count",maxCount);
        intent.putExtra("selected_list",selectedList);

        startActivity(activity,null,intent,requestCode);
        activity.overridePendingTransition(0,0);
    }

    /**
     * show_index and show_artwork are off and show_selected is on. index and selected_list pass
     * through unchanged.
     */
    public static void startMediaPreviewActivity(BaseActivity activity, int requestCode, int index, ArrayList<MediaInfo> selectedList)
    {
        Intent intent=getIntent(ACTION_MEDIA_PREVIEW);
        intent.putExtra("show_index",false);
        intent.putExtra("show_artwork",false);
        intent.putExtra("show_selected",true);

        intent.putExtra("index",index);
        intent.putExtra("selected_list",selectedList);

        startActivity(activity,null,intent,requestCode);
        activity.overridePendingTransition(0,0);
    }

    /**
     * The chat-bound display variant: download and menu on, index hidden, fast_mode off. chat_id
     * and suffix are forwarded, and index is the position passed by the caller.
     */
    public static void startMediaDisplayActivity(BaseActivity activity, String chatId, String suffix, int index, ArrayList<Rect> rectList, ArrayList<MediaInfo> data)
    {
        Intent intent=getIntent(ACTION_MEDIA_DISPLAY);
        intent.putExtra("rect_list",rectList);
        intent.putExtra("data",data);
        intent.putExtra("show_download",true);
        intent.putExtra("show_menu",true);
        intent.putExtra("show_index",false);
        intent.putExtra("fast_mode",false);

        intent.putExtra("chat_id",chatId);
        intent.putExtra("suffix",suffix);

        intent.putExtra("index",index);

        startActivity(activity,null,intent,0,false);
        activity.overridePendingTransition(0,0);
    }

    /**
     * Same screen without a chat_id: download off, menu and index shown, fast_mode on.
     */
    public static void startMediaDisplayActivity(BaseActivity activity,String suffix, int index, ArrayList<Rect> rectList, ArrayList<MediaInfo> data)
    {
        Intent intent=getIntent(ACTION_MEDIA_DISPLAY);
        intent.putExtra("rect_list",rectList);
        intent.putExtra("data",data);
        intent.putExtra("show_download",false);
        intent.putExtra("show_menu",true);
        intent.putExtra("show_index",true);
        intent.putExtra("fast_mode",true);


        intent.putExtra("suffix",suffix);

        intent.putExtra("index",index);

        startActivity(activity,null,intent,0,false);
        activity.overridePendingTransition(0,0);
    }

    /**
     * Wraps one URL in a single-item list of one MediaInfo with type 1 and a fixed 100 by 100
     * size. The Rect becomes a matching one-item list, so the display screen gets the same list
     * shapes as the multi-item overloads, with index 0.
     */
    public static void startMediaDisplayActivity(BaseActivity activity,String suffix, Rect rect, String data)
    {
        MediaInfo mediaInfo=new MediaInfo();
        mediaInfo.setType(1);
        mediaInfo.setWidth(100);
        mediaInfo.setHeight(100);
        mediaInfo.setUrl(data);

        ArrayList<MediaInfo> mediaList=GenericUtils.toArrayList(mediaInfo);
        ArrayList<Rect> rectList=GenericUtils.toArrayList(rect);
        Intent intent=getIntent(ACTION_MEDIA_DISPLAY);
        intent.putExtra("rect_list",rectList);
        intent.putExtra("data",mediaList);
        intent.putExtra("show_download",false);
        intent.putExtra("show_menu",true);
        intent.putExtra("show_index",true);
        intent.putExtra("fast_mode",true);

        intent.putExtra("suffix",suffix);

        intent.putExtra("index",0);

        startActivity(activity,null,intent,0,false);
        activity.overridePendingTransition(0,0);
    }

    /**
     * The caller supplies the MediaInfo itself. This variant turns the download button on and the
     * menu off, the reverse of the URL overload above.
     */
    public static void startMediaDisplayActivity(BaseActivity activity, String suffix, Rect rect, MediaInfo data)
    {
        ArrayList<MediaInfo> mediaList=GenericUtils.toArrayList(data);
        ArrayList<Rect> rectList=GenericUtils.toArrayList(rect);
        Intent intent=getIntent(ACTION_MEDIA_DISPLAY);
        intent.putExtra("rect_list",rectList);
        intent.putExtra("data",mediaList);
        intent.putExtra("show_download",true);
        intent.putExtra("show_menu",false);
        intent.putExtra("show_index",false);
        intent.putExtra("fast_mode",true);

        intent.putExtra("suffix",suffix);

        intent.putExtra("index",0);

        startActivity(activity,null,intent,0,false);
        activity.overridePendingTransition(0,0);
    }

    /**
     * The fragment, when given, receives the editor's result if requestCode is positive.
     */
    public static void startUserInfoEditorActivity(BaseActivity activity, BaseFragment fragment, int requestCode)
    {
        Intent intent=getIntent(ACTION_USER_INFO_EDITOR);
        startActivity(activity,fragment,intent,requestCode);
    }

    /**
     * The profile field editors from here to the signature editor differ only in their action.
     * None adds extras, and each returns a result only for a positive requestCode.
     */
    public static void startUserAvatarEditorActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_USER_AVATAR_EDITOR);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startUserNicknameEditorActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_USER_NICKNAME_EDITOR);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startUserGenderEditorActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_USER_GENDER_EDITOR);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startUserBirthdayEditorActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_USER_BIRTHDAY_EDITOR);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startUserSignatureEditorActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_USER_SIGNATURE_EDITOR);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The area select, area code and area children screens all forward the caller's request code.
     */
    public static void startAreaSelectActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_AREA_SELECT);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startAreaCodeActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_AREA_CODE);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The parent id is forwarded as an int under id.
     */
    public static void startAreaChildrenActivity(BaseActivity activity,int requestCode,int id)
    {
        Intent intent=getIntent(ACTION_AREA_CHILDREN);
        intent.putExtra("id",id);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * Request code 0, so the QR screen returns nothing to the caller.
     */
    public static void startQRCodeActivity(BaseActivity activity,int uid)
    {
        Intent intent=getIntent(ACTION_QR_CODE);
        intent.putExtra("uid",uid);
        startActivity(activity,null,intent,0);
    }

    /**
     * Forwards its last two strings into the id and keyword slots of the full overload, so
     * mediaInfo is sent under id and mediaType under keyword.
     */
    public static void startChatRoomActivity(BaseActivity activity,String chatId, int chatType, String mediaInfo, String mediaType)
    {
        startChatRoomActivity(activity,null,chatId,chatType,mediaInfo,mediaType);
    }

    /**
     * Shortest form: no fragment, and both id and keyword become null-valued extras.
     */
    public static void startChatRoomActivity(BaseActivity activity,String chatId, int chatType)
    {
        startChatRoomActivity(activity,null,chatId,chatType);
    }

    /**
     * Lets a fragment launch the chat room, still with id and keyword set to null.
     */
    public static void startChatRoomActivity(BaseActivity activity,BaseFragment fragment, String chatId, int chatType)
    {
        startChatRoomActivity(activity,fragment,chatId,chatType,null,null);
    }

    /**
     * Always started with request code 0, so a fragment caller only decides which object launches
     * the screen, not whether a result returns.
     */
    public static void startChatRoomActivity(BaseActivity activity,BaseFragment fragment,String chatId, int chatType, String id, String keyword)
    {
        Intent intent=getIntent(ACTION_CHAT_ROOM);
        intent.putExtra("chat_id",chatId);
        intent.putExtra("chat_type",chatType);
        intent.putExtra("id",id);
        intent.putExtra("keyword",keyword);
        startActivity(activity,fragment,intent,0);
    }

    /**
     * A separate path that adds right instead of id and keyword. It does not call the full
     * overload, so this intent carries no id or keyword keys.
     */
    public static void startChatRoomActivity(BaseActivity activity,String chatId, int chatType, int right)
    {
        Intent intent=getIntent(ACTION_CHAT_ROOM);
        intent.putExtra("chat_id",chatId);
        intent.putExtra("chat_type",chatType);
        intent.putExtra("right",right);
        startActivity(activity,null,intent,0);
    }

    /**
     * No extras and no result.
     */
    public static void startSystemNotificationActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_CHAT_SYSTEM_NOTIFICATION);
        startActivity(activity,null,intent,0);
    }

    /**
     * operation is fixed at 4 and is_single at true; hidden passes through as given.
     */
    public static void startSelectContactsActivity(BaseActivity activity, int hidden, int requestCode)
    {
        Intent intent=getIntent(ACTION_SELECT_CONTACTS);
        intent.putExtra("operation",4);
        intent.putExtra("hidden",hidden);
        intent.putExtra("is_single",true);

        startActivity(activity,null,intent,requestCode);
    }

    /**
     * This overload and startSingleToGroupActivity both take three ints. This one stores the
     * second int under id, while startSingleToGroupActivity stores it under uid.
     */
    public static void startSelectContactsActivity(BaseActivity activity, int operation, int groupId, int requestCode)
    {
        Intent intent=getIntent(ACTION_SELECT_CONTACTS);
        intent.putExtra("operation",operation);
        intent.putExtra("id",groupId);

        startActivity(activity,null,intent,requestCode);
    }

    /**
     * Reuses the select contacts action with the caller's operation and a uid extra instead of id.
     */
    public static void startSingleToGroupActivity(BaseActivity activity, int operation, int uid, int requestCode)
    {
        Intent intent=getIntent(ACTION_SELECT_CONTACTS);
        intent.putExtra("operation",operation);
        intent.putExtra("uid",uid);

        startActivity(activity,null,intent,requestCode);
    }

    /**
     * operation is fixed at 2 with is_single false. The String chatId goes under group_id and the
     * Integer list under selected_list.
     */
    public static void startSelectContactsActivity(BaseActivity activity, String chatId, ArrayList<Integer> selectedList, int requestCode)
    {
        Intent intent=getIntent(ACTION_SELECT_CONTACTS);
        intent.putExtra("operation",2);
        intent.putExtra("selected_list",selectedList);
        intent.putExtra("group_id",chatId);
        intent.putExtra("is_single",false);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * Add friend, address book and search friend take no extras and forward the request code.
     */
    public static void startAddFriendActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_ADD_FRIENDS);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startAddressBookActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_ADDRESS_BOOK);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startSearchFriendActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_SEARCH_FRIEND);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * uid and nickname are forwarded as given under their own keys.
     */
    public static void startFriendApplyActivity(BaseActivity activity,int requestCode,int uid,String nickname)
    {
        Intent intent=getIntent(ACTION_FRIEND_APPLY);
        intent.putExtra("uid",uid);
        intent.putExtra("nickname",nickname);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The int parameter is sent as the index extra, and the screen is started with request code 0,
     * so no result comes back whatever value is passed.
     */
    public static void startNearbyListActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_NEARBY_LIST);
        intent.putExtra("index",requestCode);
        startActivity(activity,null,intent,0);
    }

    /**
     * The task, VIP, VIP help and profit screens take no input and return nothing.
     */
    public static void startTaskListActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_TASK_LIST);
        startActivity(activity,null,intent,0);
    }

    public static void startVipActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_VIP_LIST);
        startActivity(activity,null,intent,0);
    }

    public static void startVipHelpActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_VIP_HELP);
        startActivity(activity,null,intent,0);
    }

    public static void startUserProfitActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_USER_PROFIT);
        startActivity(activity,null,intent,0);
    }

    /**
     * The group id String goes under group_id.
     */
    public static void startChatGroupRenameActivity(BaseActivity activity,String groupId,int requestCode)
    {
        Intent intent=getIntent(ACTION_CHAT_GROUP_RENAME);
        intent.putExtra("group_id",groupId);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * chatId is stored under group_id, the key the other group screens use too.
     */
    public static void startChatGroupOwnerTransferActivity(BaseActivity activity, int requestCode, String chatId)
    {
        Intent intent=getIntent(ACTION_CHAT_GROUP_OWNER_TRANSFER);
        intent.putExtra("group_id",chatId);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The boolean is forwarded under the key bool.
     */
    public static void startChatGroupRemindActivity(BaseActivity activity,int requestCode,String groupId,boolean bool)
    {
        Intent intent=getIntent(ACTION_CHAT_GROUP_REMIND);
        intent.putExtra("group_id",groupId);
        intent.putExtra("bool",bool);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * Passes both chat_id and chat_type, so the info screen gets the chat's kind as well as its
     * id.
     */
    public static void startChatInfoActivity(BaseActivity activity,String chatId,int chatType,int requestCode)
    {
        Intent intent=getIntent(ACTION_CHAT_INFO);
        intent.putExtra("chat_id",chatId);
        intent.putExtra("chat_type",chatType);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * chatId goes under group_id, like the other group member screens.
     */
    public static void startChatGroupMoreMemberActivity(BaseActivity activity,String chatId,int requestCode)
    {
        Intent intent=getIntent(ACTION_CHAT_GROUP_MORE_MEMBER);
        intent.putExtra("group_id",chatId);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * chat_id and chat_type pass through together, as in the info launcher.
     */
    public static void startChatRecordSearchActivity(BaseActivity activity,int requestCode,String chatId, int chatType)
    {
        Intent intent=getIntent(ACTION_CHAT_SEARCH_RECORD);
        intent.putExtra("chat_id",chatId);
        intent.putExtra("chat_type",chatType);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The member-based record screens take the chat under group_id.
     */
    public static void startChatRecordMemberActivity(BaseActivity activity,int requestCode,String chatId)
    {
        Intent intent=getIntent(ACTION_CHAT_RECORD_MEMBER);
        intent.putExtra("group_id",chatId);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * groupId and uid are forwarded under group_id and uid.
     */
    public static void startChatRecordMemberRecordActivity(BaseActivity activity, int requestCode, String groupId, int uid)
    {
        Intent intent=getIntent(ACTION_CHAT_RECORD_MEMBER_RECORD);
        intent.putExtra("group_id",groupId);
        intent.putExtra("uid",uid);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The date, link and media record screens take the chat under chat_id, unlike the member
     * screens above, which use group_id.
     */
    public static void startChatRecordDateActivity(BaseActivity activity, int requestCode, String chatId)
    {
        Intent intent=getIntent(ACTION_CHAT_RECORD_DATE);
        intent.putExtra("chat_id",chatId);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startChatRecordLinkActivity(BaseActivity activity, int requestCode, String chatId)
    {
        Intent intent=getIntent(ACTION_CHAT_SEARCH_LINK);
        intent.putExtra("chat_id",chatId);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startChatRecordMediaActivity(BaseActivity activity, int requestCode, String chatId)
    {
        Intent intent=getIntent(ACTION_CHAT_SEARCH_MEDIA);
        intent.putExtra("chat_id",chatId);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The avatar parameter is stored under the content key.
     */
    public static void startFriendValidationActivity(BaseActivity activity,int requestCode,int uid,String avatar)
    {
        Intent intent=getIntent(ACTION_FRIEND_VALIDATION);
        intent.putExtra("uid",uid);
        intent.putExtra("content",avatar);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The manager and notice screens both receive the group under group_id.
     */
    public static void startChatGroupManagerActivity(BaseActivity activity,int requestCode,String groupId)
    {
        Intent intent=getIntent(ACTION_CHAT_GROUP_MANAGER);
        intent.putExtra("group_id",groupId);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startChatGroupNoticeActivity(BaseActivity activity,int requestCode,String groupId)
    {
        Intent intent=getIntent(ACTION_CHAT_GROUP_NOTICE);
        intent.putExtra("group_id",groupId);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * data accepts any Serializable. operation goes under id and chatType under type.
     */
    public static void startChatGroupInfoActivity(BaseActivity activity, Serializable data, int operation, int chatType, int requestCode)
    {
        Intent intent=getIntent(ACTION_CHAT_GROUP_INFO);
        intent.putExtra("data",data);
        intent.putExtra("id",operation);
        intent.putExtra("type",chatType);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * Uses ACTION_CHAT_REMOVE_MANAGER, whose action string names the remove member screen. The
     * group goes under group_id.
     */
    public static void startChatGroupRemoveMemberActivity(BaseActivity activity,String chatId,int requestCode)
    {
        Intent intent=getIntent(ACTION_CHAT_REMOVE_MANAGER);
        intent.putExtra("group_id",chatId);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The ShareInfo goes under share_info, the same key the dynamic and topic post launchers use.
     */
    public static void startSelectChatActivity(BaseActivity activity, ShareInfo data,int requestCode)
    {
        Intent intent=getIntent(ACTION_SELECT_CHAT);
        intent.putExtra("share_info",data);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The remark, black list and report screens for a user each receive only that user's uid.
     */
    public static void startUserRemarkSettingActivity(BaseActivity activity,int requestCode,int uid)
    {
        Intent intent=getIntent(ACTION_USER_REMARK_SETTING);
        intent.putExtra("uid",uid);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startUserBlackListActivity(BaseActivity activity,int requestCode,int uid)
    {
        Intent intent=getIntent(ACTION_USER_BLACKLIST);
        intent.putExtra("uid",uid);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startUserReportActivity(BaseActivity activity,int requestCode,int uid)
    {
        Intent intent=getIntent(ACTION_USER_REPORT);
        intent.putExtra("uid",uid);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * No extras and no result.
     */
    public static void startStoreActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_STORE);
        startActivity(activity,null,intent,0);
    }

    /**
     * No push animation and no result. Unlike the entry and main screens, no
     * overridePendingTransition(0,0) follows, so the system default transition plays.
     */
    public static void startPaymentActivity(BaseActivity activity,int id)
    {
        Intent intent=getIntent(ACTION_PAYMENT);
        intent.putExtra("id",id);
        startActivity(activity,null,intent,0,false);
    }

    /**
     * isSingle is sent as show_selected. The cast requires data to be an ArrayList at runtime, or
     * null. Any other List type throws ClassCastException before the screen starts.
     */
    public static void startSelectGroupMemberActivity(BaseActivity activity,String chatId, boolean isSingle,List<Integer> data, int requestCode)
    {
        Intent intent=getIntent(ACTION_SELECT_GROUP_MEMBER);
        intent.putExtra("group_id",chatId);
        intent.putExtra("show_selected",isSingle);
        intent.putIntegerArrayListExtra("selected_list",(ArrayList<Integer>)data);

        startActivity(activity,null,intent,requestCode);
    }

    /**
     * No extras; the result depends on requestCode being positive.
     */
    public static void startSelectChatGroupActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_SELECT_CHAT_GROUP);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * Passes null as the subject id to the MediaInfo overload.
     */
    public static void startTopicPostActivity(BaseActivity activity,MediaInfo mediaInfo)
    {
        startTopicPostActivity(activity,null,mediaInfo);
    }

    /**
     * The id goes under subject and the MediaInfo under media_info. A null id still writes the
     * subject key with a null value.
     */
    public static void startTopicPostActivity(BaseActivity activity,String id,MediaInfo mediaInfo)
    {
        Intent intent=getIntent(ACTION_TOPIC_POST);
        intent.putExtra("media_info",mediaInfo);
        intent.putExtra("subject",id);
        startActivity(activity,null,intent,0);
    }

    /**
     * Same screen and subject key as the media overload, but it carries a ShareInfo under
     * share_info instead.
     */
    public static void startTopicPostActivity(BaseActivity activity,String id, ShareInfo shareInfo)
    {
        Intent intent=getIntent(ACTION_TOPIC_POST);
        intent.putExtra("share_info",shareInfo);
        intent.putExtra("subject",id);
        startActivity(activity,null,intent,0);
    }

    /**
     * mediaId goes under id and index under index; no result is requested.
     */
    public static void startTopicListActivity(BaseActivity activity,int index,String mediaId)
    {
        Intent intent=getIntent(ACTION_TOPIC_LIST);
        intent.putExtra("id",mediaId);
        intent.putExtra("index",index);
        startActivity(activity,null,intent,0);
    }

    /**
     * Opens the topic list with index 0.
     */
    public static void startTopicListActivity(BaseActivity activity,String mediaId)
    {
        startTopicListActivity(activity,0,mediaId);
    }

    /**
     * No reply id, and hidden is false.
     */
    public static void startTopicActivity(BaseActivity activity,String id)
    {
        startTopicActivity(activity,id,null,false);
    }

    /**
     * Keeps hidden false and forwards the reply id.
     */
    public static void startTopicActivity(BaseActivity activity,String id,String replyId)
    {
        startTopicActivity(activity,id,replyId,false);
    }

    /**
     * replyId is stored under comment_id, the same key the moment launcher uses. A null replyId
     * still writes the key with a null value.
     */
    public static void startTopicActivity(BaseActivity activity,String id,String replyId,boolean hidden)
    {
        Intent intent=getIntent(ACTION_TOPIC_DETAILS);
        intent.putExtra("id",id);
        intent.putExtra("comment_id",replyId);
        intent.putExtra("hidden",hidden);

        startActivity(activity,null,intent,0);
    }

    /**
     * The media list goes under media_list, a different key from the data key the gallery
     * launchers use.
     */
    public static void startDynamicPostActivity(BaseActivity activity,ArrayList<MediaInfo> mediaInfo)
    {
        Intent intent=getIntent(ACTION_DYNAMIC_POST);
        intent.putExtra("media_list",mediaInfo);
        startActivity(activity,null,intent,0);
    }

    /**
     * The share variant of the post screen uses share_info instead of media_list.
     */
    public static void startDynamicPostActivity(BaseActivity activity,ShareInfo data)
    {
        Intent intent=getIntent(ACTION_DYNAMIC_POST);
        intent.putExtra("share_info",data);
        startActivity(activity,null,intent,0);
    }

    /**
     * The reply id goes under comment_id, matching the topic launcher, so both detail screens read
     * a reply the same way.
     */
    public static void startMomentActivity(BaseActivity activity,String id,String replyId)
    {
        Intent intent=getIntent(ACTION_MOMENT_DETAIL);
        intent.putExtra("id",id);
        intent.putExtra("comment_id",replyId);

        startActivity(activity,null,intent,0);
    }

    /**
     * The user id goes under uid, as on the home page launcher.
     */
    public static void startDynamicAlbumActivity(BaseActivity activity,int id)
    {
        Intent intent=getIntent(ACTION_ALBUM_LIST);
        intent.putExtra("uid",id);
        startActivity(activity,null,intent,0);
    }

    /**
     * The text is forwarded under content; no result is requested.
     */
    public static void startMomentContentActivity(BaseActivity activity,String content)
    {
        Intent intent=getIntent(ACTION_MOMENT_CONTENT);
        intent.putExtra("content",content);
        startActivity(activity,null,intent,0);
    }

    /**
     * No extras; the result depends on requestCode.
     */
    public static void startDynamicMessageActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_DYNAMIC_MESSAGE);

        startActivity(activity,null,intent,requestCode);
    }

    public static void startSearchActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_SEARCH);

        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The search kind goes under search_type and the text under keyword.
     */
    public static void startGlobalSearchActivity(BaseActivity activity,int requestCode,int type,String keyword)
    {
        Intent intent=getIntent(ACTION_GLOBAL_SEARCH);
        intent.putExtra("search_type",type);
        intent.putExtra("keyword",keyword);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * chat_id, chat_type and keyword are forwarded unchanged.
     */
    public static void startSearchChatRecordActivity(BaseActivity activity,int requestCode,String chatId, int chatType,String keyword)
    {
        Intent intent=getIntent(ACTION_SEARCH_CHAT_RECORD);

        intent.putExtra("chat_id",chatId);
        intent.putExtra("chat_type",chatType);
        intent.putExtra("keyword",keyword);

        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The sign bonus and daily rewards screens both receive the ActivityInfoData under data.
     */
    public static void startSignBonusActivity(BaseActivity activity,ActivityInfoData data)
    {
        Intent intent=getIntent(ACTION_SIGN_BONUS);
        intent.putExtra("data",data);
        startActivity(activity,null,intent,0);
    }

    public static void startDailyRewardsActivity(BaseActivity activity,ActivityInfoData data)
    {
        Intent intent=getIntent(ACTION_DAILY_BONUS);
        intent.putExtra("data",data);
        startActivity(activity,null,intent,0);
    }

    /**
     * id goes under uid and gameId under game_id.
     */
    public static void startGameDataActivity(BaseActivity activity,int id,int gameId)
    {
        Intent intent=getIntent(ACTION_GAME_DATA);
        intent.putExtra("uid",id);
        intent.putExtra("game_id",gameId);
        startActivity(activity,null,intent,0);
    }

    /**
     * A plain Context may not be an activity, so FLAG_ACTIVITY_NEW_TASK is required; without it,
     * starting from a non-activity context throws AndroidRuntimeException. setFlags clears any
     * earlier flags, and addFlags then adds no-animation.
     */
    public static void startSingleCallActivity(Context context)
    {
        Intent intent=getIntent(ACTION_SINGLE_CALL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Same flag setup as the single call launcher, for the group call screen.
     */
    public static void startGroupCallActivity(Context context)
    {
        Intent intent=getIntent(ACTION_GROUP_CALL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Calls activity.startActivity directly, bypassing the helper, so no push animation is
     * requested and no result can come back.
     */
    public static void startHelpActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_HELP);
        activity.startActivity(intent);
    }

    /**
     * Sets NEW_TASK with setFlags but no no-animation flag, so unlike the call screens the default
     * transition plays.
     */
    public static void startVoiceLiveActivity(Context context, int id)
    {
        Intent intent=getIntent(ACTION_VOICE_LIVE);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * The room id goes under id, with request code 0.
     */
    public static void startVoiceRoomSettingActivity(BaseActivity activity,int id)
    {
        Intent intent=getIntent(ACTION_VOICE_ROOM_SETTING);
        intent.putExtra("id",id);
        startActivity(activity,null,intent,0);
    }

    /**
     * The title text is sent under data, and the content launcher below uses the same key, so each
     * screen reads its value from data.
     */
    public static void startVoiceRoomSettingTitleActivity(BaseActivity activity, String title,int requestCode)
    {
        Intent intent=getIntent(ACTION_VOICE_ROOM_SETTING_TITLE);
        intent.putExtra("data",title);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startVoiceRoomSettingContentActivity(BaseActivity activity, String content,int requestCode)
    {
        Intent intent=getIntent(ACTION_VOICE_ROOM_SETTING_CONTENT);
        intent.putExtra("data",content);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The tag and permission screens take the room id under id and forward the request code.
     */
    public static void startVoiceRoomSettingTagActivity(BaseActivity activity,int id,int requestCode)
    {
        Intent intent=getIntent(ACTION_VOICE_ROOM_SETTING_TAG);
        intent.putExtra("id",id);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startVoiceRoomSettingPermissionActivity(BaseActivity activity,int id,int requestCode)
    {
        Intent intent=getIntent(ACTION_VOICE_ROOM_SETTING_PERMISSION);
        intent.putExtra("id",id);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * The room id goes under id and the theme int under data.
     */
    public static void startVoiceRoomThemesActivity(BaseActivity activity,int id,int theme)
    {
        Intent intent=getIntent(ACTION_VOICE_ROOM_THEMES);
        intent.putExtra("id",id);
        intent.putExtra("data",theme);
        startActivity(activity,null,intent,0);
    }

    /**
     * role goes under room_level and operation under room_owner.
     */
    public static void startVoiceRoomMemberActivity(BaseActivity activity,int id,int role, int operation)
    {
        Intent intent=getIntent(ACTION_VOICE_ROOM_MEMBER);
        intent.putExtra("id",id);
        intent.putExtra("room_level",role);
        intent.putExtra("room_owner",operation);
        startActivity(activity,null,intent,0);
    }

    /**
     * The create screen is reused: this launcher sends operation 0 alone, while
     * startUpdateVoiceRoomActivity sends operation 1 plus id and room_level.
     */
    public static void startCreateVoiceRoomActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_CREATE_VOICE_ROOM);
        intent.putExtra("operation",0);
        startActivity(activity,null,intent,0);
    }

    public static void startUpdateVoiceRoomActivity(BaseActivity activity,int roomId,int role)
    {
        Intent intent=getIntent(ACTION_CREATE_VOICE_ROOM);
        intent.putExtra("operation",1);
        intent.putExtra("id",roomId);
        intent.putExtra("room_level",role);
        startActivity(activity,null,intent,0);
    }

    /**
     * The room list, user room list, recommend list and ranking screens take no extras and return
     * nothing.
     */
    public static void startVoiceRoomListActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_VOICE_ROOM_LIST);
        startActivity(activity,null,intent,0);
    }

    public static void startVoiceUserRoomListActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_VOICE_USER_ROOM_LIST);
        startActivity(activity,null,intent,0);
    }

    public static void startVoiceRecommendRoomListActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_VOICE_RECOMMEND_ROOM_LIST);
        startActivity(activity,null,intent,0);
    }

    public static void startVoiceRoomRankingActivity(BaseActivity activity)
    {
        Intent intent=getIntent(ACTION_VOICE_ROOM_RANKING);
        startActivity(activity,null,intent,0);
    }

    /**
     * The music list and add music screens forward the request code so a selection can come back.
     */
    public static void startVoiceRoomMusicListActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_VOICE_ROOM_MUSIC_LIST);
        startActivity(activity,null,intent,requestCode);
    }

    public static void startVoiceRoomAddMusicActivity(BaseActivity activity,int requestCode)
    {
        Intent intent=getIntent(ACTION_VOICE_ROOM_ADD_MUSIC);
        startActivity(activity,null,intent,requestCode);
    }

    /**
     * addFlags keeps any flags already set, unlike setFlags in the call launchers. NEW_TASK lets a
     * non-activity context start the screen.
     */
    public static void startLevelUpActivity(Context context,int level,int old)
    {
        Intent intent=getIntent(ACTION_USER_LEVEL_UP);
        intent.putExtra("user_level",level);
        intent.putExtra("old_level",old);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * No NEW_TASK flag is added, so the context passed must be an activity; with a non-activity
     * context, startActivity throws.
     */
    public static void startFaceBookActivity(Context context,ShareInfo shareInfo,int type)
    {
        Intent intent=getIntent(ACTION_FACEBOOK_SHARE);
        intent.putExtra("share_info",shareInfo);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    /**
     * 打开手机设置界面
     */
    public static void openSetting(BaseActivity activity,BaseFragment fragment)
    {
        // A system screen, but it still goes through the helper, so it gets the push animation and
        // is never started for a result because the request code is 0.
        Intent intent=new Intent(Settings.ACTION_SETTINGS);
        startActivity(activity,fragment,intent,0);
    }

    /**
     * 打开无线网设置
     */
    public static void openWirelessSetting(BaseActivity activity,BaseFragment fragment)
    {
        // Routed like openSetting: the push animation, and no result.
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        startActivity(activity,fragment,intent,0);
    }

    /**
     * 打开手机位置源设置界面
     */
    public static void openLocationSource(BaseActivity activity,BaseFragment fragment)
    {
        Intent intent= new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK is set before the helper runs; with request code 0 the helper calls plain
        // startActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activity,fragment,intent,0);
    }

    /**
     * Overload with no fragment, so the activity launches the details screen.
     */
    public static void openPermission(BaseActivity activity)
    {
        openPermission(activity,null);
    }

    public static void openPermission(BaseActivity activity,BaseFragment fragment)
    {
        Intent intent= new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI built from this app's own package name makes the system open this app's
        // details page, where its permissions can be changed.
        intent.setData(Uri.fromParts("package",activity.getPackageName(),null));
        startActivity(activity,fragment,intent,0);
    }

    /**
     * 打开应用下载界面
     */
    public static void openGooglePlay(Context context)
    {
        // Tries the market: scheme first. resolveActivity returns null when no installed app
        // handles it, and then the https store page is tried. If neither resolves, the method
        // returns without doing anything.
        Intent intent=new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse("market://details?id="+context.getPackageName()));
        if (intent.resolveActivity(context.getPackageManager()) != null)
        {  //可以接收
            context.startActivity(intent);
        }
        else
        {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+context.getPackageName()));
            if (intent.resolveActivity(context.getPackageManager()) != null)
            {  //可以接收
                context.startActivity(intent);
            }
        }
    }

    //打开视频录制
    public static void openVideoCamera(BaseActivity activity,BaseFragment fragment,String path,int requestCode)
    {
        // EXTRA_OUTPUT points the recorder at the Uri that HulaTools.getUri returns for path. The
        // grant flags give the camera app read and write access to that Uri.
        Intent intent=new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        //定义Uri指向该文件
        Uri uri=HulaTools.getUri(activity,path);
        //指定存储路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        // Recording stops after 30 seconds. The size limit of 26214400 bytes equals 25 × 1024 ×
        // 1024, that is 25 MiB.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,30);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT,26214400L);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // The cover flag is false, so no push animation plays when the camera opens; a positive
        // requestCode returns the result.
        startActivity(activity,fragment,intent,requestCode,false);

    }

    //打开照片录制
    public static void openPhotoCamera(BaseActivity activity,BaseFragment fragment,String path,int requestCode)
    {
        // The same output Uri and grant setup as the video launcher, without any duration or size
        // limit.
        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        //定义Uri指向该文件
        Uri uri=HulaTools.getUri(activity,path);
        //指定存储路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(activity,fragment,intent,requestCode,false);
    }

    /**
     * 打开视频预览
     */
    public static boolean openVideoPlayer(BaseActivity activity,String path)
    {
        // Returns true only after a matching player is found and started. False means no installed
        // app handles the video Uri, so the caller can react.
        Uri uri=HulaTools.getUri(activity,path);
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setDataAndType(uri,"video/*");
        intent.putExtra("android.intent.extra.screenOrientation",0);//设置横屏竖屏，0是横屏 1是竖屏
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Checking first avoids the ActivityNotFoundException that startActivity would throw when
        // nothing can play the video.
        if (hasIntent(activity,intent))
        {
            activity.startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * Counts activities that match with MATCH_DEFAULT_ONLY, which keeps only those declaring
     * CATEGORY_DEFAULT, the same rule startActivity applies. A null list counts as zero.
     */
    private static boolean hasIntent(Context context,Intent intent)
    {
        final List<ResolveInfo> list= context.getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        return (list == null ? 0 : list.size())>0;
    }

    /**
     * 打开应用安装
     */
    public static void openPackageArchive(Activity activity,String fileName)
    {
        // Both branches add NEW_TASK and differ only in how the file is turned into a Uri.
        Intent intent=new Intent(Intent.ACTION_VIEW);

        // From Android N on, the Uri comes from HulaTools.getUri and the installer is granted read
        // and write access to it. Older releases get a plain file: Uri built from the path.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
        {
            intent.setDataAndType(HulaTools.getUri(activity,fileName),"application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else
        {
            intent.setDataAndType(Uri.fromFile(new File(fileName)),"application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * Builds a bare implicit intent with only the action set; callers add extras and flags
     * afterwards.
     */
    public static Intent getIntent(String action)
    {
        return new Intent(action);
    }

    /**
     * Four-argument form that turns the push animation on by default.
     */
    private static void startActivity(BaseActivity activity,BaseFragment fragment, Intent intent, int requestCode)
    {
        startActivity(activity,fragment,intent,requestCode,true);
    }

    /**
     * activity must be non-null even when a fragment is given, because the animation call always
     * goes through the activity.
     */
    public static void startActivity(BaseActivity activity,BaseFragment fragment, Intent intent, int requestCode, boolean isCover)
    {
        if (fragment==null)
        {
            startActivityByRequestCode(activity,intent,requestCode);
        }
        else
        {
            startActivityByRequestCode(fragment,intent,requestCode);
        }

        // overridePendingTransition only takes effect when called right after the start, which is
        // why it follows the launch.
        if (isCover)
        {
            activity.overridePendingTransition(R.anim.window_push_right_in,R.anim.window_push_left_out);
        }
    }

    /**
     * Only a positive code asks for a result. For example, 0 calls startActivity, while 5 calls
     * startActivityForResult and the activity later receives request code 5.
     */
    public static void startActivityByRequestCode(BaseActivity activity, Intent intent,int requestCode)
    {
        if (requestCode>0)
        {
            activity.startActivityForResult(intent,requestCode);
        }
        else
        {
            activity.startActivity(intent);
        }
    }

    /**
     * The fragment version uses the same threshold. With a positive code, the result is delivered
     * to this fragment's onActivityResult.
     */
    public static void startActivityByRequestCode(BaseFragment fragment, Intent intent,int requestCode)
    {
        if (requestCode>0)
        {
            fragment.startActivityForResult(intent,requestCode);
        }
        else
        {
            fragment.startActivity(intent);
        }
    }


}
