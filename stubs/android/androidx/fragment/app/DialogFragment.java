/*
 * Stand-in for androidx.fragment's DialogFragment: show() adds the fragment to the activity, then
 * shows the dialog that onCreateDialog makes; the fragment is removed when the dialog is dismissed.
 */
package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends Fragment {

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    public void show(FragmentManager manager, String tag) {
        manager.manager.beginTransaction().add(this, tag).commitNow();
        Dialog dialog = onCreateDialog(null);
        dialog.setOnDismissListener(d -> {
            if (isAdded()) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        });
        dialog.show();
    }
}
