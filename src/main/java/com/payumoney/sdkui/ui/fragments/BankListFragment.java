package com.payumoney.sdkui.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.payumoney.core.analytics.AnalyticsTracker;
import com.payumoney.core.entity.PaymentEntity;
import com.payumoney.sdkui.R;
import com.payumoney.sdkui.callbacks.OnPaymentSelectedListener;
import com.payumoney.sdkui.ui.adapters.BankListAdapter;
import com.payumoney.sdkui.ui.utils.ErrorLogger;
import com.payumoney.sdkui.ui.utils.RecyclerItemTouchListener;
import com.payumoney.sdkui.ui.utils.UiUtils;
import com.payumoney.sdkui.ui.widgets.StickyHeaderIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Class that extends {@link DialogFragment},
 * and implements the callback interface {@link BankListAdapter.BankListAdapterListener}<br>
 * The <b>BankListFragment</b> is responsible for displaying a bank list in a <b>Dialog Fragmenent</b>,
 * with a <code>RecyclerView</code> and with a searching functionality.
 */

public class BankListFragment extends DialogFragment
        implements BankListAdapter.BankListAdapterListener {

    private List<PaymentEntity> banks;
    private OnPaymentSelectedListener selectionListener;
    private RecyclerView bankRecyclerView;

    private BankListAdapter adapter;
    private RecyclerItemTouchListener touchListener;
    private StickyHeaderIndex stickyIndex;
    private SearchView searchView;
    private ImageView dismissButton;
    private RelativeLayout listLayout;

    /**
     * onCreate overwrites this default whenever arguments exist, even if the key is absent.
     */
    private String transactionType = "trans_quick_pay";
    private boolean splitPay;

    public BankListFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to create a new instance of <b>BankListFragment</b>
     * This method accepts parameters, whilst the default constructor does not,
     * and is used to pass parameters to the instantiated fragment.
     *
     * @param transactionType the mode in which the transaction is being initiated
     * @param amount the amount in question
     * @param isSplitPayment whether the payment is split
     * @param bankList the list of PaymentEntity's which represent the enabled banks
     * @return A new instance of fragment BankListFragment.
     */
    public static BankListFragment newInstance(String transactionType, String amount,
            boolean isSplitPayment, ArrayList<PaymentEntity> bankList) {

        BankListFragment fragment = new BankListFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate.
        args.putString("transaction_type", transactionType);
        args.putString("add_money_amount", amount);
        args.putBoolean("is_split_pay", isSplitPayment);
        args.putParcelableArrayList("net_banking_list", bankList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Setup the click listeners for the {@link BankListFragment} object
     */
    private void setupListeners() {
        setupTouchListener();

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.hideSoftKeyboard(getActivity(), searchView.getWindowToken());
                // Dismissal waits 200 ms so the keyboard hide is issued before the dialog closes.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 200);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    if (adapter != null) {
                        adapter.getFilter().filter(query);
                    }
                } catch (NullPointerException nEx) {
                    ErrorLogger.getInstance().logException("NullPointerException", nEx);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (TextUtils.isEmpty(newText)) {
                    // Posted so focus clears after the current text event finishes.
                    searchView.post(new Runnable() {
                        @Override
                        public void run() {
                            searchView.clearFocus();
                        }
                    });
                }
                try {
                    if (adapter != null) {
                        adapter.getFilter().filter(newText);
                    }
                } catch (NullPointerException nEx) {
                    ErrorLogger.getInstance().logException("NullPointerException", nEx);
                }
                return true;
            }
        });
    }

    /**
     * Set up the {@link BankListAdapter} object and its associations within the
     * {@link BankListFragment}
     */
    private void setupAdapter() {
        // banks must be non-null here, and onCreate sets it only when arguments exist. The list is
        // sorted after the adapter receives it.
        adapter = new BankListAdapter(selectionListener, banks, this);
        bankRecyclerView.setAdapter(adapter);
        Collections.sort(banks, new BankNameComparator());
        stickyIndex.setDataSet(buildIndexLetters(banks));
        stickyIndex.setOnScrollListener(bankRecyclerView);

        listLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Setup the touch listeners associated with the {@link BankListAdapter}
     * within the {@link BankListFragment}, such that when a user selects an item, further action is
     * taken accordingly.
     */
    private void setupTouchListener() {

        touchListener = new RecyclerItemTouchListener(getActivity(),
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        UiUtils.hideSoftKeyboard(getActivity(), searchView.getWindowToken());

                        // The position refers to the adapter's current, possibly filtered, rows.
                        PaymentEntity chosenBank = (
                                (BankListAdapter) bankRecyclerView.getAdapter()).getItem(position);
                        if (selectionListener != null) {
                            selectionListener.onPaymentSelected(chosenBank);
                        }
                        // The listener and touch handler are cleared before dismissal, so a second
                        // tap cannot report another selection.
                        selectionListener = null;
                        bankRecyclerView.removeOnItemTouchListener(touchListener);
                        dismiss();
                    }
                });
        bankRecyclerView.addOnItemTouchListener(touchListener);
    }

    /**
     * Private function to build the character index, with which to perform the jumps between
     * the various headers for banks beginning with different letters in the
     * <code>StickyHeaderIndex</code>
     * @param banks List of banks being displayed in the recycler view
     * @return char array representing the contents of the index container
     */
    private char[] buildIndexLetters(List<PaymentEntity> banks) {
        // One letter per bank in list order, duplicates kept. "Alpha", "apex", "Beta" give
        // ['A','A','B']. An empty list gives an empty array, and an empty name throws.
        char[] arr = new char[banks.size()];
        int index = 0;
        for (PaymentEntity bank : banks) {
            arr[index] = Character.toUpperCase(bank.getName().charAt(0));

            index++;
        }
        return arr;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Set in onStart, once the dialog's window exists, to make it full screen. Failures
            // are logged, not thrown.
            getDialog().getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            //Handling back press event in sdk
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true stops the default back handling. Other keys pass through.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        HashMap<String, Object> eventValues = new HashMap<>();
                        eventValues.put("EventSource", "SDK");
                        eventValues.put("page", "MoreNetBank");
                        AnalyticsTracker.trackEvent(getContext(), "BackButtonClicked",
                            eventValues, "clevertap");
                        dismiss();

                        return true;
                    }


                    return false;
                }


            });
        } catch (Exception ex) {
            ErrorLogger.getInstance().logException("DialogException", ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_bank_list, container, false);

        try {
            // requestFeature only works before the window's content is set, which is why it runs
            // in onCreateView.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ex) {
            ErrorLogger.getInstance().logException("DialogLayoutException", ex);
        }

        bankRecyclerView = v.findViewById(R.id.enabled_bank_recycler_view);
        bankRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        searchView = v.findViewById(R.id.bank_filter_search_view);
        dismissButton = v.findViewById(R.id.img_dismiss_dialog);
        stickyIndex = v.findViewById(R.id.sticky_index_container);
        listLayout = v.findViewById(R.id.layout_get_bank_list);

        setupAdapter();
        setupListeners();

        // After a 300 ms delay the search field is expanded and the keyboard is forced open,
        // unless the dialog was dismissed meanwhile.
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                searchView.setIconifiedByDefault(false);
                showKeyboard();
            }
        }, 300);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            transactionType = getArguments().getString("transaction_type");
            splitPay = getArguments().getBoolean("is_split_pay");
            // Returns null when the key is missing.
            banks = getArguments().getParcelableArrayList("net_banking_list");
        }
    }

    /**
     * Set the interface object used to perform callbacks to the owner of this fragment
     * @param listener {@link OnPaymentSelectedListener} object with implemented methods to
     *                 retrieve the selected bank
     */
    public void setSelectionListener(OnPaymentSelectedListener listener) {
        selectionListener = listener;
    }

    @Override
    public void onBankListUpdated(List<PaymentEntity> updatedBankList) {
        // The filtered list is sorted so the index letters line up with the rows shown.
        Collections.sort(updatedBankList, new BankNameComparator());
        stickyIndex.setDataSet(buildIndexLetters(updatedBankList));
        stickyIndex.getStickyHeaderIndex().getHeaderView().setVisibility(View.INVISIBLE);
    }

    /**
     * Private Comparator class that sorts banks A-Z by name, ignoring case
     */
    private class BankNameComparator implements Comparator<PaymentEntity> {
        @Override
        public int compare(PaymentEntity lhs, PaymentEntity rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }

    /**
     * Show the keyboard for the search view
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view so no selection reaches the owner after the view is gone.
        selectionListener = null;
    }

}
