// Stand-in for the Firebase Storage client: one upload, an HTTP PUT of the bytes to the
// company-server stand-in on a background thread. Listeners are called on the main looper;
// listeners added after the upload has moved on still get the latest progress and the outcome.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real UploadTask, which is a Play services Task, this class is no Task and has no
 * pause or cancel, so it cannot be passed to Tasks helpers or awaited.
 */
public class UploadTask {

    private static final int CHUNK_SIZE = 16 * 1024;

    private final String url;
    private final byte[] bytes;
    private final String contentType;

    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    private long bytesTransferred = 0;
    private boolean isStarted = false;
    private boolean isComplete = false;
    private Exception error = null;

    UploadTask(String _url, byte[] _bytes, String _contentType) {
        url = _url;
        bytes = _bytes;
        contentType = _contentType;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, "UploadTask");
        thread.setDaemon(true);
        // Started from the main looper, so the listeners that the caller adds right away are all
        // in place and hear the progress before the outcome.
        new Handler(Looper.getMainLooper()).post(thread::start);
    }

    /**
     * What is known about the upload at one moment.
     */
    public class TaskSnapshot {

        private final long bytesTransferred;

        private TaskSnapshot(long _bytesTransferred) {
            bytesTransferred = _bytesTransferred;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return bytes.length;
        }

        public StorageMetadata getMetadata() {
            return new StorageMetadata(contentType);
        }
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> _listener) {
        synchronized (this) {
            successListeners.add(_listener);
            if (!isComplete || error != null) {
                return this;
            }
        }
        post(success(_listener, new TaskSnapshot(bytes.length)));
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener _listener) {
        Exception e;
        synchronized (this) {
            failureListeners.add(_listener);
            if (!isComplete || error == null) {
                return this;
            }
            e = error;
        }
        post(failure(_listener, e));
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> _listener) {
        TaskSnapshot snapshot;
        synchronized (this) {
            progressListeners.add(_listener);
            if (!isStarted) {
                return this;
            }
            snapshot = new TaskSnapshot(bytesTransferred);
        }
        post(progress(_listener, snapshot));
        return this;
    }

    private void upload() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", contentType);
            connection.setFixedLengthStreamingMode(bytes.length);

            OutputStream out = connection.getOutputStream();
            reportProgress(0);
            for (int offset = 0; offset < bytes.length; offset += CHUNK_SIZE) {
                int length = Math.min(CHUNK_SIZE, bytes.length - offset);
                out.write(bytes, offset, length);
                reportProgress(offset + length);
            }
            out.close();

            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                // Failure listeners get this IOException, or whatever the connection threw, where
                // the real client reports a StorageException.
                throw new IOException("Upload to " + url + " failed: HTTP " + code + " " + connection.getResponseMessage());
            }
            complete(null);
        } catch (Exception e) {
            complete(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportProgress(long _bytesTransferred) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            isStarted = true;
            bytesTransferred = _bytesTransferred;
            TaskSnapshot snapshot = new TaskSnapshot(_bytesTransferred);
            for (OnProgressListener<? super TaskSnapshot> l : progressListeners) {
                events.add(progress(l, snapshot));
            }
        }
        post(events.toArray(new Runnable[0]));
    }

    private void complete(Exception _error) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            isStarted = true;
            isComplete = true;
            error = _error;
            if (_error == null) {
                TaskSnapshot snapshot = new TaskSnapshot(bytes.length);
                for (OnSuccessListener<? super TaskSnapshot> l : successListeners) {
                    events.add(success(l, snapshot));
                }
            } else {
                for (OnFailureListener l : failureListeners) {
                    events.add(failure(l, _error));
                }
            }
        }
        post(events.toArray(new Runnable[0]));
    }

    private static Runnable success(final OnSuccessListener<? super TaskSnapshot> _l, final TaskSnapshot _s) {
        return new Runnable() {
            @Override
            public void run() {
                _l.onSuccess(_s);
            }
        };
    }

    private static Runnable failure(final OnFailureListener _l, final Exception _e) {
        return new Runnable() {
            @Override
            public void run() {
                _l.onFailure(_e);
            }
        };
    }

    private static Runnable progress(final OnProgressListener<? super TaskSnapshot> _l, final TaskSnapshot _s) {
        return new Runnable() {
            @Override
            public void run() {
                _l.onProgress(_s);
            }
        };
    }

    private static void post(Runnable... _events) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable event : _events) {
            handler.post(event);
        }
    }
}
