// Stands in for the phone's alarm clock: Robolectric's AlarmManager only records the alarms it is
// given. This shadow of AlarmManager, made with each test's AlarmManager, lets them go off as the
// main looper's clock passes their time, as a phone's do (a PendingIntent alarm is sent then).
// The start and every test apply it through robolectric.properties (shadows=).
package com.bravivio.mp3alleditor.host;

import android.app.AlarmManager;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

@Implements(AlarmManager.class)
public class HostAlarmClock extends ShadowAlarmManager {

    public HostAlarmClock() {
        setAutoSchedule(true);
    }
}
