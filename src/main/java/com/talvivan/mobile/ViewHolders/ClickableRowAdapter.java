/*
 * Base for RecyclerView adapters that differ only in their row layout and in how an item fills a
 * row. onCreateViewHolder inflates the subclass's layout, onBindViewHolder passes the row and its
 * item to bind, and each ViewHolder forwards taps and long presses to the single ClickListener
 * with the row's current adapter position. Subclasses share coreLibrary and recyclerView for
 * formatting and for a context.
 */
package com.talvivan.mobile.ViewHolders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvibex.core.Core.CoreLibrary;

import java.util.List;

/**
 * Rows of a RecyclerView over the caller's list, which the adapter keeps (not a copy), one row
 * layout an item. Clicks report the row's position in that list.
 */
public abstract class ClickableRowAdapter<T> extends RecyclerView.Adapter<ClickableRowAdapter<T>.ViewHolder> {

	public interface ClickListener {
		void onClick(View view, int position);

		void onLongClick(View view, int position);
	}

	CoreLibrary coreLibrary = new CoreLibrary();

	/**
	 * Package-private so that subclasses can use its context for string resources; it also
	 * supplies the inflater's context.
	 */
	final RecyclerView recyclerView;
	private final List<T> listMain;
	private final int rowLayout;
	private final ClickListener clickListener;

	ClickableRowAdapter(RecyclerView _recyclerView, List<T> _items, int _rowLayout, ClickListener _clickListener) {
		recyclerView = _recyclerView;
		listMain = _items;
		rowLayout = _rowLayout;
		clickListener = _clickListener;
	}

	/** Fills one row's views from its item. */
	abstract void bind(View row, T item);

	public class ViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Listeners are set once per holder, not on every bind, and they read the position at
		 * click time, so they follow rows that have moved.
		 */
		ViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A row being removed has no position; its click is dropped.
					if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
						clickListener.onClick(view, getAdapterPosition());
				}
			});
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
						clickListener.onLongClick(view, getAdapterPosition());
					// Returns true even without a listener, so a long press never also fires the
					// short click.
					return true;
				}
			});
		}
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(rowLayout, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		bind(holder.itemView, listMain.get(position));
	}

	@Override
	public int getItemCount() {
		return listMain.size();
	}
}
