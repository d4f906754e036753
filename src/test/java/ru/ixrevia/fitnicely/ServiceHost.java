package ru.ixrevia.fitnicely;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's part in running the app's own services, which Robolectric only records: a service
 * the manifest declares is created on its first start or bind, gets its start commands, and hands
 * its binder to each client, all on the main thread as Android does. The binder made for an intent
 * is shared by its clients until the last one unbinds. A service object lives on until its process
 * ends (reset(), or the next test's application); the app's service holds nothing an onDestroy
 * would free. Registered for the tests and the start in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ServiceHost extends ShadowContextImpl {
	static final Map<String, Service> services = new HashMap<>();
	static final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
	static final Map<ServiceConnection, Intent.FilterComparison> connections = new HashMap<>();
	static int lastStartId;
	/** The application the services run with; a new one (the next test) is a new process. */
	static Application process;

	@Implementation
	@Override
	protected ComponentName startService(Intent intent) {
		ComponentName name = super.startService(intent);
		if(isAppService(intent))
			post(() -> service(intent).onStartCommand(intent, 0, ++lastStartId));
		return name;
	}

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		if(!isAppService(intent))
			return super.bindService(intent, connection, flags);
		Intent.FilterComparison key = new Intent.FilterComparison(new Intent(intent));
		connections.put(connection, key);
		post(() -> {
			if(connections.get(connection) == key)
				connection.onServiceConnected(intent.getComponent(), binders.computeIfAbsent(key, k -> service(intent).onBind(intent)));
		});
		return true;
	}

	@Implementation
	@Override
	protected void unbindService(ServiceConnection connection) {
		Intent.FilterComparison key = connections.remove(connection);
		if(key == null)
			super.unbindService(connection);
		else if(!connections.containsValue(key) && binders.remove(key) != null)
			service(key.getIntent()).onUnbind(key.getIntent());
	}

	/** Ends the services' process: the next start or bind creates them anew. */
	public static void reset() {
		services.clear();
		binders.clear();
		connections.clear();
	}

	static boolean isAppService(Intent intent) {
		if(process != RuntimeEnvironment.getApplication()) {
			reset();
			process = RuntimeEnvironment.getApplication();
		}
		return intent.getComponent() != null && process.getPackageManager().resolveService(intent, 0) != null;
	}

	static Service service(Intent intent) {
		String name = intent.getComponent().getClassName();
		if(!services.containsKey(name)) {
			ServiceController<? extends Service> controller;
			try {
				controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class));
			} catch(ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// Kept before onCreate: creating it runs the main looper, where its next calls may wait.
			services.put(name, controller.get());
			controller.create();
		}
		return services.get(name);
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
