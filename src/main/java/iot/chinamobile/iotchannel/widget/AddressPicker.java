/*
 * Shows three cascading NumberPicker wheels in an AlertDialog over a province list whose entries
 * hold their cities, which hold their counties. The three index fields are the shared state. The
 * wheel listeners update them, the fill methods clamp them into range while refilling the lower
 * wheels, and the confirm button reads them back into names. Changing an upper wheel resets the
 * lower indices to 0, then refills the wheels below it, so a lower index always points into the
 * list now shown.
 */
package iot.chinamobile.iotchannel.widget;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Province / city / county picker over the address list read from the app's address asset. It
 * opens at the given indices and reports the picked indices and names.
 */
public class AddressPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(int provinceIndex, String provinceName, int cityIndex, String cityName,
                             int countyIndex, String countyName);
    }

    private final Activity activity;
    private final List<ProvinceBean> provinces;
    private int provinceIndex;
    private int cityIndex;
    private int countyIndex;

    public AddressPicker(Activity activity, int provinceIndex, int cityIndex, int countyIndex, List<ProvinceBean> provinces) {
        this.activity = activity;
        // A null list is treated as empty, so pickAddress then shows nothing.
        this.provinces = provinces == null ? new ArrayList<>() : provinces;
        this.provinceIndex = provinceIndex;
        this.cityIndex = cityIndex;
        this.countyIndex = countyIndex;
    }

    /**
     * Shows the three wheels; the listener is called when the user confirms.
     */
    public void pickAddress(final OnAddressPickListener listener) {
        // With no provinces there is no dialog and the listener is never called.
        if (provinces.isEmpty()) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker provincePicker = new NumberPicker(activity);
        final NumberPicker cityPicker = new NumberPicker(activity);
        final NumberPicker countyPicker = new NumberPicker(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        layout.addView(provincePicker, lp);
        layout.addView(cityPicker, new LinearLayout.LayoutParams(lp));
        layout.addView(countyPicker, new LinearLayout.LayoutParams(lp));

        // Out-of-range start indices fall back to 0 here and in the fill methods; they never
        // throw.
        provinceIndex = clamp(provinceIndex, provinces.size());
        fill(provincePicker, provinces, provinceIndex);
        // Fills the city wheel and then the county wheel for the chosen province. This also clamps
        // the start city and county indices.
        fillCities(cityPicker, countyPicker);
        // A new province starts its city and county at the first entry. Without this reset, the
        // old indices could point past the shorter lists of the new province.
        provincePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            provinceIndex = newVal;
            cityIndex = 0;
            countyIndex = 0;
            fillCities(cityPicker, countyPicker);
        });
        // A new city resets only the county; the province is kept.
        cityPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            cityIndex = newVal;
            countyIndex = 0;
            fillCounties(countyPicker);
        });
        countyPicker.setOnValueChangedListener((picker, oldVal, newVal) -> countyIndex = newVal);

        new AlertDialog.Builder(activity)
                .setTitle("选择地区")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    // A province with no cities, or a city with no counties, reports an empty name
                    // at index 0 and does not fail.
                    ProvinceBean province = provinces.get(provinceIndex);
                    List<CityBean> cities = province.getChildren();
                    CityBean city = cities.isEmpty() ? null : cities.get(cityIndex);
                    List<CountyBean> counties = city == null ? new ArrayList<>() : city.getChildren();
                    CountyBean county = counties.isEmpty() ? null : counties.get(countyIndex);
                    listener.onAddressPicked(provinceIndex, province.getAreaName(),
                            cityIndex, city == null ? "" : city.getAreaName(),
                            countyIndex, county == null ? "" : county.getAreaName());
                })
                .create()
                .show();
    }

    private void fillCities(NumberPicker cityPicker, NumberPicker countyPicker) {
        List<CityBean> cities = provinces.get(provinceIndex).getChildren();
        cityIndex = clamp(cityIndex, cities.size());
        fill(cityPicker, cities, cityIndex);
        fillCounties(countyPicker);
    }

    private void fillCounties(NumberPicker countyPicker) {
        List<CityBean> cities = provinces.get(provinceIndex).getChildren();
        // With no cities there is nothing to index, so the county list is empty and the wheel
        // shows one blank row.
        List<CountyBean> counties = cities.isEmpty() ? new ArrayList<>() : cities.get(cityIndex).getChildren();
        countyIndex = clamp(countyIndex, counties.size());
        fill(countyPicker, counties, countyIndex);
    }

    /**
     * Any index outside 0..size-1 becomes 0. Example: clamp(5, 3) = 0, clamp(-1, 3) = 0, clamp(2,
     * 3) = 2, and for size 0 every index gives 0.
     */
    private static int clamp(int index, int size) {
        return index < 0 || index >= size ? 0 : index;
    }

    private static void fill(NumberPicker picker, List<? extends AreaBean> areas, int selected) {
        // At least one slot, so an empty list still gives the wheel the valid range 0..0 with one
        // blank name.
        String[] names = new String[Math.max(1, areas.size())];
        if (areas.isEmpty()) {
            names[0] = "";
        }
        for (int i = 0; i < areas.size(); i++) {
            names[i] = areas.get(i).getAreaName();
        }
        // The displayed values must be cleared before the range shrinks below their length.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        // Set after the range, so the selected index lies within 0..names.length-1.
        picker.setValue(selected);
        // The wheel stops at the first and last names and does not loop around.
        picker.setWrapSelectorWheel(false);
    }

    /**
     * An entry of the address list, known by its name.
     */
    public static class AreaBean implements Serializable {
        private String areaName;

        /**
         * Never returns null, so the names put in the wheels and passed to the listener are at
         * least empty strings.
         */
        public String getAreaName() {
            return areaName == null ? "" : areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }
    }

    public static class ProvinceBean extends AreaBean {
        private List<CityBean> children;

        /**
         * Created on first read, so callers can iterate without a null check; a later setChildren
         * replaces it.
         */
        public List<CityBean> getChildren() {
            if (children == null) {
                children = new ArrayList<>();
            }
            return children;
        }

        public void setChildren(List<CityBean> children) {
            this.children = children;
        }
    }

    public static class CityBean extends AreaBean {
        private List<CountyBean> children;

        public List<CountyBean> getChildren() {
            if (children == null) {
                children = new ArrayList<>();
            }
            return children;
        }

        public void setChildren(List<CountyBean> children) {
            this.children = children;
        }
    }

    public static class CountyBean extends AreaBean {
    }
}
