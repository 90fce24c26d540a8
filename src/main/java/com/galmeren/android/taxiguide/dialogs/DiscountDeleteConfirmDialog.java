/*
 * Asks the user to confirm deleting one discount, and on yes deletes it on a background thread and
 * then has the discounts pager page reload its list. The discount id comes from the dialog's
 * fragment tag. The city comes from the "city" preferences, read when yes is pressed, so the list
 * is rebuilt for that city. The no button only cancels.
 */
package com.galmeren.android.taxiguide.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.galmeren.android.taxiguide.R;
import com.galmeren.android.taxiguide.database.DatabaseHelper;
import com.galmeren.android.taxiguide.fragments.DiscountsFragment;

public class DiscountDeleteConfirmDialog extends SherlockDialogFragment {

    /**
     * The discount id is not passed here, so callers must show the dialog with the id as its tag.
     */
    public static DiscountDeleteConfirmDialog newInstance() {
        return new DiscountDeleteConfirmDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(this.getActivity()).setTitle(R.string.delete_discount_dialog_title)
                .setNegativeButton(R.string.confirm_button_no_text, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.confirm_button_yes_text, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the discounts fragment is the pager page at position 2; the dialog tag holds the discount id
                        AsyncTask<Long, Void, Boolean> task = new DeleteDiscountAsyncTask((DiscountsFragment) getSherlockActivity()
                                .getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 2),
                                getActivity().getSharedPreferences("city", Context.MODE_PRIVATE).getString("city", "Praha"));
                        // Long.valueOf throws NumberFormatException when the tag is not a decimal
                        // number, so a non-numeric tag fails here on the main thread before any
                        // task runs.
                        task.execute(Long.valueOf(getTag()));
                        dialog.cancel();
                    }
                }).create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Holds the fragment and city captured at click time. It deletes in doInBackground and
     * refreshes the list in onPostExecute, which runs on the main thread.
     */
    private class DeleteDiscountAsyncTask extends AsyncTask<Long, Void, Boolean> {

        private DiscountsFragment fragment;
        private String city;
        // the dialog is closed, and may be detached, before the delete runs
        private final Context context = getActivity();

        public DeleteDiscountAsyncTask(DiscountsFragment fragment, String city) {
            this.fragment = fragment;
            this.city = city;
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            return DatabaseHelper.getInstance(context).deleteDiscount(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A false result from the database leaves the list untouched, so the shown list is
            // rebuilt only when a row was actually deleted.
            if (result) {
                fragment.recreateList(city);
            }
            super.onPostExecute(result);
        }

    }
}
