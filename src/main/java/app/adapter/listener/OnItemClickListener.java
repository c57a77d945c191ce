/*
 * Shared by all the list adapters, so one handler type serves every list screen.
 */
package app.adapter.listener;

/**
 * Called by the list adapters with the adapter position of the tapped row.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
