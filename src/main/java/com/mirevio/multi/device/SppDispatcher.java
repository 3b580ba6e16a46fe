/*
 * Sends command packets over a BLE GATT link one at a time. enqueue adds to a list, and a Handler
 * tick every 10 ms calls processQueue, which takes the oldest packet, frames it as code plus
 * payload and writes it to the TX characteristic. onReceive checks that the reply echoes the code,
 * decodes the rest and gives the result to the packet's channel, or reports a TxStatus. Multi-part
 * packets move on to the next part only after the device acknowledges a part. setConnection must
 * be called before anything is sent, and start must be called before ticks run.
 */
package com.mirevio.multi.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class SppDispatcher {

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic txCharacteristic, rxCharacteristic;
    /**
     * The packet waiting for a reply; null means the dispatcher is idle and can take the next
     * queued packet.
     */
    private CommandPacket current;
    private ArrayList<CommandPacket> queue;

    /**
     * Tick period in milliseconds.
     */
    private final long tickInterval = 10;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so that thread must
     * have one.
     */
    private Handler handler;

    private boolean running;
    /**
     * Set by onReceive when a non-final part is acknowledged; the next tick clears it and sends
     * the following part.
     */
    private boolean partReady;

    /**
     * Counts ticks since the last successful write; the pending packet times out once it reaches
     * 200, about 2 s.
     */
    private int timeoutCounter;
    /**
     * The part of a multi-part packet being sent; reset to 0 for each new packet.
     */
    private int partIndex;

    public SppDispatcher()
    {
        queue = new ArrayList<>();
        handler = new Handler();
        running = false;
        partReady = false;
        timeoutCounter = 0;
        partIndex = 0;
    }

    /**
     * Reports status on the pending packet's channel and clears current so that the next tick can
     * take a new packet.
     */
    private void completeCurrent(TxStatus status)
    {
        if (current != null)
        {
            current.getChannel().onFrame(status);
            current = null;
        }
        else
        {
            Log.e("SppDispatcher", "Clear command = null");
        }
    }

    /**
     * True only when a connection is set, the value was stored and the GATT write was accepted;
     * false makes sendWithRetry try again.
     */
    private boolean writeBytes(byte[] payload)
    {
        if (gatt != null && txCharacteristic != null)
        {
            boolean status = txCharacteristic.setValue(payload);

            if (status)
                return gatt.writeCharacteristic(txCharacteristic);
        }

        return false;
    }

    /**
     * Builds the frame for the current part and writes it, trying up to 50 times 10 ms apart;
     * returns None on success, Preparing if building the frame threw, and TxInitialize if every
     * try failed.
     */
    private TxStatus sendWithRetry(CommandPacket command)
    {
        byte[] bytes;

        try {
            byte[] payload;

            if (command.isMultiPart())
            {
                payload = command.getPayload(partIndex);
            }
            else {
                payload = command.toBytes();
            }

            // Frame layout: command code byte followed by the payload
            if (payload != null) {
                // For example, code 0x06 with payload {0x05, 0x01} becomes {0x06, 0x05, 0x01}.
                bytes = new byte[payload.length + 1];
                bytes[0] = command.getCode(partIndex);
                for (int i = 0; i < payload.length; i++) {
                    bytes[i + 1] = payload[i];
                }
            } else {
                bytes = new byte[1];
                bytes[0] = command.getCode(partIndex);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return TxStatus.Preparing;
        }

        int retry = 0;
        while (true) {
            if (retry++ < 50) {
                if (writeBytes(bytes)) {
                    return TxStatus.None;
                } else {
                    Log.e("BLE", "BusyTx");
                }

                try {
                    // This blocks the tick thread; 50 failed tries hold it for about half a
                    // second.
                    Thread.sleep(10);
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }
            } else {
                return TxStatus.TxInitialize;
            }
        }
    }

    /**
     * Has the same effect as completeCurrent; checkTimeout uses it to report Timeout.
     */
    private synchronized void finishCommand(TxStatus status)
    {
        if (current != null)
        {
            current.getChannel().onFrame(status);
            current = null;
        }
        else
        {
            Log.e("SppDispatcher", "Clear command = null");
        }
    }

    /**
     * When idle, it takes the oldest packet and sends part 0; when busy, it sends the next part
     * only if partReady is set. Nothing is dequeued while gatt is null, so packets wait for a
     * connection.
     */
    private synchronized void processQueue()
    {
        if (current == null)
        {
            if (!queue.isEmpty())
            {
                if (gatt != null) {
                    current = queue.remove(0);
                    partIndex = 0;
                    partReady = false;

                    TxStatus sendingStatus = sendWithRetry(current);

                    // A failed send ends the packet at once with that status, and a successful one
                    // restarts the timeout count.
                    if (!sendingStatus.equals(TxStatus.None))
                    {
                        completeCurrent(sendingStatus);
                    }
                    else
                    {
                        timeoutCounter = 0;
                    }
                }
            }
        }
        else {
            if (partReady)
            {
                partReady = false;
                // partIndex goes up before sending so that the payload and code are taken for the
                // new part.
                partIndex++;

                TxStatus sendingStatus = sendWithRetry(current);

                if (!sendingStatus.equals(TxStatus.None))
                {
                    completeCurrent(sendingStatus);
                }
                else
                {
                    timeoutCounter = 0;
                }
            }
        }
    }

    /**
     * Queued packets stay and are held until setConnection runs again; a packet already sent still
     * times out if no reply comes.
     */
    public synchronized void clearGatt()
    {
        txCharacteristic = null;
        rxCharacteristic = null;
        gatt = null;
    }

    public synchronized void setConnection(BluetoothGatt argGatt, BluetoothGattCharacteristic argTxCharacteristic, BluetoothGattCharacteristic argRxCharacteristic)
    {
        txCharacteristic = argTxCharacteristic;
        rxCharacteristic = argRxCharacteristic;
        gatt = argGatt;
    }

    public synchronized void enqueue(CommandPacket command)
    {
        queue.add(command);
    }

    /**
     * Discards anything queued while stopped and starts ticking; calling it again while running
     * does nothing.
     */
    public void start()
    {
        if (!running)
        {
            running = true;
            queue.clear();
            handler.post(tickRunnable);
        }
    }

    /**
     * Stops ticking and discards queued packets; current is not cleared here.
     */
    public void stop()
    {
        if (running)
        {
            running = false;
            queue.clear();
            handler.removeCallbacks(tickRunnable);
        }
    }

    /**
     * Acts only while a packet is pending; the counter is reset after each successful write, so
     * each part gets its own window.
     */
    public synchronized void checkTimeout()
    {
        if (current != null && timeoutCounter >= 200)
        {
            finishCommand(TxStatus.Timeout);
        }
    }

    /**
     * Ends the pending packet with status Tx without decoding any reply.
     */
    public synchronized void sendTx()
    {
        completeCurrent(TxStatus.Tx);
    }

    /**
     * Handles a new value on the RX characteristic, where byte 0 must equal the current part's
     * code and the rest is the reply payload.
     */
    public synchronized void onReceive()
    {
        try
        {
            // A code mismatch, or no pending packet, leads to RxWrongCode; with no packet,
            // completeCurrent only logs.
            if (current != null && current.getCode(partIndex) == rxCharacteristic.getValue()[0])
            {
                if (current.isMultiPart())
                {
                    // On the last part, the bytes after the code are decoded and delivered as the
                    // result.
                    if (partIndex >= current.getPartCount() - 1)
                    {
                        byte[] response = Arrays.copyOfRange(rxCharacteristic.getValue(), 1, rxCharacteristic.getValue().length);
                        current.getChannel().onResult(current.decode(response));
                        current = null;
                        Log.d("SppDispatcher", "Received last part" + Integer.toString(partIndex));
                    }
                    else if (rxCharacteristic.getValue()[1] == 0x01)
                    {
                        //Next receive state
                        partReady = true;
                        // Byte 1 equal to 0x01 acknowledges a non-final part, and the next tick
                        // sends part partIndex + 1.
                        Log.d("SppDispatcher", "Received part " + Integer.toString(partIndex));
                    }
                    else {
                        // Any other value in byte 1 ends the packet with CommandFail.
                        completeCurrent(TxStatus.CommandFail);
                        Log.d("SppDispatcher", "Error part " + Integer.toString(partIndex) + " " + rxCharacteristic.getValue()[1]);
                    }
                }
                else
                {
                    // For example, a reply {0x09, 0x04} to GetRelayCount gives payload {0x04} and
                    // the result 4.
                    byte[] response = Arrays.copyOfRange(rxCharacteristic.getValue(), 1, rxCharacteristic.getValue().length);
                    current.getChannel().onResult(current.decode(response));
                    current = null;
                }
            }
            else
            {
                completeCurrent(TxStatus.RxWrongCode);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any exception, such as a reply too short for decode or a null characteristic value,
            // ends the packet with Deserialize.
            completeCurrent(TxStatus.Deserialize);
        }
    }

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // processQueue runs before the increment, so a packet just sent has a count of 1 when
            // checkTimeout first sees it.
            processQueue();

            timeoutCounter ++;
            checkTimeout();
            // Reposting keeps the tick running until stop removes it.
            handler.postDelayed(tickRunnable, tickInterval);
        }
    };
}
