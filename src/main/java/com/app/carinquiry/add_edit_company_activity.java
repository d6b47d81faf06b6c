/*
 * Runs a screen for adding or editing a company record with a name, an Active or Inactive status
 * and an image. ApiEndpoints.masterFormMode sets the title and button text, and the save button
 * uses it to choose AddCompanyTask or UpdateCompanyTask. In edit mode, GetCompanyTask first loads
 * the record by the static companyId and fills the fields. In add mode, a default picture is
 * loaded and kept as base64. A picked gallery image (behind a storage permission check on API 23+)
 * or a camera image goes through a crop overlay, and the result is kept in urlBitmap as base64.
 * The save tasks post the fields as a form, read a JSON reply and leave the screen on success. The
 * activity's fields are the state shared by the UI callbacks and the background tasks, so each
 * field is filled on the main thread before a task is started.
 */
package com.app.carinquiry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.carinquiry.generalclass.AnimatedGifImageView;
import com.app.carinquiry.generalclass.AppController;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import unnamed.ApiEndpoints;
import unnamed.CompanyImageTarget;
import unnamed.MessageHelper;
import unnamed.StatusItem;
import unnamed.StringMatcher;

//Add edit company screen
public class add_edit_company_activity extends Activity {
    /**
     * Nothing in this class writes it; GetCompanyTask sends it as the id query parameter and
     * UpdateCompanyTask posts it as Id. Being static, it outlives any one instance of this screen,
     * and left at its default an edit load asks for id= with no value.
     */
    public static String companyId = "";

    /**
     * Lists the two status choices inside the statuslay overlay.
     */
    public ListView listStatus;
    public TextView txtStatusName, txtCompanyName, Title;
    public ImageView img_Back;
    public RelativeLayout statuslay, spnProgress, rel_cropimage;
    public ImageView statusTouchBlocker;
    public AnimatedGifImageView progressBar;
    /**
     * Value posted as the Image form field. It holds a base64 PNG of the default picture in add
     * mode, a base64 JPEG after a pick or crop, and after GetCompanyTask the server's Imagepath
     * text, which is also the Picasso load URL there. It stays "" if none of these has run.
     */
    public String urlBitmap = "";
    /**
     * Full-size bitmap decoded from the picked or captured file; only its JPEG encoding in
     * urlBitmap is sent.
     */
    public Bitmap Bitmap_Image;
    public ImageView imgCropCancel, imgCropYes;
    public CropImageView mCropView;
    /**
     * Shared by the save tasks: doInBackground resets it to null and then stores the reply body,
     * and onPostExecute reads it on the main thread.
     */
    public String response;
    /**
     * Replaced with a new OkHttpClient at the start of each save task.
     */
    public OkHttpClient client;
    /**
     * Rows shown by StatusAdapter; the adapter keeps this same list object as its own items.
     */
    public ArrayList<StatusItem> items = new ArrayList<StatusItem>();
    public ArrayList<String> statusNames = new ArrayList<String>();
    public StatusAdapter adapter;
    /**
     * Status text sent with a save, copied from txtStatusName when the save button is tapped;
     * GetCompanyTask also sets it from the server.
     */
    public String str_status = "";
    //Request codes of the pending permission requests
    public int expermission, storageRequestCode;
    /**
     * Path of the current image: first the camera file or the picked file, then the cropped PNG in
     * the cache directory once a crop is confirmed.
     */
    public String selectedPath;

    /**
     * Name sent with a save, read from txtCompanyName on tap; GetCompanyTask also fills it from
     * the record.
     */
    public String companyName = "";
    /**
     * Image file name from the loaded record, shown in txt_filename.
     */
    public String str_imgFilename = "";

    public MessageHelper helper;
    public TextView chosefile, saveButton, txt_cancel_status, txt_done_status;

    /**
     * Going back always starts add_company_activity as a new screen with a slide-out animation and
     * then closes this one. The save tasks call this after a successful reply, so a successful
     * save also lands there.
     */
    @Override
    public void onBackPressed() {
        //Activity transition
        startActivity(new Intent(getActivity(), add_company_activity.class));
        // Must follow startActivity so the transition applies to the change to the new screen.
        overridePendingTransition(R.animator.rightin, R.animator.rightout);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are looked up before any listener or task touches them, because the status list,
        // the save handler and the tasks all write to these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_company_activity);//view for add and edit company

        AppController.hideActionBar(getActivity());
        helper = new MessageHelper(getActivity());

        spnProgress = (RelativeLayout) findViewById(R.id.spn_progress);
        // Each task makes the spinner visible before it starts and hides it in onPostExecute.
        spnProgress.setVisibility(View.GONE);//hide for spinner
        progressBar = (AnimatedGifImageView) findViewById(R.id.progress);//loader for screen
        progressBar.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);//initialize gif to loader

        listStatus = (ListView) findViewById(R.id.list_status);//listview for status
        statuslay = (RelativeLayout) findViewById(R.id.show_status);
        statuslay.setVisibility(View.GONE);//hide for status
        statusTouchBlocker = (ImageView) findViewById(R.id.dontclick_status);
        txt_cancel_status = (TextView) findViewById(R.id.btn_cancelstatus);
        txt_done_status = (TextView) findViewById(R.id.btn_donestatus);
        // No done step is needed, because tapping a row in StatusAdapter sets the status and
        // closes the overlay in one go.
        txt_done_status.setVisibility(View.GONE);
        txtStatusName = (TextView) findViewById(R.id.txt_status);//status text
        // A save made without opening the list therefore sends Active; edit mode replaces this
        // with the server's Status.
        txtStatusName.setText("Active");
        txtCompanyName = (TextView) findViewById(R.id.txt_car_name);//company name text
        saveButton = (TextView) findViewById(R.id.btn_add_company);//Add button
        chosefile = (TextView) findViewById(R.id.btn_chosefile);
        Title = (TextView) findViewById(R.id.txt_title);
        RelativeLayout linkedStatus = (RelativeLayout) findViewById(R.id.btn_status);//LinkStatus
        img_Back = (ImageView) findViewById(R.id.img_back);//images for back button

        img_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Manage flow for edit and add button and also change text in title like add company and edit company
        if (ApiEndpoints.masterFormMode.equals("add")) {
            Title.setText("Add Company");
            saveButton.setText("Save Company");
        } else {
            Title.setText("Edit Company");
            saveButton.setText("Update Company");
        }

        // The crop overlay stays hidden until showCropView makes it visible after an image
        // arrives.
        rel_cropimage = (RelativeLayout) findViewById(R.id.rel_cropimg); //Use for crop image screen
        rel_cropimage.setVisibility(View.GONE); //Hide crop image screen
        mCropView = (CropImageView) findViewById(R.id.CropImageView);
        imgCropYes = (ImageView) findViewById(R.id.btnyes);
        imgCropCancel = (ImageView) findViewById(R.id.btncancel);

        // Assigned here before any image result can reach onActivityResult, which writes the
        // chosen file name into it.
        txt_filename = (TextView) findViewById(R.id.txt_filename);

        //OnClick listener for choose image button
        chosefile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openImagePicker(add_edit_company_activity.this);
            }
        });

        //Swallows clicks behind the status list
        statusTouchBlocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Closing the list this way leaves the status text as it was.
        txt_cancel_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statuslay.setVisibility(View.GONE);
            }
        });

        // The status text opens the overlay that holds listStatus.
        txtStatusName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statuslay.setVisibility(View.VISIBLE);
            }
        });

        // The task fields are copied from the views on the main thread before a task starts,
        // because doInBackground reads these fields and not the views.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_status = StringMatcher.readText(txtStatusName);
                companyName = StringMatcher.readText(txtCompanyName);

                // A name that is empty or the literal text "null" is refused with a message, and
                // no request is sent.
                if (companyName.equals("") || companyName.equals("null") || companyName.equals(null)) {
                    helper.showMessage(getActivity(), "Company name is required.");
                } else {
                    if (ApiEndpoints.masterFormMode.equals("add")) {
                        if (AppController.isNetworkAvailable(getActivity())) {
                            // The spinner is shown before execute, and the task's onPostExecute
                            // hides it whatever the result.
                            spnProgress.setVisibility(View.VISIBLE);
                            new AddCompanyTask().execute();
                        } else {
                            helper.showMessage(getActivity(), "Check your internet connection!");
                        }
                    } else {
                        if (AppController.isNetworkAvailable(getActivity())) {
                            spnProgress.setVisibility(View.VISIBLE);
                            new UpdateCompanyTask().execute();
                        } else {
                            helper.showMessage(getActivity(), "Check your internet connection!");
                        }
                    }
                }
            }
        });

        // The list is cleared and then refilled with exactly the two fixed names, Active and
        // Inactive, each wrapped in a StatusItem.
        statusNames.clear();
        items.clear();
        statusNames.add("Active");
        statusNames.add("Inactive");
        for (int i = 0; i < statusNames.size(); i++) {
            StatusItem item = new StatusItem();
            item.name = statusNames.get(i);
            items.add(item);

        }
        // With the two fixed entries this always holds, so the adapter is always set.
        if (items.size() > 0) {//set data in array adapter
            adapter = new StatusAdapter(getActivity(), items);
            listStatus.setAdapter(adapter);
        }

        Log.e("add_edit_screen", "" + ApiEndpoints.masterFormMode);

        //In edit mode the company's name, status, file name and image are loaded by company id
        if (ApiEndpoints.masterFormMode.equals("edit")) {
            // Without a network the fields stay empty and the default image is not loaded, so
            // urlBitmap stays "".
            if (AppController.isNetworkAvailable(getActivity())) {
                spnProgress.setVisibility(View.VISIBLE);
                new GetCompanyTask().execute();
            } else {
                helper.showMessage(getActivity(), "Check your internet connection!");
            }
        } else {
            //Load the default image and keep it as a base64 string
            Picasso.with(getActivity()).load("http://images.example/Content/Company/RealImage/nopic.jpg").into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom info) {
                    // The loaded bitmap is encoded as single-line base64 PNG. If the load fails,
                    // urlBitmap stays "" and a save sends an empty Image.
                    urlBitmap = encodeActivityBitmap(add_edit_company_activity.this, bitmap);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                }
            });
        }
    }

    //called after startactivity for result method called
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result case that succeeds sets selectedPath, shows the file's last path segment,
        // opens the crop overlay and stores an uncropped JPEG in urlBitmap.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            //1 for camera
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small bitmap in
                    // the "data" extra; that bitmap is what gets saved and cropped here.
                    Bitmap cameraImage = (Bitmap) data.getExtras().get("data");

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Quality 90 is used for the file on disk; the later encoding for upload
                    // re-reads the file and compresses again at quality 100.
                    cameraImage.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                    // save our stream to an image
                    File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
                    // A failed write is only logged, and the code goes on to use the path anyway.
                    try {
                        destination.createNewFile();
                        FileOutputStream fo = new FileOutputStream(destination);
                        fo.write(stream.toByteArray());
                        fo.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // For a path ending in /12345.jpg, splitting on "/" leaves "12345.jpg" as the
                    // last segment, and that is the name shown.
                    selectedPath = destination.getAbsolutePath();
                    String[] segments = selectedPath.split("/");
                    txt_filename.setText(segments[segments.length - 1]);

                    // showCropView reads the file from disk, so it must come after the write
                    // above.
                    showCropView(selectedPath);//show the selected image in the crop screen

                    //get bitmap
                    try {
                        Bitmap_Image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(new File(selectedPath)));
                        // The upload sends urlBitmap, so it takes this base64 JPEG of the whole
                        // picked image until a crop is confirmed, which replaces it with the
                        // crop. Base64.DEFAULT breaks lines every 76 characters, unlike the
                        // NO_WRAP PNG used for the default image.
                        urlBitmap = encodeBitmapJpeg(Bitmap_Image);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                break;

            //11 for a picked image
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    // A picked image is used only when getFilePathFromUri returns a path; on null,
                    // nothing on the screen changes.
                    Uri imageUri = data.getData();
                    String finalFile = getFilePathFromUri(getActivity(), imageUri);//get file path of the picked image
                    if (finalFile != null) {
                        selectedPath = finalFile;
                        String[] segments = selectedPath.split("/");
                        txt_filename.setText(segments[segments.length - 1]);//Set text for filename
                        showCropView(selectedPath);

                        //get bitmap
                        try {
                            Bitmap_Image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(new File(selectedPath)));
                            // Same rule as the camera case: urlBitmap gets the uncropped JPEG until
                            // a crop is confirmed.
                            urlBitmap = encodeBitmapJpeg(Bitmap_Image);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            //33 for the gallery picker
            case 33:
                // The gallery intents in openGalleryPicker and in permission case 70 both use this
                // request code.
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageUri = data.getData();
                    // Same handling as case 11: the path must resolve, or the result is ignored.
                    String finalFile = getFilePathFromUri(getActivity(), imageUri);//get file path of the picked image

                    if (finalFile != null) {
                        selectedPath = finalFile;
                        String[] segments = selectedPath.split("/");
                        txt_filename.setText(segments[segments.length - 1]);

                        showCropView(selectedPath);

                        //get bitmap
                        try {
                            Bitmap_Image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(new File(selectedPath)));
                            // Same rule as the camera case: urlBitmap gets the uncropped JPEG until
                            // a crop is confirmed.
                            urlBitmap = encodeBitmapJpeg(Bitmap_Image);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    //Handles the answer to the camera and storage permission requests
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The answer is matched against the stored codes, so the field must be set before the
        // matching requestPermissions call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a granted first result whose code matches expermission or storageRequestCode gets here;
        // a denial, or any other code, does nothing. The switch then acts on 40, 50 or 70, so
        // whichever field holds the code decides the next step.
        if ((requestCode == expermission || requestCode == storageRequestCode)
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {

                // Code 40 starts a chain: it sets storageRequestCode to 50 and checks write
                // storage. The camera opens at once if that permission is already granted;
                // otherwise code 50 is requested and its grant opens the camera below.
                case 40:
                    storageRequestCode = 50;
                    int permissionCheck = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        // Request code 1 sends the captured picture to the camera case of
                        // onActivityResult.
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
                    } else {
                        requestPermissions(
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                storageRequestCode);
                    }
                    break;
                //Storage permission granted: open the camera
                case 50:
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
                    break;

                //Storage permission granted: open the gallery
                case 70:
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/jpeg");
                    // Request code 33 sends the picked image to the gallery case of
                    // onActivityResult.
                    startActivityForResult(intent, 33);
                    break;
            }
        }
    }

    /**
     * Static entry point that hands the bitmap to the instance method encodePngBase64 of the given
     * activity.
     */
    public static String encodeActivityBitmap(add_edit_company_activity activity, Bitmap bitmap) {
        return activity.encodePngBase64(bitmap);
    }

    //Convert image bitmap to base64 string format
    public static String encodeBitmapJpeg(Bitmap image) {
        // Each call compresses the whole bitmap as a quality-100 JPEG and encodes the bytes with
        // line breaks; it is used for every picked, captured and cropped image.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    //Open image picker for pick the image
    public static void openImagePicker(add_edit_company_activity activity) {
        // Static entry point that shows the instance's chooser dialog.
        activity.openImagePicker();
    }

    /**
     * Static entry point that opens the instance's gallery intent.
     */
    public static void openGalleryPicker(add_edit_company_activity activity) {
        activity.openGalleryPicker();
    }

    //Use for show dialog to user for pick image from gallery
    public final void openImagePicker() {
        // Index 0 is the gallery choice; Cancel, at index 1, has no branch, so tapping it only
        // closes the dialog.
        String[] options = {"Choose From Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(options,
                new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (which == 0) {
                            int permissionCheck;
                            // From API 23 the storage permission is checked at run time; on older
                            // versions it is granted at install, so the picker opens directly.
                            if (Build.VERSION.SDK_INT >= 23) {
                                // Set before requesting, so that onRequestPermissionsResult
                                // accepts the reply and its case 70 opens the picker.
                                storageRequestCode = 70;
                                permissionCheck = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                    openGalleryPicker(add_edit_company_activity.this);
                                } else {
                                    requestPermissions(
                                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            storageRequestCode);
                                }

                            } else {
                                openGalleryPicker(add_edit_company_activity.this);
                            }
                        }
                    }
                });
        builder.show();
    }

    //Open gallery picker for the company image
    public final void openGalleryPicker() {
        // Asks only for image/jpeg items; the result comes back under request code 33.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/jpeg");
        startActivityForResult(intent, 33);
    }

    @SuppressLint("NewApi")
    public static String getFilePathFromUri(Context context, Uri uri) {
        // Maps a picked Uri to a file path, or returns null when it cannot. For an external
        // storage document with id primary:Pictures/a.jpg, the split gives type primary, and the
        // path is the external storage root plus /Pictures/a.jpg. A type other than primary leaves
        // the result null.
        String filePath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            }

            // DownloadsProvider
            else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // For a downloads document, the id is read as a number and appended to the public
                // downloads content Uri, and that row's _data column is queried.
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                filePath = getDataColumn(context, contentUri, null, null);
            }

            // MediaProvider
            else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form type:number. For image:42, the Images table is
                // queried with _id=42.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri contentUri1 = null;
                if ("image".equals(type)) {
                    contentUri1 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri1 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri1 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};
                filePath = getDataColumn(context, contentUri1, selection, selectionArgs);
            }

        } else if ("content".equalsIgnoreCase(uri.getScheme())) {

            // Google Photos content
            if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                // Only the last segment of the Uri is returned here, not a full file path.
                return uri.getLastPathSegment();
            }
            // Any other content Uri is queried directly for its _data column.
            filePath = getDataColumn(context, uri, null, null);

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already carries the path.
            filePath = uri.getPath();
        }
        return filePath;
    }

    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {
        // Reads the _data column of the first row only; the result is null when the query returns
        // no cursor or no rows.
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            // The finally block closes the cursor both on the return inside try and on the path to
            // null.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    //Shows the given image file in the crop screen
    public void showCropView(final String url) {
        // The overlay is shown before decoding. If decoding fails, the crop view gets a null
        // bitmap and urlBitmap keeps what onActivityResult stored.
        rel_cropimage.setVisibility(View.VISIBLE);
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(url)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCropView.setImageBitmap(bitmap);
        // Each call replaces both listeners, so a confirm always crops the latest image.
        imgCropYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bitmap cropped;
                    // The date and time to the second become the name of the PNG saved in the
                    // cache directory.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    cropped = mCropView.getCroppedBitmap();
                    // The crop is scaled to exactly 300 by 300 pixels, with filtering, whatever
                    // its size before.
                    cropped = Bitmap.createScaledBitmap(cropped, 300, 300, true);
                    File f = new File(getCacheDir(), timeStamp + ".png");
                    f.createNewFile();

                    //Convert bitmap to byte array
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 0 has no effect on the saved
                    // pixels.
                    cropped.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    byte[] bitmapdata = bos.toByteArray();

                    //write the bytes in file
                    FileOutputStream fos = new FileOutputStream(f);
                    try {
                        fos.write(bitmapdata);

                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    //End
                    selectedPath = f.getAbsolutePath();
                    // The crop is what gets uploaded, encoded as the picked image is.
                    urlBitmap = encodeBitmapJpeg(cropped);
                    rel_cropimage.setVisibility(View.GONE);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                // The overlay closes even if the crop throws; urlBitmap then keeps the uncropped
                // JPEG.
                rel_cropimage.setVisibility(View.GONE);
            }
        });
        imgCropCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Cancelling keeps the uncropped image that onActivityResult already encoded in
                // urlBitmap.
                rel_cropimage.setVisibility(View.GONE);
            }
        });
    }

    //Use for sending the data and images to server
    public class AddCompanyTask extends AsyncTask<String, Boolean, String> {

        @Override
        public String doInBackground(String... params) {
            response = null;
            client = new OkHttpClient();
            Log.e("str_status",
                    urlBitmap + "str_img_logo" + companyName + "str_compnayname" + str_status);

            //form parameter body
            FormBody.Builder builder = new FormBody.Builder();
            // FormBody URL-encodes each value, including the base64 text and its line breaks.
            builder.add("Image", urlBitmap);
            builder.add("CompanyName", companyName);
            builder.add("Status", str_status);

            final FormBody body = builder.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiEndpoints.addCompanyUrl);
            requestBuilder.method("POST", body);
            requestBuilder.addHeader("content-type", "application/json; charset=utf-8");
            final Request request = requestBuilder.build();

            Call call;
            try {
                // A failure to create the call ends the task early and leaves response null.
                call = client.newCall(request);
            } catch (Exception e2) {
                e2.printStackTrace();
                return "done";
            }

            try {
                // execute blocks until the reply arrives, which is allowed here because
                // doInBackground runs off the main thread.
                Response content = call.execute();
                // Only a successful read sets response; a failure leaves it null. onPostExecute
                // decides on that field, not on the returned "done".
                response = content.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "done";
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread after doInBackground, so it can change views.
            spnProgress.setVisibility(View.GONE);
            Log.e("Addcompany", "" + response);
            // If the request failed, or the response is not JSON or has no success or Error key,
            // a failure message is shown.
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only the exact text "True" counts as success; any other value shows the
                    // reply's Error text.
                    if (json.getString("success").equals("True")) {
                        helper.showMessage(getActivity(), "Company added successfully!");
                        // Leaves through onBackPressed, which opens add_company_activity.
                        onBackPressed();
                    } else {
                        helper.showMessage(getActivity(), json.getString("Error"));
                    }
                } catch (Exception e1) {
                    helper.showMessage(getActivity(), "Request failed, please try again.");
                }
            } else {
                helper.showMessage(getActivity(), "Request failed, please try again.");
            }
        }
    }
    //End

    public class StatusAdapter extends ArrayAdapter {
        public ArrayList<StatusItem> items = new ArrayList<StatusItem>();

        public TextView statusNameView;
        public Context context;
        public ArrayList<StatusItem> arraylist;

        public StatusAdapter(Context context, ArrayList<StatusItem> item) {
            super(context, R.layout.status_adptr, item);
            this.context = context;
            // Keeps the caller's list object itself, so clear() here also empties the activity's
            // items.
            items = item;
            arraylist = new ArrayList<>();
            arraylist.addAll(items);
        }

        @Override
        public void clear() {
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, so convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.status_adptr, null);

            // The row layout's txt_companyname view is the one that shows the status name.
            statusNameView = (TextView) convertView.findViewById(R.id.txt_companyname);

            final StatusItem item = items.get(position);

            statusNameView.setText(item.name);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Picking a row writes the name into txtStatusName, from which the save click
                    // reads str_status, and closes the overlay.
                    txtStatusName.setText(item.name);
                    statuslay.setVisibility(View.GONE);
                }
            });

            return convertView;
        }

    }

    /**
     * Quality is ignored for PNG; NO_WRAP keeps the base64 output on a single line.
     */
    public final String encodePngBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Lets the anonymous listeners and inner tasks get this activity by calling getActivity().
     */
    public Activity getActivity() {
        return this;
    }
    //End

    public class GetCompanyTask extends AsyncTask<Void, Void, String> {
        /** The screen this task fills; CompanyImageTarget reaches it through here. */
        public add_edit_company_activity getActivity() {
            return add_edit_company_activity.this;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(Void... params) {
            String result = null;
            String wsURL = ApiEndpoints.editCompanyUrl + "?id=" + companyId;
            Log.e("Geteditcompany", "" + wsURL);
            URL url = null;
            try {
                url = new URL(wsURL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // For an HTTP error status, getInputStream throws, so the task returns null.
                    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferReader.close();
                    result = stringBuilder.toString();
                } finally {
                    // The connection is disconnected on both the normal and the exception path.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }

            return result;
        }

        @Override
        public void onPostExecute(String response) {
            spnProgress.setVisibility(View.GONE);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    // On success, the name, status and file name are copied from updatemodel into
                    // both the fields and the views, so a save without changes sends them back.
                    if (json.getString("success").equals("True")) {

                        JSONObject model = json.getJSONObject("updatemodel");
                        companyName = model.getString("CompanyName");
                        str_status = model.getString("Status");
                        str_imgFilename = model.getString("Image");
                        // urlBitmap takes the Imagepath text. It is the Picasso load URL here, and
                        // it is what the Image field sends unless something replaces it before
                        // save.
                        urlBitmap = model.getString("Imagepath");
                        txtCompanyName.setText(companyName);
                        txt_filename.setText(str_imgFilename);
                        txtStatusName.setText(str_status);

                        // CompanyImageTarget receives this task and reaches the screen through
                        // getActivity.
                        Picasso.with(getActivity()).load(urlBitmap).into(new CompanyImageTarget(this));
                    } else {
                        helper.showMessage(getActivity(), json.getString("Error"));
                    }
                } catch (JSONException e) {
                    // A parse error is only logged; the spinner is already hidden, and no message
                    // is shown.
                    e.printStackTrace();
                }
            } else {
                helper.showMessage(getActivity(), "Request failed, please try again.");
            }
        }
    }

    /**
     * Same flow as AddCompanyTask, but it posts to editCompanyUrl, the same address GetCompanyTask
     * reads with GET, and it adds the Id field taken from companyId.
     */
    public class UpdateCompanyTask extends AsyncTask<String, Boolean, String> {

        @Override
        public String doInBackground(String... params) {
            // Reset before each run, so a reply from an earlier save cannot be mistaken for this
            // one.
            response = null;
            client = new OkHttpClient();
            Log.e("str_status",
                    urlBitmap + "str_img_logo" + companyName + "str_compnayname" + companyId + "Id" + str_status);

            //form parameter body
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("Image", urlBitmap);
            builder.add("CompanyName", companyName);
            builder.add("Id", companyId);
            builder.add("Status", str_status);

            final FormBody body = builder.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiEndpoints.editCompanyUrl);
            requestBuilder.method("POST", body);
            requestBuilder.addHeader("content-type", "application/json; charset=utf-8");
            final Request request = requestBuilder.build();

            Call call;
            try {
                // A failure to create the call ends the task early and leaves response null, and
                // onPostExecute then shows the failure message.
                call = client.newCall(request);
            } catch (Exception e2) {
                e2.printStackTrace();
                return "done";
            }

            try {
                Response content = call.execute();
                // Only a successful read sets response; a failure leaves it null. onPostExecute
                // decides on that field, not on the returned "done".
                response = content.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "done";
        }

        @Override
        public void onPostExecute(String result) {
            spnProgress.setVisibility(View.GONE);
            Log.e("Editcompany", "" + response);
            // The reply handling matches AddCompanyTask: only a success value of "True" leaves the
            // screen, and any exception or a null reply shows the failure message.
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("success").equals("True")) {
                        helper.showMessage(getActivity(), "Company updated successfully!");
                        onBackPressed();
                    } else {
                        helper.showMessage(getActivity(), json.getString("Error"));
                    }
                } catch (Exception e1) {
                    helper.showMessage(getActivity(), "Request failed, please try again.");
                }
            } else {
                helper.showMessage(getActivity(), "Request failed, please try again.");
            }
        }
    }

    /**
     * Declared here but assigned in onCreate; it shows the last path segment of the chosen image
     * or the file name from the loaded record.
     */
    public TextView txt_filename;
}
