/*
 * Adapts the review list for a RecyclerView with one extra header row. Position 0 is a
 * UserRateViewHolder with a rating bar and a review button. Positions 1 to n are review cards
 * bound from reviews[position - 1]. Every user action goes to a ReviewActionListener, and each
 * card flips between faces of a ViewFlipper on clicks.
 */
package com.welmenex.irib.market.product;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Transaction;

import java.util.List;

public final class ReviewsAdapter extends RecyclerView.Adapter
{
	/**
	 * Positions passed here are indexes into the review list, not adapter positions.
	 */
	public interface ReviewActionListener
	{
		void openReviewDialog(float rating);

		void reportReview(int position);

		void submitRating(float rating);

		void voteUp(int position);

		void voteDown(int position);
	}

	/**
	 * The common base type lets onBindViewHolder cast any holder before switching on its view
	 * type.
	 */
	public static class ReviewBaseViewHolder extends RecyclerView.ViewHolder
	{
		public ReviewBaseViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	public static final class ReviewViewHolder extends ReviewBaseViewHolder implements
			View.OnClickListener
	{
		ViewFlipper flipper;

		ImageButton negButton;
		ImageButton posButton;
		ImageButton reportButton;

		ImageButton returnButton;

		RatingBar ratingBar;

		Context context;
		TextView textView;

		TextView ownerView;
		TextView timeView;

		TextView pointsView;

		public ReviewActionListener listener;

		public ReviewViewHolder(Context context, View itemView, ReviewActionListener listener)
		{
			super(itemView);

			this.context = context;

			textView = (TextView) itemView.findViewById(R.id.review_text);
			ownerView = (TextView) itemView.findViewById(R.id.review_owner_name);
			timeView = (TextView) itemView.findViewById(R.id.review_time);
			pointsView = (TextView) itemView.findViewById(R.id.review_points);
			ratingBar = (RatingBar) itemView.findViewById(R.id.review_rate);

			posButton = (ImageButton) itemView.findViewById(R.id.review_pos_btn);
			negButton = (ImageButton) itemView.findViewById(R.id.review_neg_btn);
			reportButton = (ImageButton) itemView.findViewById(R.id.review_report_btn);

			returnButton = (ImageButton) itemView.findViewById(R.id.review_return_btn);
			flipper = (ViewFlipper) itemView.findViewById(R.id.review_flipper);

			this.listener = listener;

			itemView.setOnClickListener(this);
			posButton.setOnClickListener(this);
			negButton.setOnClickListener(this);
			reportButton.setOnClickListener(this);

			returnButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.review_pos_btn:
				// Subtracting one removes the header row, so adapter position 3 reports
				// reviews[2].
				listener.voteUp(getAdapterPosition() - 1);
				break;

			case R.id.review_neg_btn:
				listener.voteDown(getAdapterPosition() - 1);
				break;

			case R.id.review_report_btn:
				listener.reportReview(getAdapterPosition() - 1);
				break;

			default:
				break;
			}

			// After a vote or report the card goes back with showPrevious. A click on the card
			// itself or on the return button moves on with showNext.
			if (view.getId() == R.id.review_pos_btn
					|| view.getId() == R.id.review_neg_btn
					|| view.getId() == R.id.review_report_btn)
			{
				flipper.setInAnimation(context, R.anim.from_middle);
				flipper.setOutAnimation(context, R.anim.to_middle);
				flipper.showPrevious();
			}
			else
			{
				flipper.setInAnimation(context, R.anim.from_middle);
				flipper.setOutAnimation(context, R.anim.to_middle);
				flipper.showNext();
			}
		}
	}

	public static final class UserRateViewHolder extends ReviewBaseViewHolder implements
			View.OnClickListener, RatingBar.OnRatingBarChangeListener
	{
		Button reviewButton;

		RatingBar ratingBar;

		public ReviewActionListener listener;

		public UserRateViewHolder(View itemView, ReviewActionListener listener)
		{
			super(itemView);

			ratingBar = (RatingBar) itemView.findViewById(R.id.user_rate_bar);
			reviewButton = (Button) itemView.findViewById(R.id.user_review_btn);

			reviewButton.setOnClickListener(this);
			ratingBar.setOnRatingBarChangeListener(this);

			this.listener = listener;
		}

		@Override
		public void onClick(View view)
		{
			// The bar's current rating becomes the dialog's starting rating.
			listener.openReviewDialog(ratingBar.getRating());
		}

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
		{
			listener.submitRating(rating);
		}
	}

	private Context context;

	private List<Transaction> reviews;

	private ReviewActionListener listener;

	public ReviewsAdapter(Context context, List<Transaction> reviews, ReviewActionListener listener)
	{
		this.context = context;
		this.reviews = reviews;
		this.listener = listener;
	}

	@Override
	public final int getItemCount()
	{
		// The count is one more than the list size because of the header. A null list yields only
		// the header.
		return reviews != null ? reviews.size() + 1 : 1;
	}

	@Override
	public final int getItemViewType(int position)
	{
		// Only position 0 is the header type, and every other position is a review card.
		if (position == 0)
			return 0;

		return 1;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		switch (viewType)
		{
		case 0:
			final View root = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.product_user_rate, parent, false);
			return new UserRateViewHolder(root, listener);

		case 1:
			final View card = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.review_card_item, parent, false);
			return new ReviewViewHolder(context, card, listener);

		default:
			break;
		}

		// Only types 0 and 1 are ever produced by getItemViewType.
		return null;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder oldHolder, int position)
	{
		final ReviewBaseViewHolder holder = (ReviewBaseViewHolder) oldHolder;

		switch (holder.getItemViewType())
		{
		case 0:
			// The header binds no data, and its rating bar keeps whatever state it already has.
			break;

		case 1:
			final Transaction review = reviews.get(position - 1);
			final ReviewViewHolder reviewHolder = (ReviewViewHolder) holder;

			reviewHolder.ownerView.setText(review.name);
			reviewHolder.ratingBar.setRating(review.status);

			// Positive points show in green and everything else in red, including 0, whose text is
			// empty.
			reviewHolder.pointsView.setTextColor(review.amount > 0 ? 0xFF00AA00 : 0xFFFF0000);
			reviewHolder.pointsView.setText(review.code);
			reviewHolder.timeView.setText(review.description);
			reviewHolder.textView.setText(review.date);

			// A recycled holder may still be showing another face of the flipper, so the first
			// child is restored.
			if (reviewHolder.flipper.getDisplayedChild() > 0)
				reviewHolder.flipper.setDisplayedChild(0);

			break;

		default:
			break;
		}
	}
}
