/*
 * Shows a bottom-aligned dialog where the user picks one value for each specification key of a
 * product, sees the matching SKU's price and image, sets a quantity and adds that SKU to the cart.
 * show() builds the dialog, and setupSpecList() turns the SKUs' attribute JSON into one selectable
 * group per key. Each value click calls refreshPrice(), which marks matching SKUs as selected in
 * the shared skus list and updates the price and thumbnail. The add button then hands the first
 * selected SKU, carrying the counter's quantity, to a SkuSelectListener. The saleType string
 * chooses between batch, retail and advice prices.
 */
package iot.chinamobile.iotchannel.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pritania.kotlin.netlibrary.view.ToastUtils;
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter;

import com.squareup.picasso.Picasso;

import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.constants.Constact;
import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductBean;
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SkuBean;
import iot.chinamobile.iotchannel.saleManagerModule.model.GoodSpecificBean;
import iot.chinamobile.iotchannel.utils.JsonApkUtils;
import iot.chinamobile.iotchannel.utils.MoneyUtils;
import iot.chinamobile.iotchannel.utils.StringChecker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import typesupport.ViewHolder;

public class ProductSpecsDialogs {

    public static class MultiSpecsDialog implements View.OnClickListener {
        /**
         * The caller's selected SKU list, kept by reference. refreshPrice and onClick set the
         * selection flags and the chosen quantity directly on these objects.
         */
        private final List<SkuBean> skus;
        private final Context context;
        TextView priceText;
        CartCounterView cartCounter;
        TextView nameText;
        ImageView thumbnail;
        private final BigDecimal zeroPrice = new BigDecimal(0);
        private final ProductBean product;
        /**
         * Holds one entry per specification key; setupSpecList builds it, and the adapters and
         * refreshPrice read it. Each value carries its own selected flag.
         */
        private final ArrayList<MultiSpecsBean> specs = new ArrayList<>();
        private final ArrayList<GoodSpecificBean> parsedAttrs = new ArrayList<>();
        private AlertDialog dialog;
        RecyclerView recyclerView;
        private String saleType;
        private SkuSelectListener listener;

        public MultiSpecsDialog(Context context, List<SkuBean> selectedSkus, final List<SkuBean> allSkus, ProductBean product, String saleType) {
            this.saleType = saleType;
            this.context = context;
            this.skus = selectedSkus;
            this.product = product;
        }

        /**
         * True only when both lists are non-empty, equal in size, and every selected string occurs
         * in the SKU's list; order does not matter. For example, SKU [colorred, sizeL] with
         * selection [sizeL, colorred] gives count 2 and matches, while a selection of just
         * [colorred] fails the size check.
         */
        private boolean matchesSelection(List<String> skuAttrs, List<String> selectedSpecList) {
            if (selectedSpecList.size() == 0 || skuAttrs.size() == 0) {
                return false;
            }
            if (selectedSpecList.size() != skuAttrs.size()) {
                return false;
            }
            int count = 0;
            for (String skuAttr : selectedSpecList) {
                if (skuAttrs.contains(skuAttr)) {
                    count++;
                }
            }
            return count == skuAttrs.size();
        }


        /**
         * Groups attribute values by key, dropping repeats and keeping first-seen order within
         * each key. For (color, red), (size, L), (color, red), (color, blue) the result is color
         * -> [red, blue] and size -> [L]. The map is a HashMap, so the order of keys, and thus of
         * the rows shown, is not fixed.
         */
        private Map<String, List<String>> groupSpecs(ArrayList<GoodSpecificBean> skuAttrs) {
            Map<String, List<String>> groups = new HashMap<>();

            for (GoodSpecificBean attrBean : skuAttrs) {
                List<String> values = groups.get(attrBean.getK());
                if (values == null) {
                    values = new ArrayList<>();
                    values.add(attrBean.getV());
                    groups.put(attrBean.getK(), values);
                } else {
                    boolean flag = false;
                    for (String val : values) {
                        // Uses equals, so a value is treated as a duplicate only when an
                        // identical value is already present.
                        if (val.equals(attrBean.getV())) {
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) {
                        values.add(attrBean.getV());
                    }
                }
            }

            return groups;
        }

        private void setupSpecList() {
            // Parses each SKU's attribute JSON into key/value beans and pools them, so groupSpecs
            // sees the values of every SKU.
            for (int i = 0; i < skus.size(); i++) {
                List<GoodSpecificBean> goodSpecificBeans = JsonApkUtils.Companion.parseSpecificBeans(skus.get(i).getSkuAttr());
                parsedAttrs.addAll(goodSpecificBeans);
            }
            // This local map named skus shadows the field for the rest of the method; the loop
            // below reads the grouped map, not the SKU list.
            Map<String, List<String>> skus = groupSpecs(parsedAttrs);
            specs.clear();
            for (Map.Entry<String, List<String>> entry : skus.entrySet()) {
                String specKey = entry.getKey();
                List<String> specVals = entry.getValue();
                // Every value starts unselected, so refreshPrice finds no full selection until the
                // user picks.
                ArrayList<SpecsSelectNameBean> specsSelectNameBeans = new ArrayList<>();
                for (int i = 0; i < specVals.size(); i++) {
                    specsSelectNameBeans.add(new SpecsSelectNameBean(specVals.get(i), false));
                }
                specs.add(new MultiSpecsBean(specKey, specsSelectNameBeans));
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Outer list with one row per key, showing the key name above a three-column grid of
            // that key's values.
            recyclerView.setAdapter(new BaseRecyclerAdapter<MultiSpecsBean>(context, specs, R.layout.layout_specification_item) {
                @Override
                protected void bindItem(ViewHolder holder, final MultiSpecsBean multiSpecsBean, final int posParent) {
                    holder.setText2(R.id.key_name, multiSpecsBean.key);

                    final RecyclerView items = (RecyclerView) holder.getView(R.id.rlc_spec);
                    items.setLayoutManager(new GridLayoutManager(MultiSpecsDialog.this.context, 3));
                    items.setAdapter(new BaseRecyclerAdapter<SpecsSelectNameBean>(MultiSpecsDialog.this.context, multiSpecsBean.values, R.layout.layout_spec_child_item) {

                        @Override
                        protected void bindItem(ViewHolder holder, final SpecsSelectNameBean specsSelectNameBean, final int posChild) {
                            TextView textView = (TextView) holder.getView(R.id.tv_spec_name);
                            textView.setText(specsSelectNameBean.specName);
                            textView.setSelected(specsSelectNameBean.selected);
                            // Every flag in the group is cleared before the clicked one is set, so
                            // at most one value per key is selected.
                            textView.setOnClickListener(v -> {
                                //single select
                                for (int i1 = 0; i1 < specs.get(posParent).values.size(); i1++) {
                                    specs.get(posParent).values.get(i1).selected = false;
                                }
                                specs.get(posParent).values.get(posChild).selected = !specsSelectNameBean.selected;
                                // Recomputes the price and SKU flags first, then redraws this
                                // key's grid so the old choice loses its selected look.
                                refreshPrice();
                                items.getAdapter().notifyDataSetChanged();
                            });
                        }
                    });
                }
            });
        }

        /**
         * Handles a count typed into the counter's edit dialog. Zero or negative input shows a
         * toast and keeps the old count.
         */
        private void onCountChanged(int count) {
            if (count <= 0) {
                ToastUtils.INSTANCE.showLong("请输入有效的数字");
                return;
            }
            cartCounter.setCount(count);
        }

        @SuppressLint("SetTextI18n")
        private void refreshPrice() {
            // Each selected value becomes the key plus the value name, so key color and value red
            // give colorred. A SKU matches only when its parsed key/value strings equal these.
            List<String> selectedAttrs = new ArrayList<>();
            int selectNum = 0;
            for (int i = 0; i < specs.size(); i++) {
                specs.get(i).specString = "";
                for (SpecsSelectNameBean specsSelectNameBean : specs.get(i).values) {
                    if (specsSelectNameBean.selected) {
                        selectNum++;
                        // specString ends up holding the group's selected value, or stays empty
                        // when nothing in the group is selected.
                        specs.get(i).specString = specs.get(i).key + specsSelectNameBean.specName;
                        selectedAttrs.add(specs.get(i).key + specsSelectNameBean.specName);
                    }
                }
            }
            // Until every key has a selection, the price and image fall back to product-level
            // values. A saleType of 批发 uses the batch sale price, any other non-empty type uses
            // the retail price, and an empty type uses the advice price or its min-max range.
            if (!(selectNum == specs.size())) {
                if (!saleType.isEmpty()) {
                    if (saleType.equals("批发")) {
                        priceText.setText(product.getBatchSalePrice());
                    } else {
                        priceText.setText(product.getRetailSalePrice());
                    }
                } else {
                    if ((product.getAdvicePriceMin()) == (product.getAdvicePriceMax())) {
                        priceText.setText(String.format("¥%s", product.getAdvicePriceMin()));
                    } else {
                        priceText.setText(String.format("¥%s-%s", product.getAdvicePriceMin(), product.getAdvicePriceMax()));
                    }
                }
                // The image URL is the base URL followed by "image" and the image path; if loading
                // fails, ic_image_error is shown.
                if (StringChecker.isNotEmpty(product.getImage())) {
                    Picasso.with(context).load(Constact.getBaseUrl() + "image" + product.getImage()).error(R.mipmap.ic_image_error).into(thumbnail);
                }
            }

            // Every SKU is cleared first, so only SKUs that match the current selection stay
            // selected. If several match, all of them are flagged and the last one's price and
            // image are what stays on screen.
            for (int i = 0; i < skus.size(); i++) {
                skus.get(i).setSelected(false);
                List<String> skuAttr = JsonApkUtils.Companion.parseSpecificKeyValues(skus.get(i).getSkuAttr());
                if (matchesSelection(skuAttr, selectedAttrs)) {
                    skus.get(i).setSelected(true);
                    if (!saleType.isEmpty()) {
                        if (saleType.equals("批发")) {
                            // Batch sales show the SKU's batch group display price. Other
                            // non-empty types show its advice price formatted with formatYuan, and
                            // an empty type shows the advice price unformatted.
                            BigDecimal groupDisplayPrice = skus.get(i).getBatchGroupDisplayPrice();
                            priceText.setText("¥" + MoneyUtils.INSTANCE.formatBigDecimal(groupDisplayPrice));
                        } else {
                            priceText.setText("¥" + MoneyUtils.INSTANCE.formatYuan(skus.get(i).getAdvicePrice()));
                        }
                    } else {
                        priceText.setText("¥" + skus.get(i).getAdvicePrice());
                    }
                    if (StringChecker.isNotEmpty(skus.get(i).getImage())) {
                        Picasso.with(context).load(Constact.getBaseUrl() + "image" + skus.get(i).getImage()).error(R.mipmap.ic_image_error).into(thumbnail);
                    }
                }
            }
        }

        /**
         * Creates, shows and returns the dialog. The views must be bound before setupSpecList,
         * which attaches the adapter to recyclerView.
         */
        public AlertDialog show() {

            View container = LayoutInflater.from(context).inflate(R.layout.dialog_multi_specs_select, null);
            recyclerView = container.findViewById(R.id.rv_multi_specs);
            cartCounter = container.findViewById(R.id.cart_counter_view);
            priceText = container.findViewById(R.id.tv_price);
            nameText = container.findViewById(R.id.tv_name);
            thumbnail = container.findViewById(R.id.iv_thumbnail);
            ImageView close = container.findViewById(R.id.iv_cancel);
            Button addToCart = container.findViewById(R.id.btn_add_to_cart);
            close.setOnClickListener(this);
            addToCart.setOnClickListener(this);

            // Anchors the dialog at the bottom with a transparent background and no decor padding,
            // and sets its attributes to full width and content height.
            dialog = new AlertDialog.Builder(this.context).setView(container).setCancelable(true).create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            setupSpecList();

            // The quantity starts at 1. Typed counts go through onCountChanged, and plus/minus
            // taps go through onGoodsNumberChanged.
            cartCounter.updateCount(1, CartCounterView.CartStatus.CART_STATUS_NORMAL);
            cartCounter.showSpecDialogWithCount("修改购买数量", 999, count -> onCountChanged(count));
            cartCounter.setUpdateGoodsNumberListener((count, increase) -> onGoodsNumberChanged(count, increase));
            // The initial price follows the same saleType rules as refreshPrice, except that a
            // single advice price is formatted with formatYuan here.
            if (!saleType.isEmpty()) {
                if (saleType.equals("批发")) {
                    priceText.setText(product.getBatchSalePrice());
                } else {
                    priceText.setText(product.getRetailSalePrice());
                }
            } else {
                if ((product.getAdvicePriceMin()) == (product.getAdvicePriceMax())) {
                    priceText.setText(String.format("¥%s", MoneyUtils.INSTANCE.formatYuan(product.getAdvicePriceMin())));
                } else {
                    priceText.setText(String.format("¥%s-%s", product.getAdvicePriceMin(), product.getAdvicePriceMax()));
                }
            }
            if (StringChecker.isNotEmpty(product.getImage())) {
                Picasso.with(context).load(Constact.getBaseUrl() + "image" + product.getImage()).error(R.mipmap.ic_image_error).into(thumbnail);
            }
            nameText.setText(product.getSpuName());
            dialog.show();
            return dialog;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_cancel) {
                dialog.dismiss();
            } else if (v.getId() == R.id.btn_add_to_cart) {
                // Nothing happens, not even a toast, when no listener is set. Otherwise the first
                // SKU in list order that is selected, while the count is positive, gets the count
                // and goes to the listener, and the dialog closes. If no SKU qualifies, a hint
                // toast appears and the dialog stays open.
                boolean flag = false;
                if (listener != null) {
                    for (SkuBean sku : skus) {
                        if (sku.isSelected() && cartCounter.getGoodsNumber() > 0) {
                            sku.setSelectedNum(cartCounter.getGoodsNumber());
                            listener.onSkuAdded(sku);
                            dialog.dismiss();
                            flag = true;
                            break;
                        }
                    }
                    if (flag) {
                        ToastUtils.INSTANCE.showShort("已加入购物车");
                    } else {
                        ToastUtils.INSTANCE.showShort("请选择商品规格，且数量不能小于1哦");
                    }
                }
            }
        }

        private void onGoodsNumberChanged(int count, boolean increase) {
            // Applies one step to the given count: 3 becomes 4 on increase and 2 on decrease.
            int i = increase ? count + 1 : count - 1;
            cartCounter.updateCount(i, CartCounterView.CartStatus.CART_STATUS_NORMAL);
        }

        public void setListener(SkuSelectListener listener) {
            this.listener = listener;
        }

        /**
         * Receives the chosen SkuBean after its selectedNum has been set to the counter's
         * quantity.
         */
        public interface SkuSelectListener {
            void onSkuAdded(SkuBean skuBean);
        }
    }
}
