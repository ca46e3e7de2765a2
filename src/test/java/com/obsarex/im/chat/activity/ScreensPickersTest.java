/*
 * Covers screens and popups that hand back a user's choice: the file selector and contact detail
 * return it through their result, while the admin adapter and the at-picker popup report through
 * callbacks given at construction. All of them run against the stub server, with a plain host
 * activity built when the test instance is created, before signIn runs. Each test checks both what
 * is shown and what is handed back.
 */
package com.obsarex.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.XPopup;
import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.base.utils.IntentUtil;
import com.obsarex.base.utils.SpManager;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.AdminAdapter;
import com.obsarex.im.chat.pop.MessageAtPickerPopup;
import com.owen.im.internal.connect.db.model.GroupMember;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.BaseApis;
import stubserver.ImRelay;
import stubserver.StubServer;
import testsupport.TestSupport;

/** The pickers and detail screens that hand a choice back. */
@RunWith(RobolectricTestRunner.class)
public class ScreensPickersTest {

    private final String n = String.valueOf(System.nanoTime());
    private final String me = "pickMe" + n;
    /**
     * Built at field init, so its files directory exists for the file test and it can host the
     * adapter and the popup.
     */
    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Before
    public void signIn() {
        TestSupport.startServer();
        SpManager.getInstance().setUserInfo(new UserInfoApi.UserInfo(me, "Me", null));
    }

    @Test
    public void fileSelectorReturnsCheckedPaths() throws Exception {
        // Two files in the files directory; the selector lists both and only b.txt gets checked.
        File picked = new File(host.getFilesDir(), "b.txt");
        new File(host.getFilesDir(), "a.txt").createNewFile();
        picked.createNewFile();
        Activity activity = Robolectric.buildActivity(FileSelectorActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.screens_list);
        waitFor(() -> list.getCount() == 2);

        // List order isn't assumed: the click goes to whichever row holds b.txt.
        shadowOf(list).performItemClick(list.getItemAtPosition(0).equals("b.txt") ? 0 : 1);
        activity.findViewById(R.id.screens_action).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the full paths of the checked files under pathList.
        assertEquals(List.of(picked.getPath()), shadowOf(activity).getResultIntent().getStringArrayListExtra("pathList"));
    }

    @Test
    public void contactDetailReturnsAvatarAndRemark() throws Exception {
        String uid = "pickBob" + n;
        // The avatar URL is only checked to come back unchanged in the result.
        String avatar = StubServer.get().url() + "file/none.png";
        BaseApis.putUser(uid, "Bob", avatar);
        // Started as the chat does: by class name only.
        Intent intent = IntentUtil.createIntent("com.obsarex.imsdk.contact.activity.ContactDetailActivity").putExtra("userId", uid);
        // The class comes from the intent's component and is loaded by reflection, so the test
        // runs whatever screen that name resolves to.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        View save = activity.findViewById(R.id.screens_action);
        // The save action stays hidden until the user has loaded; the title then shows the user's
        // name.
        waitFor(() -> save.getVisibility() == View.VISIBLE);
        assertEquals("Bob", activity.getTitle().toString());

        ((EditText) activity.findViewById(R.id.screens_input)).setText("Bobby");
        save.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(avatar, shadowOf(activity).getResultIntent().getStringExtra("avatar"));
        // The avatar comes from the loaded user and nickOrRemark from the typed text.
        assertEquals("Bobby", shadowOf(activity).getResultIntent().getStringExtra("nickOrRemark"));
    }

    @Test
    public void adminAdapterRemovesConfirmedManagerAndReportsUid() {
        List<String> removed = new ArrayList<>();
        AdminAdapter adapter = new AdminAdapter(host, R.layout.item_admin_manager, removed::add);
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        rv.setAdapter(adapter);
        host.setContentView(rv);
        // Gson's lenient parse reads the single-quoted list; Ben has a remark, Ann has none.
        adapter.setList(new Gson().fromJson("[{userUid:'u1',nickname:'Ann'},{userUid:'u2',nickname:'Ben',remark:'Benny'}]",
                new TypeToken<ArrayList<GroupMember>>() {
                }.getType()));
        waitFor(() -> rv.getChildCount() == 2);

        rv.getChildAt(1).findViewById(R.id.item_contact_cancel).performClick();
        waitFor(() -> host.findViewById(R.id.popup_confirm) != null);
        // The confirm names the member by remark, Benny, rather than the nickname Ben.
        assertEquals("Remove Benny as admin?", ((TextView) host.findViewById(R.id.popup_content)).getText().toString());
        host.findViewById(R.id.popup_confirm).performClick();

        // After confirm the callback gets the uid and the row leaves the adapter, leaving only u1.
        assertEquals(List.of("u2"), removed);
        assertEquals(1, adapter.getData().size());
        assertEquals("u1", adapter.getData().get(0).getUserUid());
    }

    @Test
    public void atPickerListsOtherMembersAndReportsPick() {
        String group = "pickGroup" + n;
        String bea = "pickBea" + n;
        // Three members including me, yet the list shows two, so the signed-in user is left out.
        ImRelay.get().setGroupMembers(group, me, bea, "pickCy" + n);
        // Only Bea is given a profile, and her nickname comes back in the pick.
        BaseApis.putUser(bea, "Bea", null);
        List<MessageAtPickerPopup.AtPickerVO> picks = new ArrayList<>();
        MessageAtPickerPopup popup = new MessageAtPickerPopup(host, group, picks::add);
        new XPopup.Builder(host).asCustom(popup).show();
        ViewGroup list = popup.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == 2);

        list.getChildAt(0).performClick();

        assertEquals("Bea", picks.get(0).getNickname());
        assertEquals(bea, picks.get(0).getUserUid());
        // A pick also dismisses the popup.
        assertFalse(popup.isShow());
    }
}
