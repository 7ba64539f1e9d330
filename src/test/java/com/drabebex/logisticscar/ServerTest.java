package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app against the backend replacement: a server with fresh seed
 * data for each test class, and nobody signed in at the start of each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer();
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void signOut() {
		db().delectTable("userInfo");
	}

	protected static LogisticsDBHelper db() {
		return LogisticsDBHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Signs the user in as LoginActivity does: the server's signIn reply becomes the stored user row. */
	protected static RegisterBean signIn(String phone) throws Exception {
		final BaseJob[] reply = new BaseJob[1];
		new HttpClient().login(job -> reply[0] = job, phone, "123456", 1, "android", "",
				"http://api.logistics.example:8888/user/signIn");
		waitFor(() -> reply[0] != null);
		RegisterBean user = new Gson().fromJson(reply[0].jsonString, RegisterBean.class);
		db().insertUserInfo(user);
		return user;
	}

	/** The next screen the app started, checked to be of this class. */
	protected static Intent next(Class<?> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs the step while a proxy's error page (not JSON) answers in the server's place. */
	protected static void onErrorPage(Step step) throws Exception {
		server.stop();
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 8888), 0);
		proxy.createContext("/", exchange -> {
			byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes();
			exchange.sendResponseHeaders(502, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		proxy.start();
		try {
			step.run();
		} finally {
			proxy.stop(0);
			server.start();
		}
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts a tab's screen with its host as parent, as the host's TabHost does on a phone. */
	protected static <T extends Activity> T startTab(Class<T> screen, Activity host) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, new Intent(host, screen));
		shadowOf(controller.get()).setParent(host);
		return controller.setup().get();
	}

	/** Runs the main looper until done holds (the request's reply has been handled), 10 s at most. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	protected static void click(View parent, int id) {
		assertTrue(parent.findViewById(id).performClick());
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The number the screen started the dialler with. */
	protected static String dialled(Activity screen) {
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		return dial.getDataString();
	}

	/** The server's record with this id in one of its tables, or null. */
	protected static JsonObject record(String table, int id) {
		return server.table(table).asList().stream().map(JsonElement::getAsJsonObject)
				.filter(o -> o.get("id").getAsInt() == id).findFirst().orElse(null);
	}
}
