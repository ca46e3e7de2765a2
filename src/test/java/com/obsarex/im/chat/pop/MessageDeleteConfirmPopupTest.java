/*
 * Shows MessageDeleteConfirmPopup for four flag combinations, ticks the delete-for-everyone box
 * where one appears, and confirms. Each case adds two entries to choices: a marker for whether the
 * box was there, then the value the confirm listener reports.
 */
package com.obsarex.im.chat.pop;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.lxj.xpopup.XPopup;
import com.obsarex.im.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDeleteConfirmPopupTest {

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final List<Object> choices = new ArrayList<>();

    /** Shows the popup, ticks its box when it has one, confirms; notes whether the box was there. */
    private void confirm(MessageDeleteConfirmPopup popup, boolean tick) {
        new XPopup.Builder(activity).asCustom(popup).show();
        // The listener is set after show; choices::add appends whatever the popup reports on
        // confirm.
        popup.setOnConfirmClickListener(choices::add);
        ViewGroup body = (ViewGroup) popup.findViewById(R.id.popup_content).getParent();
        // The box is looked for as the third child of the content's parent; anything else at that
        // index counts as not offered.
        boolean offered = body.getChildAt(2) instanceof CheckBox;
        if (offered) {
            ((CheckBox) body.getChildAt(2)).setChecked(tick);
        }
        // The marker is added before confirming, so each case's marker comes before its reported
        // value.
        choices.add(offered ? "offered" : "-");
        popup.findViewById(R.id.popup_confirm).performClick();
    }

    @Test
    public void confirmReportsTheDeleteForEveryoneChoice() {
        // The box is offered and ticked, so the popup reports true.
        confirm(new MessageDeleteConfirmPopup(activity, true, true, false, 0), true);
        // Someone else's group message: offered to an admin, not to a member; nothing for a failed send.
        confirm(new MessageDeleteConfirmPopup(activity, true, false, true, 1), false);
        // No box is offered here, so the tick is never applied and false is reported.
        confirm(new MessageDeleteConfirmPopup(activity, true, false, true, 0), true);
        confirm(new MessageDeleteConfirmPopup(activity, false, true, false, 0), true);

        // The list reads as four pairs, one per case in order; a case without a box always reports
        // false.
        assertEquals(List.of("offered", true, "offered", false, "-", false, "-", false), choices);
    }
}
