/*
 * Handler that, on message 1, refreshes BatteryAbout's uptime and schedules itself again one
 * second later. One initial message 1 keeps the loop running until that message is removed from
 * the queue.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.jalterex.miniinfo.BatteryAbout;

public final class BatteryUpdateHandler extends Handler {
    private BatteryAbout batteryAbout;

    public BatteryUpdateHandler(final BatteryAbout batteryAbout) {
        this.batteryAbout = batteryAbout;
    }

    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
            case 1: {
                BatteryAbout.updateUptime(batteryAbout);
                sendEmptyMessageDelayed(1, 1000L);
            }
        }
    }
}
