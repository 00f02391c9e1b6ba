/*
 * Backs a list of comments on one work, showing each as a single HTML-styled line made of the
 * poster's nickname, an optional reply target and the text. Tapping a row opens a ReplyDialog
 * aimed at that comment's poster. A non-empty reply is posted off the UI thread through the
 * application executor with CommentPostTask, which reports to the handler given at construction.
 * setComments swaps in a new list and refreshes the view, while workId, handler and type stay
 * fixed for the adapter's life and go with every post.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.OnlineCommentInfo;
import com.prirara.finger.gp.net.comment.CommentPostTask;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.view.ReplyDialog;

import java.util.ArrayList;

public class CommunicationCommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null. In that case getCount reports zero, getComment returns null and getView returns
     * null instead of failing.
     */
    private ArrayList<OnlineCommentInfo> comments = null;
    private String workId;
    private Handler handler;
    private int type;
    
    public CommunicationCommentAdapter (Context context, ArrayList<OnlineCommentInfo> comments, String workId, Handler handler, int type) {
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

    /**
     * The position itself serves as the row id.
     */
    public long getItemId(int id) {
        return id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        
        // With no list there is nothing to bind, so null is returned.
        if (comments == null) {
            view = null;
        } else {
            final OnlineCommentInfo comment = comments.get(position);
            ViewHolder holder = new ViewHolder();
            
            // A fresh row inflates the layout and keeps its views in a holder stored as the tag. A
            // recycled row takes the holder back from its tag, so each row view looks its children
            // up only once.
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_communication_comment, null);
                holder.layout = (RelativeLayout)view.findViewById(R.id.item_comments_layout);
                holder.contentView = (TextView)view.findViewById(R.id.item_comments_reply_content);
                
                view.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            
            String source = "";
            
            // A reply reads as poster, reply label, then target. For poster A answering B with
            // text hi, the line is "A: " + reply label + "@B: hi", with both nicknames in the
            // highlight colour. A plain comment gives "A: hi".
            if (comment.recvuser != null) {
                source =  "<font color=#009e96>" + comment.postuser.nick + ": </font>" + context.getString(R.string.comment_reply_text) + "@<font color=#009e96>" + comment.recvuser.nick + ": </font>" + comment.data;
            } else {
                source = "<font color=#009e96>" + comment.postuser.nick + ": </font>" + comment.data;
            }
            
            holder.contentView.setText(Html.fromHtml(source));
            // A new listener on every bind ties the click to the comment now shown in this
            // possibly recycled row.
            holder.layout.setOnClickListener(new ReplyClickListener(comment));
        }
        
        return view;
    }
    
    /**
     * Opens the reply dialog for one comment. Its send button posts only non-empty text and closes
     * the dialog either way.
     */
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
            // The dialog is labelled with the nickname of the comment's poster, whose uid
            // sendReply then uses as the recipient.
            dialog.setReplyText(comment.postuser.nick);

            dialog.setSendListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = dialog.getContentText();
                    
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
     * Checks connectivity on the calling thread and, when offline, shows a short toast and sends
     * nothing. Otherwise the post runs on the application executor and carries the work id, the
     * poster's uid, the comment id and the text. CommentPostTask gets 1 as its second argument
     * here, where OnlineCommentAdapter passes 0.
     */
    protected void sendReply(final OnlineCommentInfo reply, final String text) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CommentPostTask commentPost = new CommentPostTask(context, 1, handler, type);
                    commentPost.postComment(workId, reply.postuser.uid, reply.commentid, text);
                }
            });
        } else {
            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }
    
    private static class ViewHolder {
        private RelativeLayout layout;
        private TextView contentView;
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
