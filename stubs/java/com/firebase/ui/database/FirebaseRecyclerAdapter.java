// Stand-in for the FirebaseUI database adapter: a RecyclerView adapter over the children of a
// query of the Realtime Database stand-in. It listens from construction until cleanup, and each
// change is reported to the RecyclerView (and its registered observers) as item inserts, removals,
// moves and changes.
package com.firebase.ui.database;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Class<T> mModelClass;
    private final int mModelLayout;
    private final Class<VH> mViewHolderClass;

    private List<DataSnapshot> mSnapshots = new ArrayList<>();

    private final Query mRef;
    private final ValueEventListener mListener;

    /**
     * @param modelClass      each child is read into this class by parseSnapshot
     * @param modelLayout     layout inflated for each row
     * @param viewHolderClass must have a public constructor taking the row View, unless
     *                        onCreateViewHolder is overridden
     * @param ref             the query whose children are the rows, in query order
     */
    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Query ref) {
        mModelClass = modelClass;
        mModelLayout = modelLayout;
        mViewHolderClass = viewHolderClass;
        mRef = ref;

        mListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each change rebuilds the whole child list from one value snapshot and diffs it
                // by key here, rather than following single child events as FirebaseUI does.
                final List<DataSnapshot> oldList = mSnapshots;
                final List<DataSnapshot> newList = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    newList.add(child);
                }
                DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return oldList.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return newList.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldPosition, int newPosition) {
                        return oldList.get(oldPosition).getKey().equals(newList.get(newPosition).getKey());
                    }

                    @Override
                    public boolean areContentsTheSame(int oldPosition, int newPosition) {
                        return Objects.equals(oldList.get(oldPosition).getValue(), newList.get(newPosition).getValue());
                    }
                });
                mSnapshots = newList;
                diff.dispatchUpdatesTo(FirebaseRecyclerAdapter.this);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Stops listening to the query, as the real adapter's cleanup does; the rows stay as they are.
     */
    public void cleanup() {
        mRef.removeEventListener(mListener);
    }

    /**
     * Fills the row for one child.
     */
    protected abstract void populateViewHolder(VH viewHolder, T model, int position);

    /**
     * Reads one child into the model class (map keys fill the fields of the same name).
     */
    protected T parseSnapshot(DataSnapshot snapshot) {
        return snapshot.getValue(mModelClass);
    }

    @Override
    public int getItemCount() {
        return mSnapshots.size();
    }

    public T getItem(int position) {
        return parseSnapshot(mSnapshots.get(position));
    }

    public DatabaseReference getRef(int position) {
        return mSnapshots.get(position).getRef();
    }

    @Override
    public int getItemViewType(int position) {
        return mModelLayout;
    }

    /**
     * The view type is the layout to inflate.
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        try {
            return mViewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        populateViewHolder(viewHolder, getItem(position), position);
    }
}
