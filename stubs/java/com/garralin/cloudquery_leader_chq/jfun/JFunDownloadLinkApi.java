// Stand-in for the JFun cloud-box SDK's download links: {"url": ...} of a stored file, a file: URL
// into the survey-server stand-in's jfun/ folder.
package com.garralin.cloudquery_leader_chq.jfun;

import com.garralin.cloudquery_leader_chq.app.SurveyLogic;

public class JFunDownloadLinkApi {
    public static String createDownloadLink(long boxId, long fileId, String linkType, String expireType, String password, String role) throws Exception {
        return SurveyLogic.running().jfunLink(boxId, fileId);
    }

    public static String createSimpleDownloadLink(long boxId, long fileId, String password) throws Exception {
        return SurveyLogic.running().jfunLink(boxId, fileId);
    }
}
