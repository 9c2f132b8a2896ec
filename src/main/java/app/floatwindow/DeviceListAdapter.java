package app.floatwindow;

import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.DeviceInfo;

import com.game.wifiscreen.R;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
    public SparseArray<DeviceInfo> items;

    public DeviceListAdapter(final SparseArray<DeviceInfo> items) {
        // Keeps a snapshot, so later changes to the source array do not show here. The clone is
        // shallow, so DeviceInfo objects are shared.
        this.items = items.clone();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public TextView nameView;

        public DeviceViewHolder(final View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            nameView = view.findViewById(R.id.nameView);
        }
    }

}
