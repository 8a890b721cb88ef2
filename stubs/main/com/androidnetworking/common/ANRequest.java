/*
 * Stand-in for Fast Android Networking's request (see AndroidNetworking): a GET through OkHttp off
 * the main thread; the reply, carried in ANData, is parsed to a JSONObject and handed to the
 * listener on the main thread. An HTTP error, a failed call or a reply that is not a JSON object
 * goes to onError.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Okio;

public class ANRequest {
    private static final OkHttpClient client = new OkHttpClient();
    private final String url;

    private ANRequest(String url) {
        this.url = url;
    }

    public static class GetRequestBuilder {
        private final String url;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public ANRequest build() {
            return new ANRequest(url);
        }
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, new ANError(e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ANData data = new ANData();
                data.headers = response.headers();
                data.code = response.code();
                data.length = response.body().contentLength();
                data.url = response.request().url();
                data.source = response.body().source();
                String body = Okio.buffer(data.source).readUtf8();
                response.close();
                if (!response.isSuccessful()) {
                    deliver(listener, null, new ANError(body));
                    return;
                }
                try {
                    deliver(listener, new JSONObject(body), null);
                } catch (JSONException e) {
                    deliver(listener, null, new ANError(body));
                }
            }
        });
    }

    private static void deliver(final JSONObjectRequestListener listener, final JSONObject response, final ANError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onResponse(response);
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
