/*
 * Shows a dialog listing BarcodeBean entries in the shared invalid-serial layout. Each row shows
 * the device serial, a descending index and the entry's message. The Builder keeps the context and
 * barcodes. create() inflates the layout, attaches a LinearLayoutManager and an inner adapter
 * reading those barcodes, and binds the OK button to dismiss. A second create() builds another
 * dialog and overwrites the stored reference that onOkClick dismisses.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.stockPreOutModule.model.BarcodeBean;

import java.util.List;

public class StockPreOutDialogs {

    public static class Builder {

        private androidx.appcompat.app.AlertDialog dialog;
        final Context context;
        /**
         * Stored without copying and read at bind time. Null gives an empty list in the dialog.
         */
        private final List<BarcodeBean> barcodes;
        RecyclerView recyclerView;
        Button okButton;

        public Builder( Context context, List<BarcodeBean> barcodes) {
            this.context = context;
            this.barcodes = barcodes;
        }

        public androidx.appcompat.app.AlertDialog create() {
            View layout =
                    LayoutInflater.from(context).inflate(R.layout.layout_invalid_sn_list, null);
            recyclerView = layout.findViewById(R.id.recyclerView);
            okButton = layout.findViewById(R.id.btnOk);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new InvalidSnAdapter());
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context).setView(layout);
            dialog = builder.create();
            // Outside taps close the dialog, and so does the OK button.
            dialog.setCanceledOnTouchOutside(true);
            okButton.setOnClickListener(this::onOkClick);

            return dialog;
        }

        private void onOkClick(View v) {
            dialog.dismiss();
        }


        /**
         * Non-static so it can read context and barcodes from the enclosing Builder.
         */
        private class InvalidSnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // An empty anonymous subclass is needed because RecyclerView.ViewHolder is
                // abstract. Views are looked up by id at each bind.
                RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate
                        (R.layout.item_invalid_sn, parent, false)) {
                };
                return holder;
            }

            /**
             * The number column counts down. With 2 barcodes, position 0 shows "2" and position 1
             * shows "1".
             */
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView.findViewById(R.id.tvBarcode)).setText(barcodes.get(position).getDevsno());
                ((TextView) holder.itemView.findViewById(R.id.tvNumber)).setText((barcodes.size() - position) + "");
                ((TextView) holder.itemView.findViewById(R.id.tvReason)).setText(barcodes.get(position).getMsg());
            }

            @Override
            public int getItemCount() {
                // A null barcodes list counts as zero rows.
                return barcodes != null ? barcodes.size() : 0;
            }
        }
    }
}
