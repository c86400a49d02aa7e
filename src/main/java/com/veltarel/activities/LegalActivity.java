/*
 * Shows the page named by the intent's "url" extra in a WebView with JavaScript enabled, titled by
 * the "title" extra. The back arrow simply finishes the activity.
 */
package com.veltarel.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ktrackingandroid.R;

public class LegalActivity extends AppCompatActivity {
    ImageView backArrowView;
    TextView termsTitleView;
    WebView webView;
    String pageUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window's layout extend past the screen's normal bounds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_legal);
        termsTitleView = (TextView) findViewById(R.id.txt_term_privacy);
        backArrowView = (ImageView) findViewById(R.id.backArrow);
        backArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.help_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        pageUrl = getIntent().getStringExtra("url");
        // Without a "url" extra, no page loads and the title keeps its layout default.
        if (pageUrl != null) {
            Log.e("url", pageUrl);
            termsTitleView.setText(getIntent().getStringExtra("title"));
            webView.loadUrl(pageUrl);
        }
    }

}
