/*
 * Process-wide singleton over the chat_message table. Each method opens the database through
 * UserDbManager.openDb with the table's create statement. It deletes a conversation's media files
 * and message rows, and records the save state of a shared message. Each method catches
 * exceptions, appends the message to the caller's StringBuffer and returns false.
 */
package com.garralin.cloudquery_leader_chq.workmate.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader_chq.app.UserDbManager;

import java.io.File;

/**
 * 聊天消息(chat_message 表)。f_chatid 为会话(同事或工作群)id，f_localpath 为消息的本地媒体文件；
 * 分享消息的 f_issaveshare：1 已保存(f_saveid 为保存后的记录 id)，2 已取消
 */
public class ChatDbManager {
    private static final String CREATE_CHAT_MESSAGE = "create table if not exists chat_message(f_id text primary key,"
            + " f_chatid text, f_content text, f_localpath text, f_time text, f_issaveshare integer default 0, f_saveid text)";

    private static ChatDbManager instance;
    private final Context mContext;

    private ChatDbManager(Context context) {
        // Holding only the application context keeps the singleton from retaining an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized ChatDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatDbManager(context);
        }
        return instance;
    }

    /**
     * Opened on each call; passing the create statement makes a first call on a fresh database
     * create the table.
     */
    private SQLiteDatabase db() {
        return UserDbManager.openDb(mContext, CREATE_CHAT_MESSAGE);
    }

    /**
     * 删除会话消息的本地媒体文件，全部删掉(或已不存在)时返回 true
     */
    public boolean deleteMediaLocalPath(String chatId, StringBuffer err) {
        // Reads only rows that have a path. A file that is already gone counts as success, and a
        // failed delete is logged while the loop still tries the remaining files. Call this before
        // deleteBasicByID, because once the rows are deleted no paths remain to find.
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("select f_localpath from chat_message where f_chatid = ? and f_localpath is not null",
                    new String[]{chatId});
            boolean result = true;
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                if (file.exists() && !file.delete()) {
                    err.append("删除文件失败：").append(file).append("\n");
                    result = false;
                }
            }
            return result;
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 删除会话的消息记录
     */
    public boolean deleteBasicByID(String chatId, StringBuffer err) {
        try {
            // Returns true even when no rows matched.
            db().delete("chat_message", "f_chatid = ?", new String[]{chatId});
            return true;
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        }
    }

    public boolean updateMessageIsSaveShareByID(int isSaveShare, String saveId, String msgId, StringBuffer err) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("f_issaveshare", isSaveShare);
            cv.put("f_saveid", saveId);
            // update returns the number of changed rows; 0 means no message has that id, which is
            // reported as a failure.
            if (db().update("chat_message", cv, "f_id = ?", new String[]{msgId}) == 0) {
                err.append("消息不存在");
                return false;
            }
            return true;
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        }
    }
}
