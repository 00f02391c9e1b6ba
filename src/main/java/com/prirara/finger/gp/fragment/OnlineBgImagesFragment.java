/*
 * Fetches the list of online background categories on a worker thread and turns it into a tabbed
 * JazzyViewPager of category pages. onActivityCreated checks the network first. With a connection,
 * the shared executor runs OnlineBgClassifyRequest, stores the result in classifyList and posts
 * MSG_CLASSIFY_LOADED to messageHandler, whose callback builds the pager only if the fragment is
 * still added. Without a connection, a two-button dialog lets the user close it or open the Wi-Fi
 * picker. The initWay and album arguments read in onCreate are passed unchanged to
 * OnlineBgViewPageAdapter.
 */
package com.prirara.finger.gp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.MyPagerSlidingTabStrip;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.ChoosePicturesActivity;
import com.prirara.finger.gp.adapter.OnlineBgViewPageAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.OnlineBgClassifyInfo;
import com.prirara.finger.gp.bean.PhotoAlbum;
import com.prirara.finger.gp.net.OnlineBgClassifyRequest;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.view.DiscardDialog;

import java.util.ArrayList;

public class OnlineBgImagesFragment extends BaseFragment {
    private int initWay;
    private JazzyViewPager jazzyPager;
    private MyPagerSlidingTabStrip tabStrip;
    private PhotoAlbum album;
    /**
     * Written by the worker thread and read later by setupPager; the pager is built from this
     * field, not from the message object.
     */
    private ArrayList<OnlineBgClassifyInfo> classifyList;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage runs there rather than on the executor thread that sends the message.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_CLASSIFY_LOADED:
                    // The fetch can finish after the fragment has been removed, and setupPager
                    // needs the child fragment manager and the inflated views, so the message is
                    // dropped unless the fragment is still added.
                    if (isAdded()) {
                        setupPager();
                    }
                    break;
            }
        }
    };
    private static final int MSG_CLASSIFY_LOADED = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values must be in the arguments bundle; with no arguments getArguments returns null
        // and onCreate throws.
        initWay = getArguments().getInt("init_way");
        album = (PhotoAlbum) getArguments().getSerializable("album");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onlinebg_parent, null);
        jazzyPager = (JazzyViewPager) view.findViewById(R.id.jazzy_pager_onlinebg);
        tabStrip = (MyPagerSlidingTabStrip) view.findViewById(R.id.jazzy_pager_tabs_onlinebg);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check happens once, when the host activity is created; a later reconnect does not
        // restart the fetch.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    OnlineBgClassifyRequest classifyResuqest = new OnlineBgClassifyRequest(activity);
                    classifyList = classifyResuqest.fetchClassifications(activity);
                    Message msg = messageHandler.obtainMessage(MSG_CLASSIFY_LOADED, classifyList);
                    messageHandler.sendMessage(msg);
                }
            });
        }else {
            showNoNetworkDialog();
        }
    }

    private void setupPager() {
        OnlineBgViewPageAdapter jazzyAdapter = new OnlineBgViewPageAdapter(
                getChildFragmentManager(), jazzyPager, initWay, album, classifyList);
        // Keeps up to 11 pages on each side of the current one alive, so moving between nearby
        // categories does not recreate their pages.
        jazzyPager.setOffscreenPageLimit(11);
        // Converts 1 dp to pixels for the gap between pages: on a screen with density 3.0 this
        // gives 3, and the int cast drops any fraction, so density 1.5 gives 1.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics());
        jazzyPager.setPageMargin(pageMargin);
        jazzyPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        jazzyPager.setFadeEnabled(true);
        jazzyPager.setAdapter(jazzyAdapter);
        // The strip is attached only after the adapter is set, so it binds to a pager that already
        // has its category pages.
        tabStrip.setViewPager(jazzyPager);
        tabStrip.setOnPageChangeListener(null);
    }

    private void showNoNetworkDialog() {
        // Hides the host's waiting indicator before the dialog appears; the cast requires the host
        // to be a ChoosePicturesActivity.
        if (((ChoosePicturesActivity) activity).waitLayout.isShown()) {
            ((ChoosePicturesActivity) activity).waitLayout
                    .setVisibility(View.GONE);
        }
        final DiscardDialog dialog = new DiscardDialog(
                activity);
        dialog.setTitleText(R.string.dialog_no_network_title);
        dialog.setMessageText(R.string.dialog_no_network_content);
        dialog.setLeftButton(activity.getString(R.string.dialog_no_network_close),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setRightButton(activity.getString(R.string.dialog_no_network_setting),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Standard Android action that opens the system Wi-Fi network picker.
                        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}
