package com.fenretec.jihun.kinicare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.fenretec.jihun.kinicare.component.HttpSendService;
import com.fenretec.jihun.kinicare.component.HttpSendServiceTest;
import com.fenretec.jihun.kinicare.model.CustomerModel;
import com.fenretec.jihun.kinicare.model.FoodSearchModel;
import com.fenretec.jihun.kinicare.utils.AES256Cipher;
import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import standin.StandIn;

/** Runs the app in Robolectric as the system would: each started screen is created from its intent. */
public class AppRunner {
    static {
        StandIn.start();
    }

    public final List<String> log = new ArrayList<>();
    public Activity screen;
    private final Application app = RuntimeEnvironment.getApplication();
    private int toasts;
    private Dialog dialog;

    /** Joins a new customer on the stand-in server and stores the login as the app does. */
    public static CustomerModel.list login() {
        return login("kini2019");
    }

    /** As login(), for the institute with the given code. */
    public static CustomerModel.list login(String instAuthCd) {
        String sharedKey = AES256Cipher.INSTANCE.newSharedkey();
        CustomerModel.list account = HttpSendServiceTest.join(sharedKey, UUID.randomUUID().toString(), instAuthCd);
        RuntimeEnvironment.getApplication().getSharedPreferences("ref", Context.MODE_PRIVATE).edit()
                .putString("CustIdx", account.getCustIdx())
                .putString("SessionKey", account.getSessionKey())
                .putString("SharedKey", sharedKey)
                .putString("InstCd", account.getInstCd())
                .commit();
        return account;
    }

    /** Records foods in today's diary of the stored login, as food search does. */
    public static void record(String timeType, String foodCds, String foodEats) {
        SharedPreferences ref = RuntimeEnvironment.getApplication().getSharedPreferences("ref", Context.MODE_PRIVATE);
        FoodSearchModel model = new FoodSearchModel();
        model.setCustIdx(ref.getString("CustIdx", ""));
        model.setSessionKey(ref.getString("SessionKey", ""));
        model.setFoodDate(LocalDate.now().toString());
        model.setFoodTimeType(timeType);
        model.setFoodCds(foodCds);
        model.setFoodEats(foodEats);
        assertEquals("statOK", HttpSendService.PortFactory.INSTANCE.create().foodDiaryInput(model).blockingFirst().getStatusCode());
    }

    /** Runs the body while every request to the servers fails as a dropped connection may, with no message. */
    public static void whileRequestsFail(Runnable body) {
        whileRequests(reply -> Observable.error(new IOException()), body);
    }

    /** Runs the body while the reply of every request to the servers is replaced by what the given change makes of it. */
    public static void whileRequests(UnaryOperator<Observable<?>> change, Runnable body) {
        RxJavaPlugins.setOnObservableAssembly(o -> o.getClass().getName().startsWith("retrofit2.") ? change.apply(o) : o);
        try {
            body.run();
        } finally {
            RxJavaPlugins.setOnObservableAssembly(null);
        }
    }

    /** Runs the step, with requests failing as whileRequestsFail makes them, and checks that the screen told the failure in a toast. */
    public void toldAsFailed(Runnable step) {
        long told = log.stream().filter("toast: null"::equals).count();
        step.run();
        run(300);
        assertTrue(log.toString(), log.stream().filter("toast: null"::equals).count() > told);
    }

    /** Starts the given screen as another screen of the app would. */
    public AppRunner start(Class<? extends Activity> type) {
        return start(new Intent(app, type));
    }

    /** Starts the app through the manifest's launcher intent. */
    public static AppRunner launch() {
        AppRunner runner = new AppRunner();
        return runner.start(runner.app.getPackageManager().getLaunchIntentForPackage(runner.app.getPackageName()));
    }

    public AppRunner start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        View title = screen.findViewById(R.id.txv_title);
        log.add("screen: " + screen.getClass().getSimpleName() + (title instanceof TextView ? "  title: " + ((TextView) title).getText() : ""));
        return this;
    }

    /** Lets the main looper, its clock and the background work run for about the given real time. */
    public AppRunner run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<Toast> shown = shadowOf(app).getShownToasts();
            for (; toasts < shown.size(); toasts++) {
                log.add("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                log.add("dialog: " + texts(latest.getWindow().getDecorView()));
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) start(next);
        }
        return this;
    }

    /** Runs until the given screen is shown, for at most ten seconds. */
    public AppRunner runUntil(Class<? extends Activity> type) {
        for (int i = 0; i < 100 && !type.isInstance(screen); i++) run(100);
        return this;
    }

    /** Lets the app run until the condition holds, for at most ten seconds. */
    public AppRunner until(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !holds(condition); i++) run(100);
        assertTrue(log.toString(), holds(condition));
        return this;
    }

    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Fetches a page of the stand-in, posting the form when one is given, as a WebView would. */
    public static String fetch(String url, byte[] form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(form);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lays the list out around the given row and returns that row. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) all.append(all.length() == 0 ? "" : " | ").append(text);
            }
        }
        return all.toString();
    }
}
