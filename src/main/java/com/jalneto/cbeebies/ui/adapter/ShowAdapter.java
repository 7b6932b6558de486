/*
 * Backs a RecyclerView of show thumbnails. Each row is inflated from view_show, gets its image
 * loaded by Glide at a size taken from dimension resources, and is marked activated when its
 * position equals selectedPosition. A click goes from the holder through a weak reference to the
 * adapter, which passes the position, the show and whether that row was already selected to the
 * OnShowClickListener. The host moves the highlight with setSelectedPosition and replaces the data
 * with setShows.
 */
package com.jalneto.cbeebies.ui.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.rest.model.Show;
import com.jalneto.cbeebies.ui.fragment.show.ShowsFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShowAdapter extends RecyclerView.Adapter<ShowAdapter.ShowViewHolder> {

    /**
     * An inner class, so it reads the adapter's shows list directly.
     */
    final class ShowViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView thumb;

        ShowViewHolder(View view) {
            super(view);

            // ButterKnife fills thumb. The root is then cast to FrameLayout, so view_show must
            // have one as its root, and it is made to merge its children's drawable states into
            // its own.
            ButterKnife.bind(this, view);
            ((FrameLayout) view).setAddStatesFromChildren(true);

            view.setOnClickListener(clickedView -> {
                // Ignores the click when the adapter has been collected or no listener is set.
                if (selfReference.get() == null || selfReference.get().listener == null) {
                    return;
                }

                final int position = getAdapterPosition();
                final Show show = shows.get(position);
                // True when the tapped row was already highlighted. For example, tapping position
                // 0 before any setSelectedPosition call gives true, since selectedPosition starts
                // at 0.
                final boolean selected = position == selfReference.get().selectedPosition;

                selfReference.get().listener.onShowClick(position, show, selected);
            });
        }
    }

    /**
     * The holders' click handler reaches the adapter through this reference; get() returns null
     * once the adapter is collected.
     */
    private final WeakReference<ShowAdapter> selfReference = new WeakReference<>(this);
    private final int showWidth;
    private final int showHeight;
    /**
     * This row is drawn activated. It starts at 0, so the first row is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedPosition;
    private ShowsFragment.OnShowClickListener listener;
    private List<Show> shows;

    public ShowAdapter(Context context, List<Show> shows, ShowsFragment.OnShowClickListener listener) {
        super();

        this.shows = shows;
        this.listener = listener;
        // Pixel size passed to Glide's override, read once so that every bind reuses it.
        showWidth = context.getResources().getDimensionPixelSize(R.dimen.show_width);
        showHeight = context.getResources().getDimensionPixelSize(R.dimen.show_height);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return shows != null ? shows.size() : 0;
    }

    @Override
    public void onBindViewHolder(ShowViewHolder holder, int position) {
        final Show show = shows.get(position);
        // The placeholder covers both loading and failure, and override asks Glide for an image of
        // showWidth by showHeight pixels.
        final RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.show_placeholder)
                .error(R.drawable.show_placeholder)
                .override(showWidth, showHeight)
                .centerCrop();

        Glide.with(holder.itemView.getContext())
                .load(show.avatarMobileNewUrl)
                .apply(requestOptions)
                .transform(new RoundedCorners(holder.itemView.getResources().getDimensionPixelSize(R.dimen.show_radius)))
                .into(holder.thumb);

        // Set on every bind because holders are recycled; a reused view would otherwise keep an
        // old highlight.
        holder.itemView.setActivated(position == selectedPosition);
    }

    public void setShows(List<Show> shows) {
        // Only replaces the reference, so the RecyclerView shows the new list only after the
        // caller sends a notify call.
        this.shows = shows;
    }

    @Override
    public ShowViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_show, viewGroup, false);
        return new ShowViewHolder(view);
    }

    /**
     * Order matters: notifyItemChanged() gets the old position before the field changes and the new one after.
     */
    public void setSelectedPosition(int selectedPosition) {
        // Example: moving from 2 to 5 rebinds row 2, which loses activated, and row 5, which gains
        // it. Passing the current position rebinds that one row twice.
        notifyItemChanged(this.selectedPosition);
        this.selectedPosition = selectedPosition;
        notifyItemChanged(this.selectedPosition);
    }
}
