package com.payumoney.sdkui.ui.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.payumoney.core.entity.PaymentEntity;
import com.payumoney.graphics.ImageCallback;
import com.payumoney.graphics.cache.ImageManager;
import com.payumoney.sdkui.callbacks.OnPaymentSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import av.app.timetravel.lite.R;

/**
 * Stand-in for the PayUmoney SDK's bank list adapter (stubs/, see README): one row per bank with
 * its name and its logo, loaded through ImageManager; the filter keeps the banks whose name holds
 * the query.
 */
public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.BankRow> implements Filterable {

    public interface BankListAdapterListener {
        void onBankListUpdated(List<PaymentEntity> updatedBankList);
    }

    private final List<PaymentEntity> allBanks;
    private List<PaymentEntity> shownBanks;
    private final BankListAdapterListener listListener;

    public BankListAdapter(OnPaymentSelectedListener selectionListener, List<PaymentEntity> banks, BankListAdapterListener listListener) {
        this.allBanks = banks;
        this.shownBanks = banks;
        this.listListener = listListener;
    }

    public PaymentEntity getItem(int position) {
        return shownBanks.get(position);
    }

    @Override
    public int getItemCount() {
        return shownBanks.size();
    }

    @Override
    public BankRow onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BankRow(LayoutInflater.from(parent.getContext()).inflate(R.layout.payu_bank_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final BankRow row, int position) {
        PaymentEntity bank = shownBanks.get(position);
        row.name.setText(bank.getName());
        ImageManager images = ImageManager.getInstance(row.itemView.getContext(), "PLUG_N_PLAY", "production");
        images.loadBankLogo(ImageManager.getBankUrl(bank.getCode(), ImageManager.getScreenDensity(row.itemView.getContext())),
                new ImageCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            row.logo.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onImageLoadFailed(Bitmap fallback) {
                        row.logo.setImageBitmap(fallback);
                    }
                });
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                String wanted = query == null ? "" : query.toString().toLowerCase(Locale.ENGLISH);
                List<PaymentEntity> found = new ArrayList<>();
                for (PaymentEntity bank : allBanks) {
                    if (bank.getName().toLowerCase(Locale.ENGLISH).contains(wanted)) {
                        found.add(bank);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                shownBanks = (List<PaymentEntity>) results.values;
                listListener.onBankListUpdated(shownBanks);
                notifyDataSetChanged();
            }
        };
    }

    static final class BankRow extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView logo;

        BankRow(View view) {
            super(view);
            name = view.findViewById(R.id.payu_bank_name);
            logo = view.findViewById(R.id.payu_bank_logo);
        }
    }
}
