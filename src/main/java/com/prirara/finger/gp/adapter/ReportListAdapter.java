/*
 * Lists report reasons with single-choice checkmarks kept in checkedPosition. getView draws the
 * checked image only on that position. A tap stores the new position and redraws every row. It
 * then sends the owner a Message with the constructor's message code and the reason's reportid in
 * arg1.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.ReportInfo;

import java.util.ArrayList;

/**
 * The reasons a share can be reported for, one checked at a time. A tap checks the row and sends
 * its reportid to the handler in arg1.
 */
public class ReportListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ReportInfo> reports;
    private Handler handler;
    private int messageWhat;
    /**
     * -1 matches no row, so every reason shows unchecked until the first tap.
     */
    private int checkedPosition = -1;

    public ReportListAdapter(Context context, ArrayList<ReportInfo> reports, Handler handler, int messageWhat) {
        this.context = context;
        this.reports = reports;
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public int getCount() {
        return reports == null ? 0 : reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_report_reason, null);
        }
        TextView reasonView = (TextView) convertView.findViewById(R.id.item_report_reason);
        ImageView checkView = (ImageView) convertView.findViewById(R.id.item_report_check);
        final ReportInfo report = reports.get(position);
        reasonView.setText(report.info);
        // The image is set on every bind because recycled rows keep whatever they showed before.
        checkView.setImageResource(position == checkedPosition ? R.drawable.report_checked : R.drawable.report_unchecked);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redrawing all rows is what clears the old mark: after row 0 then row 2 is
                // tapped, checkedPosition is 2 and row 0 is rebound unchecked.
                checkedPosition = position;
                notifyDataSetChanged();
                // The owner picks the message code in the constructor; arg1 carries reportid, and
                // obj is left empty.
                Message msg = handler.obtainMessage(messageWhat);
                msg.arg1 = report.reportid;
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }
}
