// Stand-in for lzy ImagePicker's ImageGridActivity (not served): lets pictures be chosen through
// Android's own picker (ACTION_GET_CONTENT) and hands them back as ImageItems under
// ImagePicker.EXTRA_RESULT_ITEMS with result code ImagePicker.RESULT_CODE_ITEMS.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImageGridActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        ImagePicker picker = ImagePicker.getInstance();
        // Unlike the library, which shows its own grid of media-store pictures, this stub hands
        // the choice to the system picker.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, picker.isMultiMode() && picker.getSelectLimit() > 1);
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int limit = ImagePicker.getInstance().getSelectLimit();
        ArrayList<ImageItem> items = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            // The system picker can return more than the limit, so extras are dropped here; the
            // library's grid refuses them.
            for (int i = 0; i < clip.getItemCount() && items.size() < limit; i++) {
                addItem(items, clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null && limit > 0) {
            addItem(items, data.getData());
        }
        Intent result = new Intent();
        result.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_ITEMS, result);
        finish();
    }

    private void addItem(ArrayList<ImageItem> items, Uri uri) {
        if (uri == null) {
            return;
        }
        ImageItem item = new ImageItem();
        item.setUri(uri);
        item.mimeType = getContentResolver().getType(uri);
        item.name = uri.getLastPathSegment();
        items.add(item);
    }
}
