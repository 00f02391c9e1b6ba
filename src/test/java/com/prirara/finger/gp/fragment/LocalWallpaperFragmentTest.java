/*
 * Shows the local works fragment in a bare activity and checks that it tracks the shared works
 * store. One saved work gives one cell, deleting it from the store empties the grid and shows the
 * centre tip, and the floating button starts the picture chooser. The store is emptied first,
 * because other tests leave works in it.
 */
package com.prirara.finger.gp.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.activity.ChoosePicturesActivity;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.data.LocalWallpaperStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local works fragment: follows the library and starts a new work from its button. */
@RunWith(RobolectricTestRunner.class)
public class LocalWallpaperFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listFollowsTheLibraryAndTheButtonStartsANewWork() throws Exception {
        LocalWallpaperStore store = LocalWallpaperStore.getInstance(context);
        for (LocalWallpaperInfo left : store.getLocalWallpapers()) { // the library is shared by the tests
            store.delete(left.getLocal_res_path());
        }
        LocalWallpaperInfo work = new LocalWallpaperInfo();
        work.setLocal_res_path(context.getFilesDir() + "/works/moon");
        work.setRes_name("moon");
        store.save(work);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LocalWallpaperFragment fragment = new LocalWallpaperFragment();
        // commitNow creates the view at once, and the grid reads the store then, so the first
        // count needs no settle.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        GridView grid = (GridView) root.findViewById(R.id.grid_local_wallpaper);
        assertEquals(1, grid.getAdapter().getCount());

        store.delete(work.getLocal_res_path());
        // The delete reaches the fragment through the store; settle lets the grid refresh.
        TestEnv.settle();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_cenertip).getVisibility());

        root.findViewById(R.id.fab).performClick();
        assertEquals(ChoosePicturesActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The fragment is removed at the end of the test, after the store is already empty again.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
    }
}
