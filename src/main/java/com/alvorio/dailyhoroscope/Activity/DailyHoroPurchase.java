/*
 * Shows the daily horoscope premium plan and starts its purchase. onCreate reads the sku and reqid
 * extras, shows a wait dialog and calls loadPlan. The server response fills the feature list
 * through showPlan and changes the buy button from the connecting label to the payment label. The
 * buy button opens InAppBilling with the same sku and request id, and a RESULT_OK coming back is
 * passed on to the caller with GP_SUCCESS set, which finishes this screen.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.model.HoroscopeDetails;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.alvorio.dailyhoroscope.utilities.ListViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class DailyHoroPurchase extends BaseUserActivity {


	public static String price = "Unknown";
	public static String currency = "Unknown";
	CoordinatorLayout coordinatorLayout;
	ListView featureList;
	FeatureAdapter featureAdapter;
	List<HoroscopeDetails> features;
	Context context;
	ProgressDialog progressDialog;
	TextView detailsText;
	String sku;
	String requestId;
	private Button buyButton;
	private String title = "";
	private String subTitle = "";

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.daily_horo_purchase);
		Bundle extras = getIntent().getExtras();
		sku = extras.getString("sku");
		requestId = extras.getString("reqid");

		coordinatorLayout = findViewById(R.id.co_layout);

		featureList = findViewById(R.id.listView_premium);
		features = new ArrayList<>();
		// The adapter keeps a reference to features, so showPlan only appends to this list and
		// notifies the adapter.
		featureAdapter = new FeatureAdapter(getApplicationContext(), features);
		featureList.setAdapter(featureAdapter);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.backarrow);

		toolbar.setNavigationOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DailyHoroPurchase.this.finish();
						DailyHoroPurchase.this.overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
					}
				});


		buyButton = findViewById(R.id.btn_buy_premium);
		buyButton.setText(R.string.connecting);
		detailsText = findViewById(R.id.details_pre);

		// The wait dialog stays up until the plan loads or fails; Back can cancel it, but a touch
		// outside cannot.
		progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.please_wait), false, true);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		context = this;
		loadPlan();

		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent nextActivity = new Intent(DailyHoroPurchase.this, InAppBilling.class);
				nextActivity.putExtra("sku", sku);
				nextActivity.putExtra("reqid", requestId);
				// Request code 2001 identifies the billing screen's result.
				startActivityForResult(nextActivity, 2001);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that returns RESULT_OK ends this screen with GP_SUCCESS true; other results
		// keep it open.
		if (resultCode == RESULT_OK) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("GP_SUCCESS", true);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	/**
	 * Requests the plan with rt set to the hashed DAILY_CAP label and always returns true. An
	 * error only dismisses the dialog, so the button keeps its connecting label.
	 */
	private boolean loadPlan() {
		HashMap<String, String> params = new HashMap<>();
		params.put("rt", AppUtils.md5Hash("DAILY_CAP"));
		String url = AppConstants.appControllerUrl;
		ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
			@Override
			public void onResponse(String response) {
				showPlan(response);
			}

			@Override
			public void onError(VolleyError error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						// dismiss can throw IllegalArgumentException once the dialog's window has
						// gone, so it is caught here.
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
		});
		profileRequester.sendProfileRequest(this, url, params);
		return true;
	}

	/**
	 * Each call appends the response's features to the existing list rather than replacing it. A
	 * parse error is logged and keeps any features already added.
	 */
	public void showPlan(String response) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		buyButton.setText(getResources().getString(R.string.payment_btn_text));

		try {
			JSONObject jsonObject = new JSONObject(response);
			title = jsonObject.getString("title");
			JSONArray featureArray = jsonObject.getJSONArray("features");
			for (int i = 0; i < featureArray.length(); i++) {
				HoroscopeDetails horoscopeDetails = new HoroscopeDetails();
				horoscopeDetails.setName(featureArray.getString(i));
				features.add(horoscopeDetails);
			}
			featureAdapter.notifyDataSetChanged();
			// The list is resized through ListViewUtils after the row count changes.
			ListViewUtils.setListViewHeightBasedOnChildren(featureList);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public class FeatureAdapter extends BaseAdapter {
		private Context mContext;
		private List<HoroscopeDetails> features;

		@Override
		public Object getItem(int position) {
			return getFeature(position);
		}

		public FeatureAdapter(Context context, List<HoroscopeDetails> features) {
			this.mContext = context;
			this.features = features;

		}

		@Override
		public int getCount() {
			return features.size();
		}

		public HoroscopeDetails getFeature(int position) {
			return features.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row and stores a holder in its tag on first use; a recycled row gets its
		 * holder back from that tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FeatureViewHolder viewHolder = null;
			final HoroscopeDetails currentHoroscope;
			currentHoroscope = getFeature(position);

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.in_app_listview_holder, parent, false);
				viewHolder = new FeatureViewHolder();
				viewHolder.text = convertView
						.findViewById(R.id.text);

				viewHolder.tickImage = convertView.findViewById(R.id.tick_image);

				viewHolder.text.setText(currentHoroscope.getName());
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (FeatureViewHolder) convertView
						.getTag();
			}
			return convertView;
		}

		class FeatureViewHolder {
			TextView text;
			ImageView tickImage;
		}
	}

}
