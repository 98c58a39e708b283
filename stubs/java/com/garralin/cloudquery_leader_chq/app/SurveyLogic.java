// Stand-in for the survey server and its client (the server's protocol is not in the app's code):
// an in-process server over one state folder. The folder is the system property
// "survey.server.dir" (default: the app's files/server); when it is empty it is seeded from
// "survey.server.seed" (default: stubs/server). Every answer is computed from the files there and
// the request. Every call that takes an error buffer empties it first: callers reuse one buffer, and
// each answer carries only its own error. Files (rows are comma-separated, '#' lines skipped):
// users.txt, apps.txt, session.txt (written by login), servers.txt, config.txt (key,value),
// messages.json, lists.json, confirmed.txt, configtasks.txt, conditions.json, bizs.txt, projects.txt, landgrades.txt,
// galleries.txt, flyresults.txt, cloud.txt, reported.txt, qrlogin.txt, workgroups.txt,
// friends.txt, locations.txt, invented.txt, heartbeat.txt (written), and the downloads apk/,
// packages/, region/, enum/, cloud/, obs/, interest/.
package com.garralin.cloudquery_leader_chq.app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudService;
import com.garralin.cloudquery_leader_chq.cloud.bean.Constant;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader_chq.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader_chq.gallery.bean.OrgNetBackEntity;
import com.garralin.cloudquery_leader_chq.jfun.JFunBoxInfo;
import com.garralin.cloudquery_leader_chq.video.bean.VideoRequest;
import com.garralin.cloudquery_leader_chq.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConditionsMission;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader_chq.workmate.bean.Personal;
import com.garralin.cloudquery_leader_chq.wyjz.bean.AppChooseBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SurveyLogic {
    private final File dir;
    // 当前连接的服务器地址，由 getAppServerUrl / getIpInfoFromServerUrl 设定
    private String serverUrl;
    // 对象存储、云盘的替身经此到达同一服务器状态
    private static SurveyLogic running;

    public static SurveyLogic running() {
        return running;
    }

    public SurveyLogic(Context context) {
        running = this;
        dir = new File(System.getProperty("survey.server.dir", new File(context.getFilesDir(), "server").getAbsolutePath()));
        File seed = new File(System.getProperty("survey.server.seed", "stubs/server"));
        String[] present = dir.list();
        if ((present == null || present.length == 0) && seed.isDirectory()) {
            copy(seed, dir);
        }
    }

    private static void copy(File from, File to) {
        to.mkdirs();
        for (File file : from.listFiles()) {
            try {
                if (file.isDirectory()) {
                    copy(file, new File(to, file.getName()));
                } else {
                    Files.copy(file.toPath(), new File(to, file.getName()).toPath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Rows of a state file: comma-separated fields, '#' lines skipped; null when it can't be read. */
    private List<String[]> rows(String name, StringBuffer err) {
        try {
            List<String[]> rows = new ArrayList<>();
            for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split(",", -1));
                }
            }
            return rows;
        } catch (IOException e) {
            err.append("服务器无法连接");
            return null;
        }
    }

    /** users.txt: loginName,password,userId,tel,areas(code:name|...),granted app codes(code|...)[,real name] */
    private String[] user(int column, String value, StringBuffer err) {
        List<String[]> users = rows("users.txt", err);
        if (users != null) {
            for (String[] user : users) {
                if (user[column].equals(value)) {
                    return user;
                }
            }
        }
        return null;
    }

    /** session.txt's one row: loginName,token; null when nobody is logged in. */
    private String[] session() {
        List<String[]> session = rows("session.txt", new StringBuffer());
        return session == null || session.isEmpty() ? null : session.get(0);
    }

    /** The session's user, or null with "未登录" when nobody is logged in. */
    private String[] sessionUser(StringBuffer err) {
        String[] session = session();
        String[] user = session == null ? null : user(0, session[0], err);
        if (user == null && err.length() == 0) {
            err.append("未登录");
        }
        return user;
    }

    public synchronized boolean login(String version, SurveyApp app, PubDef.GwLoginInfo loginInfo, String imei, String uuid,
                                      String verifyCode, ArrayList<PubDef.AreaEntity> areaList, Account account, StringBuffer err) {
        // 错误码是本次登录的回答：调用方（MainActivity 的自动登录）按整串比较，它的缓冲里可能还有别的请求的错误
        err.setLength(0);
        String[] user;
        if (loginInfo.longMode == 1) {
            user = user(3, loginInfo.tel, err);
            String[] session = session();
            if (user == null || session == null || !session[1].equals(loginInfo.token)) {
                err.append(err.length() == 0 ? "token已过期" : "");
                return false;
            }
        } else {
            user = user(0, loginInfo.loginName, err);
            if (user == null || !user[1].equals(loginInfo.passWord)) {
                err.append(err.length() == 0 ? "2" : "");
                return false;
            }
        }
        String token = UUID.randomUUID().toString();
        try {
            Files.write(new File(dir, "session.txt").toPath(), (user[0] + "," + token).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            err.append("服务器无法连接");
            return false;
        }
        account.accid = user[2];
        account.token = token;
        account.uisToken = token;
        app.setUserID(user[2]);
        app.setUserName(user.length > 6 ? user[6] : "");
        loginInfo.tel = user[3];
        for (String area : user[4].split("\\|")) {
            if (area.contains(":")) {
                PubDef.AreaEntity entity = new PubDef.AreaEntity();
                entity.countyCode = area.substring(0, area.indexOf(':'));
                entity.countyName = area.substring(area.indexOf(':') + 1);
                areaList.add(entity);
            }
        }
        // 账户的中心点：首个区域在行政区库中的中心
        List<RegionEntity> centre = areaList.isEmpty() ? null : regions("f_code = ?", areaList.get(0).countyCode, new StringBuffer());
        if (centre != null && !centre.isEmpty()) {
            account.dCenterLat = (float) centre.get(0).getLat();
            account.dCenterLon = (float) centre.get(0).getLon();
        }
        return true;
    }

    public synchronized void clearSessions() {
        new File(dir, "session.txt").delete();
    }

    /**
     * apps.txt: applicationCode,name,imgUrl,videoPhotoMaxNum,status. An enabled app (status 1) has
     * permission "true" when the session's user is granted it, else "false"; others are "disabled".
     */
    public synchronized boolean getApplication(List<AppChooseBean> apps, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        List<String[]> rows = user == null ? null : rows("apps.txt", err);
        if (rows == null) {
            return false;
        }
        List<String> granted = Arrays.asList(user[5].split("\\|"));
        for (String[] row : rows) {
            AppChooseBean bean = new AppChooseBean();
            bean.applicationCode = row[0];
            bean.name = row[1];
            bean.imgUrl = row[2];
            bean.videoPhotoMaxNum = row[3];
            bean.status = row[4];
            bean.permission = !"1".equals(row[4]) ? "disabled" : String.valueOf(granted.contains(row[0]));
            apps.add(bean);
        }
        return true;
    }

    /** The drone app's package, served from the state folder's apk/autopilot.apk. */
    public synchronized boolean getDroneApkUrl(StringBuffer url, StringBuffer err) {
        err.setLength(0);
        File apk = new File(dir, "apk/autopilot.apk");
        if (!apk.exists()) {
            err.append("无人机安装包不存在");
            return false;
        }
        url.append(apk.toURI().toString());
        return true;
    }
    // ---- 工具：状态文件 ----

    private void append(String name, String line) throws IOException {
        Files.write(new File(dir, name).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private void write(String name, List<String[]> rows) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String[] row : rows) {
            text.append(join(row)).append('\n');
        }
        Files.write(new File(dir, name).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String join(String[] row) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < row.length; i++) {
            line.append(i == 0 ? "" : ",").append(row[i]);
        }
        return line.toString();
    }

    /** Rows of a state file that may be absent (absent = no rows). */
    private List<String[]> rowsOrEmpty(String name) {
        List<String[]> rows = new File(dir, name).exists() ? rows(name, new StringBuffer()) : null;
        return rows == null ? new ArrayList<String[]>() : rows;
    }

    /** config.txt: key,value */
    private String config(String key) {
        for (String[] row : rowsOrEmpty("config.txt")) {
            if (row[0].equals(key)) {
                return row[1];
            }
        }
        return "";
    }

    /** A path inside the state folder as a file: URL; full URLs stay as they are. */
    private String url(String path) {
        return path.isEmpty() || path.contains(":") ? path : new File(dir, path).toURI().toString();
    }

    private static boolean inList(String list, String value) {
        return Arrays.asList(list.split("\\|")).contains(value);
    }

    private static void copyUrl(String url, File target) throws IOException {
        target.getParentFile().mkdirs();
        InputStream in = new URL(url).openStream();
        try {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
    }

    // ---- 服务器地址 ----

    /** servers.txt: areaCode,productId,url ("." = this server's folder) */
    public synchronized boolean getAppServerUrl(String areaCode, String productId, StringBuffer err) {
        err.setLength(0);
        List<String[]> rows = rows("servers.txt", err);
        if (rows == null) {
            return false;
        }
        for (String[] row : rows) {
            if (row[0].equals(areaCode) && row[1].equals(productId)) {
                serverUrl = ".".equals(row[2]) ? dir.toURI().toString() : row[2];
                return true;
            }
        }
        err.append("未找到该区域的服务器");
        return false;
    }

    /** Connects to a cached server address; only the addresses in servers.txt are known. */
    public synchronized boolean getIpInfoFromServerUrl(String url, StringBuffer err) {
        err.setLength(0);
        List<String[]> rows = rows("servers.txt", err);
        if (rows == null) {
            return false;
        }
        for (String[] row : rows) {
            String known = ".".equals(row[2]) ? dir.toURI().toString() : row[2];
            if (known.equals(url)) {
                serverUrl = url;
                return true;
            }
        }
        err.append("无效的服务器地址：").append(url);
        return false;
    }

    /** The prefix of the server's REST addresses (read by net.RequestMgr). */
    public String getUrlPrefix() {
        return serverUrl != null ? serverUrl : dir.toURI().toString();
    }

    // ---- 会话 ----

    /** The session user may switch to one of the areas granted in users.txt. */
    public synchronized boolean switchArea(PubDef.AreaEntity area, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        if (user == null) {
            return false;
        }
        for (String granted : user[4].split("\\|")) {
            if (granted.startsWith(area.countyCode + ":")) {
                return true;
            }
        }
        err.append("无权进入").append(area.countyName);
        return false;
    }

    /** Heartbeat: heartbeat.txt keeps loginName,time,version. */
    public synchronized boolean isOnLine(String version, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        if (user == null) {
            return false;
        }
        try {
            append("heartbeat.txt", user[0] + "," + System.currentTimeMillis() + "," + version);
            return true;
        } catch (IOException e) {
            err.append("服务器无法连接");
            return false;
        }
    }

    /** locations.txt: loginName,time,lon,lat */
    public synchronized boolean reportLocation(double lon, double lat, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        if (user == null) {
            return false;
        }
        try {
            append("locations.txt", user[0] + "," + System.currentTimeMillis() + "," + lon + "," + lat);
            return true;
        } catch (IOException e) {
            err.append("服务器无法连接");
            return false;
        }
    }

    /** invented.txt: loginName,type,json (the json's commas kept) */
    public synchronized boolean reportInventedLocation(int type, String json, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        if (user == null) {
            return false;
        }
        try {
            JSON.parseObject(json);
            append("invented.txt", user[0] + "," + type + "," + json);
            return true;
        } catch (Exception e) {
            err.append("上报失败：").append(e.getMessage());
            return false;
        }
    }

    // ---- 消息 ----

    /**
     * messages.json: [{id, to (loginName or "*"), kind (system|workgroup|task|location), type,
     * bizId, action, time (ms), data (of a task message: a path in this folder or a URL), userData,
     * count, isUpdate, taskMode}]; the user's messages of one kind.
     */
    private List<PubDef.GwMessage> messages(String user, String kind, StringBuffer err) {
        try {
            File file = new File(dir, "messages.json");
            JSONArray all = file.exists()
                    ? JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
            List<PubDef.GwMessage> list = new ArrayList<>();
            for (int i = 0; i < all.size(); i++) {
                JSONObject row = all.getJSONObject(i);
                String to = row.getString("to");
                if (kind.equals(row.getString("kind")) && ("*".equals(to) || user.equals(to))) {
                    PubDef.GwMessage msg = row.toJavaObject(PubDef.GwMessage.class);
                    if ("task".equals(kind) && msg.data != null) {
                        msg.data = url(msg.data);
                    }
                    list.add(msg);
                }
            }
            return list;
        } catch (Exception e) {
            err.append("服务器无法连接");
            return null;
        }
    }

    /** The user's messages of one kind that the user has not confirmed yet. */
    private boolean newMessages(String kind, List<PubDef.GwMessage> out, StringBuffer err) {
        String[] user = sessionUser(err);
        List<PubDef.GwMessage> list = user == null ? null : messages(user[0], kind, err);
        if (list == null) {
            return false;
        }
        Set<String> confirmed = confirmed(user[0]);
        for (PubDef.GwMessage msg : list) {
            if (!confirmed.contains(msg.id)) {
                out.add(msg);
            }
        }
        return true;
    }

    /** confirmed.txt: loginName,messageId */
    private Set<String> confirmed(String user) {
        Set<String> ids = new HashSet<>();
        for (String[] row : rowsOrEmpty("confirmed.txt")) {
            if (row[0].equals(user)) {
                ids.add(row[1]);
            }
        }
        return ids;
    }

    public synchronized boolean getSystemMessageFromServer(List<PubDef.GwMessage> out, StringBuffer err) {
        err.setLength(0);
        return newMessages("system", out, err);
    }

    public synchronized boolean getWorkGroupMessageFromServer(List<PubDef.GwMessage> out, StringBuffer err) {
        err.setLength(0);
        return newMessages("workgroup", out, err);
    }

    public synchronized boolean getLocMessageFromServer(List<PubDef.GwMessage> out, StringBuffer err) {
        err.setLength(0);
        return newMessages("location", out, err);
    }

    /** The newest unconfirmed task message; msg stays empty when there is none. */
    public synchronized boolean getLastTaskMessage(PubDef.GwMessage msg, StringBuffer err) {
        err.setLength(0);
        List<PubDef.GwMessage> list = new ArrayList<>();
        if (!newMessages("task", list, err)) {
            return false;
        }
        PubDef.GwMessage last = null;
        for (PubDef.GwMessage m : list) {
            if (last == null || time(m) > time(last)) {
                last = m;
            }
        }
        if (last != null) {
            msg.id = last.id;
            msg.bizId = last.bizId;
            msg.action = last.action;
            msg.type = last.type;
            msg.data = last.data;
            msg.userData = last.userData;
            msg.time = last.time;
            msg.count = last.count;
            msg.isUpdate = last.isUpdate;
            msg.taskMode = last.taskMode;
        }
        return true;
    }

    private static long time(PubDef.GwMessage msg) {
        try {
            return Long.parseLong(msg.time);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The user's task messages of a business newer than time. */
    public synchronized boolean getTaskMessageByBizIdAndTime(String bizId, long time, List<PubDef.GwMessage> out, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        List<PubDef.GwMessage> list = user == null ? null : messages(user[0], "task", err);
        if (list == null) {
            return false;
        }
        for (PubDef.GwMessage msg : list) {
            if (bizId.equals(msg.bizId) && time(msg) > time) {
                out.add(msg);
            }
        }
        return true;
    }

    /** ids: comma-joined message ids, not sent again afterwards. */
    public synchronized boolean confirmMessage(String ids, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        if (user == null) {
            return false;
        }
        Set<String> confirmed = confirmed(user[0]);
        try {
            for (String id : ids.split(",")) {
                if (!id.isEmpty() && confirmed.add(id)) {
                    append("confirmed.txt", user[0] + "," + id);
                }
            }
            return true;
        } catch (IOException e) {
            err.append("服务器无法连接");
            return false;
        }
    }

    // ---- 配置化任务 ----

    /** configtasks.txt: lowerId,name,package path,users(|),areaCode,taskMode; the user's tasks. */
    private List<String[]> configTasks(StringBuffer err) {
        String[] user = sessionUser(err);
        List<String[]> rows = user == null ? null : rows("configtasks.txt", err);
        if (rows == null) {
            return null;
        }
        List<String[]> mine = new ArrayList<>();
        for (String[] row : rows) {
            if (inList(row[3], user[0])) {
                mine.add(row);
            }
        }
        return mine;
    }

    public synchronized boolean getConfigTaskList(List<LownerConfigInfo> out, boolean withDetail, StringBuffer err) {
        err.setLength(0);
        List<String[]> rows = configTasks(err);
        if (rows == null) {
            return false;
        }
        for (String[] row : rows) {
            LownerConfigInfo info = new LownerConfigInfo();
            info.lowerId = row[0];
            info.configTaskName = row[1];
            info.areaCode = row[4];
            out.add(info);
        }
        return true;
    }

    /** Package URLs of the user's tasks that the client does not hold (ids: JSON array of lowerIds). */
    public synchronized boolean getConfigTaskDbUrls(String ids, List<PubDef.GwMessage> out, StringBuffer err) {
        err.setLength(0);
        List<String[]> rows = configTasks(err);
        if (rows == null) {
            return false;
        }
        List<String> held = JSON.parseArray(ids, String.class);
        for (String[] row : rows) {
            if (!held.contains(row[0])) {
                PubDef.GwMessage msg = new PubDef.GwMessage();
                msg.bizId = row[0];
                msg.data = url(row[2]);
                msg.taskMode = Integer.parseInt(row[5]);
                msg.action = PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue();
                out.add(msg);
            }
        }
        return true;
    }

    /**
     * 服务器上一个图斑的字段值：取该任务最近一次上传的库中的这一行，没有时取任务包中的；
     * fieldNames 为逗号分隔的字段名，为空时取全部字段
     */
    public synchronized boolean getCloudTaskInfo(String bizId, String fid, String fieldNames, Map<String, String> out, StringBuffer err) {
        err.setLength(0);
        List<String[]> tasks = configTasks(err);
        if (tasks == null) {
            return false;
        }
        for (String[] task : tasks) {
            if (!task[0].equals(bizId)) {
                continue;
            }
            List<String> dbs = new ArrayList<>();
            List<String[]> uploads = rows("uploads.txt", new StringBuffer());
            if (uploads != null) {
                for (String[] upload : uploads) {
                    if ("configtask".equals(upload[1]) && bizId.equals(upload[2])) {
                        dbs.add(0, upload[3]);
                    }
                }
            }
            dbs.add(task[2]);
            for (String db : dbs) {
                if (readTuban(new File(dir, db), fid, fieldNames, out)) {
                    return true;
                }
            }
            err.append("服务器上没有该图斑：").append(fid);
            return false;
        }
        err.append("无此任务：").append(bizId);
        return false;
    }

    private static boolean readTuban(File db, String fid, String fieldNames, Map<String, String> out) {
        if (!db.exists()) {
            return false;
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor tables = database.rawQuery("select f_tablename from table_info", null)) {
            while (tables.moveToNext()) {
                try (Cursor row = database.query("\"" + tables.getString(0) + "\"", null, "f_id = ?", new String[]{fid}, null, null, null)) {
                    if (row.moveToFirst()) {
                        for (int i = 0; i < row.getColumnCount(); i++) {
                            if (fieldNames == null || inList(fieldNames.replace(',', '|'), row.getColumnName(i))) {
                                out.put(row.getColumnName(i), row.getString(i));
                            }
                        }
                        return true;
                    }
                }
            }
            return false;
        } finally {
            database.close();
        }
    }

    // ---- 条件任务 ----

    /**
     * conditions.json: [{id, bizId, tbbh, shape (WKT, WGS84), lon, lat (centre), status (1 未下发,
     * 2 已下发), details: [text...]}]; null with the error when it can't be read.
     */
    private JSONArray missions(StringBuffer err) {
        if (sessionUser(err) == null) {
            return null;
        }
        try {
            File file = new File(dir, "conditions.json");
            return file.exists() ? JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
        } catch (Exception e) {
            err.append("服务器无法连接");
            return null;
        }
    }

    private static JSONObject mission(JSONArray missions, String bizId, String id, StringBuffer err) {
        for (int i = 0; i < missions.size(); i++) {
            JSONObject row = missions.getJSONObject(i);
            if (bizId.equals(row.getString("bizId")) && id.equals(row.getString("id"))) {
                return row;
            }
        }
        err.append("图斑不存在：").append(id);
        return null;
    }

    /** The missions of one task; out is replaced (the location is not used to choose them). */
    public synchronized boolean getConditionsList(List<ConditionsMission> out, String bizId, double lat, double lon, StringBuffer err) {
        err.setLength(0);
        JSONArray missions = missions(err);
        if (missions == null) {
            return false;
        }
        out.clear();
        for (int i = 0; i < missions.size(); i++) {
            JSONObject row = missions.getJSONObject(i);
            if (bizId.equals(row.getString("bizId"))) {
                ConditionsMission mission = new ConditionsMission();
                mission.id = row.getString("id");
                mission.bizId = bizId;
                mission.tbbh = row.getString("tbbh");
                mission.shape = row.getString("shape");
                mission.center.dLon = row.getDoubleValue("lon");
                mission.center.dLat = row.getDoubleValue("lat");
                mission.status = row.getIntValue("status");
                out.add(mission);
            }
        }
        return true;
    }

    /** The mission's detail lines (out is replaced): its number, its release state, then its details. */
    public synchronized boolean getConditionsDetails(List<String> out, String bizId, String id, StringBuffer err) {
        err.setLength(0);
        JSONArray missions = missions(err);
        JSONObject row = missions == null ? null : mission(missions, bizId, id, err);
        if (row == null) {
            return false;
        }
        out.clear();
        out.add("图斑编号：" + row.getString("tbbh"));
        out.add("下发状态：" + (row.getIntValue("status") == 1 ? "未下发" : "已下发"));
        JSONArray details = row.getJSONArray("details");
        for (int i = 0; details != null && i < details.size(); i++) {
            out.add(details.getString(i));
        }
        return true;
    }

    /** Releases a mission (again): its stored status becomes 2. */
    public synchronized boolean releaseConditions(String bizId, String id, StringBuffer err) {
        err.setLength(0);
        JSONArray missions = missions(err);
        JSONObject row = missions == null ? null : mission(missions, bizId, id, err);
        if (row == null) {
            return false;
        }
        row.put("status", 2);
        try {
            Files.write(new File(dir, "conditions.json").toPath(), JSON.toJSONString(missions, true).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            err.append("服务器无法连接");
            return false;
        }
    }

    // ---- 业务数据 ----

    /** bizs.txt: id,name,order */
    public synchronized boolean getTaskBizList(List<TaskBiz> out, StringBuffer err) {
        err.setLength(0);
        List<String[]> rows = sessionUser(err) == null ? null : rows("bizs.txt", err);
        if (rows == null) {
            return false;
        }
        for (String[] row : rows) {
            TaskBiz biz = new TaskBiz();
            biz.setId(row[0]);
            biz.setName(row[1]);
            biz.setOrder(Integer.parseInt(row[2]));
            out.add(biz);
        }
        return true;
    }

    /** projects.txt: id,name,users(|); the user's general task projects. */
    public synchronized boolean getMyYbrwPrjList(List<TaskPrj> out, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        List<String[]> rows = user == null ? null : rows("projects.txt", err);
        if (rows == null) {
            return false;
        }
        for (String[] row : rows) {
            if (inList(row[2], user[0])) {
                TaskPrj prj = new TaskPrj();
                prj.setId(row[0]);
                prj.setName(row[1]);
                out.add(prj);
            }
        }
        return true;
    }

    /** landgrades.txt: code,name */
    public synchronized boolean getLandGradeLabel(List<LandGradeEntity> out, StringBuffer err) {
        err.setLength(0);
        List<String[]> rows = sessionUser(err) == null ? null : rows("landgrades.txt", err);
        if (rows == null) {
            return false;
        }
        for (String[] row : rows) {
            LandGradeEntity grade = new LandGradeEntity();
            grade.code = row[0];
            grade.name = row[1];
            out.add(grade);
        }
        return true;
    }

    /** config.txt regionVersion / regionDb */
    public synchronized boolean getRegionDbInfoFromServer(PubDef.VersionEntity version, StringBuffer err) {
        err.setLength(0);
        if (sessionUser(err) == null) {
            return false;
        }
        version.version = config("regionVersion");
        version.url = url(config("regionDb"));
        return true;
    }

    /** config.txt autoLoadNum; 0 when it is not set. */
    public synchronized int getAutoLoadNumConfig(StringBuffer err) {
        err.setLength(0);
        if (sessionUser(err) == null) {
            return 0;
        }
        String num = config("autoLoadNum");
        return num.isEmpty() ? 0 : Integer.parseInt(num);
    }

    /** config.txt ossBucket / ossEndpoint; no bucket: no grant */
    public synchronized boolean getapplyOSS(PubDef.ApplyOss oss, StringBuffer err) {
        err.setLength(0);
        if (sessionUser(err) == null) {
            return false;
        }
        oss.bucket = config("ossBucket");
        oss.endpoint = config("ossEndpoint");
        if (oss.bucket.isEmpty()) {
            err.append("未开通对象存储");
            return false;
        }
        return true;
    }

    /**
     * lists.json: {"imageSources":[...], "roles":[{..., "users":[loginName...]}], "cloudQueryItems":[...],
     * "cloudAnalyseItems":[...], "photoConfigs":[...]}; out is replaced by the user's entries, as JSON objects.
     */
    private boolean list(String key, List<Object> out, StringBuffer err) {
        String[] user = sessionUser(err);
        if (user == null) {
            return false;
        }
        try {
            JSONObject lists = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "lists.json").toPath()), StandardCharsets.UTF_8));
            JSONArray items = lists.getJSONArray(key);
            out.clear();
            for (int i = 0; items != null && i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONArray users = item.getJSONArray("users");
                if (users == null || users.contains(user[0])) {
                    out.add(item);
                }
            }
            return true;
        } catch (Exception e) {
            err.append("服务器无法连接");
            return false;
        }
    }

    public synchronized boolean getImageSourceListFromServer(List<Object> out, StringBuffer err) {
        err.setLength(0);
        return list("imageSources", out, err);
    }

    /** The session user's roles. */
    public synchronized boolean getRoleList(List<Object> out, StringBuffer err) {
        err.setLength(0);
        return list("roles", out, err);
    }

    /** type 0: cloud query items, 1: cloud analyse items. */
    public synchronized boolean getCloudQueryItems(List<Object> out, int type, StringBuffer err) {
        err.setLength(0);
        return list(type == 0 ? "cloudQueryItems" : "cloudAnalyseItems", out, err);
    }

    public synchronized boolean getConfig(List<Object> out, StringBuffer err) {
        err.setLength(0);
        return list("photoConfigs", out, err);
    }

    // ---- 文件 ----

    /** An OBS object URL (obs://bucket/key) as a download URL into obs/; other URLs get "". */
    public synchronized String getObsUrl(String url, StringBuffer err) {
        err.setLength(0);
        if (url == null || !url.startsWith("obs://")) {
            return "";
        }
        File file = new File(dir, "obs/" + url.substring("obs://".length()));
        if (!file.exists()) {
            err.append("对象不存在：").append(url);
            return "";
        }
        return file.toURI().toString();
    }

    public boolean downloadSamllFile(File file, StringBuffer err, String url) {
        err.setLength(0);
        try {
            copyUrl(url, file);
            return true;
        } catch (IOException e) {
            file.delete();
            err.append("下载失败：").append(e.getMessage());
            return false;
        }
    }

    // ---- 图库 ----

    /** galleries.txt: id,loginName,...; deleting an absent gallery succeeds. */
    public synchronized boolean delGalleryFromServer(String id, StringBuffer err) {
        err.setLength(0);
        return deleteRows("galleries.txt", 0, id, err);
    }

    /** flyresults.txt: id,galleryId,... */
    public synchronized boolean deleteFlyResults(String galleryId, StringBuffer err) {
        err.setLength(0);
        return deleteRows("flyresults.txt", 1, galleryId, err);
    }

    private boolean deleteRows(String name, int column, String value, StringBuffer err) {
        if (sessionUser(err) == null) {
            return false;
        }
        List<String[]> kept = new ArrayList<>();
        for (String[] row : rowsOrEmpty(name)) {
            if (!row[column].equals(value)) {
                kept.add(row);
            }
        }
        try {
            write(name, kept);
            return true;
        } catch (IOException e) {
            err.append("服务器无法连接");
            return false;
        }
    }

    // ---- 云查询 ----

    /**
     * cloud.txt: id,loginName,requestId,tag,typeMark,bh,requestTime,parentId,result path; the
     * user's queries whose result file is there and that were not reported (reported.txt).
     */
    public synchronized boolean getCloudResult(List<CloudService> out, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        if (user == null) {
            return false;
        }
        Set<String> reported = new HashSet<>();
        for (String[] row : rowsOrEmpty("reported.txt")) {
            reported.add(row[0]);
        }
        for (String[] row : rowsOrEmpty("cloud.txt")) {
            if (row[1].equals(user[0]) && !reported.contains(row[0]) && new File(dir, row[8]).exists()) {
                CloudService cloud = new CloudService();
                cloud.id = row[0];
                cloud.requestId = row[2];
                cloud.tag = row[3];
                cloud.typeMark = Integer.parseInt(row[4]);
                cloud.bh = row[5];
                cloud.requestTime = row[6];
                cloud.parentId = row[7];
                cloud.url = url(row[8]);
                out.add(cloud);
            }
        }
        return true;
    }

    /** The result db of a query into CLOUD_TEMP_PATH/<id>.db */
    public boolean downloadCloudResult(String id, String url, StringBuffer err) {
        err.setLength(0);
        return downloadSamllFile(new File(SurveyApp.CLOUD_TEMP_PATH, id + ".db"), err, url);
    }

    /** The PDF result of the query with this requestId and tag into dir/name. */
    public synchronized boolean downloadCloudAnalysePdf(String dirPath, String name, int typeMark, String requestId, String tag, StringBuffer err) {
        err.setLength(0);
        for (String[] row : rowsOrEmpty("cloud.txt")) {
            if (row[2].equals(requestId) && row[3].equals(tag) && row[4].equals(String.valueOf(typeMark))) {
                return downloadSamllFile(new File(dirPath, name), err, url(row[8]));
            }
        }
        err.append("无分析结果：").append(requestId).append(tag);
        return false;
    }

    /** reported.txt: ids of results the client has received. */
    public synchronized boolean reportCloud(List<String> ids, StringBuffer err) {
        err.setLength(0);
        if (sessionUser(err) == null) {
            return false;
        }
        try {
            for (String id : ids) {
                append("reported.txt", id);
            }
            return true;
        } catch (IOException e) {
            err.append("服务器无法连接");
            return false;
        }
    }

    /**
     * A new query of one service. The point must lie in one of the user's areas (users.txt, bounds
     * from the region db); cloud.txt gets the row with result path cloud/<id>.db (there once the
     * query is analysed) and the request goes to cloud/<id>.json. Answers the area and the new id.
     */
    public synchronized boolean addNewCloudQuery(String id, String nodeId, String requestId, String tag, int typeMark, String bh,
                                                 String json, double lon, double lat, CloudMod mod, StringBuffer areaCode,
                                                 StringBuffer locationName, StringBuffer returnId, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        if (user == null) {
            return false;
        }
        RegionEntity area = null;
        for (String granted : user[4].split("\\|")) {
            List<RegionEntity> found = regions("f_code = ?", granted.split(":")[0], err);
            if (found == null) {
                return false;
            }
            for (RegionEntity region : found) {
                if (lon > region.getXmin() && lon < region.getXmax() && lat > region.getYmin() && lat < region.getYmax()) {
                    area = region;
                }
            }
        }
        if (area == null) {
            err.append("查询位置不在您的云查询权限范围内");
            return false;
        }
        String serverId = UUID.randomUUID().toString();
        try {
            new File(dir, "cloud").mkdirs();
            Files.write(new File(dir, "cloud/" + serverId + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
            append("cloud.txt", join(new String[]{serverId, user[0], requestId, tag, String.valueOf(typeMark), bh,
                    Constant.SDF_REQUESTTIME_DB.format(new Date()), "", "cloud/" + serverId + ".db"}));
        } catch (IOException e) {
            err.append("服务器无法连接");
            return false;
        }
        areaCode.setLength(0);
        areaCode.append(area.getCode());
        locationName.setLength(0);
        locationName.append(area.getName());
        returnId.setLength(0);
        returnId.append(serverId);
        return true;
    }

    // ---- 行政区 ----

    /** Rows of the region db (config.txt regionDb) matching where; sub-regions are those whose f_pcode is the code. */
    private List<RegionEntity> regions(String where, String arg, StringBuffer err) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(new File(dir, config("regionDb")).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.rawQuery("select f_code, f_name, f_lon, f_lat, f_xmin, f_ymin, f_xmax, f_ymax from region where " + where, new String[]{arg});
            List<RegionEntity> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                RegionEntity region = new RegionEntity();
                region.setCode(cursor.getString(0));
                region.setName(cursor.getString(1));
                region.setLon(cursor.getDouble(2));
                region.setLat(cursor.getDouble(3));
                region.setXmin(cursor.getDouble(4));
                region.setYmin(cursor.getDouble(5));
                region.setXmax(cursor.getDouble(6));
                region.setYmax(cursor.getDouble(7));
                list.add(region);
            }
            return list;
        } catch (Exception e) {
            err.append("服务器无法连接");
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /** The work areas of the user's config task (configtasks.txt areaCode, '|'-joined) with their sub-regions. */
    public synchronized boolean getRegionesByTaskId(String bizId, List<RegionEntity> out, StringBuffer err) {
        err.setLength(0);
        List<String[]> tasks = configTasks(err);
        if (tasks == null) {
            return false;
        }
        for (String[] task : tasks) {
            if (task[0].equals(bizId)) {
                for (String code : task[4].split("\\|")) {
                    List<RegionEntity> found = regions("f_code = ?", code, err);
                    if (found == null) {
                        return false;
                    }
                    for (RegionEntity region : found) {
                        List<RegionEntity> subs = regions("f_pcode = ?", code, err);
                        if (subs == null) {
                            return false;
                        }
                        region.getRegionEntityList().addAll(subs);
                        out.add(region);
                    }
                }
                return true;
            }
        }
        err.append("任务不存在：").append(bizId);
        return false;
    }

    // ---- 导航：目的地换算到地图应用的坐标系 ----

    /** WGS84 → GCJ-02 (Gaode), in place; points outside China have no offset there and are refused. */
    public boolean getGaoDe(PubDef.GwPoint point, StringBuffer err) {
        err.setLength(0);
        if (point.dLon < 72.004 || point.dLon > 137.8347 || point.dLat < 0.8293 || point.dLat > 55.8271) {
            err.append("目的地不在国内");
            return false;
        }
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double x = point.dLon - 105.0;
        double y = point.dLat - 35.0;
        double common = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = point.dLat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        point.dLat += dLat * 180.0 / ((a * (1 - ee)) / (magic * Math.sqrt(magic)) * Math.PI);
        point.dLon += dLon * 180.0 / (a / Math.sqrt(magic) * Math.cos(radLat) * Math.PI);
        return true;
    }

    /** WGS84 → BD-09 (Baidu), in place. */
    public boolean getBaiDu(PubDef.GwPoint point, StringBuffer err) {
        err.setLength(0);
        if (!getGaoDe(point, err)) {
            return false;
        }
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(point.dLon * point.dLon + point.dLat * point.dLat) + 0.00002 * Math.sin(point.dLat * xPi);
        double theta = Math.atan2(point.dLat, point.dLon) + 0.000003 * Math.cos(point.dLon * xPi);
        point.dLon = z * Math.cos(theta) + 0.0065;
        point.dLat = z * Math.sin(theta) + 0.006;
        return true;
    }

    // ---- 视频请求、分享 ----

    /** videorequests.txt: id,loginName,bizId,tubanId,tubanNumber,requestTime,requestType */
    public synchronized boolean addVideoRequest(VideoRequest request, StringBuffer outId, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        if (user == null) {
            return false;
        }
        String id = UUID.randomUUID().toString();
        try {
            append("videorequests.txt", join(new String[]{id, user[0], request.bizId, request.tubanId, request.tubanNumber,
                    request.requestTime, String.valueOf(request.requestType)}));
        } catch (IOException e) {
            err.append("服务器无法连接");
            return false;
        }
        outId.append(id);
        return true;
    }

    /** shares.txt: id,sharer loginName,target,status (1 shared, 2 cancelled); only the sharer cancels. */
    public synchronized boolean cancelMyShareTask(String id, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        if (user == null) {
            return false;
        }
        List<String[]> rows = rowsOrEmpty("shares.txt");
        for (String[] row : rows) {
            if (row[0].equals(id) && row[1].equals(user[0])) {
                if ("2".equals(row[3])) {
                    err.append("分享已取消");
                    return false;
                }
                row[3] = "2";
                try {
                    write("shares.txt", rows);
                    return true;
                } catch (IOException e) {
                    err.append("服务器无法连接");
                    return false;
                }
            }
        }
        err.append("没有找到您的分享：").append(id);
        return false;
    }

    /** A file of the server (a file: URL) into dirPath/name. */
    public boolean downloadFile(String url, String name, String dirPath, StringBuffer err) {
        err.setLength(0);
        return downloadSamllFile(new File(dirPath, name), err, url);
    }

    // ---- 上传：对象存储、图库/任务库、轨迹、云盘 ----

    /** Object store: obs/<bucket>/<key>; objects.txt lists bucket,key,size,type of each put. */
    public synchronized boolean putObject(String bucket, String key, File file, int type, StringBuffer err) {
        err.setLength(0);
        try {
            File target = new File(dir, "obs/" + bucket + "/" + key);
            target.getParentFile().mkdirs();
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            append("objects.txt", join(new String[]{bucket, key, String.valueOf(file.length()), String.valueOf(type)}));
            return true;
        } catch (IOException e) {
            err.append("对象存储写入失败：").append(e.getMessage());
            return false;
        }
    }

    /** An uploaded file kept as uploads/<time>_<name>; uploads.txt: loginName,kind,key,path. */
    private boolean storeUpload(String[] user, String kind, String key, File file, StringBuffer err) {
        String path = "uploads/" + System.currentTimeMillis() + "_" + file.getName();
        try {
            new File(dir, "uploads").mkdirs();
            Files.copy(file.toPath(), new File(dir, path).toPath());
            append("uploads.txt", join(new String[]{user[0], kind, key, path}));
            return true;
        } catch (IOException e) {
            err.append("上传失败：").append(e.getMessage());
            return false;
        }
    }

    public synchronized boolean uploadGallery(String id, boolean isAllUpload, File db, Handler handler, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        return user != null && storeUpload(user, "gallery", "", db, err);
    }

    public synchronized boolean uploadOrgGallery(String id, boolean isAllUpload, File db, Handler handler,
                                                 List<OrgNetBackEntity> entities, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        return user != null && storeUpload(user, "org", "", db, err);
    }

    /** The task db of one of the user's config tasks (configtasks.txt). */
    public synchronized boolean uploadConfigTaskGallery(String id, String taskKey, File db, Handler handler, List<OrgNetBackEntity> entities,
                                                        List<XfjbBackEntitiy> xfjbs, StringBuffer err) {
        err.setLength(0);
        List<String[]> tasks = configTasks(err);
        if (tasks == null) {
            return false;
        }
        for (String[] task : tasks) {
            if (task[0].equals(taskKey)) {
                return storeUpload(sessionUser(err), "configtask", taskKey, db, err);
            }
        }
        err.append("无此任务的上传权限：").append(taskKey);
        return false;
    }

    /** A day's track file, kept like an upload (kind track). */
    public synchronized boolean uploadReportLocation(File track, String date, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        return user != null && storeUpload(user, "track", track.getName(), track, err);
    }

    /** jfunboxes.txt: kind (person|organ),loginName,accessKey,secretKey,boxId,folderId */
    private boolean jfunBox(String kind, JFunBoxInfo box, StringBuffer err) {
        String[] user = sessionUser(err);
        if (user == null) {
            return false;
        }
        for (String[] row : rowsOrEmpty("jfunboxes.txt")) {
            if (row[0].equals(kind) && row[1].equals(user[0])) {
                box.setAccessKey(row[2]);
                box.setSecretKey(row[3]);
                box.setBoxId(row[4]);
                box.setFolderId(row[5]);
                return true;
            }
        }
        err.append("未开通云盘");
        return false;
    }

    public synchronized boolean getPersonJFunBoxInfo(JFunBoxInfo box, StringBuffer err) {
        err.setLength(0);
        return jfunBox("person", box, err);
    }

    public synchronized boolean getOrganJFunBoxInfo(JFunBoxInfo box, StringBuffer err) {
        err.setLength(0);
        return jfunBox("organ", box, err);
    }

    /** The cloud box's upload grant (the keys must own the box); jfun/files.txt: fileId,boxId,folderId,path */
    public synchronized String jfunRequestUpload(String accessKey, String secretKey, long boxId, long folderId, String name) throws Exception {
        for (String[] row : rowsOrEmpty("jfunboxes.txt")) {
            if (row[2].equals(accessKey) && row[3].equals(secretKey) && row[4].equals(String.valueOf(boxId))) {
                long fileId = rowsOrEmpty("jfun/files.txt").size() + 1;
                String path = "jfun/" + boxId + "/" + folderId + "/" + fileId + "_" + name;
                new File(dir, path).getParentFile().mkdirs();
                append("jfun/files.txt", join(new String[]{String.valueOf(fileId), String.valueOf(boxId), String.valueOf(folderId), path}));
                JSONObject answer = new JSONObject();
                answer.put("uploadUrl", url(path));
                answer.put("fileId", fileId);
                return answer.toJSONString();
            }
        }
        throw new Exception("云盘鉴权失败");
    }

    /** The file put at an upload URL handed out by jfunRequestUpload. */
    public synchronized String jfunUpload(String uploadUrl, File file) throws Exception {
        for (String[] row : rowsOrEmpty("jfun/files.txt")) {
            if (url(row[3]).equals(uploadUrl)) {
                Files.copy(file.toPath(), new File(dir, row[3]).toPath(), StandardCopyOption.REPLACE_EXISTING);
                return "{\"code\":\"OK\"}";
            }
        }
        return "{\"code\":\"NOT_FOUND\"}";
    }

    /** The download link of a file stored in the box. */
    public synchronized String jfunLink(long boxId, long fileId) throws Exception {
        for (String[] row : rowsOrEmpty("jfun/files.txt")) {
            if (row[0].equals(String.valueOf(fileId)) && row[1].equals(String.valueOf(boxId)) && new File(dir, row[3]).exists()) {
                JSONObject answer = new JSONObject();
                answer.put("url", url(row[3]));
                return answer.toJSONString();
            }
        }
        throw new Exception("云盘文件不存在：" + fileId);
    }

    // ---- 扫码 ----

    /** qrlogin.txt: key,loginName (empty until confirmed); the session user confirms a web login. */
    public synchronized boolean loginQRCode(String key, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        if (user == null) {
            return false;
        }
        List<String[]> rows = rowsOrEmpty("qrlogin.txt");
        for (String[] row : rows) {
            if (row[0].equals(key) && row[1].isEmpty()) {
                row[1] = user[0];
                try {
                    write("qrlogin.txt", rows);
                    return true;
                } catch (IOException e) {
                    err.append("服务器无法连接");
                    return false;
                }
            }
        }
        err.append("二维码已失效");
        return false;
    }

    /** workgroups.txt: id,name,members(|); content is "workGroup:<id>". */
    public synchronized boolean applyWorkGroupByQRCode(String content, StringBuffer err) {
        err.setLength(0);
        String[] user = sessionUser(err);
        if (user == null) {
            return false;
        }
        String id = content.substring(content.indexOf(':') + 1);
        List<String[]> rows = rowsOrEmpty("workgroups.txt");
        for (String[] row : rows) {
            if (row[0].equals(id)) {
                if (inList(row[2], user[0])) {
                    err.append("已在该工作群中");
                    return false;
                }
                row[2] = row[2].isEmpty() ? user[0] : row[2] + "|" + user[0];
                try {
                    write("workgroups.txt", rows);
                    return true;
                } catch (IOException e) {
                    err.append("服务器无法连接");
                    return false;
                }
            }
        }
        err.append("工作群不存在");
        return false;
    }

    /** A user by user id or login name; friends.txt: loginName,friend's userId. Unknown: id stays empty. */
    public synchronized boolean searchWorkGroupInfoToServer(String content, Personal personal, StringBuffer err) {
        err.setLength(0);
        String[] me = sessionUser(err);
        List<String[]> users = me == null ? null : rows("users.txt", err);
        if (users == null) {
            return false;
        }
        for (String[] user : users) {
            if (user[2].equals(content) || user[0].equals(content)) {
                personal.setId(user[2]);
                personal.setName(user[0]);
                for (String[] friend : rowsOrEmpty("friends.txt")) {
                    if (friend[0].equals(me[0]) && friend[1].equals(user[2])) {
                        personal.setMyFriend(true);
                    }
                }
            }
        }
        return true;
    }
}
