/*
 * Opens a screen that fetches one policy text over HTTP and shows it. start passes the type as an
 * int extra, and initView reads it back, with a missing extra read as 0. initView sets the title
 * and builds a GET with the channel id and the type as query parameters. OkHttp calls back on a
 * worker thread, so both callbacks move to the UI thread before touching views. A network error,
 * an unparsable body, a non-success code and a missing payload all end in the same failure tip.
 */
package com.taltarex.yoidz.rings.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.taltarex.yoidz.rings.R;
import com.taltarex.yoidz.rings.base.BaseActivity;
import com.taltarex.yoidz.rings.entity.ApiConfig;
import com.taltarex.yoidz.rings.entity.ChannelIdConfig;
import com.taltarex.yoidz.rings.entity.PolicyInfoModel;
import com.taltarex.yoidz.rings.entity.PolicyModel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shows the user agreement (type 1) or the privacy policy (type 0) of the app's channel, loaded
 * from the policy API.
 */
public class PrivacyActivity extends BaseActivity {

    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, PrivacyActivity.class).putExtra("type", type));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initView() {
        // Any value other than 1 gets the privacy-policy title, but the raw value is still sent as
        // the type parameter. For example, type 2 shows that title yet requests type 2.
        int type = getIntent().getIntExtra("type", 0);
        QMUITopBarLayout topBar = findViewById(R.id.topbar);
        topBar.setTitle(type == 1 ? "用户协议" : "隐私政策");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());

        HttpUrl url = HttpUrl.get(ApiConfig.baseUrl + ApiConfig.getPolicyInfo).newBuilder()
                .addQueryParameter("channelId", String.valueOf(ChannelIdConfig.getValue()))
                .addQueryParameter("type", String.valueOf(type))
                .build();
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> showFailure());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                PolicyInfoModel model = null;
                try {
                    // A null body is parsed as an empty string, for which Gson returns null, and
                    // the check below treats that as a failure. Malformed JSON throws a
                    // RuntimeException subclass, which is caught here, so model stays null.
                    model = new Gson().fromJson(body == null ? "" : body.string(), PolicyInfoModel.class);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // A final copy is needed because the UI-thread lambda cannot capture the
                // reassigned model.
                final PolicyInfoModel result = model;
                runOnUiThread(() -> {
                    if (result != null && result.getCode() == PolicyModel.SUCCESSCODE && result.getObj() != null) {
                        ((TextView) findViewById(R.id.tv_content)).setText(result.getObj().getPrivContent());
                    } else {
                        showFailure();
                    }
                });
            }
        });
    }

    private void showFailure() {
        // The tip is anchored to the top bar, which exists whatever state the content view is in.
        showTimedFailTip(findViewById(R.id.topbar), "加载失败，请检查网络是否连接");
    }
}
