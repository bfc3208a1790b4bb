// Stands in for Android's delivery of started services. Robolectric records startService and
// startForegroundService (and a PendingIntent.getService that is sent) and delivers nothing; only
// binding reaches a real service (-Drobolectric.bindRealServices=true). This shadow of ContextImpl
// still records each start and stop, and for the app's own services does what Android does: a start
// creates the service when it is not running, the same instance that binding uses (it joins
// Robolectric's records of the real bound services), and calls its onStartCommand with the intent;
// a stop destroys the service when nothing binds it. Both happen on the main thread, in order with
// binding. Unlike a phone, Robolectric destroys a started service when its last client unbinds.
// The start and every test apply it through robolectric.properties (shadows=).
package com.bravivio.mp3alleditor.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostServices extends ShadowContextImpl {
    private static int lastStartId;

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName name = super.startService(service);
        Map<ComponentName, Object> records = records(service);
        if (records != null) {
            Object record = records.get(service.getComponent());
            if (record == null) {
                record = newRecord(service.getComponent());
                records.put(service.getComponent(), record);
                post(record, "create");
            }
            Object running = record;
            Intent intent = new Intent(service);
            int startId = ++lastStartId;
            // The flags are always 0, the start id counts the starts of all the app's services
            // together, and what onStartCommand returns is dropped; Android numbers each service's
            // starts separately, sets redelivery flags when it redelivers, and acts on the
            // returned START_ mode.
            new Handler(Looper.getMainLooper()).post(() -> ((Service) field(running, "service")).onStartCommand(intent, 0, startId));
        }
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        boolean started = super.stopService(service);
        Map<ComponentName, Object> records = records(service);
        Object running = records == null ? null : records.get(service.getComponent());
        if (running != null && ((Set<?>) field(running, "connections")).isEmpty()) {
            records.remove(service.getComponent());
            post(running, "unbindAndDestroy");
        }
        return started;
    }

    /* Robolectric's records of the running services (by component), when the intent names one of the app's */
    @SuppressWarnings("unchecked")
    private static Map<ComponentName, Object> records(Intent service) {
        ComponentName component = service.getComponent();
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return null;
        }
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        return (Map<ComponentName, Object>) field(field(instrumentation, "realBoundServices"), "records");
    }

    /* Robolectric's record of a service not yet created (RealBoundServices.ServiceRecord, not public) */
    private static Object newRecord(ComponentName component) {
        try {
            Constructor<?> constructor = Class.forName("org.robolectric.shadows.RealBoundServices$ServiceRecord")
                    .getDeclaredConstructor(ComponentName.class);
            constructor.setAccessible(true);
            return constructor.newInstance(component);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /* Calls the record's method (create, unbindAndDestroy) on the main thread, after what is already posted */
    private static void post(Object record, String method) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method call = record.getClass().getDeclaredMethod(method);
                call.setAccessible(true);
                call.invoke(record);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
