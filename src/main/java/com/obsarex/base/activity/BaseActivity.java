package com.obsarex.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ClickUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the app's screens: inflates the view binding named by the type argument, sets it as the
 * content, then runs initView() and onEvent(). Back presses go to onHandleOnBackPressed() first.
 */
public abstract class BaseActivity<B extends ViewBinding> extends AppCompatActivity {

    protected B mBinding;
    private AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = inflateBinding();
        setContentView(mBinding.getRoot());
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!onHandleOnBackPressed()) {
                    // Let the default back (finish) run by stepping aside for this one press.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });
        initView();
        onEvent();
    }

    /** Sets up the views; runs once after the binding is the content. */
    public abstract void initView();

    /** Wires the listeners; runs right after initView(). */
    public abstract void onEvent();

    /** Handles a back press; false lets the default back (finish) run. */
    public boolean onHandleOnBackPressed() {
        return false;
    }

    /** Sets a click listener that ignores repeated taps in quick succession. */
    public void click(View view, View.OnClickListener listener) {
        ClickUtils.applySingleDebouncing(view, listener);
    }

    /** Shows a modal loading dialog, with msg as its text when it is not empty. */
    public void showLoadingDialog(String msg) {
        hideDialog();
        loadingDialog = new AlertDialog.Builder(this)
                .setView(new ProgressBar(this))
                .setMessage(TextUtils.isEmpty(msg) ? null : msg)
                .setCancelable(false)
                .show();
    }

    /** Dismisses the loading dialog; does nothing when none is shown. */
    public void hideDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /** Height of the navigation bar in px. */
    public int getNavigationBarHeightApi15() {
        return BarUtils.getNavBarHeight();
    }

    /** Calls the static inflate(LayoutInflater) of the binding class this screen is declared with. */
    @SuppressWarnings("unchecked")
    private B inflateBinding() {
        // Concrete screens such as FileHelperChatActivity are not generic themselves, so the
        // type argument is looked up on the first parameterised superclass.
        Class<?> c = getClass();
        while (!(c.getGenericSuperclass() instanceof ParameterizedType)) {
            c = c.getSuperclass();
        }
        Type bindingType = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            return (B) ((Class<?>) bindingType).getMethod("inflate", LayoutInflater.class)
                    .invoke(null, getLayoutInflater());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot inflate " + bindingType, e);
        }
    }
}
