/*
 * Renders the users who praised as one line of text and sends a tap on any nick to the listener by
 * its position. setDatas stores the list and rebuilds the text; after the list changes in place,
 * call notifyDataSetChanged again. Each nick gets its own span that holds its index. The span
 * reads the listener only when tapped, so a listener set after the text is built still hears taps.
 */
package com.prirara.finger.gp.view;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.FavortItem;

import java.util.ArrayList;

/**
 * The users who praised a moment, as one line of nicks separated by commas; a tap on a nick
 * reports its index in the list given to setDatas.
 */
public class PraiseListView extends TextView {

    private ArrayList<FavortItem> datas;
    private OnPraiseItemClickListener onItemClickListener;

    public PraiseListView(Context context) {
        super(context);
    }

    public PraiseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDatas(ArrayList<FavortItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnPraiseItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Nicks are parsed as HTML, so markup in a nick is rendered rather than shown. For nicks A and
     * B the text is "A, B", with spans over 0 to 1 and 3 to 4. A null list gives empty text.
     */
    public void notifyDataSetChanged() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                int start = builder.length();
                builder.append(Html.fromHtml(datas.get(i).getNick()));
                builder.setSpan(new NickSpan(i), start, builder.length(), 0);
            }
        }
        setText(builder);
        // Without LinkMovementMethod, the spans would not receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class NickSpan extends ClickableSpan {
        private int position;

        private NickSpan(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View widget) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        }

        /**
         * Sets the nick color and removes the underline that a clickable span otherwise draws.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.communication_nick));
            ds.setUnderlineText(false);
        }
    }

    public interface OnPraiseItemClickListener {
        void onItemClick(int position);
    }
}
