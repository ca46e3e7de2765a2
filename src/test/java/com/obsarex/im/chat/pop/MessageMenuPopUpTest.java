/*
 * Primes the MessageMenu singleton for a type-4 message, then builds a MessageMenuPopUp and shows
 * it. showTopMenu adds the pin row with an unpin callback. The test checks that tapping the
 * Earpiece entry reports the holder with action 308 and dismisses the popup. It then checks that
 * the last grid entry runs the unpin callback.
 */
package com.obsarex.im.chat.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lxj.xpopup.XPopup;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.utils.MessageMenu;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;
import com.obsarex.jimsdk.jetim.model.MessageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageMenuPopUpTest {

    @Test
    public void tappedEntryReportsItsActionWithTheHolder() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // init primes the shared MessageMenu with type 4 and an empty message before the popup is
        // created.
        MessageMenu.getInstance().init(4, new MessageModel(), true);
        // The holder wraps a bare View; the test only checks that the same instance comes back in
        // the listener.
        BaseMessageHolder holder = new BaseMessageHolder(new View(activity), false);
        MessageMenuPopUp popup = new MessageMenuPopUp(activity, 4, false, false, 0, false, 0, holder);
        List<Object> taps = new ArrayList<>();
        popup.setOnMenuClickListener((tapped, action) -> taps.add(List.of(tapped, action)));
        new XPopup.Builder(activity).asCustom(popup).show();
        // The added entry's callback appends "unpin"; the test expects it to be the last child of
        // the grid.
        popup.showTopMenu(true, false, 2, () -> taps.add("unpin"));
        ViewGroup grid = popup.findViewById(R.id.message_menu_grid);
        TextView earpiece = (TextView) grid.getChildAt(1);
        assertEquals("Earpiece", earpiece.getText().toString());

        earpiece.performClick();
        // A menu tap dismisses the popup.
        assertFalse(popup.isShow());
        // The last entry is clicked after dismissal and still runs its callback.
        grid.getChildAt(grid.getChildCount() - 1).performClick();

        assertEquals(List.of(List.of(holder, 308), "unpin"), taps);
    }
}
