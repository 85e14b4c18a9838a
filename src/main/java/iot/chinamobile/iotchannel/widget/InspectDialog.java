/*
 * Builds an AlertDialog with two choice views and reports which one was tapped to a ResultListener
 * as a string code. create() inflates the layout and registers the Builder itself as the click
 * listener for both views. onClick maps the tapped view's id to "33" or "dialog_ok". A tap does
 * not close the dialog; the caller closes it through the dialog that create() returns.
 */
package iot.chinamobile.iotchannel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import iot.chinamobile.iotchannel.R;

public class InspectDialog {
    public static class Builder implements View.OnClickListener {

        /**
         * Assigned only inside create() and null until then.
         */
        TextView haveProblemView, noProblemView;

        private ResultListener resultListener;
        private androidx.appcompat.app.AlertDialog dialog;
        final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Can be called before or after create(), because onClick reads the field at tap time.
         */
        public InspectDialog.Builder setResultListener(ResultListener resultListener) {
            this.resultListener = resultListener;
            return this;
        }

        public androidx.appcompat.app.AlertDialog create() {

            @SuppressLint("InflateParams") View layout =
                    LayoutInflater.from(context).inflate(R.layout.layout_inspect_list, null);
            haveProblemView = layout.findViewById(R.id.tv_have_problem);
            noProblemView = layout.findViewById(R.id.tv_no_problem);

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context).setView
                    (layout);
            dialog = builder.create();
            // Outside touches are ignored, so the dialog stays open until it is closed through the
            // returned instance.
            dialog.setCanceledOnTouchOutside(false);
            haveProblemView.setOnClickListener(this);
            noProblemView.setOnClickListener(this);

            return dialog;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_have_problem) {
                // With no listener set, a tap on either view does nothing.
                if (resultListener != null) {
                    resultListener.onResult("33");
                }
            } else if (v.getId() == R.id.tv_no_problem) {
                if (resultListener != null) {
                    resultListener.onResult("dialog_ok");
                }
            }
        }


        public interface ResultListener {
            public void onResult(String result);
        }
    }
}
