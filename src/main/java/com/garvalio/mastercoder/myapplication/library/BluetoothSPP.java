/*
 * Connects to one device at a time over an RFCOMM socket and writes text to it, reporting progress
 * through two optional listeners. connect opens the socket on a new worker thread and posts the
 * outcome to the main looper, so its state changes and connection callbacks run on the main
 * thread. send writes on the caller's thread and posts connectionLost if a write fails. The socket
 * field is the only record of a live connection: connect, send and stopService read it, and
 * connectionLost clears it before closing. setupService must come before startService for the
 * state to move from STATE_NONE to STATE_LISTEN.
 */
package com.garvalio.mastercoder.myapplication.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Bluetooth serial-port (SPP) client: connects to a device by its MAC address over RFCOMM and
 * writes text to it. The connection is made off the main thread; both listeners are told on the
 * main thread.
 */
public class BluetoothSPP {
    private static final String TAG = "BluetoothSPP";
    /**
     * The well-known serial port profile UUID; the tests pass it too, so they get the same shadow
     * socket the app connects through.
     */
    public static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Values handed to BluetoothStateListener; setState reports each change once.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothConnectionListener mConnectionListener;
    private BluetoothStateListener mStateListener;
    /**
     * Volatile because the worker thread in connect writes it while send may read it on another
     * thread; null means there is no connection.
     */
    private volatile BluetoothSocket mSocket;
    /**
     * Changed only through setState, so the state listener hears every change.
     */
    private int mState = STATE_NONE;
    /**
     * Set by setupService and cleared by stopService; until it is true, startService leaves the
     * state as it is.
     */
    private boolean mServiceReady = false;

    public BluetoothSPP(Context context) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothAvailable() {
        return mAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    public void enable() {
        mAdapter.enable();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mAdapter;
    }

    public void setupService() {
        mServiceReady = true;
    }

    /**
     * isAndroid false: the other side is not this app on another phone, so the serial-port UUID
     * is used.
     */
    public void startService(boolean isAndroid) {
        // Acts only from STATE_NONE, so a call made while connecting or connected does not move
        // the state back to listening.
        if (mServiceReady && mState == STATE_NONE) setState(STATE_LISTEN);
    }

    /**
     * Closes the connection, if any (the connection listener hears of it), and stops the service.
     */
    public void stopService() {
        // connectionLost ends an open connection first, so the listener hears onDeviceDisconnected
        // and the state passes through STATE_LISTEN before it settles on STATE_NONE.
        if (mSocket != null) connectionLost();
        mServiceReady = false;
        setState(STATE_NONE);
    }

    public void connect(String address) {
        // Runs on the caller's thread before any state change, so an address the adapter rejects
        // throws here and no callback follows.
        BluetoothDevice device = mAdapter.getRemoteDevice(address);
        // An existing connection is closed and reported before the new attempt begins; only then
        // does the state go to STATE_CONNECTING.
        if (mSocket != null) connectionLost();
        setState(STATE_CONNECTING);
        // socket.connect blocks, so it runs on a new thread; every setState and listener call from
        // this thread is posted to the main looper.
        new Thread(() -> {
            BluetoothSocket socket = null;
            try {
                socket = device.createRfcommSocketToServiceRecord(UUID_SPP);
                socket.connect();
            } catch (IOException e) {
                Log.e(TAG, "connect: ", e);
                // close accepts null, which covers a failure inside
                // createRfcommSocketToServiceRecord before any socket exists.
                close(socket);
                mHandler.post(() -> {
                    // A failed attempt falls back to STATE_LISTEN whether or not startService ran.
                    setState(STATE_LISTEN);
                    if (mConnectionListener != null) mConnectionListener.onDeviceConnectionFailed();
                });
                return;
            }
            // Published before the post, so a send issued from onDeviceConnected already sees the
            // socket.
            mSocket = socket;
            mHandler.post(() -> {
                setState(STATE_CONNECTED);
                if (mConnectionListener != null)
                    mConnectionListener.onDeviceConnected(device.getName(), device.getAddress());
            });
        }).start();
    }

    /**
     * Writes the data, then CR LF when crlf is true, to the connected device; does nothing
     * without a connection. A failed write ends the connection.
     */
    public void send(String data, boolean crlf) {
        // Read once into a local, so a connectionLost that nulls the field during this call cannot
        // change which socket is written.
        BluetoothSocket socket = mSocket;
        if (socket == null) return;
        try {
            OutputStream out = socket.getOutputStream();
            out.write(data.getBytes(StandardCharsets.UTF_8));
            // Example: send("OK", true) writes the four bytes O, K, CR and LF, then flushes.
            if (crlf) out.write(new byte[]{'\r', '\n'});
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "send: ", e);
            // Posted so that setState and the listener run on the main thread even when send was
            // called on another thread.
            mHandler.post(this::connectionLost);
        }
    }

    private void connectionLost() {
        // Taking and clearing the field first makes any later call return at the null check, so
        // two failed sends that each post this method close the socket and notify the listener
        // only once.
        BluetoothSocket socket = mSocket;
        if (socket == null) return;
        mSocket = null;
        close(socket);
        setState(STATE_LISTEN);
        if (mConnectionListener != null) mConnectionListener.onDeviceDisconnected();
    }

    private static void close(BluetoothSocket socket) {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close: ", e);
        }
    }

    private void setState(int state) {
        // Repeated states are dropped; for example, stopService while already in STATE_NONE calls
        // no listener.
        if (mState == state) return;
        mState = state;
        if (mStateListener != null) mStateListener.onServiceStateChanged(state);
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        mConnectionListener = listener;
    }

    public void setBluetoothStateListener(BluetoothStateListener listener) {
        mStateListener = listener;
    }

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }

    public interface BluetoothStateListener {
        void onServiceStateChanged(int state);
    }
}
