/*
 * Shows a cart quantity stepper made of a plus button, a minus button and a count label, keeping
 * the count between 0 and 999 and showing or hiding the controls to match. A tap on plus or minus
 * does not change the count: notifyGoodsNumber reports the current count and the direction to a
 * GoodsNumberListener, and the new value only appears after a later setCount or updateCount call.
 * A tap on the label shows the dialog built by an earlier showSpecDialog call, and counts picked
 * there go to the CountChangeListener given with that call. In the multi-spec status the minus
 * button and the label are greyed out and stop taking clicks.
 */
package iot.chinamobile.iotchannel.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import iot.chinamobile.iotchannel.R;

import java.util.Timer;
import java.util.TimerTask;

import androidx.annotation.Nullable;

public class CartCounterView extends FrameLayout implements View.OnClickListener ,ConfirmDialog.OnCountSelectListener{
    /**
     * Stored by initView; showSpecDialog casts it to Activity, so the view needs an Activity
     * context for the dialog to be built.
     */
    private Context context;
    private ImageView addButton;    // +按钮ImageView
    private ImageView reduceButton; // -按钮ImageView
    private TextView countText;     // 中间输入框TextView
    /**
     * Replaced on each showSpecDialog call, so only the latest listener receives dialog results.
     */
    private CountChangeListener countChangeListener; //商品数量改变监听器

    /**
     * Null until showSpecDialog runs, so tapping the count label does nothing before then.
     */
    private Dialog specDialog;  //编辑库存对话框

    private int count = 0;     //商品数量

    private final int maxCount = 999;   //最大可输入的商品数量

    private GoodsNumberListener goodsNumberListener = null;  //商品数量改变监听器

    private CartStatus cartStatus = CartStatus.CART_STATUS_NORMAL;   //当前购物车状态值

    /**
     * Applies the same clamping and visibility rules as setCount and also applies the given
     * status. Example: updateCount(1200, CART_STATUS_MULTI_SPEC) stores 999 and makes plus
     * unclickable. Minus stays visible but shows the disabled icon, and both minus and the label
     * stop taking clicks.
     */
    public void updateCount(int count , CartStatus cartStatus) {
        this.count = Math.max(count, 0);    //当 count 的值小于 0 时，保证购物车中商品的数量值为0
        this.count = Math.min(this.count, 999); //count不能超过999

        // At zero only the plus button stays visible; at the 999 ceiling plus stops taking clicks,
        // so no increase is reported.
        if (this.count == 0) {
            addButton.setClickable(true);
            reduceButton.setVisibility(View.INVISIBLE);
            countText.setVisibility(View.INVISIBLE);
        } else if(this.count == 999){
            addButton.setClickable(false);
            reduceButton.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
        } else {
            addButton.setClickable(true);
            reduceButton.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
        }

        setCartStatus(cartStatus);
        countText.setText(String.valueOf(this.count));
        this.cartStatus = cartStatus;
    }

    /**
     * 显示编辑数量对话框，传入的 count 作为对话框中的数量
     */
    public void showSpecDialog(String specString, int count, int stockCount, CountChangeListener countChangeListener){

        this.countChangeListener = countChangeListener;

        //显示商品库存对话框
        specDialog = new ConfirmDialog().showStockEditDialog((Activity) context,this , stockCount , count);

    }

    /**
     * 显示编辑数量对话框，使用当前商品数量
     */
    public void showSpecDialogWithCount(String specString, int stockCount, CountChangeListener countChangeListener){

        // Same as showSpecDialog, but seeds the dialog with the count this view currently holds.
        this.countChangeListener = countChangeListener;

        //显示商品库存对话框
        specDialog = new ConfirmDialog().showStockEditDialog((Activity) context,this , stockCount , count);

    }

    /**
     * This view is handed to ConfirmDialog as its OnCountSelectListener. The chosen count is
     * passed on unchanged and this view's own count is not updated here.
     */
    @Override
    public void onCountSelect(int count, @Nullable String spec) {
        if (countChangeListener != null) countChangeListener.onCountChanged(count);
    }

    /**
     * Each constructor chains down to the three-argument one, so initView runs exactly once
     * whichever constructor is used.
     */
    public CartCounterView(@NonNull Context context) {
        this(context,null);
    }

    public CartCounterView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CartCounterView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs,defStyleAttr);
    }

    /**
     * Inflates with this as parent so the root gets layout params, but without attaching, then
     * adds it explicitly. addView must come before this.findViewById, which only searches views
     * already added to this layout.
     */
    public void initView(@NonNull Context context, @Nullable AttributeSet attb, int defStyleAttr) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_cart_counter_view, this, false);
        this.context = context;
        addView(view);

        // 初始化
        addButton = (ImageView) this.findViewById(R.id.iv_add); //  +按钮ImageView
        reduceButton = (ImageView) view.findViewById(R.id.iv_sub); //  -按钮ImageView
        countText =  (TextView) view.findViewById(R.id.tv_count); //  中间输入框TextView


        addButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
        countText.setOnClickListener(this);
    }


    /**
     * Clamps the value into 0 to 999, then shows or hides the controls and sets the label; the
     * cart status is left as it was. Example: setCount(-3) stores 0, hides minus and the label,
     * and sets the text to 0.
     */
    public void setCount(int count) {
        this.count = Math.max(count, 0);    //当 count 的值小于 0 时，保证购物车中商品的数量值为0
        this.count = Math.min(this.count, 999); //count不能超过999

        if (this.count == 0) {
            addButton.setClickable(true);
            reduceButton.setVisibility(View.INVISIBLE);
            countText.setVisibility(View.INVISIBLE);
        } else if(this.count == 999){
            addButton.setClickable(false);
            reduceButton.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
        } else {
            addButton.setClickable(true);
            reduceButton.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
        }

        countText.setText(String.valueOf(this.count));
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three controls, and the clicked view's id selects the action.
        if (v.getId() == R.id.iv_add) {
            notifyGoodsNumber(true);

        } else if(v.getId() == R.id.iv_sub) {
            notifyGoodsNumber(false);

        } else if(v.getId() == R.id.tv_count) {
            if (specDialog != null) specDialog.show();
        }
    }

    public interface GoodsNumberListener {
        /**
         * 商品数量在界面按钮点击时改变监听器
         */
        void onGoodsNumberChanged(int count,boolean increase);
    }

    /**
     * 点击+/-按钮时，把当前商品数量和增减方向通知给监听器
     */
    public void notifyGoodsNumber(boolean increase){
        // Sends the count as it was before the tap; with no listener set the tap has no effect.
        if(this.goodsNumberListener != null){
            goodsNumberListener.onGoodsNumberChanged(getGoodsNumber(),increase);
        }
    }

    public int getGoodsNumber(){
        return count;
    }

    public int getCount() {
        return count;
    }

    /**
     * 获取购物车状态
     */
    public CartStatus getCartStatus() {
        return cartStatus;
    }

    /**
     * 设置购物车状态
     */
    public void setCartStatus(CartStatus cartStatus) {
        // Clickability is set here separately from the visibility that setCount controls, so a
        // multi-spec counter above zero still shows minus, only greyed out and inert.
        this.cartStatus = cartStatus;
        if(cartStatus.equals(CartStatus.CART_STATUS_MULTI_SPEC)){
            reduceButton.setImageResource(R.mipmap.icon_reduce_disable);
            reduceButton.setClickable(false);
            countText.setClickable(false);
        }else {
            reduceButton.setImageResource(R.mipmap.icon_reduce_blue);
            reduceButton.setClickable(true);
            countText.setClickable(true);
        }

    }

    /**
     * Only one listener is kept: a later call replaces it, and passing null stops tap reports.
     */
    public void setUpdateGoodsNumberListener(GoodsNumberListener goodsNumberListener) {
        this.goodsNumberListener = goodsNumberListener;
    }

    /**
     * 购物车按钮状态
     */
    public enum CartStatus {
        /**
         * 购物车按钮没有多个规则
         */
        CART_STATUS_NORMAL,

        /**
         * 购物车按钮有多个规则时
         */
        CART_STATUS_MULTI_SPEC

    }

    /**
     * 对话框中选定数量后触发
     */
    public interface CountChangeListener{
        void onCountChanged(int count);
    }


    //软键盘
    private void focusAndShowKeyboard(final EditText countSelectEditText) {
        // 延时 500ms 后获取焦点并弹出软键盘
        Timer timer = new Timer();
        // Each call creates its own Timer and schedules a single run of the task.
        timer.schedule(new TimerTask() {
            public void run() {
                countSelectEditText.requestFocus();
                countSelectEditText.setSelectAllOnFocus(true);
                InputMethodManager inputManager = (InputMethodManager) countSelectEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }, 500);
    }


}
