/*
 * Shows a two-column grid of videos fetched from a URL. onCreate sets up the views and requests
 * the list only when the device is online; with no network it shows a toast and closes. The
 * response is parsed on the UI thread into a VideoItemBean and handed to VideoItemAdapter, and an
 * empty or failed response leaves the grid empty. The back view closes the screen.
 */
package com.iflytek.languagesupport.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iflytek.core.utils.HttpUtils;
import com.iflytek.core.utils.ThreadUtils;
import com.iflytek.languagesupport.R;
import com.iflytek.languagesupport.add.helper.VideoItemBean;
import com.iflytek.languagesupport.add.utils.NetUtils;

public class SkillVideosActivity extends AppCompatActivity {

    @Bind(R.id.rv_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.skill_title)
    TextView mTitleView;
    private VideoItemAdapter mAdapter;


    private String mUrl;


    /**
     * Opens the grid for the video list at url, passed in the "url" extra.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, SkillVideosActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skill);
        ButterKnife.bind(this);

        // The three steps must run in this order: the URL has to be read before getVideos uses it,
        // and the adapter has to exist before the response can fill it.
        if (NetUtils.isConnected(this)) {
            initIntentData();
            initView();
            getVideos();
        } else {
            Toast.makeText(this,"当前无网络……",Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    private void initIntentData() {
        mUrl = getIntent().getStringExtra("url");
        // Any URL that contains "type" anywhere, even in the path or in another parameter,
        // switches the title. Otherwise the layout's own title stays.
        if(mUrl!=null && mUrl.contains("type")) {
            mTitleView.setText("视频");
        }
    }

    private void initView() {
        mAdapter = new VideoItemAdapter(this);
        // Shows two videos per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getVideos() {

        HttpUtils.httpGet(mUrl, new HttpUtils.IHttpResponse() {
            @Override
            public void onFailure(Exception e) {
                // A failed request is only logged, so the user sees an empty grid and no message.
                e.printStackTrace();
            }

            @Override
            public void onResponse(final String result) {
                // An empty body is ignored without parsing.
                if (!TextUtils.isEmpty(result)) {
                    // The adapter is touched only inside this Runnable, on the UI thread.
                    ThreadUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new Gson();
                            VideoItemBean videoItemBean;
                            try {
                                videoItemBean = gson.fromJson(result, VideoItemBean.class);
                            } catch (JsonSyntaxException e) {
                                // A body that is not the list, such as an error page, leaves the
                                // grid as it is.
                                e.printStackTrace();
                                return;
                            }

                            // A null result, a missing list or an empty list keeps whatever the
                            // adapter already shows.
                            if (videoItemBean != null && videoItemBean.getData() != null && videoItemBean.getData().size() != 0) {
                                mAdapter.initData(videoItemBean.getData());
                            }
                        }
                    });

                }

            }

        });
    }

    @OnClick({R.id.back_rl})
    public void click(View view) {
        // back_rl is the only id wired to this method.
        switch (view.getId()) {
            case R.id.back_rl:
                finish();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
