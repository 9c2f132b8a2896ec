/*
 * RecyclerView adapter that shows a list of players. Each row is an inflated player_item showing
 * the player's name in the player's colour.
 */
package app.floatwindow;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.PlayerInfo;

import com.game.wifiscreen.R;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
    public SparseArray<PlayerInfo> items;

    public DeviceListAdapter(final SparseArray<PlayerInfo> items) {
        // Keeps a snapshot, so later changes to the source array do not show here. The clone is
        // shallow, so PlayerInfo objects are shared.
        this.items = items.clone();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.player_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, final int position) {
        // position is used as an index, not as a key. Rows follow ascending key order, so with
        // keys 5 and 2, row 0 shows key 2.
        final PlayerInfo player = items.valueAt(position);
        holder.nameView.setText(player.name);
        holder.nameView.setTextColor(player.color);
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public TextView nameView;

        /**
         * Finds the row's views once, so binding does not search the layout again.
         */
        public DeviceViewHolder(final View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            nameView = view.findViewById(R.id.nameView);
        }
    }

}
