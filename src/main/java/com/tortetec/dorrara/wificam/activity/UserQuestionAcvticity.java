/*
 * Shows an FAQ page from the app's assets in a WebView under a top bar titled FAQ, whose back
 * button finishes the screen. The layout comes from getLayoutId, and
 * UserQuestionAcvticity_ViewBinding fills mTopBar and webView. initViews then sets up the top bar,
 * configures the web view and loads the page.
 */
package com.tortetec.dorrara.wificam.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.utils.CommonUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.tencent.mmkv.MMKV;

import java.util.Locale;

public class UserQuestionAcvticity extends RxBaseActivity {


    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.webview)
    WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_question_acvticity;
    }

    @Override
    public void initToolBar() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTopBar();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Serves cached content when it is present and the network otherwise. JavaScript, file
        // access and script-opened windows are enabled for the loaded page.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps every navigation
                // inside this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        // Reads the stored language choice, defaulting to "0" when none is saved. The value "0"
        // copies the system default locale into the resource configuration.
        String launguageSetting = MMKV.defaultMMKV().decodeString("launguage_index","0");

        Configuration configuration = getResources().getConfiguration();
        //配置语言
        if (launguageSetting.equals("0")) {
            configuration.locale = Locale.getDefault();
            //判断系統設置为zh
            if(Locale.getDefault().toString().equals("zh_CN") ||
                    Locale.getDefault().toString().equals(Locale.TAIWAN.toString())){
            } else if (Locale.getDefault().toString().contains(Locale.ENGLISH.toString())) {
            } else {
            }
        }else if(launguageSetting.equals("1")){
        }else if(launguageSetting.equals("2")){
        }else if(launguageSetting.equals("3")){
        }

        webView.loadUrl(" file:///android_asset/question_enus.html");
    }

    private void initTopBar() {

        QMUIStatusBarHelper.translucent(this);
        mTopBar.setTitle("FAQ");
        // The back button closes the screen directly instead of going through the back stack
        // logic.
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the app language after each configuration change the activity handles itself.
        super.onConfigurationChanged(newConfig);
        //匹配系统语言
        CommonUtil.changeAppLanguage(UserQuestionAcvticity.this);
    }

}
