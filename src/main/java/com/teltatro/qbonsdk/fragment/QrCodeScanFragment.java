/*
 * Scans a QR code and hands the outcome to the previous screen. setLayout builds the scan view and
 * setListener then wires it. Both a scan result and the back button store a value under
 * "qbon_qrcode_data" in the fragment data of getLastController before going back.
 */
package com.teltatro.qbonsdk.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.teltatro.qbonsdk.view.layout.QrCodeScanLayout;
import com.teltatro.zxing.libqr.IHandler;

public class QrCodeScanFragment extends BaseFragment {

    private QrCodeScanLayout layout;

    @Override
    protected void onPageVisible() {

    }

    @Override
    protected void onPageInVisible() {

    }

    @Override
    protected void setLayout() {
        layout = new QrCodeScanLayout(getActivity());
    }

    @Override
    protected ViewGroup getLayout() {
        return layout;
    }

    @Override
    protected void setListener() {
        layout.qrView.setIHandler(new IHandler() {

            @Override
            public void receiveResult(Result result, Bitmap barphic) {
                getLastController().getFragmantData().put("qbon_qrcode_data", result.getText());
                fragmentState.onBack();
            }
        });
        layout.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back stores null under the same key, so a cancel leaves null there rather than
                // the text of an earlier scan.
                getLastController().getFragmantData().put("qbon_qrcode_data", null);
                fragmentState.onBack();
            }
        });
    }

    @Override
    protected void init() {

    }
}
