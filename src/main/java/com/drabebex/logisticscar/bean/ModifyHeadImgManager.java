/*
 * Job that posts a prepared multipart body to a given URL with a new Apache HttpClient on each
 * run. The response body is kept in jsonString for the callback, and success is set from whether
 * that body is non-empty, not from the status code; any exception marks the job failed.
 */
package com.drabebex.logisticscar.bean;

import android.text.TextUtils;
import android.util.Log;

import com.drabebex.logisticscar.asyncjob.AsyncJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ModifyHeadImgManager extends AsyncJob {
    private static final String TAG = "ModifyHeadImgManager";
    private String url;
    private MultipartEntity mulentity;

    public ModifyHeadImgManager(JobCallback callback,
                                MultipartEntity mulentity, String url) {
        super(callback);
        this.url = url;
        this.mulentity = mulentity;

    }

    @Override
    public void execute() {
        super.execute();
        HttpClient httpclient = new DefaultHttpClient();
        try {
            httpclient.getParams().setParameter(
                    CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(mulentity);
            HttpResponse response = httpclient.execute(httpPost);
            // Decoded as UTF-8; if reading throws, jsonString keeps its earlier value.
            String entity = EntityUtils
                    .toString(response.getEntity(), "utf-8");
            Log.d(TAG, "code:" + entity);
            this.jsonString = entity;
            // TextUtils.isEmpty is true for null and for an empty string, so either one counts as
            // failure.
            if (!TextUtils.isEmpty(jsonString)) {
                setSuccess(true);
            } else {
                setSuccess(false);
            }
        } catch (Exception e) {
            setSuccess(false);
        } finally {
            // Runs on both paths, releasing the connections of this per-run client.
            httpclient.getConnectionManager().shutdown();
        }

    }

}
