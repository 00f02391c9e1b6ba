package com.prirara.finger.gp.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.ChoosePicturesActivity;

import java.lang.ref.WeakReference;

/**
 * Delivers the load results to the fragment on the main thread; results that arrive after the
 * fragment left its activity are dropped.
 */
class ResultHandler extends Handler {

    private final WeakReference<FlickerImagesChildFragment> fragmentRef;

    ResultHandler(FlickerImagesChildFragment fragment) {
        fragmentRef = new WeakReference<FlickerImagesChildFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        FlickerImagesChildFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case FlickerImagesChildFragment.MSG_LOAD_SUCCESS:
                fragment.handleLoadResult(msg, msg.arg1 == 1);
                return;
            case FlickerImagesChildFragment.MSG_LOAD_FAILURE:
                Toast.makeText(fragment.getActivity(), R.string.hint_down_pic_failed, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // failure or nothing more: the page stays as it is
        ((ChoosePicturesActivity) fragment.getActivity()).waitLayout.setVisibility(View.GONE);
        fragment.refreshGrid.onRefreshComplete();
    }
}
