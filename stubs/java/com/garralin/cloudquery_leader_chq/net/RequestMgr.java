// Stand-in for the app's REST client of the survey server (its protocol is not in the app's code):
// answers from the server state folder that urlPrefix points at (SurveyLogic.getUrlPrefix(), a
// file: URL). Files: interest/points.json ({"total":n,"data":[groups]}), enum/info.json
// ({"version":n,"path":"enum/EUMN.DB"}).
package com.garralin.cloudquery_leader_chq.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

public class RequestMgr {
    private static final RequestMgr INSTANCE = new RequestMgr();

    public static RequestMgr getInstance() {
        return INSTANCE;
    }

    private static JSONObject read(String urlPrefix, String path) throws Exception {
        File file = new File(new URI(urlPrefix).resolve(path));
        return JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** One page (1-based) of interest point groups; total is the number of all groups. */
    public Observable<String> fetchInterestPoints(final String urlPrefix, final int page, final int size) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                JSONArray groups = read(urlPrefix, "interest/points.json").getJSONArray("data");
                int from = Math.min((page - 1) * size, groups.size());
                JSONObject answer = new JSONObject();
                answer.put("total", groups.size());
                answer.put("data", new JSONArray(groups.subList(from, Math.min(from + size, groups.size()))));
                return answer.toJSONString();
            }
        });
    }

    /** The enum db's path and version when the server's is newer than version, else data null. */
    public Observable<String> fetchEumnInfo(final String urlPrefix, final int version) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                JSONObject info = read(urlPrefix, "enum/info.json");
                JSONObject answer = new JSONObject();
                answer.put("code", 0);
                if (info.getIntValue("version") > version) {
                    JSONObject data = new JSONObject();
                    data.put("version", info.getIntValue("version"));
                    data.put("path", new URI(urlPrefix).resolve(info.getString("path")).toString());
                    answer.put("data", data);
                }
                return answer.toJSONString();
            }
        });
    }
}
