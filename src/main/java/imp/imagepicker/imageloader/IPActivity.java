/*
 * Shows the device's images in a four-column grid and lets the user pick up to a limit. The limit
 * is the maxImageCount extra minus the selectedCount extra. toggle enforces the limit, and the
 * grid recolours each tapped cell from the picked list. confirm builds the reply. Without jsFunc,
 * it returns the picked paths. With jsFunc, it stores each path in preferences under a generated
 * key and returns one callback string per key. The adapter reads the same images and picked lists,
 * so a recycled cell shows the right selection.
 */
package imp.imagepicker.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvano.yzplaysdk.util.SPUtil;
import com.elvano.yzplaysdk.util.ToastUtils;
import com.elvano.yzplaysdk.util.image.ChatImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Photo picker over the device's images. Extras: maxImageCount, selectedCount (already picked by
 * the page), certainButtonText (the confirm button's word), jsFunc (a page's callback).
 * A page (jsFunc given) gets result 1 with "jsFunctionArray": its callback with the key of each
 * picked image, whose path is kept under that key in the "image" preferences. Otherwise the
 * caller (chat) gets result 0 with the picked paths in "imagePathArray".
 */
public class IPActivity extends Activity {
    public static final int RESULT_PATHS = 0;
    public static final int RESULT_JS = 1;

    /**
     * All image paths from the media store, newest first; grid positions index into this list.
     */
    private final List<String> images = new ArrayList<String>();
    /**
     * Paths in the order they were tapped; this order sets the key indices in confirm.
     */
    private final ArrayList<String> picked = new ArrayList<String>();
    private int limit;
    private String jsFunc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // For example, 9 allowed with 3 already on the page gives 6. If selectedCount is at least
        // maxImageCount, the limit is zero or less, and every pick is refused.
        limit = intent.getIntExtra("maxImageCount", 1) - intent.getIntExtra("selectedCount", 0);
        jsFunc = intent.getStringExtra("jsFunc");
        String certain = intent.getStringExtra("certainButtonText");
        // Loaded before the adapter is set, so the grid starts with the full list.
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setAdapter(new ImageAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(images.get(position));
                // Recoloured after toggle, because toggle may refuse the pick; the colour follows
                // the list, not the tap.
                view.setBackgroundColor(picked.contains(images.get(position)) ? Color.rgb(0, 150, 136) : Color.TRANSPARENT);
            }
        });
        // Zero height with weight 1 makes the grid fill the space above the button.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button confirm = new Button(this);
        // The built-in label is used only when the certainButtonText extra is absent.
        confirm.setText(certain == null ? "确定" : certain);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void loadImages() {
        // Only the DATA column, the file path, is read, ordered by DATE_ADDED descending; a null
        // cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            images.add(cursor.getString(0));
        }
        cursor.close();
    }

    private void toggle(String path) {
        // Tapping a picked image unpicks it, so removal never reaches the limit check.
        if (picked.remove(path)) {
            return;
        }
        // For example, with a limit of 2 and two picked, a third tap shows the toast and adds
        // nothing.
        if (picked.size() >= limit) {
            ToastUtils.show(this, "最多只能选择" + limit + "张图片");
            return;
        }
        picked.add(path);
    }

    private void confirm() {
        Intent data = new Intent();
        // No page callback was given, so the caller receives the raw paths.
        if (jsFunc == null) {
            data.putStringArrayListExtra("imagePathArray", picked);
            setResult(RESULT_PATHS, data);
        } else {
            ArrayList<String> calls = new ArrayList<String>();
            SPUtil sp = SPUtil.init(this, "image");
            // One timestamp for the whole batch, with the index added; two picks give image_T_0
            // and image_T_1.
            long time = System.currentTimeMillis();
            for (int i = 0; i < picked.size(); i++) {
                String key = "image_" + time + "_" + i;
                sp.putString(key, picked.get(i));
                // The quoted key goes in just before the last ")", so "onPick()" becomes
                // onPick("image_T_0"). jsFunc must contain ")", otherwise substring receives -1
                // and throws.
                int last = jsFunc.lastIndexOf(")");
                calls.add(jsFunc.substring(0, last) + JSONObject.quote(key) + jsFunc.substring(last));
            }
            // Called once, after every key has been put.
            sp.commit();
            data.putStringArrayListExtra("jsFunctionArray", calls);
            setResult(RESULT_JS, data);
        }
        finish();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as is, because every property is set again below.
            ImageView view = convertView == null ? new ImageView(IPActivity.this) : (ImageView) convertView;
            // A quarter of the screen width, matching the four columns.
            int size = getResources().getDisplayMetrics().widthPixels / 4;
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setPadding(4, 4, 4, 4);
            // Set on every bind, so a recycled cell does not keep the previous image's selection
            // colour.
            view.setBackgroundColor(picked.contains(images.get(position)) ? Color.rgb(0, 150, 136) : Color.TRANSPARENT);
            ChatImageLoader.getInstance(IPActivity.this).loadBitmaps(view, images.get(position), true);
            return view;
        }
    }
}
