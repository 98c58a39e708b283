// Stand-in for the JFun cloud-box SDK's uploader: asks the survey-server stand-in for an upload URL
// ({"uploadUrl","fileId"}) and puts the file there ({"code":"OK"}); files are kept under jfun/.
package com.garralin.cloudquery_leader_chq.jfun;

import com.garralin.cloudquery_leader_chq.app.SurveyLogic;

import java.io.File;

public class JFunFileUploader {
    public static String requestUpload(long boxId, long folderId, String fileName, long size) throws Exception {
        return SurveyLogic.running().jfunRequestUpload(JFunCloudAuth.accessKey, JFunCloudAuth.secretKey, boxId, folderId, fileName);
    }

    public static String uploadFile(String uploadUrl, File file) throws Exception {
        return SurveyLogic.running().jfunUpload(uploadUrl, file);
    }
}
