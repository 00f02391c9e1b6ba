/*
 * Renders a text picture afresh whenever the text, style, colour or font changes. drawPicture
 * reads the shared state (style, textColor, typeface and the edit text) and builds a new bitmap,
 * and drawPreview shows it. Style choices arrive through the style adapter's listener. Colour and
 * font choices arrive as messages that their adapters send to the handler. "Next" draws the
 * picture once more, saves it as a JPEG and opens PublishActivity with that path as the only
 * selected image, then finishes.
 */
package com.prirara.finger.gp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter.FontListAdapter;
import com.prirara.finger.gp.adapter.TextColorAdapter;
import com.prirara.finger.gp.adapter2.DaziStyleAdapter;
import com.prirara.finger.gp.bean.DaziTypeInfo;
import com.prirara.finger.gp.utils.BitmapUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;

import java.util.ArrayList;

/**
 * Styled text picture ("dazi"): the text is laid on a style's background in the chosen colour and
 * font, up to three lines of oneLineStrNum characters, and the picture goes on to PublishActivity
 * as a moment's image.
 */
public class DaziActivity extends BaseAppCompatActivity {
    /**
     * The message codes are handed to the colour and font adapters so the handler can tell their
     * messages apart. arg1 carries the row position for fonts and the colour value for colours.
     */
    private static final int MSG_FONT_SELECTED = 1;
    private static final int MSG_COLOR_SELECTED = 2;
    /**
     * A style's url holds this prefix followed by a drawable resource id, and drawPicture strips
     * the prefix to parse the id back.
     */
    private static final String DRAWABLE_SCHEME = "drawable://";
    /**
     * Text beyond three lines is cut off by splitLines and never drawn.
     */
    private static final int MAX_LINES = 3;

    private ImageView previewView;
    private EditText textEdit;
    private RecyclerView styleList;
    private GridView colorGrid;
    private ListView fontList;

    private ArrayList<DaziTypeInfo> styles = new ArrayList<DaziTypeInfo>();
    private DaziTypeInfo style;
    private int textColor;
    /**
     * Used until a font row is chosen.
     */
    private Typeface typeface = Typeface.SANS_SERIF;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FONT_SELECTED:
                    // The font list's own row for that position carries the typeface.
                    typeface = ((TextView) fontList.getAdapter().getView(msg.arg1, null, fontList)).getTypeface();
                    drawPreview();
                    break;
                case MSG_COLOR_SELECTED:
                    // arg1 is the colour value itself, not a position in the colour array.
                    textColor = msg.arg1;
                    drawPreview();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dazi;
    }

    @Override
    protected void initViews() {
        setToolbarTitle(R.string.dazi_title);
        previewView = (ImageView) findViewById(R.id.dazi_preview);
        textEdit = (EditText) findViewById(R.id.dazi_text);
        styleList = (RecyclerView) findViewById(R.id.dazi_style_list);
        colorGrid = (GridView) findViewById(R.id.dazi_color_grid);
        fontList = (ListView) findViewById(R.id.dazi_font_list);
    }

    @Override
    protected void initData() {
        // The styles differ only in background, their own text colour field and characters per
        // line. drawPicture paints the text in the chosen textColor.
        styles.add(newStyle(R.drawable.dazi_bg_paper, 0xff333333, 6));
        styles.add(newStyle(R.drawable.dazi_bg_sky, 0xffffffff, 8));
        styles.add(newStyle(R.drawable.dazi_bg_night, 0xffffd54f, 5));
        // The first style is selected from the start, so drawPicture always has a style to draw.
        style = styles.get(0);

        DaziStyleAdapter styleAdapter = new DaziStyleAdapter(this, styles);
        styleAdapter.setOnSelectListener(new DaziStyleAdapter.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                style = styles.get(position);
                drawPreview();
            }
        });
        styleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        styleList.setAdapter(styleAdapter);

        int[] colors = getResources().getIntArray(R.array.dazi_text_colors);
        // The colour list marks its second swatch as chosen at first.
        textColor = colors[1];
        colorGrid.setAdapter(new TextColorAdapter(this, colors, handler, MSG_COLOR_SELECTED));
        fontList.setAdapter(new FontListAdapter(this, getResources().getStringArray(R.array.dazi_fonts), handler,
                MSG_FONT_SELECTED));

        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                drawPreview();
            }
        });
        // Draws the starting preview; with empty text it shows only the background.
        drawPreview();
    }

    private DaziTypeInfo newStyle(int background, int color, int lineLength) {
        DaziTypeInfo info = new DaziTypeInfo();
        // The drawable id is stored as text behind the prefix so drawPicture can decode the
        // resource from it.
        info.url = DRAWABLE_SCHEME + background;
        // Every style uses a 640 by 640 canvas. The offsets and text sizes below are pixels on
        // that canvas.
        info.width = 640;
        info.height = 640;
        info.xOffset = 48;
        info.yOneLineOffset = 340;
        info.yMultiLineOffset = 220;
        info.vSpace = 24;
        info.oneLineInitSize = 96;
        info.twoLineInitSize = 80;
        info.threeLineInitSize = 64;
        info.oneLineStrNum = lineLength;
        info.textColor = color;
        return info;
    }

    /**
     * Splits the text into lines of the style's oneLineStrNum characters, at most MAX_LINES.
     */
    private ArrayList<String> splitLines(String text) {
        ArrayList<String> lines = new ArrayList<String>();
        // Keeps the step at least 1, because a zero step would never advance the loop.
        int length = Math.max(1, style.oneLineStrNum);
        // Cuts fixed-size chunks and stops at three lines. With a line length of 6, 14 characters
        // give "6+6+2", and 20 characters give three lines of 6 with the last 2 dropped.
        for (int i = 0; i < text.length() && lines.size() < MAX_LINES; i += length) {
            lines.add(text.substring(i, Math.min(text.length(), i + length)));
        }
        return lines;
    }

    private Bitmap drawPicture() {
        Bitmap bitmap = Bitmap.createBitmap(style.width, style.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is decoded again on every draw. If decoding returns null, the canvas
        // stays transparent under the text.
        Bitmap background = BitmapFactory.decodeResource(getResources(),
                Integer.parseInt(style.url.substring(DRAWABLE_SCHEME.length())));
        if (background != null) {
            // A null source rect takes the whole bitmap and stretches it over the full canvas.
            canvas.drawBitmap(background, null, new Rect(0, 0, style.width, style.height), null);
            // Recycled at once, since its pixels have already been copied onto the canvas.
            background.recycle();
        }

        // Trimmed, so leading or trailing spaces take no room; blank text gives an empty list and
        // nothing is drawn.
        ArrayList<String> lines = splitLines(textEdit.getText().toString().trim());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        // The size depends on how many lines fill: zero or one line uses 96, two lines use 80 and
        // three lines use 64 with these styles.
        float size = lines.size() <= 1 ? style.oneLineInitSize
                : lines.size() == 2 ? style.twoLineInitSize : style.threeLineInitSize;
        paint.setTextSize(size);
        // One line sits lower, at baseline 340. Two lines at size 80 get baselines 220 and 324
        // (220 + 80 + 24). Three lines at size 64 get 220, 308 and 396.
        float y = lines.size() <= 1 ? style.yOneLineOffset : style.yMultiLineOffset;
        for (String line : lines) {
            canvas.drawText(line, style.xOffset, y, paint);
            y += size + style.vSpace;
        }
        return bitmap;
    }

    private void drawPreview() {
        previewView.setImageBitmap(drawPicture());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view != null) {
            TextView nextView = (TextView) view.findViewById(R.id.toolbar_option);
            nextView.setCompoundDrawables(null, null, null, null);
            nextView.setText(R.string.dazi_next);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publishPicture();
                }
            });
        }
        return true;
    }

    /**
     * Empty text gives no picture; otherwise the picture is saved under DAZI_DIR and handed to
     * PublishActivity.
     */
    private void publishPicture() {
        // Uses the same trim as drawPicture, so text that is only spaces also counts as empty.
        if (textEdit.getText().toString().trim().isEmpty()) {
            showToast(R.string.dazi_text_empty);
            return;
        }
        // The millisecond timestamp in the name keeps each saved picture from overwriting an
        // earlier one.
        String path = EditorResourceManager.DAZI_DIR + "dazi_" + System.currentTimeMillis() + ".jpg";
        Bitmap bitmap = drawPicture();
        // JPEG quality 90. On failure, the toast is shown and the screen stays open.
        boolean saved = BitmapUtils.save(path, bitmap, 90);
        // Recycled whether or not the save worked, since only the file is used from here on.
        bitmap.recycle();
        if (!saved) {
            showToast(R.string.dazi_save_failed);
            return;
        }
        ArrayList<String> images = new ArrayList<String>();
        images.add(path);
        Intent intent = new Intent(this, PublishActivity.class);
        intent.putStringArrayListExtra(PublishActivity.selectResultKey, images);
        intent.putExtra("publish_type", 0);
        startActivity(intent);
        // Finishing means back from PublishActivity skips this screen.
        finish();
    }
}
