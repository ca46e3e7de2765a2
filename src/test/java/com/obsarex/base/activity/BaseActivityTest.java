/*
 * Tests BaseActivity in Robolectric with a binding whose root is a bare FrameLayout, built by a
 * static inflate(LayoutInflater). GenericScreen records its initView and onEvent calls in order,
 * and it returns a settable flag from onHandleOnBackPressed. ConcreteScreen subclasses it without
 * its own type parameter. One test checks that the binding root is the content view's first child
 * before initView runs, with onEvent after it. The other checks that a back press finishes the
 * screen only when the flag is false.
 */
package com.obsarex.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class TestBinding implements ViewBinding {
        final FrameLayout root;

        TestBinding(FrameLayout root) {
            this.root = root;
        }

        /**
         * Builds a new FrameLayout from the inflater's context on each call, so every screen
         * instance gets its own root with no layout resource.
         */
        public static TestBinding inflate(LayoutInflater inflater) {
            return new TestBinding(new FrameLayout(inflater.getContext()));
        }

        @Override
        public View getRoot() {
            return root;
        }
    }

    public static class GenericScreen extends BaseActivity<TestBinding> {
        final List<String> calls = new ArrayList<>();
        boolean consumeBack;

        @Override
        public void initView() {
            // Records whether the root already has a parent at this point, so the entry
            // "initView:true" shows that the content view was set before initView ran.
            calls.add("initView:" + (mBinding.getRoot().getParent() != null));
        }

        @Override
        public void onEvent() {
            calls.add("onEvent");
        }

        @Override
        public boolean onHandleOnBackPressed() {
            return consumeBack;
        }
    }

    /** Not generic itself, like FileHelperChatActivity: the binding type comes from its superclass. */
    public static class ConcreteScreen extends GenericScreen {
    }

    @Test
    public void opensWithBindingAsContentThenInitViewThenOnEvent() {
        // setup() takes the activity through create, start and resume, so both hooks have run by
        // the time get() returns.
        ConcreteScreen screen = Robolectric.buildActivity(ConcreteScreen.class).setup().get();

        // The content frame's child at index 0 must be the very root object of the binding, not a
        // copy or a wrapper.
        assertSame(screen.mBinding.getRoot(), ((FrameLayout) screen.findViewById(android.R.id.content)).getChildAt(0));
        List<String> expected = new ArrayList<>();
        expected.add("initView:true");
        expected.add("onEvent");
        assertEquals(expected, screen.calls);
    }

    @Test
    public void backFinishesOnlyWhenTheScreenDoesNotConsumeIt() {
        GenericScreen screen = Robolectric.buildActivity(GenericScreen.class).setup().get();

        // The same dispatcher is used twice: first the screen consumes the press and stays open,
        // then the flag is cleared and the next press finishes it.
        screen.consumeBack = true;
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(screen.isFinishing());

        screen.consumeBack = false;
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
