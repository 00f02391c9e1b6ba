/*
 * Fetches one page of background photos for a category and reports the outcome to the fragment's
 * handler. run, on whatever thread executes it, reads the fragment's category and currentPage.
 * fetch builds the request and parses the JSON reply with Gson, and post turns the outcome into
 * one of three messages.
 */
package com.prirara.finger.gp.fragment;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirara.finger.gp.bean.FlickrPhoto;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.UserPrefs;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Loads the fragment's current page of one background category from the server and posts the
 * photos to the fragment's handler: MSG_LOAD_SUCCESS (arg1 1 when the page adds to earlier
 * pages), MSG_LOAD_EMPTY or MSG_LOAD_FAILURE.
 */
class CategoryLoadTask implements Runnable {

    private static final String PHOTO_PATH = "magic/getbgimage";
    static final int PAGE_SIZE = 24;

    private final FlickerImagesChildFragment fragment;
    private final Context context;

    CategoryLoadTask(FlickerImagesChildFragment fragment) {
        this.fragment = fragment;
        // The fragment must be attached when the task is built, since getActivity() is called
        // here; fetch later uses this application context.
        this.context = fragment.getActivity().getApplicationContext();
    }

    @Override
    public void run() {
        post(fetch(context, fragment.category, fragment.currentPage), fragment);
    }

    /** One page (from 1) of a category's photos, newest first, or of all when category is null. */
    static ArrayList<FlickrPhoto> fetch(Context context, String category, int page) {
        // For example, page 2 of category nature gives the server url followed by
        // magic/getbgimage?page=2&count=24&category=nature; a null category leaves the category
        // parameter off.
        String url = UserPrefs.getServerUrl(context) + PHOTO_PATH + "?page=" + page + "&count=" + PAGE_SIZE
                + (category == null ? "" : "&category=" + category);
        String result = HttpClient.get(url);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            // An empty reply, a ret other than 0 and any parse error all return null, which post
            // reports as failure; an empty photo array gives an empty list instead.
            if (json.getInt("ret") != 0) {
                return null;
            }
            return new Gson().fromJson(json.getJSONArray("photo").toString(),
                    new TypeToken<ArrayList<FlickrPhoto>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void post(ArrayList<FlickrPhoto> photos, FlickerImagesChildFragment fragment) {
        Message msg;
        if (photos == null) {
            msg = fragment.handler.obtainMessage(FlickerImagesChildFragment.MSG_LOAD_FAILURE);
        } else if (photos.isEmpty()) {
            msg = fragment.handler.obtainMessage(FlickerImagesChildFragment.MSG_LOAD_EMPTY);
        } else {
            msg = fragment.handler.obtainMessage(FlickerImagesChildFragment.MSG_LOAD_SUCCESS, photos);
            // currentPage is read at posting time: page 3 sets arg1 to 1, page 1 sets it to 0.
            msg.arg1 = fragment.currentPage > 1 ? 1 : 0;
        }
        fragment.handler.sendMessage(msg);
    }
}
