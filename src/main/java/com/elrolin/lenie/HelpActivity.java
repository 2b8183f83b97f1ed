/*
 * Shows the help web page in a WebView, with the action bar's up arrow and the back key both
 * closing the screen.
 */
package com.elrolin.lenie;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class HelpActivity extends SherlockFragmentActivity {

    public static final String LOG_TAG = "HelpActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(LOG_TAG, "onCreate called");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_help);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView myWebView = (WebView) findViewById(R.id.webview);
        myWebView.loadUrl("http://www.helpdesk-app.example/help/");

        // A plain WebViewClient keeps links that are followed inside this WebView instead of
        // handing them to an external browser.
        myWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up from the action bar simply finishes, which returns to the screen that started
                // help.
                finish();

                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen; it does not step back through pages visited in the
        // WebView.
        finish();
    }
}
