package com.prirara.finger.gp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.HomeActivity;
import com.prirara.finger.gp.activity.NotificationInfoActivity;
import com.prirara.finger.gp.activity.UserCommunicationActivity;
import com.prirara.finger.gp.data.MomentCommentDao;
import com.prirara.finger.gp.data.NotificationDao;

/**
 * The home page's discovery tab: the moments, the notifications and the comments on the user's
 * moments, each with the count of new ones that the home page's polls saved.
 */
public class HomeDiscoveryFragment extends BaseFragment implements View.OnClickListener,
        HomeActivity.StateChangeListener {

    private TextView notificationBadge, commentBadge;
    /** Set when someone newly set or favourited a work; the notifications row shows it until opened. */
    private boolean worksChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_discovery, container, false);
        notificationBadge = (TextView) v.findViewById(R.id.discovery_notification_badge);
        commentBadge = (TextView) v.findViewById(R.id.discovery_comment_badge);
        v.findViewById(R.id.discovery_moments).setOnClickListener(this);
        v.findViewById(R.id.discovery_notifications).setOnClickListener(this);
        v.findViewById(R.id.discovery_comments).setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setStateChangeListener(this);
        }
        showBadges();
    }

    @Override
    public void onResume() {
        super.onResume();
        showBadges();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showBadges();
        }
    }

    /** The counts stay until the lists that show them close (which clears them in the stores). */
    private void showBadges() {
        if (activity == null) {
            return;
        }
        int notifications = NotificationDao.getInstance(activity).getNewCount();
        showBadge(notificationBadge, notifications > 0 ? String.valueOf(notifications)
                : worksChanged ? getString(R.string.discovery_new) : null);
        int comments = MomentCommentDao.getInstance(activity).getNewCount();
        showBadge(commentBadge, comments > 0 ? String.valueOf(comments) : null);
    }

    private static void showBadge(TextView badge, String text) {
        badge.setText(text);
        badge.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void whoSettingChange() {
        worksChanged = true;
        showBadges();
    }

    @Override
    public void whoFavoriteChange() {
        worksChanged = true;
        showBadges();
    }

    @Override
    public void newNotificationChange() {
        showBadges();
    }

    @Override
    public void newCommunicationInfo() {
        showBadges();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discovery_moments:
                startActivity(new Intent(activity, UserCommunicationActivity.class));
                break;
            case R.id.discovery_notifications:
                // Mode 1 fetches the newest notifications and shows them with the stored ones.
                worksChanged = false;
                Intent notifications = new Intent(activity, NotificationInfoActivity.class);
                notifications.putExtra("from", 1);
                startActivity(notifications);
                break;
            case R.id.discovery_comments:
                // Mode 3 lists the stored comments and praise on the user's moments.
                Intent comments = new Intent(activity, NotificationInfoActivity.class);
                comments.putExtra("from", 3);
                startActivity(comments);
                break;
            default:
                break;
        }
    }
}
