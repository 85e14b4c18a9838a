/*
 * Groups three placeholder layouts for lists: a loading view, an error view with a refresh label,
 * and an empty view. Each one inflates its own layout resource into itself and then writes its
 * texts and icon. Constructor arguments replace the field defaults. The outer class only serves as
 * a namespace and holds no state.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iot.chinamobile.iotchannel.R;

/**
 * 列表空视图、加载中视图、加载失败视图
 */
public class EmptyListView {

    public static class LoadingView extends RelativeLayout{

        /**
         * Default text, kept by the one-argument constructor.
         */
        String loadingText = "加载中...";

        public LoadingView(Context context) {
            super(context);
            initView(context);
        }

        public LoadingView(Context context, String loadingText) {
            super(context);
            // Assigned before initView because initView reads the field when it sets the text;
            // swapping the two lines would show the default instead.
            this.loadingText = loadingText;
            initView(context);
        }

        private void initView(Context context){
            // The two-argument inflate attaches the layout to this and returns this, so the lookup
            // searches the newly added children.
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.view_list_loading,this).findViewById(R.id.tv_list_bg);
            tv.setText(loadingText);
        }
    }

    public static class ErrorView extends RelativeLayout{

        /**
         * Defaults used when a constructor does not supply a value; the error and empty views
         * share the same default icon.
         */
        int iconResId = R.mipmap.ic_list_empty;
        String errorText = "加载失败，点击重试";
        String refreshText = "点击刷新";

        public ErrorView(Context context) {
            super(context);
            initView(context);
        }

        public ErrorView(Context context,String errorText) {
            super(context);
            this.errorText = errorText;
            initView(context);
        }

        public ErrorView(Context context, int iconResId) {
            super(context);
            this.iconResId = iconResId;
            initView(context);
        }

        /**
         * Every overload assigns its fields before calling initView, so initView always sees the
         * final values.
         */
        public ErrorView(Context context, int iconResId, String errorText) {
            super(context);
            this.errorText = errorText;
            this.iconResId = iconResId;
            initView(context);
        }

        public ErrorView(Context context, int iconResId, String errorText,String refreshText) {
            super(context);
            this.errorText = errorText;
            this.refreshText = refreshText;
            this.iconResId = iconResId;
            initView(context);
        }

        private void initView(Context context){
            // The icon, error text and refresh text are all written into children of the inflated
            // view_list_error layout.
            View rootView = LayoutInflater.from(context).inflate(R.layout.view_list_error,this);
            ImageView iv = (ImageView) rootView.findViewById(R.id.iv_list_bg);
            TextView tv = (TextView) rootView.findViewById(R.id.tv_list_bg);
            TextView refreshTv = (TextView) rootView.findViewById(R.id.tv_refresh);
            refreshTv.setText(refreshText);
            iv.setImageResource(iconResId);
            tv.setText(errorText);
        }

    }

    public static class EmptyView extends RelativeLayout{

        /**
         * The int constructors take a drawable resource id, not text.
         */
        int iconResId = R.mipmap.ic_list_empty;
        String emptyText = "当前页面为空";

        public EmptyView(Context context) {
            super(context);
            initView(context);
        }

        public EmptyView(Context context, String emptyText) {
            super(context);
            this.emptyText = emptyText;
            initView(context);
        }

        public EmptyView(Context context, int iconResId) {
            super(context);
            this.iconResId = iconResId;
            initView(context);
        }

        public EmptyView(Context context, int iconResId, String emptyText) {
            super(context);
            this.emptyText = emptyText;
            this.iconResId = iconResId;
            initView(context);
        }

        private void initView(Context context){
            View rootView = LayoutInflater.from(context).inflate(R.layout.view_list_empty,this);
            ImageView iv = (ImageView) rootView.findViewById(R.id.iv_list_bg);
            TextView tv = (TextView) rootView.findViewById(R.id.tv_list_bg);
            iv.setImageResource(iconResId);
            tv.setText(emptyText);
        }

    }

}
