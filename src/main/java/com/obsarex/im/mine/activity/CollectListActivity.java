/*
 * Fetches the signed-in user's collected messages and shows each as one text row in a plain list;
 * the request is bound to the activity, so an answer arriving after it is destroyed is dropped.
 */
package com.obsarex.im.mine.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsarex.base.utils.SpManager;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.activity.ForwardDetailActivity;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.IRequestApi;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.List;

/** Lists the messages the signed-in user collected, from the server. */
public class CollectListActivity extends AppCompatActivity {

    /** The user's collected messages; answers HttpData&lt;List&lt;MsgBean&gt;&gt;. */
    static class CollectListApi implements IRequestApi {
        /**
         * HttpEngine sends this field as the JSON body; it is read from SpManager when the request
         * object is made.
         */
        final String userUid = SpManager.getInstance().getUserInfo().getUserUid();

        @Override
        public String getApi() {
            return "collect/list";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.screens_list)).setAdapter(adapter);
        // Only onSucceed is overridden; a failure goes to the default HttpListener, which logs it,
        // and the list stays empty.
        HttpEngine.requestBound(this, new CollectListApi(), new SimpleHttpCallback<HttpData<List<MsgBean>>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<List<MsgBean>> data) {
                // A missing payload leaves the list empty instead of failing.
                if (data.getData() != null) {
                    for (MsgBean bean : data.getData()) {
                        adapter.add(ForwardDetailActivity.rowText(bean));
                    }
                }
            }
        });
    }
}
