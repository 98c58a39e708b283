// Stand-in for the survey server and its client (the server's protocol is not in the given code):
// an in-process server over one state folder. The folder is the system property
// "survey.server.dir" (default: the app's files/server); when it is empty it is seeded from
// "survey.server.seed" (default: stubs/server). Every answer is computed from the files there and
// the request. Files (rows are comma-separated, '#' lines skipped):
// users.txt, apps.txt, session.txt (written by login), servers.txt, config.txt (key,value),
// messages.json, lists.json, confirmed.txt, configtasks.txt, bizs.txt, projects.txt, landgrades.txt,
// galleries.txt, flyresults.txt, cloud.txt, reported.txt, qrlogin.txt, workgroups.txt,
// friends.txt, locations.txt, invented.txt, heartbeat.txt (written), and the downloads apk/,
// packages/, region/, enum/, cloud/, obs/, interest/.
package com.garralin.cloudquery_leader_chq.app;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudService;
import com.garralin.cloudquery_leader_chq.cloud.bean.LandGradeEntity;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class SurveyLogic {
    private final File dir;
    // 当前连接的服务器地址，由 getAppServerUrl / getIpInfoFromServerUrl 设定
    private String serverUrl;

    public SurveyLogic(Context context) {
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

    /** users.txt: loginName,password,userId,tel,areas(code:name|...),granted app codes(code|...) */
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
        for (String area : user[4].split("\\|")) {
            if (area.contains(":")) {
                PubDef.AreaEntity entity = new PubDef.AreaEntity();
                entity.countyCode = area.substring(0, area.indexOf(':'));
                entity.countyName = area.substring(area.indexOf(':') + 1);
                areaList.add(entity);
            }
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
        return newMessages("system", out, err);
    }

    public synchronized boolean getWorkGroupMessageFromServer(List<PubDef.GwMessage> out, StringBuffer err) {
        return newMessages("workgroup", out, err);
    }

    public synchronized boolean getLocMessageFromServer(List<PubDef.GwMessage> out, StringBuffer err) {
        return newMessages("location", out, err);
    }

    /** The newest unconfirmed task message; msg stays empty when there is none. */
    public synchronized boolean getLastTaskMessage(PubDef.GwMessage msg, StringBuffer err) {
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

    // ---- 业务数据 ----

    /** bizs.txt: id,name,order */
    public synchronized boolean getTaskBizList(List<TaskBiz> out, StringBuffer err) {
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
        if (sessionUser(err) == null) {
            return false;
        }
        version.version = config("regionVersion");
        version.url = url(config("regionDb"));
        return true;
    }

    /** config.txt autoLoadNum; 0 when it is not set. */
    public synchronized int getAutoLoadNumConfig(StringBuffer err) {
        if (sessionUser(err) == null) {
            return 0;
        }
        String num = config("autoLoadNum");
        return num.isEmpty() ? 0 : Integer.parseInt(num);
    }

    /** config.txt ossBucket / ossEndpoint */
    public synchronized boolean getapplyOSS(PubDef.ApplyOss oss, StringBuffer err) {
        if (sessionUser(err) == null) {
            return false;
        }
        oss.bucket = config("ossBucket");
        oss.endpoint = config("ossEndpoint");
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
        return list("imageSources", out, err);
    }

    /** The session user's roles. */
    public synchronized boolean getRoleList(List<Object> out, StringBuffer err) {
        return list("roles", out, err);
    }

    /** type 0: cloud query items, 1: cloud analyse items. */
    public synchronized boolean getCloudQueryItems(List<Object> out, int type, StringBuffer err) {
        return list(type == 0 ? "cloudQueryItems" : "cloudAnalyseItems", out, err);
    }

    public synchronized boolean getConfig(List<Object> out, StringBuffer err) {
        return list("photoConfigs", out, err);
    }

    // ---- 文件 ----

    /** An OBS object URL (obs://bucket/key) as a download URL into obs/; other URLs get "". */
    public synchronized String getObsUrl(String url, StringBuffer err) {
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
        return deleteRows("galleries.txt", 0, id, err);
    }

    /** flyresults.txt: id,galleryId,... */
    public synchronized boolean deleteFlyResults(String galleryId, StringBuffer err) {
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
        return downloadSamllFile(new File(SurveyApp.CLOUD_TEMP_PATH, id + ".db"), err, url);
    }

    /** The PDF result of the query with this requestId and tag into dir/name. */
    public synchronized boolean downloadCloudAnalysePdf(String dirPath, String name, int typeMark, String requestId, String tag, StringBuffer err) {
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

    // ---- 扫码 ----

    /** qrlogin.txt: key,loginName (empty until confirmed); the session user confirms a web login. */
    public synchronized boolean loginQRCode(String key, StringBuffer err) {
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
