/*
 * Presents a dialog with a cancel view and two option views, and sends the chosen option's index
 * to a SourceListener. create() inflates the layout, wires a click handler on each view, and
 * overwrites both option labels with camera and photo-album texts, so the view ids don't describe
 * what is shown. Each of the three handlers dismisses the dialog after notifying its listener.
 */
package iot.chinamobile.iotchannel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import iot.chinamobile.iotchannel.R;

public class ShareDialog {

    public static class Builder {

        TextView cancelView, shareLinkView, shareQrcodeView;

        /**
         * Both listeners are read when a view is tapped, so they can be set before or after
         * create().
         */
        private SourceListener sourceListener;
        private CancelListener cancelListener;
        private androidx.appcompat.app.AlertDialog dialog;
        final Context context;

        public Builder( Context context) {
            this.context = context;
        }


        public androidx.appcompat.app.AlertDialog create() {

            @SuppressLint("InflateParams") View layout =
                    LayoutInflater.from(context).inflate(R.layout.layout_share_dialog, null);
            cancelView = layout.findViewById(R.id.tvCancel);
            shareLinkView = layout.findViewById(R.id.tvShareLink);
            shareQrcodeView = layout.findViewById(R.id.tvShareQrcode);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context).setView
                    (layout);
            dialog = builder.create();
            // Outside touches don't close the dialog; only the three views inside it do.
            dialog.setCanceledOnTouchOutside(false);

            cancelView.setOnClickListener(view -> {
                // The cancel listener is optional, and the dialog is dismissed whether or not it
                // is set.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dialog.dismiss();
            });

            shareLinkView.setOnClickListener(v -> {
                // Index 0 belongs to the view relabelled with the camera text below, and index 1
                // to the album view.
                sourceListener.onSourceSelected(0);
                dialog.dismiss();
            });

            shareQrcodeView.setOnClickListener(v -> {
                sourceListener.onSourceSelected(1);
                dialog.dismiss();
            });

            // These texts are applied after wiring and replace whatever the layout defined.
            shareLinkView.setText("拍照");
            shareQrcodeView.setText("从手机相册中选择");

            return dialog;
        }

        public Builder setCancelListener(CancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setSourceListener(SourceListener sourceListener) {
            this.sourceListener = sourceListener;
            return this;
        }

    }

    /**
     * Receives 0 for the camera option or 1 for the album option, as passed in create().
     */
    public interface SourceListener {

        public void onSourceSelected(int index);
    }

    public interface CancelListener {

        public void onCancel();
    }
}
