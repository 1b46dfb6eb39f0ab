/*
 * Shows a no-title dialog where the user writes a review with a star rating for a product. The
 * product id and the starting rating come from the arguments. Submit sends an authenticated
 * request of type 15, and success dismisses the dialog and asks the target ProductReviewsFragment
 * to reload its list. onStop cancels the pending requests filed under the dialog's tag.
 */
package com.welmenex.irib.market.product;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.welmenex.irib.R;
import com.welmenex.irib.network.BaseNetworkTask;
import com.welmenex.irib.network.MarketRequest;
import com.welmenex.irib.profile.ProfileUtils;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ProductReviewDialog extends DialogFragment implements MarketRequest.MarketCallback
{
	/**
	 * Callers still have to set the arguments, and the target fragment if they want the list
	 * refreshed.
	 */
	public static ProductReviewDialog newInstance()
	{
		final ProductReviewDialog dialog = new ProductReviewDialog();
		dialog.setStyle(STYLE_NO_TITLE, R.style.DialogTheme_NoTitle);
		return dialog;
	}

	int productId;

	EditText reviewEdit;

	RatingBar ratingBar;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View v = inflater.inflate(R.layout.fragment_product_review, container, false);

		// The 4.0 default applies only when there are no arguments. With arguments but no
		// initialRate key, Bundle.getFloat gives 0, which would trigger the zero-rating warning on
		// submit.
		float initialRate = 4.0f;

		final Bundle bundle = getArguments();
		if (bundle != null)
		{
			productId = bundle.getInt("productID");

			initialRate = bundle.getFloat("initialRate");
		}

		reviewEdit = (EditText) v.findViewById(R.id.review_text);

		ratingBar = (RatingBar) v.findViewById(R.id.review_rate_bar);
		ratingBar.setRating(initialRate);

		v.findViewById(R.id.review_submit_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// a rating of at least one star is required
				if (ratingBar.getRating() < 1)
					BetterActivity.showToast(
							getContext(),
							R.string.review_zero_rating_warn,
							Toast.LENGTH_SHORT,
							BetterActivity.ToastType.WARNING);
				else
				{
					final Map<String, String> params = new HashMap<>();
					params.put("product", String.valueOf(productId));
					// The float rating goes out as text, so 3.5 stars is sent as "3.5".
					params.put("rate", String.valueOf(ratingBar.getRating()));
					params.put("text", reviewEdit.getText().toString());

					final MarketRequest reviewRequest = new MarketRequest(getContext(),
							ProfileUtils.addAuthParams(getContext(), params), 15,
							ProductReviewDialog.this, true);
					// Filing the request under the dialog's tag lets onStop cancel it. The false
					// and 0 match the other action requests, which do not take their answer from
					// the cache.
					reviewRequest.fetch(getTag(), false, 0);
				}
			}
		});

		v.findViewById(R.id.review_cancel_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ProductReviewDialog.this.dismiss();
			}
		});

		return v;
	}

	@Override
	public final boolean onMarketNetworkRequestConnectionError(int req)
	{
		// Returning false leaves the error to MarketRequest's own handling, as
		// ProductReviewsFragment does for requests other than its list load.
		return false;
	}

	@Override
	public final boolean onMarketNetworkRequestFail(int req, boolean isFatal)
	{
		return false;
	}

	@Override
	public final void onMarketNetworkRequestSuccess(int req, final JSONObject response)
	{
		dismiss();
		// The check guards the cast. openReviewDialog sets the reviews fragment as target so a new
		// review appears once the list is reloaded.
		if (getTargetFragment() instanceof ProductReviewsFragment)
			((ProductReviewsFragment) getTargetFragment()).refreshData();
	}

	@Override
	public final void onStop()
	{
		super.onStop();

		// Pending requests are cancelled so that a response cannot reach this dialog after it has
		// stopped.
		BaseNetworkTask.cancelRequests(getActivity(), getTag());
	}
}
