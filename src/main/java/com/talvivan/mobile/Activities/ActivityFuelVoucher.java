/*
 * Runs the fuel-voucher screen: it lists stored vouchers, lets the user fill in or view one, and
 * attaches a camera photo to it. populateFuelVoucher builds the list from
 * FuelVoucher.getFuelVoucherList, and tapping a row loads that voucher. The voucher opens
 * read-only or editable depending on whether a "T-FuelVoucher-<code>.xml" file exists in
 * MyApp.pathOfToCore. The photo path runs btnAddImageClick, then checkCameraPermission, takePhoto,
 * the camera app and onActivityResult, which copies the image and records an Attachment. The
 * fuelVoucherCode field is the shared key that ties the saved voucher, the photo file name and the
 * attachment record together.
 */
package com.talvivan.mobile.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyListeners;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Models.Attachment;
import com.talvivan.mobile.Models.FuelVoucher;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;
import com.talvivan.mobile.Utilities.MyApp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityFuelVoucher extends MyActivity {

    /**
     * Serves as both the permission request code and the camera activity request code, so
     * onRequestPermissionsResult and onActivityResult both match on it.
     */
    private static final int CAMERA_REQUEST_CODE = 101;
    /**
     * Holds the content URI that takePhoto hands to the camera until onActivityResult reads it
     * back; being static, it is shared by every instance of this activity in the process.
     */
    private static Uri photo_uri;
    /**
     * Code of the voucher currently on screen; saving, the photo file name and the attachment
     * record all use it.
     */
    String fuelVoucherCode = "";
    /**
     * A bare file name, not a path, resolved against MyApp.pathOfToCore when the image is shown or
     * opened.
     */
    String iconPath = "";
    String filePathxml = "";
    /**
     * Last voucher loaded by a row tap.
     */
    FuelVoucher fuVoc = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Set the content view to the activity_fuelvoucher layout
            setContentView(R.layout.activity_fuelvoucher, R.menu.activity_fuelvoucher);
            getIntent();
            populateFuelVoucher();
            // populateFuelVoucher leaves the code untouched, so a fresh screen gets its own
            // generated code and a save or photo before any row tap still has a key.
            if (fuelVoucherCode.isEmpty()) {
                FuelVoucher fuVouc = new FuelVoucher();
                fuVouc.generateFuelVoucherCode();
                fuelVoucherCode = fuVouc.fuelVoucherCode;
            }
            // Set the item click listener for the list view
            MyListeners.setListViewItemOnClick(R.id.lvFuelVoucher);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    @Override
    public void onListViewItemClick(int _listViewID, AdapterView<?> _parent,
                                    View _view, int _position, long _rowID) {
        if (MyApp.checkRunTime()) {
            FuelVoucher fuVouc = new FuelVoucher();
            // Rows come from populateFuelVoucher; the header row has no "voucherCode" key, so get
            // returns null and the null check below makes a header tap do nothing.
            String voucherCode = ((HashMap<String, String>) _parent.getItemAtPosition(_position)).get("voucherCode");
            if (voucherCode == null || voucherCode.equals("-1") || voucherCode.isEmpty()) {
                return;
            } else {
                fuelVoucherCode = voucherCode;
                fuVoc = fuVouc.getFuelVoucher(voucherCode);
                // isFuelVoucherSyn returns false when the "T-" xml file exists, so this branch
                // handles an uploaded voucher: buttons hidden, fields filled and locked.
                if (!isFuelVoucherSyn(voucherCode)) {
                    MyUI.setVisibility(R.id.btnSave, View.GONE);
                    MyUI.setVisibility(R.id.btnAddImage, View.GONE);
                    MyUI.setText(R.id.etFuelStation, fuVoc.fuelStation);
                    MyUI.setText(R.id.etPlate, fuVoc.plate);
                    MyUI.setText(R.id.etKilometer, fuVoc.kilometer);
                    MyUI.setText(R.id.etTotalPrice, fuVoc.fuelPrice);
                    MyUI.setText(R.id.etDescription, fuVoc.description);
                    MyUI.setEnabled(R.id.etFuelStation, false);
                    MyUI.setEnabled(R.id.etPlate, false);
                    MyUI.setEnabled(R.id.etKilometer, false);
                    MyUI.setEnabled(R.id.etTotalPrice, false);
                    MyUI.setEnabled(R.id.etDescription, false);
                    // Uploaded vouchers keep their image under a "T-" prefix; for a voucher code X
                    // the file is "T-FuelVoucher_Image-X.jpg".
                    iconPath = "T-FuelVoucher_Image-" + fuVoc.fuelVoucherCode + ".jpg";
                    ImageView ivFuelVoucher = (ImageView) findViewById(R.id.ivFuelVoucher);
                    // Clears the previous row's picture so that a voucher without a photo file
                    // shows an empty view instead of a stale one.
                    ivFuelVoucher.setImageDrawable(null);
                    if (iconPath != null) {
                        File imgFile = new File(MyApp.pathOfToCore,iconPath);
                        if (imgFile.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            ivFuelVoucher.setImageBitmap(bitmap);
                        }
                    }
                } else {
                    MyUI.setVisibility(R.id.btnSave, View.VISIBLE);
                    MyUI.setVisibility(R.id.btnAddImage, View.VISIBLE);
                    MyUI.setText(R.id.etFuelStation, fuVoc.fuelStation);
                    MyUI.setText(R.id.etPlate, fuVoc.plate);
                    MyUI.setText(R.id.etKilometer, fuVoc.kilometer);
                    MyUI.setText(R.id.etTotalPrice, fuVoc.fuelPrice);
                    MyUI.setText(R.id.etDescription, fuVoc.description);
                    MyUI.setEnabled(R.id.etFuelStation, true);
                    MyUI.setEnabled(R.id.etPlate, true);
                    MyUI.setEnabled(R.id.etKilometer, true);
                    MyUI.setEnabled(R.id.etTotalPrice, true);
                    MyUI.setEnabled(R.id.etDescription, true);
                    // The editable branch uses the unprefixed name, the same one onActivityResult
                    // copies the camera photo to.
                    iconPath = "FuelVoucher_Image-" + fuVoc.fuelVoucherCode + ".jpg";
                    ImageView ivFuelVoucher = (ImageView) findViewById(R.id.ivFuelVoucher);
                    ivFuelVoucher.setImageDrawable(null);
                    if (iconPath != null) {
                        File imgFile = new File(MyApp.pathOfToCore,iconPath);
                        if (imgFile.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            ivFuelVoucher.setImageBitmap(bitmap);
                        }
                    }
                }
                ImageView ivFuelVoucher = (ImageView) findViewById(R.id.ivFuelVoucher);
                // The listener is re-registered on every tap but reads iconPath only at click
                // time, so it opens whatever the latest row tap or btnNewFuelVoucherClick set.
                ivFuelVoucher.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iconPath != null) {
                            // Opens the saved copy in pathOfToCore, "T-" prefixed once uploaded.
                            File photoFile = new File(MyApp.pathOfToCore, iconPath);
                            Attachment.openAttachmentImage(String.valueOf(photoFile));
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true when the "T-FuelVoucher-<code>.xml" file left by the upload does not exist, and
     * callers treat true as "still editable". On any exception it also returns true, so the
     * voucher opens editable.
     */
    private boolean isFuelVoucherSyn(String _fuelVoucherCode) {
        try {
            String syncedFileName = "T-FuelVoucher" + "-" + _fuelVoucherCode;
            File syncedFile = new File(MyApp.pathOfToCore,syncedFileName + ".xml");
            return !syncedFile.exists();
        } catch (Exception e) {
            MyLog.addToErrorLog(e);
            return true;
        }
    }

    @Override
    protected void generateHeaderTexts() {
        String distributorName = MyAppCore.getString("distributorName", "");
        if (distributorName.equals("-1")) {
            distributorName = MyAppCore.getString("companyKey", "");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.activity_fuelvoucher, menu);
            return true;
        } catch (Exception e) {
            MyDialogs.showAlert(e);
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Result code 1 equals RESULT_FIRST_USER; it reloads the list whatever the request
            // code, before the camera check runs.
            if (resultCode == 1) {
                populateFuelVoucher();
            }
            if (requestCode == CAMERA_REQUEST_CODE) { // Kamera sonucu
                // A cancelled capture falls through silently, and nothing is copied or recorded.
                if (resultCode == RESULT_OK) {
                    if (photo_uri != null) {
                        // The camera wrote the full image to photo_uri, so it is copied into
                        // pathOfToCore under "FuelVoucher_Image-<code>.jpg", the name the editable
                        // branch and saveAttachmentXML use.
                        boolean copied = copyPhotoToAppPath(photo_uri, "FuelVoucher_Image-" + fuelVoucherCode + ".jpg");
                        if (copied) {
                            // The attachment record is written only after the copy succeeds, so a
                            // failed copy leaves no record pointing at a missing file.
                            saveAttachmentXML();
                            MyUI.hideKeyboard();
                        } else {
                            Toast.makeText(this, "Failed to copy photo!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "URI is empty!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    /**
     * Checks station, kilometer, plate and total price in that order and alerts on the first empty
     * one; description is optional. Values are stored as the text typed.
     */
    public void btnSaveClick(View view) {
        try {
            if (MyUI.getText(R.id.etFuelStation).isEmpty()) {
                MyDialogs.showAlert(R.string.please_enter_fuel_station);
            } else if (MyUI.getText(R.id.etKilometer).isEmpty()) {
                MyDialogs.showAlert(R.string.please_enter_kilometer);
            } else if (MyUI.getText(R.id.etPlate).isEmpty()) {
                MyDialogs.showAlert(R.string.please_enter_plate);
            } else if (MyUI.getText(R.id.etTotalPrice).isEmpty()) {
                MyDialogs.showAlert(R.string.please_enter_total_price);
            } else {
                FuelVoucher fuVouc = new FuelVoucher();
                // Reuses the current code, so saving after tapping an editable row goes out under
                // that row's code rather than a new one.
                fuVouc.fuelVoucherCode = fuelVoucherCode;
                fuVouc.userID = String.valueOf(MyApp.userID);
                fuVouc.fuelStation = MyUI.getText(R.id.etFuelStation);
                fuVouc.kilometer = MyUI.getText(R.id.etKilometer);
                fuVouc.fuelPrice = MyUI.getText(R.id.etTotalPrice);
                fuVouc.plate = MyUI.getText(R.id.etPlate);
                fuVouc.description = MyUI.getText(R.id.etDescription);
                fuVouc.insertDate = cl.getCurrentDateTimeString();
                ReturnValue rvSave = fuVouc.saveFuelVoucher();
                if (rvSave.isSucceed) {
                    // Only confirming the success dialog sets RESULT_OK and closes the screen.
                    MyDialogs.showAlert(null, res.getString(R.string.competitor_was_saved), cl.getStrByID(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            } catch (Exception e) {
                                MyDialogs.showAlert(e);
                            }
                        }
                    });
                } else {
                    MyDialogs.showAlert(rvSave.value);
                }
            }
        } catch (Exception e) {
            try {
                // Errors raised while building or saving the voucher are shown with a "BUG:"
                // prefix; if that alert itself fails, the second exception is shown instead.
                MyDialogs.showAlert("BUG:" + e);
            } catch (Exception e1) {
                MyDialogs.showAlert(e1);
            }
        }
    }

    public void btnReturnToBackClick(View view) {
        try {
            me.finishThisActivity();
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_REQUEST_CODE) {
            // Only CAMERA is requested in checkCameraPermission, so the first grant result
            // decides; on a grant the photo is taken straight away without another tap.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                Toast.makeText(this, "Kamera izni gerekli!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts a blank voucher under a new code; nothing is stored until Save or a photo is taken.
     */
    public void btnNewFuelVoucherClick(View view) {
        try {
            FuelVoucher fuVouc = new FuelVoucher();
            fuVouc.generateFuelVoucherCode();
            fuelVoucherCode = fuVouc.fuelVoucherCode;
            // Points image clicks at the name the camera copy will get, so the file exists only
            // once a photo has been taken for this code.
            iconPath = "FuelVoucher_Image-" + fuelVoucherCode + ".jpg";
            MyUI.setText(R.id.etFuelStation, "");
            MyUI.setText(R.id.etPlate, "");
            MyUI.setText(R.id.etKilometer, "");
            MyUI.setText(R.id.etTotalPrice, "");
            MyUI.setText(R.id.etDescription, "");
            MyUI.setEnabled(R.id.etFuelStation, true);
            MyUI.setEnabled(R.id.etPlate, true);
            MyUI.setEnabled(R.id.etKilometer, true);
            MyUI.setEnabled(R.id.etTotalPrice, true);
            MyUI.setEnabled(R.id.etDescription, true);
            ((ImageView) findViewById(R.id.ivFuelVoucher)).setImageDrawable(null);
            MyUI.setVisibility(R.id.btnSave, View.VISIBLE);
            MyUI.setVisibility(R.id.btnAddImage, View.VISIBLE);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    public void btnAddImageClick(View view) {
        try {
            checkCameraPermission(); // İzin kontrolü
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    /**
     * The file lives in the app's external Pictures folder under a name without the hyphen;
     * onActivityResult later copies it into pathOfToCore under the hyphenated name.
     */
    protected void takePhoto() {
        try {
            File photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "FuelVoucher_Image" + fuelVoucherCode + ".jpg");
            // URI'yi al
            photo_uri = FileProvider.getUriForFile(
                    this, // Context, örneğin Activity veya Fragment'ınızdan
                    getPackageName() + ".fileprovider",
                    photoFile
            );
            // Kamera intent'ini başlat
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full-size image to the URI rather than
            // returning a thumbnail in the result intent, which is why onActivityResult reads
            // photo_uri and ignores data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photo_uri);
            // Lets the camera app write to, and read, the content URI it was given.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } catch (Exception e) {
            MyDialogs.showAlert("BUG:" + e);
        }
    }

    /**
     * When permission is missing, the request returns asynchronously through
     * onRequestPermissionsResult, which then calls takePhoto; otherwise the photo starts
     * immediately.
     */
    protected void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        } else {
            takePhoto();
        }
    }

    /**
     * Returns true only after the whole stream has been copied; any exception prints the stack
     * trace and returns false. Files.newOutputStream truncates an existing file, so retaking a
     * photo replaces the earlier copy.
     */
    protected boolean copyPhotoToAppPath(Uri sourceUri, String destFileName) {
        try {
            // Uygulamanın veri klasörünü al
            File pathOfToCoreDirectory = new File(MyApp.pathOfToCore);
            if (!pathOfToCoreDirectory.exists()) {
                pathOfToCoreDirectory.mkdirs(); // Eğer yoksa oluştur
            }
            // Kaynak dosyayı uygulamanın veri klasörüne kopyala
            InputStream in = getContentResolver().openInputStream(sourceUri);
            // Same directory as pathOfToCoreDirectory, since the child name is empty.
            File destDir = new File(MyApp.pathOfToCore, "");
            if (!destDir.exists()) {
                destDir.mkdirs(); // Eğer yoksa oluştur
            }
            File destFile = new File(destDir, destFileName); // Kaydedilecek dosya
            try (in; OutputStream out = Files.newOutputStream(destFile.toPath())) {
                byte[] buffer = new byte[1024];
                int length;
                // The loop ends when read returns 0 or -1. If openInputStream returns null,
                // nothing is written, in.close() throws, and the method returns false with an
                // empty destination file left behind. Both streams are closed on every path.
                while (in != null && (length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                in.close();
                out.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Records the photo as an attachment of the current voucher: recordID and recordCode both
     * carry fuelVoucherCode, and fileName matches the name copyPhotoToAppPath wrote. This runs
     * straight after the copy, separately from btnSaveClick. The user sees an alert for both
     * outcomes.
     */
    protected void saveAttachmentXML() {
        Attachment attachment = new Attachment();
        attachment.attachmentID = "";
        attachment.recordID = fuelVoucherCode;
        attachment.recordCode = fuelVoucherCode;
        attachment.recordType = "fuelVoucher";
        attachment.fieldName = "fuelVoucherAttachment";
        attachment.realFileName = "FuelVoucher_Image-" + fuelVoucherCode + ".jpg";
        attachment.fileName = "FuelVoucher_Image-" + fuelVoucherCode + ".jpg";
        attachment.fileUrl = "";
        attachment.insertDate = cl.getCurrentDateTimeString();
        ReturnValue rvSave = attachment.saveAttachment();
        if (rvSave.isSucceed) {
            MyDialogs.showAlert(getString(R.string.saved_attachment));
        } else {
            MyDialogs.showAlert(rvSave.value);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key always shows a confirmation instead of leaving; returning true consumes the
        // event so the default back handling does not also finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // "Yes" dismisses the dialog and finishes; "No" has a null listener and just
                // closes the dialog.
                MyDialogs.ask(null, R.string.if_is_there_unsaved_data_all_of_them_will_be_deleted_are_you_sure_go_back, R.string.yes_i_am_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            me.finishThisActivity();
                        } catch (Exception e) {
                            MyDialogs.showAlert(e);
                        }
                    }
                }, R.string.no_stay_here, null);
            } catch (Exception e) {
                MyDialogs.showAlert(e);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the adapter from scratch on every call, so a reload after a save shows the current
     * stored list.
     */
    public void populateFuelVoucher() {
        try {
            FuelVoucher fuVouc = new FuelVoucher();
            ArrayList<HashMap<String, String>> myList = new ArrayList<>();
            // The first row is a header holding only the station label and no "voucherCode", which
            // onListViewItemClick relies on to ignore taps on it.
            HashMap<String, String> mapHeader = new HashMap<>();
            mapHeader.put("column1", res.getString(R.string.fuelStation));
            myList.add(mapHeader);
            List<FuelVoucher> fuelVoucherList = fuVouc.getFuelVoucherList();
            // Listelere ekle
            for (FuelVoucher voucher : fuelVoucherList) {
                HashMap<String, String> map = new HashMap<>();
                // Each voucher shows as "station-plate", and its code rides along in the map under
                // "voucherCode" for the click handler.
                map.put("column1", voucher.fuelStation + "-" + voucher.plate);
                map.put("voucherCode", voucher.fuelVoucherCode);
                myList.add(map);
            }
            // Only "column1" is bound to the row layout; "voucherCode" stays in the map and is
            // never displayed.
            SimpleAdapter adapterPrices = new SimpleAdapter(this, myList,
                    R.layout.item_product_for_order, new String[]{"column1"},
                    new int[]{R.id.column1});
            ListView lvFuelVoucher = (ListView) findViewById(R.id.lvFuelVoucher);
            lvFuelVoucher.setAdapter(adapterPrices);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

}
