package com.renridex;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows one text page of the About section. The texts were stored HTML-escaped by AboutFragment
 * (TextUtils.htmlEncode), so they are unescaped first and then shown as markup. No data shows an
 * empty page.
 */
public class InfoFragment extends Fragment {

    private String data;
    private int info;

    public InfoFragment() {
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setInfo(int info) {
        this.info = info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);
        TextView infoText = (TextView) rootView.findViewById(R.id.infoText);
        if (data != null) {
            infoText.setText(Html.fromHtml(Html.fromHtml(data).toString()));
        }
        return rootView;
    }
}
