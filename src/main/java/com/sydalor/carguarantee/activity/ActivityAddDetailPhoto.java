package com.sydalor.carguarantee.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes one photo with the device's camera into a new file of the photo folder and returns its
 * URI as the extra "chooseUri" with RESULT_OK; a cancelled camera gives RESULT_CANCELED.
 */
public class ActivityAddDetailPhoto extends AppCompatActivity {

    private final int REQUEST_IMAGE_CAPTURE = 1;

    private String photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getString("photoUri");
            return;
        }

        // The same folder that Activity1Info counts and deletes, chosen by the same API-level test.
        File directory;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CarGuaranteePhoto");
        } else {
            directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        directory.mkdirs();
        File photo = new File(directory, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg");

        // From Android 7 on, a file:// URI handed to another app is refused, so the FileProvider
        // of the manifest serves the file instead.
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(photo);
        } else {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
        }
        photoUri = uri.toString();
        Log.w("ActivityAddDetailPhoto", photoUri);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoUri", photoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent().putExtra("chooseUri", photoUri));
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
