/*
 * Keeps per-user records of official accounts in the official_info table, where each record is
 * found by the pair of user ID and account ID. Lookups bind the integer user ID as a string and
 * open and close the database around each call, while replacements and deletions run inside a
 * transaction. Errors are printed and swallowed, so callers see false, null or no change instead
 * of an exception.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Official;

import net.sqlcipher.Cursor;

/**
 * 公众号信息操作管理类
 * */
public class OfficialDBManager extends DBManager{
	
	/**
	 * Lazy singleton holder: INSTANCE is built when getInstance first touches this class.
	 */
	private static class Holder {
        private static final OfficialDBManager INSTANCE = new OfficialDBManager();
    }
	
	/**
     * @return OfficialDBManager
     * */
    public static OfficialDBManager getInstance() {
        return Holder.INSTANCE;
    }
    
    /**
     * Private, so getInstance is the only way to obtain a manager.
     */
    private OfficialDBManager(){}
    
    /** 
     * 查询 指定的公众号信息是否存在
     * @param userId 查询人ID
     * @param oid 公众号ID
     * @return true["存在"], false["不存在"]
     * */
    public boolean exists(int userId, String oid){
    	boolean exis = false;
    	Cursor cursor = null;
    	try{
    		openDatabase();
    		// Matches on both user_id and oid, bound in that order, with the user ID converted to
    		// text for the query arguments.
    		cursor = query(Sql.Builder()
    				.select("oid")
    				.from("official_info")
    				.whereEquals("user_id", "oid")
    				.build(), 
    				String.valueOf(userId), 
    				oid
    				);
    		// Any matching row counts as existing, while a null cursor or a failed query leaves
    		// the result false.
    		if(cursor != null && cursor.getCount() > 0) exis = true;
    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	finally {
    		closeCursor(cursor);
            closeDatabase();
        }
    	return exis;
    }
    
    /**
     * 替换 公众号信息
     * @param uid 查询人ID
     * @param item 公众号信息
     * */
    public void replaceInfo(int uid, Official item){
    	 try {
             openDatabase();
             beginTransaction();
             String sql = Sql.Builder()
                    .insertOrReplace("official_info")
                    .values("user_id", "oid", "icon", "name", "title", "content", "params", "extend", "state")
                    .build();
             insert(sql,
                     uid, 
                     item.getOid(),
                     item.getIcon(),
                     item.getName(),
                     item.getTitle(),
                     item.getContent(),
                     item.getParams(),
                     item.getExtend(),
                     item.getState());
         } catch (Exception e) {
             e.printStackTrace();
         } finally {
             endTransaction();
             closeDatabase();
         }
    }
    
    /**
     * 获取 指定公众号信息
     * @param uid 查询人ID
     * @param oid 公众号ID
     * */
    public Official getItem(int uid, String oid){
    	Official item = null;
    	Cursor cursor = null;
    	try{
    		openDatabase();
    		// Only oid, icon and name are selected, so the other fields of the returned Official
    		// keep their default values.
    		cursor = query(Sql.Builder()
    				.select("oid", "icon", "name")
    				.from("official_info")
    				.whereEquals("user_id", "oid")
    				.build(), 
    				String.valueOf(uid), 
    				oid
    				);
    		// Null is returned when no row matches, and only the first match is read.
    		if(cursor != null && cursor.moveToFirst()){
    			item = new Official();
    			item.setOid(cursor.getString(0));
    			item.setIcon(cursor.getString(1));
    			item.setName(cursor.getString(2));
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	finally {
    		closeCursor(cursor);
            closeDatabase();
        }
    	return item;
    }
    
    /**
     * 获取 指定公众号名称
     * @param uid 查询人ID
     * @param oid 公众号ID
     * */
    public String getName(int uid, String oid){
    	String name = null;
    	Cursor cursor = null;
    	try{
    		openDatabase();
    		cursor = query(Sql.Builder()
    				.select("name")
    				.from("official_info")
    				.whereEquals("user_id", "oid")
    				.build(), 
    				String.valueOf(uid), 
    				oid
    				);
    		if(cursor != null && cursor.moveToFirst()){
    			name = cursor.getString(0);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	finally {
    		closeCursor(cursor);
            closeDatabase();
        }
    	return name;
    }
    
    /**
     * 清空指定人的数据
     * @param uid 查询人ID
     * */
    @Override
    public void clearAll(int uid){
    	 try {
             openDatabase();
             beginTransaction();
             // Removes only rows belonging to uid and leaves other users' accounts in place.
             String sql = Sql.Builder().delete("official_info")
            		 .whereEquals("user_id")
            		 .build();
             delete(sql, uid);
         } catch (Exception e) {
             e.printStackTrace();
         } finally {
             endTransaction();
             closeDatabase();
         }
    }
    
    /**
     * 清空全部数据
     * */
    @Override
    public void clearAll(){
    	 try {
             openDatabase();
             beginTransaction();
             String sql = Sql.Builder().delete("official_info").build();
             delete(sql);
         } catch (Exception e) {
             e.printStackTrace();
         } finally {
             endTransaction();
             closeDatabase();
         }
    }

	/**
	 * Implemented as a no-op, so clearing the cache for a user changes nothing here.
	 */
	@Override
	public void clearCache(int uid) {}
   

}
