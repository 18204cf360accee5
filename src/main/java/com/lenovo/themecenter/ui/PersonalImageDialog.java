/*
 * Shows two tappable rows that start the gallery picker or the camera for PersonalActivity. Both
 * intents are started from the activity rather than the dialog, so their results reach the
 * activity's onActivityResult under the request codes defined here. The activity decides what to
 * do with the picture.
 */
package com.lenovo.themecenter.ui;

import java.io.File;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.themecenter.R;

/**
 * Lets the user pick the personal picture from the gallery (result 1011) or take it with the
 * camera into temple/temp.jpg on external storage (result 1012). PersonalActivity handles both
 * results and closes this dialog.
 */
public class PersonalImageDialog extends Dialog {
    /**
     * These must match the codes that PersonalActivity checks in its result handling.
     */
    private static final int IMAGE_REQUESTCOED = 1011;
    private static final int CAMERA_REQUESTCOED = 1012;

    private final PersonalActivity activity;

    public PersonalImageDialog(PersonalActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /** The content is set on first show, after the caller's requestWindowFeature. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rows are built in code; the layout holds only the two items, with the gallery first.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        addItem(layout, R.string.personal_image_gallery, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                activity.startActivityForResult(intent, IMAGE_REQUESTCOED);
            }
        });
        addItem(layout, R.string.personal_image_camera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File dir = new File(Environment.getExternalStorageDirectory() + "/temple");
                // mkdir makes only the last folder, and its result is not checked; the camera app
                // gets the path either way.
                if (!dir.exists()) {
                    dir.mkdir();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A file URI naming the fixed temp.jpg, so each capture overwrites the one before.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, "temp.jpg")));
                activity.startActivityForResult(intent, CAMERA_REQUESTCOED);
            }
        });
        setContentView(layout);
    }

    private void addItem(LinearLayout layout, int text, View.OnClickListener listener) {
        TextView item = new TextView(activity);
        item.setText(text);
        // The padding is in raw pixels, not dp, so the rows look smaller on denser screens.
        item.setPadding(48, 36, 48, 36);
        item.setOnClickListener(listener);
        layout.addView(item);
    }
}
