/*
 * Sets up the app's SQLCipher database as one shared helper and hands all schema work to a fixed
 * list of table objects. The constructor registers every table. When the helper creates the file,
 * onCreate lets each table build itself in list order. When the stored version is older than the
 * one passed to the constructor, onUpgrade lets each table migrate itself. init must run before
 * the database is opened, since it loads SQLCipher's native libraries; it also deletes an older
 * database file.
 */
package com.zennono.hula.core.db;

import android.content.Context;

import com.zennono.hula.core.App;
import com.zennono.hula.core.db.table.AccountTable;
import com.zennono.hula.core.db.table.AlbumTable;
import com.zennono.hula.core.db.table.ApplyTable;
import com.zennono.hula.core.db.table.BannerTable;
import com.zennono.hula.core.db.table.BlacklistTable;
import com.zennono.hula.core.db.table.CacheTable;
import com.zennono.hula.core.db.table.ChatSettingTable;
import com.zennono.hula.core.db.table.ChatTable;
import com.zennono.hula.core.db.table.ContactTable;
import com.zennono.hula.core.db.table.CoverTable;
import com.zennono.hula.core.db.table.DBTable;
import com.zennono.hula.core.db.table.DMessageTable;
import com.zennono.hula.core.db.table.DynamicTable;
import com.zennono.hula.core.db.table.FileTable;
import com.zennono.hula.core.db.table.FriendTable;
import com.zennono.hula.core.db.table.GameDataTable;
import com.zennono.hula.core.db.table.GameTable;
import com.zennono.hula.core.db.table.GroupTable;
import com.zennono.hula.core.db.table.ItemsTable;
import com.zennono.hula.core.db.table.LevelTable;
import com.zennono.hula.core.db.table.LikeTable;
import com.zennono.hula.core.db.table.MemberTable;
import com.zennono.hula.core.db.table.MessageTable;
import com.zennono.hula.core.db.table.MusicTable;
import com.zennono.hula.core.db.table.OfficialTable;
import com.zennono.hula.core.db.table.PermissionTable;
import com.zennono.hula.core.db.table.QuestTable;
import com.zennono.hula.core.db.table.SessionTable;
import com.zennono.hula.core.db.table.SimpleChatTable;
import com.zennono.hula.core.db.table.SubjectTable;
import com.zennono.hula.core.db.table.SystemTable;
import com.zennono.hula.core.db.table.TagTable;
import com.zennono.hula.core.db.table.ThemeTable;
import com.zennono.hula.core.db.table.UserTable;
import com.zennono.hula.core.db.table.VipTable;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Tables in registration order; onCreate and onUpgrade walk this list front to back, so the
     * order below is the order in which tables are created and migrated.
     */
    private List<DBTable> mTableList = new ArrayList<>();

    private DBHelper(Context context) {
        // The version passed here is DBVersion.LIVE_VOICE_ROOM (17). A fresh install gets
        // onCreate. A device that stored a lower version gets onUpgrade with that number as
        // oldVersion and 17 as newVersion.
        super(context, "hula_app.db", null, DBVersion.LIVE_VOICE_ROOM);
        mTableList.add(new SystemTable());          //系统信息表
        mTableList.add(new SessionTable());         //聊天列表对话表
        mTableList.add(new AccountTable());         //账号表
        mTableList.add(new FriendTable());          //好友表
        mTableList.add(new ContactTable());         //通讯录表
        mTableList.add(new ApplyTable());           //申请通知表
        mTableList.add(new BlacklistTable());       //黑名单表
        mTableList.add(new ChatTable());            //聊天列表表
        mTableList.add(new GroupTable());           //群组表
        mTableList.add(new MemberTable());          //群成员表
        mTableList.add(new MessageTable());         //消息表
        mTableList.add(new ChatSettingTable());     //聊天设置表
        mTableList.add(new DMessageTable());        //动态消息表
        mTableList.add(new OfficialTable());        //公众号消息
        mTableList.add(new SimpleChatTable());      //聊天消息表
        mTableList.add(new ItemsTable());           //装饰品
        mTableList.add(new QuestTable());           //任务
        mTableList.add(new VipTable());             //VIP
        mTableList.add(new TagTable());             //用户标签
        mTableList.add(new LevelTable());           //等级
        mTableList.add(new PermissionTable());      //权限
        mTableList.add(new ThemeTable());           //主题
        mTableList.add(new BannerTable());          //Banner
        mTableList.add(new GameTable());            //游戏
        mTableList.add(new SubjectTable());         //话题
        mTableList.add(new MusicTable());           //音乐
        mTableList.add(new DynamicTable());         //动态
        mTableList.add(new FileTable());            //文件表
        mTableList.add(new LikeTable());            //点赞表
        mTableList.add(new CacheTable());           //缓存表
        mTableList.add(new CoverTable());           //用户背景
        mTableList.add(new AlbumTable());           //用户相册
        mTableList.add(new GameDataTable());        //游戏数据表
        mTableList.add(new UserTable());            //用户表
    }

    /**
     * The nested class is initialised, and the one instance built, only on the first getInstance
     * call; JVM class initialisation makes that happen once even across threads. App.getContext()
     * must already return a context by then.
     */
    private static class Holder {
        private static final DBHelper INSTANCE = new DBHelper(App.getContext());
    }

    public static DBHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        // SQLCipher cannot open a database until loadLibs has loaded its native code, so this runs
        // before the helper opens the database.
        SQLiteDatabase.loadLibs(context);
        // 读取旧数据库地址
        File databasePath = context.getDatabasePath("hula.db");
        // 删除旧数据库
        FileUtils.tryDeleteFile(databasePath);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info("DBHelper", "onCreate");
        // Every table works on the same db handle; if one throws, the loop ends and the tables
        // after it are not created in this pass.
        for (DBTable table : mTableList) {
            table.onCreateTable(db);
            Logger.info("DBHelper", "create " + table.getTableName() + " finish");
        }
    }

    /**
     * 数据库版本更新
     *
     * @param db         数据库
     * @param oldVersion 旧版本
     * @param newVersion 新版本
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info("DBHelper", "onUpgrade", "oldVersion", oldVersion, "newVersion", newVersion);
        // Each table gets both numbers and picks its own steps. An upgrade from 15 to 17 hands
        // (15, 17) to every table in one call rather than stepping through 16.
        if (newVersion > oldVersion) {
            for (DBTable table : mTableList) {
                table.onUpgradeTable(db, oldVersion, newVersion);
            }
        }
    }

    /**
     * Once cleared, any later onCreate or onUpgrade on this instance runs no table code, while the
     * singleton itself stays in place.
     */
    public void release() {
        mTableList.clear();
        Logger.info("DBHelper", "release");
    }

}
