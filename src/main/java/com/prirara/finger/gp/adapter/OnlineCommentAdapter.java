/*
 * Binds the comments on one online work as full rows of avatar, nickname, time and text, with
 * replies prefixed by the target's nickname. Each row wires two taps. The reply icon opens a
 * ReplyDialog whose non-empty text is posted on the application executor through CommentPostTask,
 * reporting to the handler given at construction. The avatar opens OnlineUserWorksActivity for the
 * comment's poster. setComments swaps in a new list and redraws, while workId, handler and type
 * stay fixed.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.OnlineUserWorksActivity;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.OnlineCommentInfo;
import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.image.ImageLoadManager;
import com.prirara.finger.gp.net.comment.CommentPostTask;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.view.ReplyDialog;
import com.prirara.finger.gp.view.RoundedImageView;

import java.util.ArrayList;

public class OnlineCommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null. In that case the adapter reports no rows, getComment returns null and getView
     * returns null.
     */
    private ArrayList<OnlineCommentInfo> comments = null;
    private String workId;
    private Handler handler;
    private int type;
    
    public OnlineCommentAdapter (Context context, ArrayList<OnlineCommentInfo> comments, String workId, Handler handler, int type) {
        this.context = context;
        this.comments = comments;
        this.workId = workId;
        this.handler = handler;
        this.type = type;
    }
    
    public int getCount() {
        return (comments == null) ? 0: comments.size();
    }

    public Object getItem(int position) {
        return getComment(position);
    }

    public OnlineCommentInfo getComment(int position) {
        return (comments == null) ? null : comments.get(position);
    }

    public long getItemId(int id) {
        // The position itself serves as the row id.
        return id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        
        if (comments == null) {
            view = null;
        } else {
            final OnlineCommentInfo comment = comments.get(position);
            ViewHolder holder = new ViewHolder();
            
            // A fresh row inflates the layout and stores its five views in a holder as the tag. A
            // recycled row reads that holder back, so each row view looks its children up only
            // once.
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_wp_comment, null);
                holder.avatarView = (RoundedImageView)view.findViewById(R.id.item_comments_userimage);
                holder.nickView = (TextView)view.findViewById(R.id.item_comments_username);
                holder.timeView = (TextView)view.findViewById(R.id.item_comments_create_time);
                holder.contentView = (TextView)view.findViewById(R.id.item_comments_reply_content);
                holder.replyImageView = (ImageView)view.findViewById(R.id.item_comments_reply_image);
                
                view.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            
            // The visitor drawable is passed as the avatar's fallback image.
            ImageLoadManager.getInstance().displayImage(comment.postuser.avatar, holder.avatarView, R.drawable.visitor);
            // The nickname goes through Html.fromHtml, so entities and tags in it are rendered
            // rather than shown literally.
            holder.nickView.setText(Html.fromHtml(comment.postuser.nick));
            holder.timeView.setText(comment.time);
            
            // A reply gets the reply label and the target's nickname in the highlight colour ahead
            // of the text. For example, target B with text hi gives reply label + "@B: hi". A
            // plain comment sets its text as is, with no HTML parsing.
            if (comment.recvuser != null) {
                String source =  context.getString(R.string.comment_reply_text) + "@<font color=#009e96>" + comment.recvuser.nick + ": </font>" + comment.data;
                holder.contentView.setText(Html.fromHtml(source));
            } else {
                holder.contentView.setText(comment.data);
            }
            
            // New listeners on every bind keep both taps tied to the comment now shown in this
            // possibly recycled row.
            holder.replyImageView.setOnClickListener(new ReplyClickListener(comment));
            holder.avatarView.setOnClickListener(new UserClickListener(comment.postuser));
        }
        
        return view;
    }
    
    private class ReplyClickListener implements View.OnClickListener {
        private OnlineCommentInfo comment;
        
        public ReplyClickListener(OnlineCommentInfo comment) {
            if (comment != null) {
                this.comment = comment;
            }
        }
        
        @Override
        public void onClick(View v) {
            final ReplyDialog dialog = new ReplyDialog(context);
            dialog.showWho();
            // The dialog names the poster of the tapped comment, whose uid sendReply uses as the
            // recipient.
            dialog.setReplyText(comment.postuser.nick);

            dialog.setSendListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = dialog.getContentText();
                    
                    // Empty text skips the post, but the dialog is dismissed either way.
                    if (text != null && !text.isEmpty()) {
                        sendReply(comment, text);
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    
    /**
     * When offline, only a toast shows. When online, the post runs off the UI thread and carries
     * the work id, the poster's uid, the comment id and the text. CommentPostTask gets 0 as its
     * second argument here, where CommunicationCommentAdapter passes 1.
     */
    protected void sendReply(final OnlineCommentInfo reply, final String text) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CommentPostTask commentPost = new CommentPostTask(context, 0, handler, type);
                    commentPost.postComment(workId, reply.postuser.uid, reply.commentid, text);
                }
            });
        } else {
            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }
    
    private static class ViewHolder {
        private RoundedImageView avatarView;
        private TextView nickView;
        private TextView timeView;
        private TextView contentView;
        private ImageView replyImageView;
    }
    
    /**
     * Opens the poster's works screen, passing uid, nick and avatar as string extras under those
     * same keys.
     */
    private class UserClickListener implements View.OnClickListener {
        private OnlineUserInfo user;
        
        public UserClickListener(OnlineUserInfo user) {
            this.user = user;
        }
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, OnlineUserWorksActivity.class);
            
            Bundle bundle = new Bundle();
            bundle.putString("uid", user.uid);
            bundle.putString("nick", user.nick);
            bundle.putString("avatar", user.avatar);
            intent.putExtras(bundle);

            context.startActivity(intent);
        }
    }
    
    /**
     * A null list is ignored and the current one is kept. A non-null list replaces it by reference
     * and triggers a redraw.
     */
    public void setComments(ArrayList<OnlineCommentInfo> comments) {
        if (comments != null) {
            this.comments = comments;
            notifyDataSetChanged();
        }
    }
}
