/*
 * Provides path-string helpers over java.io.File for reading and writing text and bytes, checking
 * existence, size and dates, renaming, deleting, moving into a backup folder, zipping and
 * unzipping, copying and listing, plus Android lookups for MIME types, icons, images and media
 * paths. Results come back in mixed forms: booleans, null or zero, thrown IOExceptions, printed
 * stack traces, or a ReturnValue holding "OK" or false with a message. Both moveToBackup overloads
 * first call delete on the destination and read MyAppCore.pathOfBackup, which is only set once the
 * application's onCreate has run. The icon and media methods also depend on the context and
 * activity held by MyAppCore.
 */
package com.jalvibex.core.Core;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.jalvibex.core.Models.ReturnValue;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtilities {

    /**
     * Chunk size for zip reads and writes; unzip uses a quarter of it (512 bytes).
     */
    private static final int BUFFER = 2048;
    /**
     * Source of localized error strings and of the timestamp used in XML file names.
     */
    CoreLibrary cl = new CoreLibrary();

    /**
     * Creates the directory and any missing parents. A failure is only printed, and the caller is
     * not told. An existing path is left alone even if it is a plain file.
     */
    public void dirChecker(String _path) {
        File f = new File(_path);
        if (!f.exists()) {
            boolean res = f.mkdirs();
            if (!res) {
                try {
                    throw new IOException("Path to directory could not be created. (" + _path + ")");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends "\n" after every line, so CRLF endings become LF and a trailing newline is added
     * even if the file has none; an empty file gives "". Read errors propagate to the caller, and
     * the finally block still closes the reader.
     */
    public String readFile(String _filePath) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(_filePath));
        try {
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }
        } finally {
            br.close();
        }
        return sb.toString();
    }

    public byte[] readBinaryFile(String _filePath) {
        try {
            File file = new File(_filePath);
            // Sizes the array from the file length; readFully then fills it exactly or throws. A
            // missing file reports length 0 and makes the stream constructor throw, which ends up
            // as null.
            byte[] fileData = new byte[(int) file.length()];
            DataInputStream dis = new DataInputStream(new FileInputStream(file));
            dis.readFully(fileData);
            dis.close();
            return fileData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void writeToFile(String _filePath, String _fileContents) {
        try {
            // FileWriter replaces any existing content; errors are only printed.
            FileWriter out = new FileWriter(new File(_filePath));
            out.write(_fileContents);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isExist(String _path) {
        File f = new File(_path);
        return f.exists();
    }

    public boolean isExistDirectory(String _path) {
        File f = new File(_path);
        return f.exists() && f.isDirectory();
    }

    public boolean isExistFile(String _path) {
        File f = new File(_path);
        return f.exists() && f.isFile();
    }

    /**
     * Returns null for a missing path.
     */
    public Date getFileLastModifiedDate(String _path) {
        File f = new File(_path);
        if (f.exists()) {
            return new Date(f.lastModified());
        }
        return null;
    }

    /**
     * Returns 0 for a missing path, which matches the result for an existing empty file.
     */
    public long getFileSize(String _path) {
        File f = new File(_path);
        if (f.exists()) {
            return f.length();
        }
        return 0;
    }

    public String getFileName(String _path) {
        File f = new File(_path);
        return f.getName();
    }

    public boolean rename(String _oldPath, String _newPath) {
        File oldFile = new File(_oldPath);
        File newFile = new File(_newPath);
        return oldFile.renameTo(newFile);
    }

    /**
     * Deletes depth-first: children go before their directory, because a directory must be empty
     * before File.delete can remove it. Success is judged by checking afterwards whether the path
     * still exists, so a path that never existed also returns "OK". If listFiles returns null, the
     * exception is caught and the message is returned with false.
     */
    public ReturnValue delete(String _path) {
        try {
            File file = new File(_path);
            if (file.isFile()) {
                file.delete();
            }
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    delete(child.getPath());
                }
                file.delete();
            }

            if (file.isFile() || file.isDirectory()) {
                return new ReturnValue(false, cl.getStrByID(R.string.unable_to_delete_files));
            } else {
                return new ReturnValue("OK");

            }

        } catch (Exception e) {
            e.printStackTrace();
            return new ReturnValue(false, "Error in delete BUG:" + MyLog.stack2string(e));
        }
    }

    /**
     * Deletes any earlier backup of the same name so the rename target is clear; for example,
     * /x/data.db ends up as pathOfBackup/data.db.
     */
    public ReturnValue moveToBackup(String _sourcePath) {
        File file = new File(_sourcePath);
        String destinationPath = MyAppCore.pathOfBackup + File.separator + file.getName();
        delete(destinationPath);
        boolean success = file.renameTo(new File(destinationPath));
        if (!success) {
            return new ReturnValue(false, cl.getStrByID(R.string.unable_to_backup_files));
        } else {
            return new ReturnValue("OK");

        }
    }

    /**
     * Same as the single-argument form, but the file is stored in the backup folder under the
     * given name.
     */
    public ReturnValue moveToBackup(String _sourcePath, String _newName) {
        File file = new File(_sourcePath);
        String destinationPath = MyAppCore.pathOfBackup + File.separator + _newName;
        delete(destinationPath);
        boolean success = file.renameTo(new File(destinationPath));
        if (!success) {
            return new ReturnValue(false, cl.getStrByID(R.string.unable_to_backup_files));
        } else {
            return new ReturnValue("OK");

        }
    }

    /**
     * An empty array creates no archive and still returns "OK". Each entry is named after the last
     * path segment: "/a/b/c.txt" becomes "c.txt". Two inputs with the same file name from
     * different folders therefore give a duplicate entry, which ZipOutputStream rejects with an
     * exception that becomes a false result.
     */
    public ReturnValue zip(String[] _files, String _zipFile) {
        try {
            if (_files.length > 0) {
                FileOutputStream dest = new FileOutputStream(_zipFile);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                        dest));
                try {
                    byte data[] = new byte[BUFFER];

                    for (String _file : _files) {
                        FileInputStream fi = new FileInputStream(_file);
                        BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
                        try {
                            ZipEntry entry = new ZipEntry(_file.substring(_file.lastIndexOf(File.separator) + 1));
                            out.putNextEntry(entry);
                            int count;

                            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                                out.write(data, 0, count);
                            }
                        } finally {
                            origin.close();
                        }
                    }
                    // Closing the zip stream writes the central directory; without this step the
                    // archive is not readable.
                    out.close();
                } finally {
                    // On a failure the file is released as it stands, without finishing the
                    // archive; after out.close this does nothing.
                    dest.close();
                }
            }
            return new ReturnValue("OK");

        } catch (Exception e) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }

    }

    public ReturnValue unzip(String _zipFile, String _location) {
        try {
            // Ensures a trailing separator so the string joins below form paths; for example,
            // "/data/out" becomes "/data/out/".
            if (!_location.endsWith(File.separator)) {
                _location += File.separator;
            }

            dirChecker(_location);
            FileInputStream fin = new FileInputStream(_zipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    // Parent folders are only created from directory entries, so a file entry
                    // needs its folder to exist already, either from an earlier entry or from the
                    // target itself.
                    dirChecker(_location + ze.getName());
                } else {
                    // Reject entries that would be written outside the target directory
                    File baseDir = new File(_location);
                    File f = new File(baseDir, ze.getName());
                    String canonicalizedDestinationPath = f.getCanonicalPath();
                    // Requiring the base path plus a separator also blocks sibling folders that
                    // share the prefix. For example, with base /data/out, the entry "../x"
                    // resolves to /data/x and throws. Entries already extracted before that point
                    // stay on disk.
                    if (!canonicalizedDestinationPath.startsWith(baseDir.getCanonicalPath() + File.separator))
                        throw new SecurityException("Archive security error");

                    // Uses the same path as f, built by string joining.
                    FileOutputStream fout = new FileOutputStream(_location + ze.getName());
                    byte[] buffer = new byte[BUFFER / 4];
                    int len;
                    // ZipInputStream returns only the current entry's bytes and reports
                    // end-of-entry, so this loop stops at the entry boundary.
                    while ((len = zin.read(buffer)) > 0) {
                        fout.write(buffer, 0, len);
                    }
                    fout.close();
                }
            }
            zin.close();
            return new ReturnValue("OK");

        } catch (Exception e) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }

    }

    /**
     * Replaces any existing destination file; IOExceptions propagate to the caller.
     */
    public void copy(String source, String destination) throws IOException {
        File src = new File(source);
        File dst = new File(destination);
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();

    }

    public void move(String _source, String _destination) {
        File file = new File(_source);
        // The result of renameTo is not reported.
        file.renameTo(new File(_destination));
    }

    public String[] getFileList(String _path) {
        File readFolder = new File(_path);
        // Returns bare names, not full paths; File.list returns null when the path is not a
        // readable directory.
        return readFolder.list();
    }

    public String[] getFileList(String _path, final String _fileNamePrefix) {
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // The prefix match is case-sensitive.
                return name.startsWith(_fileNamePrefix);
            }
        };
        File readFolder = new File(_path);
        return readFolder.list(filter);
    }

    public String getMimeType(String url) {
        String type = null;
        try {
            if (url.lastIndexOf(".") > -1) {
                // Takes the text after the last dot: "report.pdf" gives "pdf". A dot in a folder
                // name instead yields text such as "b/file". The result is null when there is no
                // dot or the extension is not known.
                String extension = url.substring(url.lastIndexOf(".") + 1);
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                type = mime.getMimeTypeFromExtension(extension);
            }
        } catch (Exception e) {
            MyLog.addToLogForDebug(e);
        }
        return type;
    }

    public Drawable getFileIcon(String _path) {
        Drawable icon = null;
        if (_path != null) {
            File file = new File(_path);
            if (file.exists() && file.isFile()) {
                Uri path = Uri.fromFile(file);
                String mimeType = getMimeType(_path);
                // Asks the package manager which activities would open this file as its MIME type,
                // and uses the first one that gives a non-null icon.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, mimeType);
                List<ResolveInfo> matches = MyAppCore.getContext().getPackageManager().queryIntentActivities(intent, 0);
                for (ResolveInfo match : matches) {
                    icon = match.loadIcon(MyAppCore.getContext().getPackageManager());
                    if (icon != null) {
                        break;
                    }
                }
            }
        }
        // Falls back to the app's own icon when the path is missing, is not a file, or no handler
        // gives an icon.
        if (icon == null) {
            icon = MyAppCore.getContext().getResources().getDrawable(R.drawable.main_icon, MyApp.getContext().getTheme());
        }
        return icon;
    }

    public Drawable getDrawable(String _path) {
        Drawable icon = null;
        if (_path != null) {
            File file = new File(_path);
            if (file.exists() && file.isFile()) {
                // createFromPath returns null when the file cannot be decoded as an image, which
                // also leads to the fallback icon.
                icon = Drawable.createFromPath(_path);
            }
        }
        if (icon == null) {
            icon = MyAppCore.getContext().getResources().getDrawable(R.drawable.main_icon, MyApp.getContext().getTheme());
        }
        return icon;
    }

    public String getNewXMLFilePathToSend(String _directoryPath, String _xmlName, Boolean _isOneFile) {
        // Unboxes the Boolean, so null throws. For example, directory "/out" and name "orders"
        // give "/out/orders.xml", or "/out/orders-" plus the current machine timestamp plus ".xml"
        // when it is false.
        if (_isOneFile) {
            return _directoryPath + File.separator + _xmlName + ".xml";
        } else {
            return _directoryPath + File.separator + _xmlName + "-" + cl.getCurrentDateTimeMachineString() + ".xml";
        }
    }

    public String getRealPathFromURIOfMedia(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Queries the MediaStore DATA column through the current activity, so setActivity must
        // have been called; the value from the first row is returned.
        Cursor cursor = MyAppCore.getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

}
