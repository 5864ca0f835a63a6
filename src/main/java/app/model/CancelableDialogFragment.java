/*
 * Shows a dialog built elsewhere through the fragment machinery: onCreateDialog returns the
 * assigned dialog field, and onCancel passes cancel events to cancelListener when one is set.
 */
package app.model;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

public class CancelableDialogFragment extends DialogFragment 
{
  
  public Dialog dialog = null;
  
  public DialogInterface.OnCancelListener cancelListener = null;
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    if(cancelListener != null) {
      cancelListener.onCancel(dialog);
    }
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstance)
  {
    // With no dialog assigned, dialog display is turned off so the null return shows nothing.
    if(dialog == null) {
      setShowsDialog(false);
    }
    
    return dialog;
  }
  
  @Override
  public void show(FragmentManager manager, String tag)
  {
    super.show(manager, tag);
  }
  
}
