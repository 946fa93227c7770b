/*
 * Subclasses supply only a layout id and their two setup steps.
 */
package com.tortetec.dorrara.wificam.activity;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the list screens: sets the layout, binds the ButterKnife fields, then calls initViews
 * and initToolBar in that order. The bindings are cleared when the screen is destroyed.
 */
public abstract class RxBaseActivity extends BaseAppCompatActivity {

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding runs after setContentView because it looks up views in the layout just set, and
        // before initViews so the bound fields are ready there.
        unbinder = ButterKnife.bind(this);
        initViews(savedInstanceState);
        initToolBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Unbinder kept from onCreate clears exactly the bindings made there.
        unbinder.unbind();
    }

    public abstract int getLayoutId();

    public abstract void initViews(Bundle savedInstanceState);

    public abstract void initToolBar();
}
