/*
 * Shows the installed touch effects as one unnamed group in a list dialog, and passes close taps
 * and dismissal to an optional callback. onCreateDialog builds the view. loadGroups reads the
 * effect store each time the dialog is created and copies every non-null record into an item info.
 * The adapter lays the items out in cells sized from the screen width. When no callback is set,
 * both events are dropped.
 */
package com.prirara.finger.gp.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.adapter.FingerEffectGroupAdapter;
import com.prirara.finger.gp.bean.EffectResItem;
import com.prirara.finger.gp.bean.FingerEffectGroupInfo;
import com.prirara.finger.gp.bean.FingerEffectItemInfo;
import com.prirara.finger.gp.data.EffectDataManager;
import com.prirara.finger.gp.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * Picks the touch effect among the installed ones (category 2). A pick is kept in EffectPrefs;
 * the callback hears of the close button and of the dialog going away.
 */
public class FingerEffectDialogFragment extends BaseDialogFragment {
    private static final String TOUCH_CATEGORY = "2";

    public interface FingerEffectCallback {
        void onCloseClicked();

        void onDismissed();
    }

    private FingerEffectCallback callback;

    public static FingerEffectDialogFragment newInstance() {
        return new FingerEffectDialogFragment();
    }

    public void setCallback(FingerEffectCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.my_dialog);
        View view = View.inflate(getActivity(), R.layout.dialog_finger_effect, null);
        ListView groupList = (ListView) view.findViewById(R.id.finger_effect_list);
        // five icons a row
        int cellSize = ScreenUtils.getScreenSize(getActivity()).x / 5;
        // The cell width is the screen width divided by five with integer division: 1080 px gives
        // 216 px, and 1082 px also gives 216.
        groupList.setAdapter(new FingerEffectGroupAdapter(getActivity(), loadGroups(), cellSize));
        view.findViewById(R.id.finger_effect_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCloseClicked();
                }
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Builds a single group with an empty name that holds the effects in the order the store
     * returns them. When the store returns nothing, the group is still added with an empty list,
     * so the adapter always gets exactly one group.
     */
    private ArrayList<FingerEffectGroupInfo> loadGroups() {
        FingerEffectGroupInfo group = new FingerEffectGroupInfo();
        group.groupName = "";
        group.effectInfo = new ArrayList<>();
        for (EffectResItem item : EffectDataManager.getInstance(getActivity()).queryByType(TOUCH_CATEGORY)) {
            // slot 0 is the store's null placeholder
            if (item != null) {
                FingerEffectItemInfo info = new FingerEffectItemInfo();
                info.resId = item.getEffect_id();
                info.resName = item.getEffect_name();
                info.resPath = item.getLocal_res_path();
                info.iconPath = item.getEffect_image_url();
                group.effectInfo.add(info);
            }
        }
        ArrayList<FingerEffectGroupInfo> groups = new ArrayList<>();
        groups.add(group);
        return groups;
    }

    /**
     * The callback runs after the base dismissal handling and on every dismissal, whatever caused
     * it. So if onCloseClicked dismisses the dialog, onDismissed follows it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismissed();
        }
    }
}
