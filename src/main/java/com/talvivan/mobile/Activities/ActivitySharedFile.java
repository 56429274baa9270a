/*
 * Shows the shared files in a list, each marked as present on the device or not, and opens or
 * offers to download a file when it is tapped. populateSharedFiles rebuilds both the Attachment
 * list and the HTML rows in one loop, so a row position indexes sharedFiles. The list is refreshed
 * on creation and again whenever the window regains focus. File presence is checked again at tap
 * time rather than taken from the rows.
 */
package com.talvivan.mobile.Activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;

import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyListeners;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Models.Attachment;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the shared files (opened with the extra type "sharedFiles"), each marked as present on the
 * device or not. Tapping a present file opens it; tapping a missing one offers to download it from
 * its URL. "Download all" offers every missing file at once.
 */
public class ActivitySharedFile extends MyActivity {
    FileUtilities fu = new FileUtilities();
    /**
     * Replaced on every refresh. Row positions in the list view match this list's order.
     */
    List<Attachment> sharedFiles = new ArrayList<Attachment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_shared_file);
            populateSharedFiles();
            generateHeaderTexts();
            MyListeners.setListViewItemOnClick(R.id.lvSharedFiles);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    @Override
    protected void generateHeaderTexts() {
        MyUI.setText(R.id.header, R.id.tvTitle, res.getString(R.string.shared_file_title));
    }

    /**
     * Downloads run in the background behind a progress dialog; the window gets the focus back
     * when that dialog closes, so the list is refreshed then to show the new state.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                populateSharedFiles();
            } catch (Exception e) {
                MyDialogs.showAlert(e);
            }
        }
    }

    public void populateSharedFiles() {
        sharedFiles = Attachment.getSharedFiles();
        List<MyData> lstSharedFiles = new ArrayList<MyData>();
        for (Attachment a : sharedFiles) {
            // Presence is worked out each time the list is built, so a refresh after a download
            // turns the row from red to green.
            String state = fu.isExist(a.filePath)
                    ? "<font color='#00A000'>" + res.getString(R.string.shared_file_on_device) + "</font>"
                    : "<font color='#D60000'>" + res.getString(R.string.shared_file_not_downloaded) + "</font>";
            // The name and the size text are escaped because the row is rendered as HTML, so a
            // name like "a<b>.pdf" shows literally. The state markup is added unescaped on
            // purpose.
            lstSharedFiles.add(new MyData(a.attachmentID, "<b>" + Html.escapeHtml(a.fileName) + "</b><br>" + Html.escapeHtml(cl.getStr(a.fileSize)) + " - " + state));
        }
        MyUI.setHtmlAdapter(R.id.lvSharedFiles, lstSharedFiles, R.layout.item_default);
        // The empty-list message is tied to the attachments, not to the adapter.
        MyUI.setVisibility(R.id.tvNoSharedFile, sharedFiles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onListViewItemClick(int _listViewID, AdapterView<?> _parent, View _view, int _position, long _rowID) {
        try {
            // Safe to index only because sharedFiles and the rows come from the same loop.
            Attachment a = sharedFiles.get(_position);
            // Checked again here because the file may have appeared or gone since the row was
            // drawn.
            if (fu.isExist(a.filePath)) {
                Attachment.openAttachmentFile(a.filePath);
            } else {
                Attachment.createDownloadSharedFilesDialog(a);
            }
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    public void btnDownloadAllClick(View view) {
        try {
            // checkSharedFiles stays silent when nothing is missing, so that case is told here.
            for (Attachment a : sharedFiles) {
                // One missing file is enough to hand over to checkSharedFiles. The return stops
                // the loop so it is called only once.
                if (!fu.isExist(a.filePath)) {
                    Attachment.checkSharedFiles();
                    return;
                }
            }
            MyDialogs.showToast(R.string.shared_file_all_on_device);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }
}
