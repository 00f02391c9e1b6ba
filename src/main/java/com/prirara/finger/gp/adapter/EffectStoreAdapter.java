package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.EffectStroeInfo;
import com.prirara.finger.gp.image.ImageLoader;

import java.util.List;
import java.util.Locale;

/**
 * The local effects of one type, in their sort order. In mode 1 each row has a delete button,
 * which sends the handler message 1 with the package name and, in arg1, the effect's type
 * (0 an installed package, else an unpacked resource).
 */
public class EffectStoreAdapter extends ArrayAdapter<EffectStroeInfo> {
	private Handler handler;
	private int mode;

	public EffectStoreAdapter(Context context, List<EffectStroeInfo> items, Handler handler, int mode) {
		super(context, 0, items);
		this.handler = handler;
		this.mode = mode;
	}

	public EffectStroeInfo getEffect(int position) {
		return getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_local_shop_res, null);
		}
		final EffectStroeInfo info = getItem(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.local_res_icon);
		TextView name = (TextView) convertView.findViewById(R.id.local_res_name);
		View delete = convertView.findViewById(R.id.local_res_delete);
		ImageLoader.getInstance().displayImage(info.smallicon, icon, R.drawable.defult_album);
		boolean chinese = Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
		name.setText(chinese ? info.zwname : info.ywname);
		delete.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(1, info.apkname);
				msg.arg1 = info.type;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
