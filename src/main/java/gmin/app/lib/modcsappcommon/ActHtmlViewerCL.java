package gmin.app.lib.modcsappcommon;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.File;

import app.schedule.ui.ThemeHelper;

/**
 * HTML viewer: shows the file given in extra fp (a Uri, or a plain path) in a WebView, in the
 * theme given by extra thx (theme index).
 */
public class ActHtmlViewerCL extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.themeStyle(getIntent().getIntExtra("thx", 0)));
        super.onCreate(savedInstanceState);

        String fp = getIntent().getStringExtra("fp");
        Uri uri = Uri.parse(fp);
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(fp));
        }
        WebView webView = new WebView(this);
        webView.getSettings().setAllowFileAccess(true);
        setContentView(webView);
        webView.loadUrl(uri.toString());
    }
}
