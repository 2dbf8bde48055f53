/*
 * Opens the Intent's data URL in an in-app WebView and turns downloads started by the page into
 * DownloadManager requests, saved into the folder given in the "map_folder" extra. A receiver from
 * Commons is registered in onResume and unregistered in onPause.
 */
package com.app.rtt.settings;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.app.rtt.viewer.Commons;

import java.io.File;

/** Shows the Intent's page; a download it starts goes through DownloadManager into the "map_folder" extra. */
public class Activity_Web extends AppCompatActivity {
    private BroadcastReceiver downloadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String folder = getIntent().getStringExtra("map_folder");
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // The file name is guessed from the URL, the Content-Disposition header and the MIME
            // type.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(new File(folder, fileName)));
            ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getDataString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The returned receiver is kept so that onPause passes the same object back.
        downloadReceiver = Commons.registerDownloadReceivr(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Commons.unregisterDownloadReceiver(this, downloadReceiver);
    }
}
