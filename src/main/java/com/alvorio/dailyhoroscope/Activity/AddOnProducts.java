/*
 * Shows a grid of purchasable add-on reports fetched from the server and sends taps to a
 * sample-report screen or a purchase screen. onCreate builds the list with one blank placeholder
 * while fetchProducts posts a request. When the response arrives, parseProducts builds ProductItem
 * objects, may move one to the front, and hands them to the shared ProductAdapter. Each
 * ProductViewHolder binds one item and stores it in view tags so its click listeners can read it
 * back. A PRODUCT_CATEGORY extra of TRANSIT changes both the title and the request type, and any
 * category is forwarded to the next screens.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.MainActivity;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.ProductItem;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AddOnProducts extends BaseUserActivity {

    RecyclerView productList;
    /**
     * Set in onCreate right after the product request is started; parseProducts swaps this
     * adapter's list when the response arrives.
     */
    private ProductAdapter productAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_on_products);
        String intentValue = null;
        String info = null;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.addon_activity_title));
            // The title switches only when PRODUCT_CATEGORY is present, non-null and exactly
            // TRANSIT; any other value keeps the add-on title.
            if (this.getIntent().hasExtra("PRODUCT_CATEGORY") && this.getIntent().getStringExtra("PRODUCT_CATEGORY") != null && this.getIntent().getStringExtra("PRODUCT_CATEGORY").equals("TRANSIT")) {
                getSupportActionBar().setTitle(R.string.premium_transit_predictions);
            }
        }
        toolbar.setNavigationIcon(R.drawable.backarrow);

        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back goes to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing
                        // MainActivity in the task is brought forward and the activities above it
                        // are cleared instead of a new copy being stacked; this screen finishes
                        // even if the start fails.
                        Intent nextActivity = new Intent(AddOnProducts.this, MainActivity.class);
                        nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            startActivity(nextActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
                    }
                });

        // Opening this screen resets the stored notification_count in the AppSettings preferences
        // to zero; apply writes it in the background.
        SharedPreferences.Editor edit = this.getSharedPreferences("AppSettings", MODE_PRIVATE).edit();
        edit.putInt("notification_count", 0);
        edit.apply();

        // Returns at once with one placeholder item; the real products arrive later through
        // parseProducts.
        ArrayList<ProductItem> productItems = loadProducts();

        // findComboProduct throws IllegalArgumentException on an empty list; catching it keeps
        // onCreate running so the list is still set up.
        try {
            findComboProduct(productItems);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Set up recycler view
        productList = findViewById(R.id.product_list);
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        productList.setLayoutManager(new StaggeredGridLayoutManager(getResources().getInteger(R.integer.dh_column_count), StaggeredGridLayoutManager.VERTICAL));
        productAdapter = new ProductAdapter(productItems);
        productList.setAdapter(productAdapter);

        // Each extra is removed from the Intent after it is read, so later reads of this Intent no
        // longer see it.
        if(this.getIntent().hasExtra("info")){
            info = this.getIntent().getStringExtra("info");
            this.getIntent().removeExtra("info");
        }
        if(this.getIntent().hasExtra("intent")){
            intentValue = this.getIntent().getStringExtra("intent");
            this.getIntent().removeExtra("intent");
        }

        // A report request goes out only when info or intent, or both, was supplied; its response
        // and errors are both ignored.
        if(intentValue != null || info != null){
            HashMap<String, String> params = new HashMap<>();
            if(info != null){
                params.put("info", info);
            }
            if(intentValue != null){
                params.put("intent", intentValue);
            }
            // The rt field carries a fixed request type for this report, as the other requests
            // here carry theirs.
            params.put("rt", "d2e2af286f3a083acaa6234473b9738f");
            ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // do nothing
                }

                @Override
                public void onError(VolleyError error) {
                    // do nothing
                }
            });
            profileRequester.sendProfileRequest(this, AppConstants.appControllerUrl, params);
        }
    }

    /**
     * Returns the first item whose title is exactly combo, or the first item when none matches; an
     * empty list throws. For titles [basic, combo] it returns the second item, and for [basic,
     * gold] the first.
     */
    private ProductItem findComboProduct(List<ProductItem> items) {
        if (items.size() == 0) {
            throw new IllegalArgumentException("There must be at least one product");
        }

        for (int i = 0; i < items.size(); i++) {
            if ("combo".equals(items.get(i).title)) {
                return items.get(i);
            }
        }

        return items.get(0);
    }

    // Starts the product request and returns a single empty placeholder entry until the response arrives
    private ArrayList<ProductItem> loadProducts() {
        fetchProducts();

        // Every field except the context is null, which marks this as the placeholder: bind treats
        // a null title and sku as loading and disables the buttons.
        ProductItem placeholder = new ProductItem(null, null, null, null, null, null, null, null, this, null);
        ArrayList<ProductItem> items = new ArrayList<>();
        for (int i = 0; i < 1; ++i) {
            items.add(placeholder);
        }

        return items;
    }

    private void fetchProducts() {
        HashMap<String, String> params = new HashMap<>();
        // TRANSIT selects the transit request type; any other category, or none, requests the
        // regular entries. Both labels are hashed with AppUtils.md5Hash before being sent as rt.
        if(this.getIntent().hasExtra("PRODUCT_CATEGORY") && this.getIntent().getStringExtra("PRODUCT_CATEGORY").equals("TRANSIT")){
            params.put("rt", AppUtils.md5Hash("TRANSIT_ENTRY"));
        }else {
            params.put("rt", AppUtils.md5Hash("PRODUCT_ENTRY"));
        }
        String url = AppConstants.verifyUrl;
        ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // The response is parsed and pushed into the adapter; on error nothing changes, so
                // the placeholder stays on screen.
                parseProducts(response);
            }

            @Override
            public void onError(VolleyError error) {
                // do nothing
            }
        });
        profileRequester.sendProfileRequest(this, url, params);
    }

    /**
     * Builds one ProductItem per entry, then reorders the list and installs it in the adapter; the
     * returned list is the same one the adapter now holds.
     */
    private ArrayList<ProductItem> parseProducts(String response) {
        ProductItem productItem;
        ArrayList<ProductItem> productItems = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(response);
            int count = mainObject.getInt("count");
            JSONArray productArray = mainObject.getJSONArray("products");
            // The loop runs to the server's count field rather than the array length; any
            // JSONException, including a missing key or an index past the array, stops parsing and
            // keeps the items already added.
            for (int i = 0; i < count; i++) {
                ArrayList<String> languages = new ArrayList<>();
                JSONObject productObject = productArray.getJSONObject(i);
                String title = productObject.getString("title");
                String subTitle = productObject.getString("subTitle");
                String actionButtonText = productObject.getString("actionButtonText");
                String sampleReportUrl = productObject.getString("sampleReportUrl");
                String sampleReportButtonText = productObject.getString("sampleReportButtonText");
                String sku = productObject.getString("sku");
                String price = productObject.getString("price");
                String imageUrl = productObject.getString("imageUrl");
                // languages is optional; without it the item gets an empty list, not null.
                if (productObject.has("languages")) {
                    JSONArray languageArray = productObject.getJSONArray("languages");
                    for (int j = 0; j < languageArray.length(); j++) {
                        languages.add(languageArray.getString(j));
                    }
                }

                productItem = new ProductItem(title, subTitle, actionButtonText, sampleReportUrl, sampleReportButtonText, sku, price, imageUrl, this, languages);
                // Each price is also stored under its sku through AppUtils.setMapValue.
                AppUtils.setMapValue(sku, price);
                productItems.add(productItem);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An optional position extra moves that item to the front by swapping it with index 0.
        // With position 2 and four items, items 0 and 2 trade places; a non-numeric value leaves
        // position at 0, a no-op swap, and an index out of range is caught and leaves the parsed
        // order.
        if(this.getIntent().getStringExtra("position") != null && !this.getIntent().getStringExtra("position").equals("")){
            int position = 0;
            try {
                position = Integer.parseInt(this.getIntent().getStringExtra("position"));
            } catch (Exception e){
                e.printStackTrace();
            }
            try {
                Collections.swap(productItems, position, 0);
            } catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }
        }
        // Replacing the adapter's list drops the placeholder; if nothing parsed, the grid becomes
        // empty.
        productAdapter.setProducts(productItems);
        productAdapter.notifyDataSetChanged();
        return productItems;
    }

    /**
     * Holds one card's views; being static, it reaches the activity only through each
     * ProductItem's context field.
     */
    private static final class ProductViewHolder extends RecyclerView.ViewHolder {
        private final Button actionButton;
        private final Button sampleReportButton;
        private final TextView productTitle;
        private final TextView productSubTitle;

        private final ProgressBar progressBar;
        private final ImageView productImage;

        ProductViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_entry_item, parent, false));

            this.actionButton = itemView.findViewById(R.id.action_button);
            this.sampleReportButton = itemView.findViewById(R.id.sample_report_button);
            this.productTitle = itemView.findViewById(R.id.product_title);
            this.productSubTitle = itemView.findViewById(R.id.product_sub_title);
            this.progressBar = itemView.findViewById(R.id.productItemProgressBar);

            this.productImage = itemView.findViewById(R.id.product_image);
        }

        void bind(ProductItem item) {
            // A null title and sku mark the placeholder: text is hidden, both buttons are disabled
            // and the progress bar keeps its layout state. A real item shows its text and hides
            // the progress bar.
            if (item.title == null && item.sku == null) {
                productTitle.setVisibility(View.INVISIBLE);
                productSubTitle.setVisibility(View.INVISIBLE);
                actionButton.setEnabled(false);
                sampleReportButton.setEnabled(false);
            } else {
                // The item is stored in the tags of both buttons and of the card itself, which is
                // how the shared listeners find the product that was tapped.
                sampleReportButton.setTag(R.id.tag_product_entry, item);
                itemView.setTag(R.id.tag_product_entry, item);
                actionButton.setTag(R.id.tag_product_entry, item);
                actionButton.setEnabled(true);
                sampleReportButton.setEnabled(true);
                productTitle.setVisibility(View.VISIBLE);
                productSubTitle.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                actionButton.setText(item.actionButtonText);

                try {
                    // Errors thrown while starting the image load are only logged, so the rest of
                    // the card still binds.
                    Picasso.with(itemView.getContext()).load(item.imageUrl).into(productImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                productTitle.setText(item.title);
                productSubTitle.setText(item.subTitle);
                sampleReportButton.setText(item.sampleReportButtonText);

                sampleReportButton.setOnClickListener(sampleClickListener);
                actionButton.setOnClickListener(buyClickListener);
                // A tap anywhere on the card acts like the buy button.
                itemView.setOnClickListener(buyClickListener);
            }
        }

        /**
         * Each holder has its own listener instances; they hold no item and read it from the
         * tapped view's tag.
         */
        private final View.OnClickListener sampleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductItem productItem = (ProductItem) view.getTag(R.id.tag_product_entry);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "Sample report");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, productItem.title);
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Sample Report");
                // The select-content analytics event is logged before the sample screen opens.
                FirebaseAnalytics.getInstance(productItem.context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                try {
                    // Opens LanguageList with the fixed sku product_sample_report and the real sku
                    // under productSku, plus the title, sample URL, an empty caption and the
                    // item's languages; the category is forwarded only if this screen received
                    // one.
                    Intent intent = new Intent(productItem.context, LanguageList.class);
                    intent.putExtra("sku", "product_sample_report");
                    intent.putExtra("productSku", productItem.sku);
                    if (productItem.context.getIntent().hasExtra("PRODUCT_CATEGORY")) {
                        intent.putExtra("PRODUCT_CATEGORY", productItem.context.getIntent().getStringExtra("PRODUCT_CATEGORY"));
                    }
                    intent.putExtra("productTitle", productItem.title);
                    intent.putExtra("url", productItem.sampleReportUrl);
                    intent.putExtra("caption", "");
                    intent.putExtra("languages", productItem.languages);
                    productItem.context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        private final View.OnClickListener buyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductItem productItem = (ProductItem) view.getTag(R.id.tag_product_entry);
                // Opens ProductPurchase with the product's sku and title, forwarding
                // PRODUCT_CATEGORY when present.
                Intent detailIntent = new Intent(productItem.context, ProductPurchase.class);
                detailIntent.putExtra("sku", productItem.sku);
                detailIntent.putExtra("title", productItem.title);
                if (productItem.context.getIntent().hasExtra("PRODUCT_CATEGORY")) {
                    detailIntent.putExtra("PRODUCT_CATEGORY", productItem.context.getIntent().getStringExtra("PRODUCT_CATEGORY"));
                }
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "Know More");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, productItem.title);
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "card");
                // The user id is optional in the event; if AppUtils.getServerUserId throws, the
                // event is logged without it.
                try {
                    params.putString("userId", AppUtils.getServerUserId(productItem.context));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                FirebaseAnalytics.getInstance(productItem.context).logEvent(FirebaseAnalytics.Event.CHECKOUT_PROGRESS, params);
                try {
                    productItem.context.startActivity(detailIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * setProducts replaces the list reference without copying it, and getItemCount reads whichever
     * list is current.
     */
    private static final class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {
        private List<ProductItem> products;

        @Override
        public int getItemCount() {
            return products.size();
        }

        ProductAdapter(List<ProductItem> products) {
            this.products = products;
        }

        /**
         * Swaps in a new list and redraws every row.
         */
        void setProducts(List<ProductItem> products) {
            this.products = products;
            notifyDataSetChanged();
        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProductViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            holder.bind(this.products.get(position));
        }
    }
}
