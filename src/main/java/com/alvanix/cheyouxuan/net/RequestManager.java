/*
 * Sends HTTP requests through one shared OkHttp client and hands each outcome to a ReqCallBack on
 * the main thread. requestAsyn builds a GET with query parameters or a form POST, and uploadFile
 * builds a multipart POST. Both pass their URL through serverUrl, which applies the cyx.server
 * override, before enqueue dispatches the call. OkHttp finishes the call on its own thread, and
 * successCallBack or failedCallBack posts the result through a Handler bound to the main looper.
 */
package com.alvanix.cheyouxuan.net;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求管理，回调在主线程执行。
 * The system property cyx.server (e.g. http://127.0.0.1:8080), when set, sends every request to
 * that scheme, host and port, keeping the path and query.
 */
public class RequestManager {

    /**
     * Only this value selects GET; any other requestType, not just 1, sends a form POST.
     */
    private static final int TYPE_GET = 0;
    private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/jpeg");

    /**
     * volatile, so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile RequestManager mInstance;
    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private final Handler okHttpHandler;

    private RequestManager(Context context) {
        okHttpHandler = new Handler(context.getMainLooper());
    }

    public static RequestManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RequestManager.class) {
                if (mInstance == null) {
                    // Keeps the application context, so no activity is held; contexts passed on
                    // later calls are ignored.
                    mInstance = new RequestManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * @param requestType 0: GET，params为查询参数；1: 表单POST
     */
    public <T> void requestAsyn(String actionUrl, int requestType, Map<String, String> paramsMap, ReqCallBack<T> callBack) {
        Request request;
        if (requestType == TYPE_GET) {
            HttpUrl.Builder builder = serverUrl(actionUrl).newBuilder();
            // paramsMap must not be null; an empty map adds nothing, and each entry is encoded and
            // appended after any query already in actionUrl.
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            request = new Request.Builder().url(builder.build()).build();
        } else {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
            request = new Request.Builder().url(serverUrl(actionUrl)).post(body.build()).build();
        }
        enqueue(request, callBack);
    }

    /**
     * 上传文件：userId为表单字段，文件在fileKey下，文件名为fileName
     */
    public <T> void uploadFile(String actionUrl, String userId, String fileKey, String fileName, File file, ReqCallBack<T> callBack) {
        // OkHttp reads the file only when it writes the body, so the file must still exist until
        // the upload is sent; the part is labelled image/jpeg whatever the file holds.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart(fileKey, fileName, RequestBody.create(MEDIA_TYPE_IMAGE, file))
                .build();
        enqueue(new Request.Builder().url(serverUrl(actionUrl)).post(body).build(), callBack);
    }

    private HttpUrl serverUrl(String actionUrl) {
        HttpUrl url = HttpUrl.get(actionUrl);
        // Read on every call, so setting or clearing the property takes effect from the next
        // request on.
        String server = System.getProperty("cyx.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl serverUrl = HttpUrl.get(server);
        // Only scheme, host and port come from cyx.server, and its path is dropped; a server given
        // without a port yields its scheme's default, 80 for http or 443 for https.
        return url.newBuilder().scheme(serverUrl.scheme()).host(serverUrl.host()).port(serverUrl.port()).build();
    }

    private <T> void enqueue(Request request, final ReqCallBack<T> callBack) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failedCallBack(e.toString(), callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read in full before the status check; the failure message then
                    // carries only the status, such as HTTP 500.
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        successCallBack(body, callBack);
                    } else {
                        failedCallBack("HTTP " + response.code(), callBack);
                    }
                } catch (IOException e) {
                    failedCallBack(e.toString(), callBack);
                } finally {
                    response.close();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void successCallBack(final String result, final ReqCallBack<T> callBack) {
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                // T is erased, so this cast does nothing at run time and the callback receives the
                // body text as a String.
                callBack.onReqSuccess((T) result);
            }
        });
    }

    private <T> void failedCallBack(final String errorMsg, final ReqCallBack<T> callBack) {
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReqFailed(errorMsg);
            }
        });
    }

    public interface ReqCallBack<T> {
        void onReqSuccess(T result);

        void onReqFailed(String errorMsg);
    }
}
