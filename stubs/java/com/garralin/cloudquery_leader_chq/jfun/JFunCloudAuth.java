// Stand-in for the JFun cloud-box SDK's authentication: keeps the keys that the uploader calls send
// to the survey-server stand-in (SurveyLogic.jfunRequestUpload checks them against jfunboxes.txt).
package com.garralin.cloudquery_leader_chq.jfun;

public class JFunCloudAuth {
    static String accessKey;
    static String secretKey;

    public static void init(String accessKey, String secretKey) throws Exception {
        if (accessKey == null || secretKey == null) {
            throw new Exception("云盘密钥为空");
        }
        JFunCloudAuth.accessKey = accessKey;
        JFunCloudAuth.secretKey = secretKey;
    }
}
