/*
 * Feeds a list of TransactionRow rows into a RecyclerView, one transaction_row view per row
 * showing price, date and type. The adapter keeps a reference to the caller's list, not a copy, so
 * rows the caller adds appear after notifyDataSetChanged.
 */
package com.welmenex.irib.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmenex.irib.R;
import com.welmenex.irib.market.models.TransactionRow;

import java.util.List;

/**
 * Binds TransactionRow rows (amount, date, type) into a RecyclerView.
 */
public final class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {
	private List<TransactionRow> transactions;
	private Context context;

	public TransactionAdapter(Context context, List<TransactionRow> transactions) {
		this.context = context;
		this.transactions = transactions;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		if (transactions != null)
			return transactions.size();
		return 0;
	}

	@Override
	public TransactionViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		// Inflated against the parent so layout params apply, but not attached; RecyclerView
		// attaches the row itself.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.transaction_row, viewGroup, false);
		return new TransactionViewHolder(view);
	}

	@Override
	public void onBindViewHolder(TransactionViewHolder viewHolder, int position) {
		TransactionRow transaction = transactions.get(position);
		
		// The price goes into the amount view; in TransactionsFragment, row 0 is a header whose
		// fields hold column titles, so it binds like any other row.
		viewHolder.amountView.setText(transaction.price);
		viewHolder.dateView.setText(transaction.date);
		viewHolder.typeView.setText(transaction.type);
	}
	
	public static final class TransactionViewHolder extends RecyclerView.ViewHolder {
		TextView amountView, dateView, typeView;
		
		public TransactionViewHolder(View itemView) {
			super(itemView);
			
			amountView = (TextView) itemView.findViewById(R.id.transaction_amount);
			typeView = (TextView) itemView.findViewById(R.id.transaction_type);
			dateView = (TextView) itemView.findViewById(R.id.transaction_date);
		}
	}
}
