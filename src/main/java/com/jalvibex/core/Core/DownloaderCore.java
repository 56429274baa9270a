/*
 * Downloads one HTTP resource into either a File or a StringBuilder, and can first send form
 * fields in the request body. With form fields only, the body is URL-encoded; when file paths are
 * also given, the fields and files go out as a multipart upload. run does the whole transfer on
 * whatever thread calls it, and other threads poll the getters for progress. pause, resume and
 * cancel set flags under stateLock, and checkState reads them between stages and before each
 * download chunk. Byte and char counters sit under lengthLock, while the status text, update flag,
 * error and mode are volatile and need no lock.
 */
package com.jalvibex.core.Core;

import com.jalvibex.core.Models.MyData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance handles one transfer: run does work only on its first call, and the result lands
 * in the target object the caller passed in, so the caller reads it from there.
 */
public class DownloaderCore implements Runnable {
    /**
     * Chunk size for the download loops, counted in bytes for a File target and in chars for a
     * StringBuilder target; the upload loop uses its own 4096-byte buffer.
     */
    private static final int BUFFER_SIZE = 1024;
    /**
     * Sleep period for both waitUntilCompleted and checkState, so a pause, resume or completion is
     * noticed up to about 100 ms late.
     */
    private static final long WAIT_INTERVAL_MILLISECONDS = 100;
    private final Object target;
    private final URL url;
    private final Object lengthLock = new Object();
    private final Object stateLock = new Object();
    /**
     * Default empty lists let run call size() on them when the plain constructor is used.
     */
    private List<MyData> postData = new ArrayList<>();
    private List<String> postFiles = new ArrayList<>();
    /**
     * Stays -1 until known. During an upload it holds the summed file sizes, and the response's
     * Content-Length replaces it later, which can be -1 again when the server sends none.
     */
    private long totalLength = -1;
    /**
     * Counts raw bytes for a File target but decoded chars for a StringBuilder target.
     */
    private int downloadedLength = 0;
    /**
     * Counts only file content bytes, not the boundary lines, part headers or field values.
     */
    private int uploadedLength = 0;
    /**
     * Progress fields and the action mode are volatile and read without a lock; only the counters
     * and state flags use the lock objects.
     */
    private volatile String progressString = "Waiting to start";
    private volatile boolean progressUpdated = false;
    /**
     * Set by run's outer catch and rethrown to the caller by waitUntilCompleted.
     */
    private volatile Exception error = null;
    /**
     * started, running, cancelled and completed are read and written only under stateLock.
     */
    private boolean started = false;
    private boolean running = false;
    private boolean cancelled = false;
    private boolean completed = false;

    /**
     * Holds "upload" only while the multipart body is being written; getProgressPercent uses it to
     * pick which counter to report.
     */
    private volatile String  currentActionMode = "download";


    /**
     * Accepts only a File or StringBuilder target and otherwise throws IllegalArgumentException.
     * With no post data, run never enables output, so the request stays a GET.
     */
    public DownloaderCore(URL url, Object target) {
        if (target instanceof File || target instanceof StringBuilder) {
            this.target = target;
            this.url = url;
            postData  = new ArrayList<>();
            synchronized (stateLock) {
                this.started = false;
                this.running = false;
            }
        } else {
            throw new IllegalArgumentException("Target must be a File or StringBuilder object.");
        }
    }

    // for POST Data
    public DownloaderCore(URL url, Object target, List<MyData>  postData) {
        // The given list is stored as is. A null list makes run fail at its size() check, and that
        // failure is reported through waitUntilCompleted.
        if (target instanceof File || target instanceof StringBuilder) {
            this.target = target;
            this.url = url;
            this.postData = postData;
            synchronized (stateLock) {
                this.started = false;
                this.running = false;
            }
        } else {
            throw new IllegalArgumentException("Target must be a File or StringBuilder object.");
        }
    }

    // for POST Data
    public DownloaderCore(URL url, Object target, List<MyData> postData, List<String>  postFiles) {
        // postFiles is only read when postData has entries; with both lists non-empty, run sends a
        // multipart body.
        if (target instanceof File || target instanceof StringBuilder) {
            this.target = target;
            this.url = url;
            this.postData = postData;
            this.postFiles = postFiles;
            synchronized (stateLock) {
                this.started = false;
                this.running = false;
            }
        } else {
            throw new IllegalArgumentException("Target must be a File or StringBuilder object.");
        }
    }

    public Object getTarget() {
        return target;
    }

    public long getLength() {
        synchronized (lengthLock) {
            return totalLength;
        }
    }

    public int getDownloadedLength() {
        synchronized (lengthLock) {
            return downloadedLength;
        }
    }

    public String getProgressString() {
        return progressString;
    }

    /**
     * The result is a whole percent, or -1 when the total is unknown or the count has passed it.
     * For example, a total of 2048 with 512 done gives (int)(100.0 * 512 / 2048) = 25. The 100D
     * makes the division floating point, so it does not truncate to 0.
     */
    public int getProgressPercent() {
        synchronized (lengthLock) {

            if(  currentActionMode.equals("upload")) {
                if (totalLength <= 0 || uploadedLength > totalLength) {
                    return -1;
                } else if (uploadedLength == totalLength) {
                    return 100;
                } else {
                    return (int) (100D * uploadedLength / totalLength);
                }
            }else{
                if (totalLength <= 0 || downloadedLength > totalLength) {
                    return -1;
                } else if (downloadedLength == totalLength) {
                    return 100;
                } else {
                    return (int) (100D * downloadedLength / totalLength);
                }
            }
        }
    }

    /**
     * Reads the flag and clears it, so a poller sees a change once and then gets false until run
     * sets the flag again.
     */
    public boolean isProgressUpdated() {
        if (progressUpdated) {
            progressUpdated = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * run stops at its next checkState call and sleeps there until resume or cancel. No check runs
     * inside the upload loop, so a pause during an upload takes hold only after the body is sent.
     */
    public void pause() {
        synchronized (stateLock) {
            running = false;
        }
    }

    /**
     * Has no effect once the transfer is completed.
     */
    public void resume() {
        synchronized (stateLock) {
            if (!completed) {
                running = true;
            }
        }
    }

    /**
     * The next checkState call throws "Download cancelled", which becomes the stored error. When
     * cancel is called before run, the first check inside run throws at once.
     */
    public void cancel() {
        synchronized (stateLock) {
            cancelled = true;
        }
    }

    public boolean isStarted() {
        synchronized (stateLock) {
            return started;
        }
    }

    public boolean isRunning() {
        synchronized (stateLock) {
            return running;
        }
    }

    public boolean isCancelled() {
        synchronized (stateLock) {
            return cancelled;
        }
    }

    public boolean isCompleted() {
        synchronized (stateLock) {
            return completed;
        }
    }

    /**
     * Polls every WAIT_INTERVAL_MILLISECONDS and returns only after run's finally block has run;
     * if run is never called, it loops forever. A stored failure, cancellation included, is
     * rethrown here.
     */
    public void waitUntilCompleted() throws Exception {
        while (true) {
            synchronized (stateLock) {
                if (completed) {
                    if (error != null) {
                        throw error;
                    } else {
                        return;
                    }
                }
            }

            Thread.sleep(WAIT_INTERVAL_MILLISECONDS);
        }
    }

    /**
     * A second call returns at once because started is already true; the check and the flag update
     * share one lock block.
     */
    public void run() {
        synchronized (stateLock) {
            if (started) {
                return;
            }
            started = true;
            running = true;
        }

        InputStream is = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        BufferedReader br = null;
        HttpURLConnection link = null;

        try {
            // Open connection to remote resource
            checkState();
            progressString = "Opening connection to remote resource";
            progressUpdated = true;

            try {
                link = (HttpURLConnection) url.openConnection();
                try {
                    link.disconnect();
                } catch (Exception ex) {
                }

                // A non-empty postData makes this a POST: multipart when files are listed,
                // URL-encoded otherwise.
                if(postData.size() > 0) {
                    if(postFiles.size() > 0) {

                        currentActionMode = "upload";

                        String charset = "utf-8";
                        String LINE_FEED = "\r\n";
                        // The time-based boundary marks every part, and the Content-Type header
                        // below announces it.
                        String boundary = "===" + System.currentTimeMillis() + "===";

                        link.setUseCaches(false);
                        link.setDoOutput(true);
                        link.setDoInput(true);

                        String Content_Type = "multipart/form-data; boundary=" + boundary;
                        link.setRequestProperty("Content-Type", Content_Type);
                        link.setRequestProperty("User-Agent", "CodeJava Agent");
                        link.setRequestProperty("Test", "Bonjour");

                        OutputStream outputStream = link.getOutputStream();
                        // Auto-flush is on, and the writer is flushed before raw file bytes go
                        // straight to outputStream, which keeps header text and file content in
                        // order on the wire.
                        PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);

                        progressUpdated = true;
                        writer.append("User-Agent: Code Java On Mobile").append(LINE_FEED);
                        writer.flush();

                        // Each field becomes one part: boundary line, Content-Disposition with the
                        // key, a text/plain type, a blank line, then the value.
                        for (MyData p : postData) {
                            writer.append("--" + boundary).append(LINE_FEED);
                            writer.append("Content-Disposition: form-data; name=\"" + p.key  + "\"").append(LINE_FEED);
                            writer.append("Content-Type: text/plain; charset=" + charset).append(LINE_FEED);
                            writer.append(LINE_FEED);
                            writer.append(p.value).append(LINE_FEED);
                            writer.flush();

                            progressUpdated = true;
                        }

                        // File.length returns 0 for a missing path, so such a file adds nothing
                        // here; opening it below then throws FileNotFoundException, and the
                        // request fails.
                        long lengthOfAll = 0;
                        for (String filePath : postFiles) {
                            File file = new File(filePath);
                            lengthOfAll += file.length();
                        }

                        // Publishing the file total now lets getProgressPercent report upload
                        // progress against uploadedLength.
                        synchronized (lengthLock) {
                            totalLength = lengthOfAll;
                        }

                        int i=0;
                        // Files are sent as parts named file0, file1 and so on, in list order,
                        // with a content type guessed from the file name's extension.
                        for (String filePath : postFiles) {
                            File uploadFile = new File(filePath);
                            String fileName = uploadFile.getName();

                            writer.append("--" + boundary).append(LINE_FEED);
                            writer.append("Content-Disposition: form-data; name=\"file" + i + "\"; filename=\"" + fileName + "\"").append(LINE_FEED);
                            writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED);
                            writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
                            writer.append(LINE_FEED);
                            writer.flush();

                            FileInputStream inputStream = new FileInputStream(uploadFile);
                            try {
                                byte[] buffer = new byte[4096];
                                int bytesRead = -1;
                                // File bytes bypass the writer and go straight to the underlying
                                // stream; each chunk is added to uploadedLength.
                                while ((bytesRead = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, bytesRead);

                                    progressUpdated = true;
                                    synchronized (lengthLock) {
                                        uploadedLength += bytesRead;
                                    }
                                }
                                outputStream.flush();
                            } finally {
                                // Closing in finally releases the file handle even when writing to
                                // the connection fails.
                                inputStream.close();
                            }

                            writer.append(LINE_FEED);
                            writer.flush();

                            i++;

                            progressUpdated = true;
                        }

                        // Each file part already ends with a line break, which the closing
                        // boundary follows.
                        writer.append("--" + boundary + "--").append(LINE_FEED);
                        writer.flush();
                        writer.close();

                        // Switching back makes later percentages use downloadedLength against the
                        // response length.
                        currentActionMode = "download";
                    }else{
                        currentActionMode = "download";

                        // The body is key=value pairs joined by "&". Values are URL-encoded and
                        // keys are written as given. For example, key "q" with value "a b&c" gives
                        // q=a+b%26c. The counter i adds "&" after every pair except the last.
                        link.setInstanceFollowRedirects(true);
                        link.setUseCaches(false);
                        link.setDoInput(true);
                        link.setDoOutput(true);

                        //Send request
                        DataOutputStream wr = new DataOutputStream(link.getOutputStream());
                        int i = 0;
                        for (MyData p : postData) {
                            wr.writeBytes(p.key + "=" +
                                    URLEncoder.encode(p.value, "UTF-8"));
                            i++;
                            if(i<postData.size()) {
                                wr.writeBytes("&");
                            }
                        }

                        wr.flush();
                        wr.close();
                    }
                }
                // Connecting runs after any body is written. When getOutputStream has already
                // connected, this call has no further effect.
                link.connect();
            } catch (Exception ex) {
                progressString = "Failed to open connection to remote resource";
                progressUpdated = true;

                MyLog.addToErrorLog(ex);

                throw ex;
            }

            // Get length of remote resource
            checkState();
            progressString = "Getting length of remote resource";
            progressUpdated = true;

            // Returns -1 when the server gives no usable Content-Length, and it replaces any
            // upload total.
            int length = link.getContentLength();

            synchronized (lengthLock) {
                totalLength = length;
            }

            progressUpdated = true;

            // Open input stream to remote resource
            checkState();
            progressString = "Opening input stream to remote resource";
            progressUpdated = true;

            try {
                is = link.getInputStream();

                // A File target reads raw bytes; a StringBuilder target reads text decoded with
                // the response charset.
                if (target instanceof File) {
                    bis = new BufferedInputStream(is);
                } else if (target instanceof StringBuilder) {
                    String charset = null;
                    // The charset is read from the Content-Type header after lowercasing, e.g.
                    // "text/html; charset=UTF-8" gives "utf-8". A reply without the header uses
                    // the default charset below.
                    String contentType = link.getContentType() == null ? "" : link.getContentType().toLowerCase(Locale.ENGLISH);

                    // For "text/html; charset=utf-8", group 1 is "utf-8", since the possessive
                    // class stops at the next ";". A quoted value such as charset="utf-8" keeps
                    // its quotes, InputStreamReader rejects that name, and the reader falls back
                    // to the platform default below.
                    Matcher m = Pattern.compile(".*charset[\\s]*=([^;]++).*").matcher(contentType);
                    if (m.find()) {
                        charset = m.group(1).trim();
                    }

                    if (charset != null && !charset.isEmpty()) {
                        try {
                            br = new BufferedReader(new InputStreamReader(is, charset));
                        } catch (Exception ex) {
                        }
                    }

                    if (br == null) {
                        try {
                            br = new BufferedReader(new InputStreamReader(is));
                        } catch (Exception ex) {
                            throw ex;
                        }
                    }
                }
            } catch (Exception ex) {
                progressString = "Failed to open input stream to remote resource";
                progressUpdated = true;

                MyLog.addToErrorLog(ex);

                throw ex;
            }

            // Open output stream to local file
            if (target instanceof File) {
                // Missing parent directories are created first. The mkdirs result is not checked,
                // so a directory that cannot be made shows up as a FileOutputStream failure.
                checkState();
                progressString = "Opening output stream to local file";
                progressUpdated = true;

                try {
                    File f = (File) target;

                    File parent = f.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }

                    // FileOutputStream replaces the content of any existing file at this path.
                    bos = new BufferedOutputStream(new FileOutputStream(f));
                } catch (Exception ex) {
                    progressString = "Failed to open output stream to local file";
                    progressUpdated = true;

                    MyLog.addToErrorLog(ex);

                    throw ex;
                }
            }

            // Download
            try {
                progressString = "Downloading";
                progressUpdated = true;

                if (target instanceof File) {
                    byte[] byteBuffer = new byte[BUFFER_SIZE];
                    while (true) {
                        // Checking before every chunk lets a pause or cancel take effect within
                        // one 1024-byte read; a cancelled download leaves a partial file behind.
                        checkState();

                        int byteCount = bis.read(byteBuffer, 0, BUFFER_SIZE);
                        if (byteCount == -1) {
                            break;
                        }

                        bos.write(byteBuffer, 0, byteCount);
                        synchronized (lengthLock) {
                            downloadedLength += byteCount;
                        }
                        progressUpdated = true;
                    }
                }

                if (target instanceof StringBuilder) {
                    char[] charBuffer = new char[BUFFER_SIZE];
                    StringBuilder sb = (StringBuilder) target;
                    while (true) {
                        checkState();
                        int charCount = br.read(charBuffer, 0, BUFFER_SIZE);
                        if (charCount == -1) {
                            // At end of stream, the full text received is written to the log
                            // before the loop ends.
                            MyLog.addToLog("DownloaderCore StringBuilder:"+sb.toString());
                            break;
                        }
                        sb.append(charBuffer, 0, charCount);
                        synchronized (lengthLock) {
                            downloadedLength += charCount;
                        }
                        progressUpdated = true;
                    }
                }

                progressString = "Download completed";
                progressUpdated = true;
            } catch (Exception ex) {
                progressString = "Failed to download remote resource";
                progressUpdated = true;

                MyLog.addToErrorLog(ex);

                throw ex;
            }
        } catch (Exception ex) {
            // Every failure ends up here. It is stored for waitUntilCompleted, and run returns
            // normally instead of throwing.
            error = ex;
            MyLog.addToErrorLog(ex);
        } finally {
            // Closing the wrappers also closes the connection's input stream they wrap, and
            // closing bos flushes its last buffered bytes to the file. Close failures are ignored
            // so that the state update below still runs.
            Closeable[] closeables = {bis, br, bos};
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (Exception ex) {
                    }
                }
            }

            // completed is set last, after error, so a waiter that sees completed also sees any
            // error.
            synchronized (stateLock) {
                running = false;
                completed = true;
            }
        }
    }

    // Blocks while paused; throws once the download is cancelled
    private void checkState() throws Exception {
        // Cancellation is checked before the running flag, so a paused transfer can still be
        // cancelled. The loop sleeps while paused and returns once running is true.
        while (true) {
            synchronized (stateLock) {
                if (cancelled) {
                    progressString = "Download cancelled";
                    progressUpdated = true;

                    throw new Exception("Download cancelled");
                }

                if (running) {
                    break;
                }
            }

            Thread.sleep(WAIT_INTERVAL_MILLISECONDS);
        }
    }
}
