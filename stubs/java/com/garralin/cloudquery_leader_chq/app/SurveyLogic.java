// Stand-in for the survey server and its client (the server's protocol is not in the given code):
// an in-process server over one state folder. The folder is the system property
// "survey.server.dir" (default: the app's files/server); when it is empty it is seeded from
// "survey.server.seed" (default: stubs/server). Every answer is computed from the files there and
// the request. Files: users.txt, apps.txt, session.txt (written by login), apk/ (downloads).
package com.garralin.cloudquery_leader_chq.app;

import android.content.Context;

import com.garralin.cloudquery_leader_chq.wyjz.bean.AppChooseBean;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SurveyLogic {
    private final File dir;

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
}
