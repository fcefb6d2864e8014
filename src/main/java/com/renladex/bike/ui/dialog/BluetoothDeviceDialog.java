/*
 * Shows a frameless, dimmed dialog that lists Bluetooth devices in a RecyclerView, or shows an
 * animated "finding" text while no device list has been supplied. showDialog stores the devices in
 * the arguments under "devices", shows the dialog and sets the listeners. onCreateView builds the
 * adapter and picks one of the two states. addDevices later fills and sorts the adapter and
 * replaces the animation with the list, and dismissing the dialog also stops the animation.
 */
package com.renladex.bike.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.model.LLBluetoothDevice;
import com.renladex.bike.ui.adapter.BluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceDialog extends OnDismissDialogFragment {
    private static final int MAXCOUT = 3;
    @BindView(R.id.rv_device)
    RecyclerView rvDevice;
    private BluetoothAdapter adapter;
    private BluetoothAdapter.ConnetClickListener connectListener;
    @BindView(R.id.tv_finding)
    TextView tvFinding;

    /**
     * Every 500 ms it appends a dot to the finding text while count is below MAXCOUT, otherwise it
     * restores the base string and resets count. It keeps reposting itself until hideFinding
     * removes it.
     */
    private Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            if (count < MAXCOUT) {
                tvFinding.setText(new StringBuffer(tvFinding.getText()).append("."));
            } else {
                count = 0;
                tvFinding.setText(R.string.finding_bluetooth);
            }
            count++;
            tvFinding.postDelayed(this, 500);
        }
    };

    private int count = 0;

    public static BluetoothDeviceDialog showDialog(FragmentManager fragmentManager, ArrayList<LLBluetoothDevice> devices,
                                                   BluetoothAdapter.ConnetClickListener connectListener, DialogInterface.OnDismissListener dismissListener) {
        BluetoothDeviceDialog deviceDialog = new BluetoothDeviceDialog();
        Bundle data = new Bundle();
        data.putParcelableArrayList("devices", devices);
        deviceDialog.setArguments(data);
        // show only commits a fragment transaction, so the view is created later and the listener
        // set on the next line still reaches the adapter in onCreateView.
        deviceDialog.show(fragmentManager, null);
        deviceDialog.setConnectListener(connectListener);
        deviceDialog.setOnDismissListener(dismissListener);
        return deviceDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogDim80Percent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.dialog_bluetooth_device, container, false);
        ButterKnife.bind(this, baseView);
        rvDevice.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        adapter = new BluetoothAdapter(this.getActivity());
        rvDevice.setAdapter(adapter);
        adapter.setConnetClickListener(connectListener);
        // A null list starts the finding animation. An empty but non-null list goes through
        // addDevices and shows an empty list with no animation.
        ArrayList<LLBluetoothDevice> devices = getArguments().getParcelableArrayList("devices");
        if (devices != null) {
            addDevices(devices);
        } else {
            showFinding();
        }
        return baseView;
    }


    public void setConnectListener(BluetoothAdapter.ConnetClickListener connectListener) {
        this.connectListener = connectListener;
    }

    /**
     * Uses the adapter created in onCreateView, so it needs the view to exist. Each call also
     * stops the finding animation.
     */
    public void addDevices(List<LLBluetoothDevice> devices) {
        adapter.addItems(devices);
        adapter.sort();
        hideFinding();
    }


    private void showFinding() {
        tvFinding.post(animRunnable);
        tvFinding.setVisibility(View.VISIBLE);
        rvDevice.setVisibility(View.GONE);
    }

    private void hideFinding() {
        tvFinding.setVisibility(View.GONE);
        rvDevice.setVisibility(View.VISIBLE);
        tvFinding.removeCallbacks(animRunnable);
    }

    public List<LLBluetoothDevice> getDevices() {
        return adapter.getItems();
    }

    @OnClick(R.id.close)
    public void close() {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the animation so the runnable does not keep posting on the finding text after the
        // dialog closes.
        hideFinding();
    }
}
