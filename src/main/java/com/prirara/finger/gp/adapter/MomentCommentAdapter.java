/*
 * Shows moment comments as rows with avatar, nickname, text, time and an attached image, and opens
 * the comment detail screen when a row is tapped. getView reuses a recycled row's holder through
 * the view tag and attaches a new click listener on each bind, so a reused row opens the comment
 * now at its position. A null list gives zero rows.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.MomentCommentDetailActivity;
import com.prirara.finger.gp.bean.MomentCommentInfo;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.view.RoundedImageView;

import java.util.ArrayList;

public class MomentCommentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MomentCommentInfo> comments = null;
	
	public MomentCommentAdapter(Context context, ArrayList<MomentCommentInfo> comments){
		this.context = context;
		this.comments = comments;
	}
	
	@Override
	public int getCount() {
		return this.comments == null ? 0 : this.comments.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getComment(position);
	}
	
	public MomentCommentInfo getComment(int position){
		// Returns null only when the list is null; a position outside the list still throws from
		// the list itself.
		return (this.comments == null) ? null : this.comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if(comments == null){
			// With no list getCount is zero, so this null return is only reached if a row is
			// requested anyway.
			return v;
		}
		
		MomentCommentInfo comment = comments.get(position);
		// A fresh holder is made on every call, but on reuse it is replaced by the one stored in
		// the tag; only the inflate branch keeps it.
		CommentViewHolder holder = new CommentViewHolder();
		
		if(convertView == null)
		{
			v = View.inflate(this.context, R.layout.item_moment_comment_info, null);
			
			holder.container = v.findViewById(R.id.comment_info_items_layout);
			holder.avatarView = (RoundedImageView)v.findViewById(R.id.comment_info_userimage);
			holder.nickView = (TextView)v.findViewById(R.id.comment_info_username);
			holder.contentView = (TextView)v.findViewById(R.id.comment_info_content);
			holder.timeView = (TextView)v.findViewById(R.id.comment_info_time);
			
			holder.imageView = (ImageView)v.findViewById(R.id.comment_info_image);
			
			v.setTag(holder);
		}
		else
		{
			v = convertView;
			holder = (CommentViewHolder)v.getTag();
		}
		
		ImageLoader.getInstance().displayImage(comment.getPostAvatar(), holder.avatarView, R.drawable.visitor);
		// The nickname is parsed as HTML, so markup in it is rendered as formatting, while the
		// comment body is set as plain text.
		holder.nickView.setText(Html.fromHtml(comment.getPostNick()));
		holder.contentView.setText(comment.getContent());
		holder.timeView.setText(comment.getTime());

		ImageLoader.getInstance().displayImage(comment.getImageurl(), holder.imageView, R.drawable.defult_album);

		// The listener goes on the container view and is replaced on each bind, so the tap always
		// carries the comment bound last to this row.
		holder.container.setOnClickListener(new CommentClickListener(comment));
		return v;
	}
	
	private class CommentClickListener implements View.OnClickListener{
		private MomentCommentInfo comment;
		
		public CommentClickListener(MomentCommentInfo comment) {
			super();
			this.comment = comment;
		}

		@Override
		public void onClick(View view) {
			// Only the moment id is handed over, with delete_show set to false for the detail
			// screen.
			Intent it = new Intent(context, MomentCommentDetailActivity.class);
			it.putExtra("momentid", comment.getMomentsid());
			it.putExtra("delete_show", false);
			context.startActivity(it);
		}
	}

	private static class CommentViewHolder{
		private RoundedImageView avatarView;
		private TextView nickView;
		private TextView contentView;
		private TextView timeView;
		private ImageView imageView;
		
		private View container;
	}
}
