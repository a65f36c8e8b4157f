/*
 * Service for the print queue. Because onBind returns null, clients can only start it, never bind
 * to it.
 */
package com.calravio.pickit.print.ppvp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The print queue's service. The landing screen only starts it.
 */
public class PrintService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
