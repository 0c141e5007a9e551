// Stand-in for the nat media-image library (not served): the members PickerModule calls, with the
// system's image picker and a plain preview dialog.
package com.nat.media_image;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageModule {
    // The scanner and the printer take 0x0100 and 0x0110.
    private static final int REQUEST_PICK = 0x0120;
    private static final ImageModule instance = new ImageModule();
    private Context context;
    private int limit;

    public static ImageModule getInstance(Context context) {
        instance.context = context;
        return instance;
    }

    // The system picker offers no camera, so "showCamera" is left aside.
    public void pick(Activity activity, HashMap<String, Object> params) {
        limit = (Integer) params.get("limit");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1), REQUEST_PICK);
    }

    // "paths": a file in the cache for each picked image, at most limit.
    public Object onPickActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK) {
            return null;
        }
        ClipData clip = data.getClipData();
        int count = clip != null ? clip.getItemCount() : data.getData() != null ? 1 : 0;
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < Math.min(limit, count); i++) {
            Uri uri = clip != null ? clip.getItemAt(i).getUri() : data.getData();
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                File file = File.createTempFile("pick", ".img", context.getCacheDir());
                try (FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                paths.add(file.getPath());
            } catch (IOException e) {
                // An image that can't be read is left out.
            }
        }
        HashMap<String, Object> container = new HashMap<>();
        container.put("paths", paths);
        return container;
    }

    public void preview(String[] files, HashMap<String, Object> params, ModuleResultListener listener) {
        LinearLayout images = new LinearLayout(context);
        images.setOrientation(LinearLayout.VERTICAL);
        for (String file : files) {
            ImageView image = new ImageView(context);
            image.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(file).getPath()));
            images.addView(image);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(images);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(scroll);
        dialog.show();
    }
}
