/*
 * Robolectric tests for VersionInfo's parcel round trip, its legacy-version fallback in
 * getVersion, equals, hashCode and toString, and for CancelableDialogFragment showing a given
 * dialog and passing its cancel on to cancelListener.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    static VersionInfo roundTrip(VersionInfo info) {
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; without rewinding, the creator would read past
        // the data.
        parcel.setDataPosition(0);
        return VersionInfo.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void versionInfoRoundTripsThroughItsCreator() {
        VersionInfo read = roundTrip(new VersionInfo("core", 2, 7));
        assertEquals("core", read.name);
        assertEquals(2, read.legacyVersion);
        assertEquals(7, read.version);
    }

    @Test
    public void versionInfoFallsBackToTheLegacyVersion() {
        // A version of -1 counts as unset, so getVersion, equals and hashCode are expected to use
        // the legacy 4, while the name still counts.
        VersionInfo legacy = new VersionInfo("core", 4, -1);
        assertEquals(4, legacy.getVersion());
        assertEquals(new VersionInfo("core", 0, 4), legacy);
        assertEquals(new VersionInfo("core", 0, 4).hashCode(), legacy.hashCode());
        assertNotEquals(new VersionInfo("other", 4, -1), legacy);
        assertEquals(legacy, roundTrip(legacy));
        assertEquals("VersionInfo{name=core, version=4}", legacy.toString());
        // Once version 9 is set the legacy value is expected not to matter, so 2 and 1 compare
        // equal.
        assertEquals(new VersionInfo(null, 1, 9), roundTrip(new VersionInfo(null, 2, 9)));
    }

    CancelableDialogFragment show(AlertDialog dialog, Activity activity) {
        CancelableDialogFragment fragment = new CancelableDialogFragment();
        fragment.dialog = dialog;
        // executePendingTransactions makes the show happen now rather than on a later looper pass.
        fragment.show(activity.getFragmentManager(), "dialog");
        activity.getFragmentManager().executePendingTransactions();
        return fragment;
    }

    @Test
    public void dialogFragmentShowsItsDialogAndHandsOnACancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] cancelled = {false};
        CancelableDialogFragment fragment = show(new AlertDialog.Builder(activity).setMessage("m").create(), activity);
        // The listener is attached after showing and is still expected to receive the cancel.
        fragment.cancelListener = dialog -> cancelled[0] = true;
        assertTrue(fragment.dialog.isShowing());
        fragment.dialog.cancel();
        // Idling the main looper runs the cancel callbacks that Dialog.cancel posts.
        ShadowLooper.idleMainLooper();
        assertTrue(cancelled[0]);
    }

    @Test
    public void dialogFragmentWithoutADialogShowsNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no dialog the fragment is expected to turn off getShowsDialog and show nothing.
        assertFalse(show(null, activity).getShowsDialog());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
