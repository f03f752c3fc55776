/*
 * Shows the terms and conditions or the privacy policy, chosen by the boolean "condition" extra.
 * The page text is fetched from the server, wrapped in a small HTML shell and loaded into a
 * WebView. The fetch starts in setVariables as soon as the WebView is found. setContents sets the
 * title and the WebView settings, and an inner WebViewClient makes the view visible one second
 * after a page finishes loading.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.miratra.activities.TransitionActivity;
import com.miratra.model.SafeJSONObject;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

public class TermAndConditionActivity extends TransitionActivity implements View.OnClickListener
{
    WebView webView;
    private ProgressDialog pdialog;

    @Override
    protected int getActivityLayoutRes()
    {
        // Status and navigation bar colours can be set only from API 21, so older devices keep
        // their defaults.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(TermAndConditionActivity.this, R.color.color_red));
            getWindow().setStatusBarColor(ContextCompat.getColor(TermAndConditionActivity.this, R.color.color_red));
        }
        return R.layout.layout_agreement;
    }

    @Override
    protected void setVariables() {
        webView = findViewById(R.id.webView);
        setWebViewRequest();
    }

    @Override
    protected void setContents() {
        // The same extra decides the URL in setWebViewRequest, so the title and the content always
        // match.
        if (getIntent().getBooleanExtra("condition",false)){
            getTextView(R.id.txtTitle).setText(getString(R.string.term_condition));
        }else {
            getTextView(R.id.txtTitle).setText(getString(R.string.privacy_policy));
        }
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // With caching off, the WebView does not load anything from its cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    }

    @Override
    protected void setActions() {
        findViewById(R.id.imgBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
         case R.id.imgBack:
                finish();
                break;

        }

    }


    /**
     * Defers URL handling to the default client and reveals the WebView after the page has loaded.
     */
    private class WebViewClient extends android.webkit.WebViewClient {



        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {

            // Waits 1000 ms after the page finishes before making the WebView visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                   view.setVisibility(View.VISIBLE);
                }
            }, 1000);


        }
    }

    public void setWebViewRequest()
    {
        String url = "";


        if(getIntent().getBooleanExtra("condition",false)){
            url = APIs.URL_TERMS_AND_CONDITION;
        }else {
            url = APIs.URL_POLICY;
        }


        Request request = new Request(this, url);
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog dialog) {

                if (dialog != null)
                    dialog.dismiss();

                Log.e("response", "response = " + result);

// Only the "detail" field is shown. The white-space: pre-line rule makes newlines in that text
// appear as line breaks.
String detail = new SafeJSONObject(result).getString("detail");
                String head = "<html> <head><style type='text/css'> body {font-family: 'Arial'; white-space: pre-line; } </style> </head><body>";
                String foot = "</body></html>";
                String data = head + detail + foot;
                // A null base URL means the HTML has no origin to resolve relative links against.
                webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

            }

            @Override
            public void onRequestError(int requestCode, String msg, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });


    }


}
