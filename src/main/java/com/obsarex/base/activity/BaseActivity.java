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

/** Inflates the binding named by the type argument as the content, then runs initView() and onEvent(). */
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

    public abstract void initView();

    public abstract void onEvent();

    /** Handles a back press; false lets the default back (finish) run. */
    public boolean onHandleOnBackPressed() {
        return false;
    }

    /** Sets a click listener that ignores repeated taps in quick succession. */
    public void click(View view, View.OnClickListener listener) {
        ClickUtils.applySingleDebouncing(view, listener);
    }

    public void showLoadingDialog(String msg) {
        hideDialog();
        loadingDialog = new AlertDialog.Builder(this)
                .setView(new ProgressBar(this))
                .setMessage(TextUtils.isEmpty(msg) ? null : msg)
                .setCancelable(false)
                .show();
    }

    public void hideDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public int getNavigationBarHeightApi15() {
        return BarUtils.getNavBarHeight();
    }

    /** Calls the static inflate(LayoutInflater) of the binding class this screen is declared with. */
    @SuppressWarnings("unchecked")
    private B inflateBinding() {
        // Concrete screens need not be generic: use the first parameterised superclass.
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
