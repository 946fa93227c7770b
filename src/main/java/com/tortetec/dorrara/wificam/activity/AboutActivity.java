/*
 * Shows the about screen: the title, a back button that closes the activity, the app version text,
 * and an underlined link. Tapping the link opens a dialog with the text of the privacy.txt asset.
 * All of the wiring happens in initToolBar, and initViews does nothing. The two bound fields must
 * already be filled when initToolBar runs, because it uses them directly.
 */
package com.tortetec.dorrara.wificam.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.utils.CommonUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public class AboutActivity extends RxBaseActivity {

    /**
     * Filled by AboutActivity_ViewBinding, which throws if either id is missing from the view it
     * searches.
     */
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.app_tv)
    TextView mTvAppVersion;

    @Override
    public int getLayoutId() {
        return R.layout.about;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void initToolBar() {
        QMUIStatusBarHelper.translucent(this);
        mTopBar.setTitle(getString(R.string.list_item_about));
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setFlags replaces every flag on the Paint, not just the underline, so anti-aliasing has
        // to be switched back on in the next step.
        final TextView agreementLink = findViewById(R.id.bt1);
        agreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementLink.getPaint().setAntiAlias(true);
        // Takes the version text from CommonUtil.getAppVersion rather than from layout text.
        mTvAppVersion.setText(CommonUtil.getAppVersion(this));
        findViewById(R.id.bt1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The asset is read again each time the link is tapped, while the dialog is being
                // built. The single confirm action only dismisses the dialog.
                new QMUIDialog.MessageDialogBuilder(AboutActivity.this)
                        .setTitle(R.string.text_dorrara_user_agreement)
                        .setMessage(CommonUtil.readAssetsFile(AboutActivity.this, "privacy.txt"))
                        .addAction(R.string.action_confirm, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        mTvAppVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
