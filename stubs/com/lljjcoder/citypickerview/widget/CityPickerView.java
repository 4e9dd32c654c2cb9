// Stand-in for the city picker widget (not served on Maven Central): a small picker of province, then city,
// then district, from a small built-in list. Picking the district confirms.
package com.lljjcoder.citypickerview.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CityPickerView {
    // Each row: a province, then "city:district,district" entries.
    private static final String[][] CITIES = {
            {"北京市", "北京市:东城区,朝阳区,海淀区"},
            {"广东省", "广州市:天河区,越秀区", "深圳市:南山区,福田区"},
            {"浙江省", "杭州市:西湖区,上城区", "温州市:鹿城区,瓯海区"},
    };
    private final Context context;
    private OnCityItemClickListener listener;

    public CityPickerView(Context context) {
        this.context = context;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each step opens a plain list dialog offering only the rows in CITIES, and backing out of any
     * dialog ends with no callback; the library shows its own wheel popup with every region.
     */
    public void show() {
        String[] provinces = new String[CITIES.length];
        for (int i = 0; i < CITIES.length; i++) {
            provinces[i] = CITIES[i][0];
        }
        pick(provinces, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int p) {
                final String[] row = CITIES[p];
                String[] cities = new String[row.length - 1];
                for (int i = 1; i < row.length; i++) {
                    cities[i - 1] = row[i].split(":")[0];
                }
                pick(cities, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int c) {
                        final String[] city = row[c + 1].split(":");
                        final String[] districts = city[1].split(",");
                        pick(districts, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int d) {
                                if (listener != null) {
                                    listener.onSelected(row[0], city[0], districts[d]);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void pick(String[] items, DialogInterface.OnClickListener onPick) {
        new AlertDialog.Builder(context).setItems(items, onPick).show();
    }

    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);
    }
}
