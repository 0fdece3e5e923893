/*
 * Shows one server page full-screen in a WebView, under the layout's own title bar whose back
 * button finishes the screen. onCreate builds the URL as Application.MAIN_URL plus getPage() and
 * sets the title from getTitleText(). A subclass changes both by overriding those two hooks;
 * without an override the page is "info".
 */
package com.ralviren.kajol.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralviren.kajol.R;
import com.ralviren.kajol.classes.Application;

/**
 * Shows a page of the server in a WebView; News and Privacy Policy differ only in the page.
 */
public class InfoActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The layout supplies its own title text and back button, so the support action bar is
        // hidden.
        getSupportActionBar().hide();
        ((TextView) findViewById(R.id.txtTitle)).setText(getTitleText());
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // The page name is appended with no separator, so MAIN_URL has to supply the trailing
        // slash.
        webView.loadUrl(Application.MAIN_URL + getPage());
    }

    protected String getPage() {
        return "info";
    }

    protected String getTitleText() {
        return "Information";
    }
}
