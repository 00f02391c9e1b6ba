/*
 * Lets the user tick pictures from the device in a grid and hands the ticked paths to the publish
 * page. initData scans the albums on the application's shared executor and posts the flat path
 * list to the main-thread handler. The handler swaps that list into images and refreshes the grid.
 * The adapter reads images and selectedPaths on every bind, so those two lists are the state that
 * the handler and toggle change. The done view only exists after onCreateOptionsMenu; it shows the
 * tick count and starts PublishActivity once at least one path is ticked.
 */
package com.prirara.finger.gp.multiimage;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.PublishActivity;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.PhotoAlbum;
import com.prirara.finger.gp.bean.PhotoItem;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.utils.AlbumLoader;

import java.util.ArrayList;

/**
 * Grid of the device's pictures, newest first, where up to MAX_SELECT are ticked; "done" goes on
 * to PublishActivity with the ticked paths. A "default_list" extra starts with those ticked.
 */
public class MultiImageSelectorActivity extends BaseAppCompatActivity {
    /**
     * Cap on selectedPaths: toggle refuses a further tick at this size, and the done label shows
     * it as the total.
     */
    private static final int MAX_SELECT = 9;
    /**
     * Message code for a finished scan; the handler ignores any other code.
     */
    private static final int MSG_IMAGES_LOADED = 1;

    private GridView imageGrid;
    private TextView doneButton;
    /**
     * The handler replaces this list as a whole instead of filling it, and the grid stays empty
     * until the scan posts.
     */
    private ArrayList<String> images = new ArrayList<String>();
    /**
     * Keeps tick order, which is the order handed to the publish page.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    private ImageAdapter adapter = new ImageAdapter();

    /**
     * Created on the thread that builds the activity, so handleMessage runs there and may touch
     * the adapter, while the scan thread only posts to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_IMAGES_LOADED) {
                images = (ArrayList<String>) msg.obj;
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.mis_activity_default;
    }

    @Override
    protected void readIntentExtras() {
        if (getIntent().hasExtra("default_list")) {
            // These paths are kept as given, even ones the scan never finds; they count toward
            // MAX_SELECT and are passed on at done.
            selectedPaths = getIntent().getStringArrayListExtra("default_list");
        }
    }

    @Override
    protected void initViews() {
        setToolbarTitle(R.string.mis_folder_all);
        imageGrid = (GridView) findViewById(R.id.mis_grid);
        imageGrid.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> found = new ArrayList<String>();
                // Albums are walked in the loader's order and their items appended, so the grid
                // follows that order and nothing removes a path repeated across albums.
                for (PhotoAlbum album : AlbumLoader.loadDeviceAlbums(MultiImageSelectorActivity.this)) {
                    for (PhotoItem item : album.getBitList()) {
                        found.add(item.getPath());
                    }
                }
                // The list travels as msg.obj and is cast back in handleMessage.
                handler.sendMessage(handler.obtainMessage(MSG_IMAGES_LOADED, found));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        // The item shows a custom view, so the click is set on that view rather than through
        // onOptionsItemSelected.
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view != null) {
            doneButton = (TextView) view.findViewById(R.id.toolbar_option);
            doneButton.setCompoundDrawables(null, null, null, null);
            // doneButton is null until this point, so earlier calls from toggle are skipped by its
            // null check; this call fills in the label.
            updateDoneButton();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPaths.size() > 0) {
                        // A publish page that opened this selector is replaced by one with the new choice.
                        Intent intent = new Intent(MultiImageSelectorActivity.this, PublishActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putStringArrayListExtra(PublishActivity.selectResultKey, selectedPaths);
                        intent.putExtra("publish_type", 0);
                        startActivity(intent);
                        // Finishing removes the selector, so going back from the publish page does
                        // not return here.
                        finish();
                    }
                }
            });
        }
        return true;
    }

    private void updateDoneButton() {
        if (doneButton != null) {
            // With 3 ticked, the label is formatted from the done text, 3 and 9; at 0 ticked the
            // button is disabled.
            doneButton.setEnabled(selectedPaths.size() > 0);
            doneButton.setText(getString(R.string.mis_action_button_string, getString(R.string.mis_action_done),
                    selectedPaths.size(), MAX_SELECT));
        }
    }

    /**
     * A tap ticks or unticks the picture; a new tick past MAX_SELECT only shows the limit.
     */
    private void toggle(String path) {
        // Matching is by equal string, so a default_list path only shows as ticked when it equals
        // the scanned path exactly.
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else if (selectedPaths.size() >= MAX_SELECT) {
            Toast.makeText(this, R.string.mis_msg_amount_limit, Toast.LENGTH_SHORT).show();
            // Returning early skips the redraw, since nothing changed.
            return;
        } else {
            selectedPaths.add(path);
        }
        // Redraws every cell so its check mark follows selectedPaths.
        adapter.notifyDataSetChanged();
        updateDoneButton();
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
            // Cells are recycled, so the picture, check mark and listener are all set again below
            // to drop the old cell's state.
            if (convertView == null) {
                convertView = View.inflate(MultiImageSelectorActivity.this, R.layout.mis_list_item_image, null);
            }
            final String path = images.get(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.mis_image);
            ImageView check = (ImageView) convertView.findViewById(R.id.mis_checkmark);
            ImageLoader.getInstance().loadImage("file://" + path, image, R.drawable.mis_default_error);
            check.setImageResource(selectedPaths.contains(path) ? R.drawable.mis_btn_selected
                    : R.drawable.mis_btn_unselected);
            // A new listener on each bind captures this cell's path, so a recycled view toggles
            // the picture it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(path);
                }
            });
            return convertView;
        }
    }
}
