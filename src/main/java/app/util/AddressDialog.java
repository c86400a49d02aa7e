/*
 * Shows a cancelable popup with an address and a close image over the given activity. The dialog
 * is built once on the first show and reused after that, but its layout is set again on each show,
 * so the close listener and address text are rebound every time. A null or blank address shows a
 * fixed fallback text.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ktrackingandroid.R;

public class AddressDialog {
        private Activity activity;
        /**
         * Stays null until the first show, so a dismiss before that does nothing.
         */
        private Dialog dialog;
        private String address;
       ImageView closeButton;

        public AddressDialog(Activity activity, String address) {
            this.activity = activity;
            this.address = address;
        }

        public void dismiss() {
            if(dialog!=null) {
                dialog.dismiss();
            }
        }

        public void show() {
           // Only the first call creates the dialog, and it can be closed with back or an outside
           // touch; later calls reuse the same instance.
           if(dialog==null) {
               dialog = new Dialog(activity,R.style.CustomDialogTheme);
               dialog.setCancelable(true);
               dialog.setCanceledOnTouchOutside(true);
           }


            dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogTheme;

            // Replacing the content view discards the earlier views, so the lookups and listener
            // below must come after it on every show.
            dialog.setContentView(R.layout.dialog_find_tune_address);
            // set the custom dialog components - text and image
            closeButton =  dialog.findViewById(R.id.image_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
// Showing is skipped while the activity is finishing, but the text below is still filled in.
if (!activity.isFinishing()){
            dialog.show();}

            TextView  txt_address= dialog.findViewById(R.id.txt_address);
            // Trimming makes a whitespace-only address such as "  " count as empty, so it gets the
            // fallback text.
            if(address!=null && address.trim().length()>0) {
                txt_address.setText(address);
            }
            else {
                txt_address.setText("Address Not Found");
            }
        }

    }
