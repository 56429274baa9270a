/*
 * Binds one chat message to a reused row. The row shows plain text, a download prompt for a file,
 * or an inline picture, and it is aligned and given a status icon by sender. Pictures are stored
 * in the messenger files folder under a name built from the conversation key, the user ID and the
 * URL's file name. A stored picture is shown at once; otherwise a placeholder shows while a
 * background download runs. Every path is checked to resolve inside that folder, and any other
 * name gets the placeholder with no download.
 */
package com.talvivan.mobile.ViewHolders;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyCallable;
import com.jalvibex.core.Models.MessengerConversationModel;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyDownloader;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import java.io.File;
import java.io.IOException;

public class ViewHolderMessengerConversation extends RecyclerView.ViewHolder {

	CoreLibrary coreLibrary = new CoreLibrary();

	private final CardView cvMessageRow;
	private final LinearLayout llMessageRow;
	private final TextView tvMessage;
	private final ImageView ivMessageStatus;
	private final ImageView ivDownloadIcon;
	private final LinearLayout llMessageImage;
	private final ImageView ivMessageImage;
	private final TextView tvMessageImage;

	public ViewHolderMessengerConversation(View itemView) {
		super(itemView);
		cvMessageRow = itemView.findViewById(R.id.cvMessageRow);
		llMessageRow = itemView.findViewById(R.id.llMessageRow);
		tvMessage = itemView.findViewById(R.id.tv_message);
		ivMessageStatus = itemView.findViewById(R.id.iv_message_status);
		ivDownloadIcon = itemView.findViewById(R.id.iv_download_icon);
		llMessageImage = itemView.findViewById(R.id.ll_message_image);
		ivMessageImage = itemView.findViewById(R.id.iv_message_image);
		tvMessageImage = itemView.findViewById(R.id.tv_message_image);
	}

	/**
	 * Each call resets width and picture visibility first, so nothing from the row's previous
	 * message carries over.
	 */
	public void bindToItem(MessengerConversationModel _c) {
		try {
			tvMessage.setText(_c.message);
			LinearLayout.LayoutParams cvMessageRowLayoutParams = (LinearLayout.LayoutParams) cvMessageRow.getLayoutParams();
			// A recycled row may have shown a picture at full width; only the image branch does so
			cvMessageRowLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			llMessageImage.setVisibility(View.GONE);
			// An empty file type marks a plain text message.
			if (coreLibrary.getStr(_c.fileType).isEmpty()) {
				ivDownloadIcon.setVisibility(View.GONE);
				tvMessage.setVisibility(View.VISIBLE);
			} else {
				// Any type containing "image", such as "image/png", shows inline at full width.
				// Others, such as "application/pdf", show the download icon and two lines of HTML:
				// the download label, then the file name.
				if (coreLibrary.getStr(_c.fileType).contains("image")) {
					cvMessageRowLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
					cvMessageRowLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					ivDownloadIcon.setVisibility(View.GONE);
					tvMessage.setVisibility(View.GONE);
					llMessageImage.setVisibility(View.VISIBLE);
					getPicture(ivMessageImage, _c);
					tvMessageImage.setText(coreLibrary.getStr(_c.fileName));
				} else {
					ivDownloadIcon.setVisibility(View.VISIBLE);
					tvMessage.setVisibility(View.VISIBLE);
					tvMessage.setText(Html.fromHtml(String.format("%s <br> %s", coreLibrary.getStrByID(R.string.download_sent_file),
							_c.fileName), Html.FROM_HTML_MODE_LEGACY));
				}
			}
			// Own messages are aligned to the end, others to the start
			if (_c.userID.equals(MyApp.userName)) {
				// Margins are raw pixels, so the 100 leaves a gap on the side opposite the
				// alignment.
				cvMessageRowLayoutParams.setMargins(100, 5, 5, 5);
				llMessageRow.setGravity(Gravity.END);
				ivMessageStatus.setVisibility(View.VISIBLE);
				// Only the exact value "0" gets the first icon; every other status gets the
				// second.
				if (_c.status.equals("0"))
					ivMessageStatus.setImageResource(R.drawable.message_status_0);
				else
					ivMessageStatus.setImageResource(R.drawable.message_status_1);
			} else {
				cvMessageRowLayoutParams.setMargins(5, 5, 100, 5);
				llMessageRow.setGravity(Gravity.START);
				ivMessageStatus.setVisibility(View.GONE);
			}
			// The params were changed in place and are set again so the row is laid out anew.
			cvMessageRow.setLayoutParams(cvMessageRowLayoutParams);
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	public void getPicture(ImageView _ivMessageImage, MessengerConversationModel _c) {
		// For example, key "c1" and user "u2" give "c1_u2_" followed by the name
		// getFileNameFromURL takes from the URL.
		String pictureFileName = _c.conversationKey + "_" + _c.userID + "_" + coreLibrary.getFileNameFromURL(_c.fileURL);
		// The view remembers the picture it is to show, so that a download ending after the row was
		// bound to another message leaves it alone.
		_ivMessageImage.setTag(pictureFileName);
		if (!isInMessengerFolder(pictureFileName)) {
			_ivMessageImage.setImageResource(R.drawable.attach);
			return;
		}
		FileUtilities fileUtilities = new FileUtilities();
		if (fileUtilities.isExist(MyAppCore.pathOfMessengerFiles + File.separator + pictureFileName)) {
			setPicture(_ivMessageImage, pictureFileName);
		} else {
			// The placeholder shows while the download runs in the background; the picture follows
			// when it has been saved. A failed download leaves the placeholder.
			_ivMessageImage.setImageResource(R.drawable.attach);
			MyDownloader myDownloader = new MyDownloader(MyAppCore.pathOfMessengerFiles + File.separator + pictureFileName, _c.fileURL, new MyCallable<ReturnValue>() {
				@Override
				public ReturnValue call(MyDownloader _md) {
					// The tag check drops a result whose row now shows another picture.
					if (pictureFileName.equals(_ivMessageImage.getTag()))
						setPicture(_ivMessageImage, pictureFileName);
					return null;
				}
			});
			myDownloader.execute(new Context[]{MyAppCore.getContext()});
		}
	}

	/**
	 * Existence and folder containment are checked again, and anything that fails either check
	 * shows the placeholder.
	 */
	public void setPicture(ImageView _ivMessageImage, String _pictureFileName) {
		FileUtilities fileUtilities = new FileUtilities();
		if (isInMessengerFolder(_pictureFileName)
				&& fileUtilities.isExist(MyAppCore.pathOfMessengerFiles + File.separator + _pictureFileName)) {
			_ivMessageImage.setImageURI(Uri.fromFile(new File(MyAppCore.pathOfMessengerFiles + File.separator + _pictureFileName)));
		} else {
			_ivMessageImage.setImageResource(R.drawable.attach);
		}
	}

	private boolean isInMessengerFolder(String _fileName) {
		try {
			// Canonical paths resolve "..", so with folder /x/m the name "../a" becomes /x/a and
			// is rejected.
			String base = new File(MyAppCore.pathOfMessengerFiles + File.separator).getCanonicalPath();
			String target = new File(MyAppCore.pathOfMessengerFiles + File.separator + _fileName).getCanonicalPath();
			// Adding the separator stops a sibling folder such as /x/m2 from passing as inside
			// /x/m.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the folder.
			return false;
		}
	}

}
