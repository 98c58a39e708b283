// Stand-in for the object storage client (the OSS/OBS SDKs): puts go to the survey-server
// stand-in's object store (SurveyLogic.putObject: obs/<bucket>/<key>, listed in objects.txt), at once
// on the calling thread.
package com.garralin.cloudquery_leader_chq.app;

import android.content.Context;

import java.io.File;

public class OSSAndOBS {
    private final SurveyLogic server;
    private final PubDef.ApplyOss applyOss;
    private OnOSSAndOBSListener listener;

    public interface OnOSSAndOBSListener {
        void onSuccess();

        void onFailure(String error);
    }

    public OSSAndOBS(Context context, PubDef.ApplyOss applyOss) {
        this.server = SurveyLogic.running();
        this.applyOss = applyOss;
    }

    public PubDef.ApplyOss getApplyOss() {
        return applyOss;
    }

    public void setOnOSSAndOBSListener(OnOSSAndOBSListener listener) {
        this.listener = listener;
    }

    /** key: the object key (the media's server path); type: the media type. */
    public void putFile(String localPath, String key, int type) {
        StringBuffer err = new StringBuffer();
        if (server.putObject(applyOss.bucket, key, new File(localPath), type, err)) {
            listener.onSuccess();
        } else {
            listener.onFailure(err.toString());
        }
    }

    /** Ends the upload session; the stand-in holds nothing open. */
    public void uploadFinish() {
    }
}
