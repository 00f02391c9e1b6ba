/*
 * Supplies one row per font name for a single-choice list, drawing each name in its own typeface.
 * Each row is a new SingleChooseListView built with the adapter's handler and mode and told its
 * position, so selection handling lives in that view. Names map either to the three system
 * families or to TTF files bundled under the fonts/ asset folder.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prirara.finger.gp.view.SingleChooseListView;

public class FontListAdapter extends BaseAdapter {
	/**
	 * Must be non-null, since getCount reads its length without a check.
	 */
	private String[] fonts;
	private Context context;
	private Handler handler;
	private int mode;
	
	public FontListAdapter(Context context, String[] fonts, Handler handler, int mode) {
		this.context = context;
		this.fonts = fonts;
		this.handler = handler;
		this.mode = mode;
	}
	
	@Override
	public int getCount() {
		return fonts.length;
	}

	@Override
	public Object getItem(int i) {
		return fonts[i];
	}

	@Override
	public long getItemId(int i) {
		// The row id is the array index.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		String font = (String) getItem(i);
		// The passed-in view is ignored, so every call builds a new row and no views are recycled.
		SingleChooseListView fontView = new SingleChooseListView(context, handler, mode);
		fontView.setTitle(font);
		fontView.setFontPostion(i);
		applyTypeface(fontView, font);
		
		return fontView;
	}
	
	private void applyTypeface(SingleChooseListView fontView, String font) {
		// Sans serif is the fallback, so an unmatched name renders in it, and "Default" maps to
		// the same face.
		Typeface typeface = Typeface.SANS_SERIF;
		
		if (font.equals("Default")) {
			typeface = Typeface.SANS_SERIF;
		} else if (font.equals("Serif")) {
			typeface = Typeface.SERIF;
		} else if (font.equals("Monospace")) {
			typeface = Typeface.MONOSPACE;
		} else if (font.equals("AbrilFatface")) {
			// Each asset font is read again on every bind, since nothing here caches the Typeface.
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AbrilFatfaceRegular.ttf"); 
		} else if (font.equals("Aclonica")) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AclonicaRegular.ttf"); 
		} else if (font.equals("Akronim")) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AkronimRegular.ttf"); 
		} else if (font.equals("Aldrich")) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AldrichRegular.ttf"); 
		} else if (font.equals("AlexBrush")) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AlexBrushRegular.ttf");
		} else if (font.equals("AlfaSlabOne")) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AlfaSlabOneRegular.ttf");
		} else if (font.equals("Allura")) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AlluraRegular.ttf");
		} else if (font.equals("AlmendraDisplay")) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AlmendraDisplayRegular.ttf");
		} else if (font.equals("Amiri")) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Amiri700.ttf");
		} else if (font.equals("Arizonia")) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ArizoniaRegular.ttf");
		} else if (font.equals("Raleway")) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway700.ttf");
		} else if (font.equals("Ramabhadra")) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RamabhadraRegular.ttf");
		}
		fontView.setTypeface(typeface);
	}
}
