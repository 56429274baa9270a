/*
 * Models a file attached to a record and keeps each one as a small XML document in
 * MyApp.pathOfToCore; getAttachment reads it back and saveAttachment writes it, and files named
 * with a "T-" prefix load as read-only. getAttachmentsByRecordCode merges the XML records found on
 * disk with matching rows from the SQLite store, and the static delete and open methods work on
 * that merged list. When a file is missing locally, the open and check methods ask the user
 * through MyDialogs and fetch it with MyDownloader from fileUrl into filePath. They then hand the
 * file to a viewer through FileProvider and an ACTION_VIEW intent.
 */
package com.talvivan.mobile.Models;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Core.XMLLibrary;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyDownloader;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Attachment implements Serializable {
    protected CoreLibrary cl = new CoreLibrary();

    /**
     * Set by getAttachment when the record came from a "T-Attachment-" file; getSubRecord passes
     * it to getTitleString for the row title.
     */
    public boolean isReadOnly=false;

    public String attachmentID = "";
    public String recordID = "";
    public String recordCode = "";
    public String recordType = "";
    public String fieldName = "";
    public String iconPath = "";
    public String realFileName = "";
    public String fileName = "";
    public String fileSize = "";
    public String directoryPath = "";
    public String details = "";
    public String insertDate = "";
    /**
     * Remote source used by download; filePath is the download destination and also the path that
     * is opened and deleted.
     */
    public String fileUrl = "";
    public String filePath = "";

    /**
     * Instance helpers used by saveAttachment and deleteAttachment; the static methods create
     * their own instances instead.
     */
    FileUtilities fu = new FileUtilities();
    XMLLibrary xl = new XMLLibrary();

    /**
     * Builds the list row for this attachment, keyed by attachmentID and titled from fileName,
     * with isReadOnly passed on to getTitleString.
     */
    public SubRecord getSubRecord() {
        return new SubRecord(this.attachmentID, cl.getTitleString(this.fileName, isReadOnly), R.drawable.button_saved_image);
    }

    /**
     * Builds the ID as recordType-recordCode-stamp, where the stamp comes from insertDate, so
     * insertDate has to be set first. For recordType "case" and recordCode "C1" the ID starts
     * "case-C1-". getAttachmentsByRecordCode depends on this shape when it looks for "-case-" and
     * "-C1-" in file names.
     */
    public void generateAttachmentID() {
        this.attachmentID = this.recordType + "-" + this.recordCode + "-" + cl.getDateTimeMachineString(cl.getDateTime(this.insertDate));
    }

    /**
     * Null, empty or the literal text "null" returns a blank Attachment without touching the disk.
     * Otherwise it reads "Attachment-<id>.xml" when that file exists. If not, it falls back to the
     * "T-Attachment-<id>.xml" name and marks the result read-only.
     */
    public static Attachment getAttachment(String _attachmentID) {
        if (_attachmentID == null || _attachmentID.isEmpty() || _attachmentID.equals("null")) {
            return new Attachment();
        }

        FileUtilities fu = new FileUtilities();
        XMLLibrary xl = new XMLLibrary();

        Attachment attachment = new Attachment();

        String filePath = "";
        if (fu.isExist(MyApp.pathOfToCore + File.separator + "Attachment-" + _attachmentID + ".xml")) {
            filePath = MyApp.pathOfToCore + File.separator + "Attachment-" + _attachmentID + ".xml";
        }
        else {
            filePath = MyApp.pathOfToCore + File.separator + "T-Attachment-" + _attachmentID + ".xml";
            attachment.isReadOnly=true;
        }
        Document doc = xl.getDomElement(filePath);
        Element root = doc.getDocumentElement();
        // Each field is copied from the child element of the same name that saveAttachment writes.
        attachment.attachmentID = xl.getValue(root, "attachmentID");
        attachment.recordID = xl.getValue(root, "recordID");
        attachment.recordCode = xl.getValue(root, "recordCode");
        attachment.recordType = xl.getValue(root, "recordType");
        attachment.fieldName = xl.getValue(root, "fieldName");
        attachment.iconPath = xl.getValue(root, "iconPath");
        attachment.realFileName = xl.getValue(root, "realFileName");
        attachment.fileName = xl.getValue(root, "fileName");
        attachment.fileSize = xl.getValue(root, "fileSize");
        attachment.directoryPath = xl.getValue(root, "directoryPath");
        attachment.details = xl.getValue(root, "details");
        attachment.insertDate = xl.getValue(root, "insertDate");
        attachment.fileUrl = xl.getValue(root, "fileUrl");
        attachment.filePath = xl.getValue(root, "filePath");

        return attachment;
    }

    /**
     * Loads every file in pathOfToCore that has either prefix and whose name contains both
     * "-<type>-" and "-<code>-", then appends every SQLite row for the same pair. Nothing removes
     * an attachment that appears in both places.
     */
    public static List<Attachment> getAttachmentsByRecordCode(String _recordType, String _recordCode) {
        List<Attachment> attachments = new ArrayList<>();

        File dir = new File(MyApp.pathOfToCore);
        String[] children = dir.list();
        // dir.list() returns null when the directory is missing or unreadable, and in that case
        // only the SQLite rows are returned.
        if (children != null) {
            for (String filename : children) {
                if (
                        (filename.startsWith("Attachment-") || filename.startsWith("T-Attachment-"))
                                && filename.contains(".xml")
                                && (filename.contains("-" + _recordType + "-"))
                                && (filename.contains("-" + _recordCode + "-"))
                )
                {
                    // The "T-" prefix has to be stripped first: replacing "Attachment-" first
                    // would turn "T-Attachment-case-C1-x.xml" into "T-case-C1-x" instead of
                    // "case-C1-x".
                    String attachmentID = filename.replace("T-Attachment-", "").replace("Attachment-", "").replace(".xml", "");
                    attachments.add(Attachment.getAttachment(attachmentID));
                }
            }
        }

        List<Attachment> fromCoreAttachment = MyApp.getSQLite().getAttachmentByRecordCode(_recordType, _recordCode);
        attachments.addAll(fromCoreAttachment);

        return attachments;
    }

    /**
     * Fills in attachmentID when it is empty, then writes every field as a child element of an
     * "attachment" root, with the ID also stored as a root attribute. The document is saved under
     * realFileName in pathOfToCore, the same name deleteAttachment removes with ".xml" added.
     * Failures come back as a ReturnValue with isSucceed false and a "BUG:" stack text, not as an
     * exception.
     */
    public ReturnValue saveAttachment() {
        try {
            if (this.attachmentID.isEmpty())
                this.generateAttachmentID();

            Document doc = this.xl.createDocument();
            Element rootElement = this.xl.createElement(doc, doc, "attachment");

            this.xl.createAttribute(doc, rootElement, "attachmentID", this.attachmentID);

            this.xl.createElement(doc, rootElement, "attachmentID", this.attachmentID);
            this.xl.createElement(doc, rootElement, "recordID", this.recordID);
            this.xl.createElement(doc, rootElement, "recordCode", this.recordCode);
            this.xl.createElement(doc, rootElement, "recordType", this.recordType);
            this.xl.createElement(doc, rootElement, "fieldName", this.fieldName);
            this.xl.createElement(doc, rootElement, "iconPath", this.iconPath);
            this.xl.createElement(doc, rootElement, "realFileName", this.realFileName);
            this.xl.createElement(doc, rootElement, "fileName", this.fileName);
            this.xl.createElement(doc, rootElement, "fileSize", this.fileSize);
            this.xl.createElement(doc, rootElement, "directoryPath", this.directoryPath);
            this.xl.createElement(doc, rootElement, "details", this.details);
            this.xl.createElement(doc, rootElement, "insertDate", this.insertDate);
            this.xl.createElement(doc, rootElement, "fileUrl", this.fileUrl);
            this.xl.createElement(doc, rootElement, "filePath", this.filePath);

            this.xl.saveDocument(doc, MyApp.pathOfToCore, this.realFileName, true);

            return new ReturnValue("Completed");
        } catch (Exception e) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
    }

    /**
     * Deletes the attached file at filePath and its record "<realFileName>.xml" in pathOfToCore,
     * where saveAttachment wrote it. A blank record with no ID deletes nothing.
     */
    public ReturnValue deleteAttachment() {
        try {
            if (this.attachmentID.isEmpty() == false) {
                this.fu.delete(this.filePath);
                this.fu.delete(MyApp.pathOfToCore + File.separator + this.realFileName + ".xml");
            }

            return new ReturnValue("Completed");
        } catch (Exception e) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
    }

    /**
     * Deletes the file and record of each attachment that getAttachmentsByRecordCode returns for
     * the pair, SQLite rows included. It stops at the first failed delete and leaves the rest in
     * place. Exceptions are shown to the user, not returned, so a caller such as Case.deleteCase
     * gets no result from it.
     */
    public static void deleteAttachment(String _recordType, String RecordCode) {
        try {

            List<Attachment> listAttachment = getAttachmentsByRecordCode(_recordType, RecordCode);
            for (Attachment a : listAttachment) {
                ReturnValue rv = a.deleteAttachment();
                if (rv.isSucceed==false) {
                    break; // Hata durumunda donguyu kirabiliriz
                }
            }

        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    /**
     * Runs MyDownloader from fileUrl to filePath with the app context and returns filePath as the
     * value. Success here only means no exception was thrown while creating and executing the
     * downloader.
     */
    public static ReturnValue download(Attachment _att) {
        try {

            MyDownloader myDownloader = new MyDownloader(_att.filePath, _att.fileUrl);
            myDownloader.execute(MyAppCore.getContext());

            return new ReturnValue(_att.filePath);
        } catch (Exception e) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
    }

    /**
     * Opens the file at the given path in whatever app handles its MIME type; if no app can handle
     * it, a localized alert is shown instead.
     */
    public static void openAttachmentFile(String _attachmentPath) {
        FileUtilities fu = new FileUtilities();
        File file = new File(_attachmentPath);
        // Shared as a content Uri through the app's FileProvider, as openAttachmentImage does; a
        // raw file Uri may not leave the app.
        Uri path = FileProvider.getUriForFile(MyAppCore.getContext(), "com.talvivan.mobile.saha724.fileprovider", file);
        String mimeType = fu.getMimeType(_attachmentPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, mimeType);
        // setFlags replaces any earlier flags; the read grant is what lets the viewer app open the
        // content Uri.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            MyAppCore.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyDialogs.showAlert(new CoreLibrary().getStrByID(R.string.no_application_available_to_view_this_file));
        }
    }

    public static void openAttachmentImage(String _attachmentPath) {
        File file = new File(_attachmentPath);
        
        // Dosyanın varlığını kontrol et
        if (!file.exists()) {
            MyDialogs.showAlert("Dosya bulunamadı: " + _attachmentPath);
            return;
        }
        
        FileUtilities fu = new FileUtilities();
        String mimeType = fu.getMimeType(_attachmentPath);
        if (mimeType == null) {
            mimeType = "*/*";
        }
        
        // FileProvider kullanarak content URI oluştur
        Context context = MyAppCore.getContext();
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(
                    context,
                    "com.talvivan.mobile.saha724.fileprovider",
                    file);
        } catch (IllegalArgumentException e) {
            MyDialogs.showAlert("Dosya açma hatası: " + e.getMessage());
            return;
        }
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        try {
            MyAppCore.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyDialogs.showAlert(new CoreLibrary().getStrByID(R.string.no_application_available_to_view_this_file));
        }
    }

    /**
     * Tries filePath first, then the same path with "Attachment-" changed to "T-Attachment-"; for
     * example ".../Attachment-case-C1-x.pdf" becomes ".../T-Attachment-case-C1-x.pdf". replace
     * changes every match in the path, directory names included. If neither file exists, the user
     * is asked whether to download, and answering no does nothing.
     */
    public static void openAttachmentFile(final Attachment _a) {
        FileUtilities fu = new FileUtilities();
        if (fu.isExist(_a.filePath)) {
            openAttachmentFile(_a.filePath);
        } else if (fu.isExist(_a.filePath.replace("Attachment-", "T-Attachment-"))) {
            openAttachmentFile(_a.filePath.replace("Attachment-", "T-Attachment-"));
        } else {
            MyDialogs.ask(null, R.string.this_attachment_is_hasnt_system_do_you_download_it, R.string.download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        ReturnValue rtDownload = Attachment.download(_a);
                        if (rtDownload.isSucceed) {
                            // Opens the value that download returned, which is the attachment's
                            // filePath.
                            Attachment.openAttachmentFile(rtDownload.value);

                        } else {
                            MyDialogs.showAlert(rtDownload.value);
                        }
                    } catch (Exception e) {
                        MyDialogs.showAlert(e);
                    }
                }
            }, R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }

    public static Drawable getFileIcon(Attachment _a) {
        FileUtilities fu = new FileUtilities();
        return fu.getFileIcon(_a.filePath);
    }

    /**
     * Customer files come only from SQLite under recordType "customer", unlike
     * getAttachmentsByRecordCode, which also scans the disk.
     */
    public static List<Attachment> getCustomerFiles(String _recordCode)
    {
        return MyApp.getSQLite().getAttachmentByRecordCode("customer", _recordCode);
    }

    /**
     * Shared files are the SQLite rows with recordType "sharedFiles" and an empty record code.
     */
    public static List<Attachment> getSharedFiles() {
        return MyApp.getSQLite().getAttachmentByRecordCode("sharedFiles", "");
    }

    /**
     * Counts the shared files whose filePath is absent and totals their sizes. If any are missing,
     * it offers three choices: download all, one dialog per file through
     * createDownloadSharedFilesDialog, or none. Each button checks again at click time whether
     * each file exists, so a file fetched in the meantime is skipped. A failed download shows an
     * alert but does not stop the loop.
     */
    public static void checkSharedFiles() {
        try {
            final CoreLibrary cl = new CoreLibrary();
            final FileUtilities fu = new FileUtilities();

            final List<Attachment> sharedFiles = Attachment.getSharedFiles();

            int countToDownload = 0;
            int totalSize = 0;

            for (final Attachment sfSharedFile : sharedFiles) {
                if (fu.isExist(sfSharedFile.filePath)) {

                } else {
                    countToDownload++;
                    // The size text is parsed into a number and the running sum is kept as an int;
                    // the overload below that takes a number turns it back into text for the
                    // dialog.
                    totalSize = (int) (totalSize + cl.getFileSizeByString(sfSharedFile.fileSize));
                }
            }

            String totalSizeString = cl.getFileSizeByString(totalSize);

            // When no file is missing, no dialog appears at all.
            if (countToDownload > 0) {
                MyDialogs.ask(null, cl.getStrByID(R.string.there_are_file_to_download, countToDownload) + " (" + totalSizeString + ")", R.string.download_all_of_them, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            for (final Attachment sfSharedFile : sharedFiles) {
                                if (fu.isExist(sfSharedFile.filePath)) {

                                } else {
                                    ReturnValue rvDownload = Attachment.download(sfSharedFile);
                                    if (rvDownload.isSucceed) {

                                    } else {
                                        MyDialogs.showAlert(rvDownload.value);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            MyDialogs.showAlert(e);
                        }

                    }
                }, R.string.let_me_check_one_by_one, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            for (final Attachment sfSharedFile : sharedFiles) {
                                if (fu.isExist(sfSharedFile.filePath)) {

                                } else {
                                    Attachment.createDownloadSharedFilesDialog(sfSharedFile);
                                }
                            }
                        } catch (Exception e) {
                            MyDialogs.showAlert(e);
                        }

                    }
                }, R.string.do_not_download_any_of_them, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }

        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    /**
     * Follows the same flow as checkSharedFiles, over the customer's SQLite files. The one-by-one
     * choice also uses createDownloadSharedFilesDialog, so it shows the shared-file title.
     */
    public static void checkCustomerFiles(String _customerCode) {
        try {
            final CoreLibrary cl = new CoreLibrary();
            final FileUtilities fu = new FileUtilities();

            final List<Attachment> customerFiles = Attachment.getCustomerFiles(_customerCode);

            int countToDownload = 0;
            int totalSize = 0;

            for (final Attachment customerFile : customerFiles) {
                if (fu.isExist(customerFile.filePath)) {

                } else {
                    countToDownload++;
                    totalSize = (int) (totalSize + cl.getFileSizeByString(customerFile.fileSize));
                }
            }

            String totalSizeString = cl.getFileSizeByString(totalSize);

            if (countToDownload > 0) {
                MyDialogs.ask(null, cl.getStrByID(R.string.there_are_file_to_download, countToDownload) + " (" + totalSizeString + ")", R.string.download_all_of_them, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            for (final Attachment customerFile : customerFiles) {
                                if (fu.isExist(customerFile.filePath)) {

                                } else {
                                    ReturnValue rvDownload = Attachment.download(customerFile);
                                    if (rvDownload.isSucceed) {

                                    } else {
                                        MyDialogs.showAlert(rvDownload.value);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            MyDialogs.showAlert(e);
                        }

                    }
                }, R.string.let_me_check_one_by_one, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            for (final Attachment customerFile : customerFiles) {
                                if (fu.isExist(customerFile.filePath)) {

                                } else {
                                    Attachment.createDownloadSharedFilesDialog(customerFile);
                                }
                            }
                        } catch (Exception e) {
                            MyDialogs.showAlert(e);
                        }

                    }
                }, R.string.do_not_download_any_of_them, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }

        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }
    /**
     * Asks about a single file and shows its fileName with the raw fileSize text; only the
     * download button has a listener, while cancel is passed null.
     */
    public static void createDownloadSharedFilesDialog(final Attachment _sfSharedFile) {
        CoreLibrary cl = new CoreLibrary();
        MyDialogs.ask(cl.getStrByID(R.string.there_is_shared_file_to_download), _sfSharedFile.fileName + " (" + _sfSharedFile.fileSize + ")", cl.getStrByID(R.string.download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ReturnValue rvDownload = Attachment.download(_sfSharedFile);
                    if (rvDownload.isSucceed) {

                    } else {
                        MyDialogs.showAlert(rvDownload.value);
                    }

                } catch (Exception e) {
                    MyDialogs.showAlert(e);
                }

            }
        }, cl.getStrByID(R.string.cancel), null);
    }


}
