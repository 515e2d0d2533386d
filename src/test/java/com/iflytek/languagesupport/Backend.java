package com.iflytek.languagesupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import backend.BackendServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.iflytek.languagesupport.activity.MainActivity;
import com.iflytek.languagesupport.widgets.x5webview.X5WebView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** A rule: each test gets the backend stand-in on a fresh data folder, with the app's HTTP routed to it; waits for answers. */
public final class Backend extends ExternalResource {
    private File data;
    private BackendServer server;

    @Override
    protected void before() throws IOException {
        data = Files.createTempDirectory("backend").toFile();
        server = new BackendServer(data, 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
        // each test has its own storage folder: forget the roots FileProvider cached for an earlier one
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        server.stop();
    }

    public File file(String name) {
        return new File(data, name);
    }

    public String read(String name) {
        try {
            return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Runs the main looper for a second, for answers that leave no trace. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
    }

    public void put(String name, byte[] content) throws IOException {
        file(name).getParentFile().mkdirs();
        Files.write(file(name).toPath(), content);
    }

    /** MainActivity as the app starts it, with the system WebView behind its X5WebView and the page's calls. */
    public static final class Page {
        public final ActivityController<MainActivity> controller;
        public final MainActivity main;
        public final WebView web;
        public final Object bridge;
        public final List<String> calls = new ArrayList<>();

        public Page() {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            main = controller.get();
            web = (WebView) main.<X5WebView>findViewById(R.id.webview).getView();
            bridge = shadowOf(web).getJavascriptInterface("iflyapp");
        }

        public Object call(String name, Object... args) {
            return Backend.call(bridge, name, args);
        }

        /** Runs the main looper task by task, noting each call into the page, until one starts with prefix. */
        public String await(String prefix) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                for (String call : calls) {
                    if (call.startsWith("javascript:" + prefix)) {
                        calls.remove(call);
                        return call.substring("javascript:".length());
                    }
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no page call " + prefix + " in " + calls);
                }
                if (looper.isIdle()) {
                    sleep();
                } else {
                    looper.runOneTask();
                    String url = shadowOf(web).getLastLoadedUrl();
                    if (url != null && url.startsWith("javascript:")) {
                        calls.add(url);
                        ReflectionHelpers.setField(shadowOf(web), "lastUrl", null);
                    }
                }
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a page-facing method of a bridge object the way the WebView would. */
    public static Object call(Object bridge, String name, Object... args) {
        for (java.lang.reflect.Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }
}
