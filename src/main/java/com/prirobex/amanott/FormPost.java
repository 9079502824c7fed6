/*
 * Sends a POST with the given form body on OkHttp's background thread and reports back through
 * toasts on the activity's UI thread. A network failure shows "Network error" and nothing else. A
 * reply is read on the background thread and parsed on the UI thread. Its "message" toast appears
 * whatever the status, and text that is not a JSON object shows "Invalid server response".
 */
package com.prirobex.amanott;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a form and shows the server's message. onSuccess runs on the UI thread, with the reply,
 * only for a "success" status.
 */
public final class FormPost {
    private FormPost() {}

    public static void post(Activity activity, String url, RequestBody body, Consumer<JSONObject> onSuccess) {
        Request request = new Request.Builder().url(url).post(body).build();
        // A new client is built for every call, and enqueue returns at once, so any follow-up work
        // must go in onSuccess, not after post returns.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                activity.runOnUiThread(() -> Toast.makeText(activity, "Network error: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // string() blocks until the whole body arrives, so it runs here on OkHttp's thread
                // and only the finished text goes to the UI thread.
                String res = response.body().string();
                activity.runOnUiThread(() -> {
                    try {
                        JSONObject obj = new JSONObject(res);
                        // optString gives "" for a missing key, so a reply without "message" shows
                        // an empty toast, and refusals reach the user here without calling
                        // onSuccess.
                        Toast.makeText(activity, obj.optString("message"), Toast.LENGTH_SHORT).show();
                        if ("success".equals(obj.optString("status"))) onSuccess.accept(obj);
                    } catch (JSONException e) {
                        Toast.makeText(activity, "Invalid server response", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
