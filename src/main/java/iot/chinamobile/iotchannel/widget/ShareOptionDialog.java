/*
 * The Builder inflates the share layout on `create`, wires its three text views, and returns an
 * AlertDialog that an outside touch cannot dismiss. A choice calls the listener with 0 for the
 * link or 1 for the QR code, then dismisses; cancel only dismisses. The listener field is read at
 * tap time, so `setShareListener` can be called before or after `create`.
 */
package iot.chinamobile.iotchannel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import iot.chinamobile.iotchannel.R;

/**
 * Bottom choice dialog for sharing a code shop: share the link (index 0) or the QR code
 * (index 1), or cancel.
 */
public class ShareOptionDialog {

    public static class Builder {

        private ShareListener shareListener;
        private androidx.appcompat.app.AlertDialog dialog;
        final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public androidx.appcompat.app.AlertDialog create() {
            @SuppressLint("InflateParams") View layout =
                    LayoutInflater.from(context).inflate(R.layout.layout_share_dialog, null);
            TextView cancelView = layout.findViewById(R.id.tvCancel);
            TextView shareLinkView = layout.findViewById(R.id.tvShareLink);
            TextView shareQrcodeView = layout.findViewById(R.id.tvShareQrcode);
            dialog = new androidx.appcompat.app.AlertDialog.Builder(context).setView(layout).create();
            // Only outside touches are blocked; the back key can still cancel the dialog, and that
            // calls no listener.
            dialog.setCanceledOnTouchOutside(false);
            cancelView.setOnClickListener(v -> dialog.dismiss());
            shareLinkView.setOnClickListener(v -> {
                if (shareListener != null) {
                    shareListener.onShareSelected(0);
                }
                dialog.dismiss();
            });
            shareQrcodeView.setOnClickListener(v -> {
                if (shareListener != null) {
                    shareListener.onShareSelected(1);
                }
                dialog.dismiss();
            });
            // The labels are set in code, replacing whatever text the layout gives these views.
            shareLinkView.setText("分享链接");
            shareQrcodeView.setText("分享二维码");
            return dialog;
        }

        public Builder setShareListener(ShareListener shareListener) {
            this.shareListener = shareListener;
            return this;
        }
    }

    public interface ShareListener {
        void onShareSelected(int index);
    }
}
