// Stand-in for the Firebase Storage client: a file path on the company-server stand-in, whose URL
// is MyAppCore.SiteUrl + "storage/" + path. Uploads are HTTP PUTs of the bytes to that URL, and a
// GET of it returns them.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.jalvibex.core.Core.MyAppCore;

import java.net.URLConnection;

public class StorageReference {

    /**
     * Segments joined by "/", without leading or trailing "/"; "" is the root.
     */
    private final String path;

    StorageReference(String _path) {
        path = _path;
    }

    /**
     * The path may hold several levels separated by "/".
     */
    public StorageReference child(String _path) {
        StringBuilder p = new StringBuilder(path);
        for (String s : _path.split("/")) {
            if (!s.isEmpty()) {
                p.append(p.length() == 0 ? "" : "/").append(s);
            }
        }
        return new StorageReference(p.toString());
    }

    /**
     * Starts the upload on a background thread; listeners added to the task are called on the
     * main looper. The content type comes from the file name's extension.
     */
    public UploadTask putBytes(byte[] _bytes) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String contentType = URLConnection.guessContentTypeFromName(name);
        return new UploadTask(getUrl(), _bytes, contentType != null ? contentType : "application/octet-stream");
    }

    public Task<Uri> getDownloadUrl() {
        // Succeeds at once with the computed URL even when nothing was uploaded there, while the
        // real client fails for an object that does not exist.
        return Tasks.forResult(Uri.parse(getUrl()));
    }

    private String getUrl() {
        String base = MyAppCore.SiteUrl.endsWith("/") ? MyAppCore.SiteUrl : MyAppCore.SiteUrl + "/";
        StringBuilder url = new StringBuilder(base).append("storage");
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                url.append('/').append(Uri.encode(s));
            }
        }
        return url.toString();
    }
}
