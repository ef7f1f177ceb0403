package com.jallara.ddkg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.StoreEntity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/**
 * What the tests share: a fresh shop server replacement on a free port with the app pointed at
 * it and its process-wide state reset, and a wait for what worker threads answer.
 */
public class AppHarness extends ExternalResource {
	public ShopServer server;

	@Override
	protected void before() throws IOException {
		// Contains is static and outlives each test, so every field is reset first. Otherwise one
		// test's leftovers reach the next.
		Contains.isKill = null;
		Contains.pointInfo = null;
		Contains.carVo = null;
		Contains.stvo = null;
		Contains.goodList = null;
		Contains.goodsCategoryList = null;
		Contains.goodsList = null;
		Contains.CategoryList = null;
		Contains.favorites = new ArrayList<>();
		Contains.isOne = false;
		Contains.context = null;
		Contains.db = null;
		Contains.imgList = null;
		Contains.speciaList = null;
		Contains.isUpdate = null;
		server = new ShopServer().start();
		// Set after start, so the app calls this run's port.
		Contains.baseUrl = server.baseUrl();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs the handler posts that worker threads made since the previous pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition that holds at the
			// deadline still passes.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs a store in as LoginActivity does: its answer becomes Contains.stvo. */
	public StoreEntity logIn(String memberName, String password) throws IOException {
		// Values are joined without encoding. Pass them through enc when they may contain &, = or
		// non-ASCII text.
		String answer = post("storeLoginInterface", "memberName=" + memberName + "&password=" + password);
		Contains.stvo = new Gson().fromJson(answer, StoreEntity.class);
		// Marks the session as logged in, in the same way as the login screen.
		Contains.isKill = "no";
		return Contains.stvo;
	}

	/** One of the server's tables, as it holds it (an empty, unkept one when it has none). */
	public JsonArray table(String name) throws ReflectiveOperationException {
		// Reads the server's private state directly. The returned array is the live table, so
		// changes to it change the server.
		Field state = ShopServer.class.getDeclaredField("state");
		state.setAccessible(true);
		JsonObject tables = (JsonObject) state.get(server);
		return tables.has(name) ? tables.getAsJsonArray(name) : new JsonArray();
	}

	/** Puts a wrapper around the server's answer to front/<name>.xhtml. */
	@SuppressWarnings("unchecked")
	public void wrap(String name, UnaryOperator<ShopServer.Endpoint> wrapper) throws ReflectiveOperationException {
		Field field = ShopServer.class.getDeclaredField("endpoints");
		field.setAccessible(true);
		Map<String, ShopServer.Endpoint> endpoints = (Map<String, ShopServer.Endpoint>) field.get(server);
		// An unknown name gives the wrapper null as the answer it wraps. Delegating to it then
		// throws.
		endpoints.put(name, wrapper.apply(endpoints.get(name)));
	}

	/** How many times the task waits in the main thread's queue. */
	public static int queued(Runnable task) {
		int count = 0;
		// Walks the queue's private message chain. A task posted several times counts once per
		// post.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
				m = ReflectionHelpers.getField(m, "next")) {
			count += m.getCallback() == task ? 1 : 0;
		}
		return count;
	}

	/** Posts a form to front/<name>.xhtml and returns the answer. */
	public String post(String name, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "front/" + name + ".xhtml").openConnection();
		// setDoOutput makes this a POST. The body is written before getInputStream sends the
		// request.
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A form value, encoded. */
	public static String enc(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
