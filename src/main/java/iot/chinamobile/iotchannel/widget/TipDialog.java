/*
 * The Builder joins the refused entries into one message, one line per entry with its serial and
 * reason. It returns an alert with a title and a single button that only closes it.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import iot.chinamobile.iotchannel.stationBarterModule.model.InfoData;

/**
 * Lists the scanned codes that were refused, each with its reason.
 */
public class TipDialog {

    public static class Builder {

        private final Context context;
        private final List<InfoData> reasons;

        public Builder(Context context, List<InfoData> reasons) {
            this.context = context;
            this.reasons = reasons;
        }

        public AlertDialog create() {
            StringBuilder message = new StringBuilder();
            for (InfoData data : reasons) {
                if (message.length() > 0) {
                    message.append('\n');
                }
                // A null serial drops the prefix, and a null reason prints as empty. For example,
                // serial A1 with reason X gives the line "A1：X".
                if (data.getDevSno() != null) {
                    message.append(data.getDevSno()).append("：");
                }
                message.append(data.getReaSon() == null ? "" : data.getReaSon());
            }
            return new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage(message.toString())
                    .setPositiveButton("确定", null)
                    .create();
        }
    }
}
