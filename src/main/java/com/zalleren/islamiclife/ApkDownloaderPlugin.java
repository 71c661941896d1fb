/*
 * Downloads an APK from a URL given by the web page into the app's cache and opens the system
 * installer on it. The plugin method reads the url option and streams the response into one fixed
 * cache file. It then wraps that file in a content URI from the app's FileProvider, starts an
 * ACTION_VIEW intent typed as a package archive, and resolves with the file's absolute path. A
 * missing url, or any exception along the way, rejects the call instead.
 */
package com.zalleren.islamiclife;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

@CapacitorPlugin(name = "ApkDownloader")
public class ApkDownloaderPlugin extends Plugin {

    /**
     * Downloads the APK at the given url into the app's cache and hands it to the system's
     * package installer. Resolves with the saved file's path.
     */
    @PluginMethod
    public void download(PluginCall call) {
        String url = call.getString("url");
        if (url == null) {
            call.reject("url is required");
            return;
        }
        Context ctx = getContext();
        // The file name is fixed, so each download overwrites the previous one.
        File file = new File(ctx.getCacheDir(), "update.apk");
        try {
            // Both streams are closed before the file is handed on, so everything written is
            // flushed first. An HTTP error status such as 404 makes openStream throw, which ends
            // in the catch.
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            }

            // The authority must match the FileProvider the app declares, and the file must lie in
            // a directory that provider exposes; otherwise this throws and the call is rejected.
            Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI, and NEW_TASK is needed
            // because the activity is started from a plain Context.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);

            JSObject ret = new JSObject();
            ret.put("path", file.getAbsolutePath());
            call.resolve(ret);
        } catch (Exception e) {
            // This is also reached when startActivity fails after a complete download, and then
            // the cache file stays on disk.
            call.reject("Failed to download the APK", e);
        }
    }
}
