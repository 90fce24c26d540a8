/*
 * Collects a new discount's name, company and up to three prices in a form dialog and saves it to
 * the database. Creating the dialog inflates the form and starts a background load of the
 * companies for the city in the "city" preferences. When the load ends, the list is kept in
 * companies and its names fill the spinner in the same order. On create, valid input becomes a
 * Discount whose blank prices take the chosen company's values, and it is saved in the background
 * before the discounts page reloads for that company's city. Invalid input shows a toast and a
 * fresh dialog.
 */
package com.galmeren.android.taxiguide.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.galmeren.android.taxiguide.R;
import com.galmeren.android.taxiguide.database.DatabaseHelper;
import com.galmeren.android.taxiguide.fragments.DiscountsFragment;
import com.galmeren.android.taxiguide.model.Discount;
import com.galmeren.android.taxiguide.model.TaxiCompany;

import java.util.Arrays;
import java.util.List;

public class DiscountDialog extends SherlockDialogFragment {

    /**
     * Null until onCreateDialog inflates it. The click handler, onActivityCreated and the company
     * load all look up fields in it.
     */
    private View formView;
    /**
     * Null until the company load ends. It is then in the same order as the spinner's entries.
     */
    private List<TaxiCompany> companies;

    public static DiscountDialog newInstance() {
        return new DiscountDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        formView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_discount_form, null);
        // The load runs after the dialog is built, so the spinner starts empty and is filled when
        // the result arrives.
        AsyncTask<String, Void, List<TaxiCompany>> task = new GetCompaniesAsyncTask();
        task.execute(getActivity().getSharedPreferences("city", Context.MODE_PRIVATE).getString("city", "Praha"));
        return new AlertDialog.Builder(this.getActivity()).setTitle(R.string.new_discount).setView(formView)
                .setNegativeButton(R.string.popup_window_close_button_text, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText nameEditText = (EditText) formView.findViewById(R.id.name);
                        EditText pricePerUnitEditText = (EditText) formView.findViewById(R.id.price_per_km_edit_text);
                        EditText enteringPriceEditText = (EditText) formView.findViewById(R.id.entering_price_edit_text);
                        EditText waitingPriceEditText = (EditText) formView.findViewById(R.id.waiting_price_edit_text);
                        Spinner companySpinner = (Spinner) formView.findViewById(R.id.company);

                        // Spinner positions match indexes in companies because the adapter was
                        // filled from that list in the same order. No company is selected before
                        // the companies load, or when the city has none.
                        int position = companySpinner.getSelectedItemPosition();
                        TaxiCompany company = companies == null || position < 0 ? null : companies.get(position);
                        String name = nameEditText.getText().toString();
                        String pricePerUnit = pricePerUnitEditText.getText().toString();
                        String enteringPrice = enteringPriceEditText.getText().toString();
                        String waitingPrice = waitingPriceEditText.getText().toString();

                        // A company, a name and at least one price are all required. Any failed
                        // check sends the user to the retry branch below.
                        if (company != null && validate(name, pricePerUnit, enteringPrice, waitingPrice)
                                && validateDots(pricePerUnit, enteringPrice, waitingPrice)) {
                            // empty price fields fall back to the company's prices
                            double pricePerUnitDouble = company.getPricePerUnit();
                            double enteringPriceDouble = company.getEnteringPrice();
                            double waitingPriceDouble = company.getWaitingPrice();

                            // For example, with price fields "", "25" and "", the discount gets
                            // the company's price per unit and waiting price and an entering price
                            // of 25.0.
                            if (!"".equals(pricePerUnit)) {
                                pricePerUnitDouble = Double.valueOf(pricePerUnit);
                            }

                            if (!"".equals(enteringPrice)) {
                                enteringPriceDouble = Double.valueOf(enteringPrice);
                            }

                            if (!"".equals(waitingPrice)) {
                                waitingPriceDouble = Double.valueOf(waitingPrice);
                            }

                            // the discounts fragment is the pager page at position 2
                            AsyncTask<Discount, Void, String> task = new SaveDiscountAsyncTask((DiscountsFragment) getSherlockActivity()
                                    .getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 2));
                            // The task reloads the list for the company's city, which can differ
                            // from the preference value if the two are changed independently.
                            task.execute(new Discount(name, company, pricePerUnitDouble, enteringPriceDouble, waitingPriceDouble));
                            dialog.cancel();
                        } else {
                            // One message covers every failed check, including a missing company
                            // or a blank name.
                            Toast toast = Toast.makeText(getActivity(), R.string.please_fill_in_one_price, Toast.LENGTH_SHORT);
                            toast.show();
                            // The retry dialog is a new instance with an empty form, so the values
                            // the user entered are not carried over.
                            DiscountDialog retryDialog = DiscountDialog.newInstance();
                            retryDialog.show(getSherlockActivity().getSupportFragmentManager(), "discount");
                        }
                    }
                }).create();
    }

    /**
     * True when the name is non-empty and at least one of the three prices is non-empty. For
     * example, a name with all three prices blank fails.
     */
    private boolean validate(String name, String pricePerUnit, String enteringPrice, String waitingPrice) {
        return !"".equals(name) && !("".equals(pricePerUnit) && "".equals(enteringPrice) && "".equals(waitingPrice));
    }

    /**
     * A lone "." can be typed in the price fields but makes Double.valueOf throw, so a field equal
     * to exactly "." fails. A value like "1." still passes and parses.
     */
    private boolean validateDots(String pricePerUnit, String enteringPrice, String waitingPrice) {
        return !(".".equals(pricePerUnit) || ".".equals(enteringPrice) || ".".equals(waitingPrice));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        EditText pricePerUnit = (EditText) formView.findViewById(R.id.price_per_km_edit_text);
        EditText enteringPrice = (EditText) formView.findViewById(R.id.entering_price_edit_text);
        EditText waitingPrice = (EditText) formView.findViewById(R.id.waiting_price_edit_text);
        // getInstance(false, true) allows digits and a decimal point but no sign, so negative
        // prices cannot be typed.
        pricePerUnit.setKeyListener(DigitsKeyListener.getInstance(false, true));
        enteringPrice.setKeyListener(DigitsKeyListener.getInstance(false, true));
        waitingPrice.setKeyListener(DigitsKeyListener.getInstance(false, true));
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Queries the companies for a one-element city list built from the execute argument.
     */
    private class GetCompaniesAsyncTask extends AsyncTask<String, Void, List<TaxiCompany>> {

        // the dialog may be detached, by a rotation, before the load runs or ends
        private final Context context = getActivity();

        @Override
        protected List<TaxiCompany> doInBackground(String... params) {
            return DatabaseHelper.getInstance(context).getCompaniesByCities(Arrays.asList(params));
        }

        @Override
        protected void onPostExecute(List<TaxiCompany> result) {
            // Stored before the adapter is set, so the click handler can map the selected spinner
            // position back to a company.
            companies = result;
            Spinner s = (Spinner) formView.findViewById(R.id.company);
            // Uses the context captured when the task was built instead of calling getActivity,
            // which can return null once the dialog is detached.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
            for (TaxiCompany tc : result) {
                adapter.add(tc.getName());
            }
            s.setAdapter(adapter);
            super.onPostExecute(result);
        }
    }

    /**
     * Writes the discount and returns its company's city so the refresh shows the list that now
     * contains it.
     */
    private class SaveDiscountAsyncTask extends AsyncTask<Discount, Void, String> {

        private DiscountsFragment fragment;
        // the dialog is closed, and may be detached, before the save runs
        private final Context context = getActivity();

        public SaveDiscountAsyncTask(DiscountsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected String doInBackground(Discount... params) {
            DatabaseHelper.getInstance(context).saveDiscounts(Arrays.asList(params));
            // params[0] is the single Discount passed by the click handler. Its company is
            // non-null because that handler checks it before saving.
            return params[0].getCompany().getCity();
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the save and rebuilds the page that was captured when
            // create was pressed.
            fragment.recreateList(result);
            super.onPostExecute(result);
        }

    }

}
