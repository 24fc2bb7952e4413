/*
 * JUnit rule that plays the OS around the app in Robolectric tests. before() brings up the API
 * server and counts the app's Volley requests. Tests then drive screens through launch, click,
 * typeAndClick and similar calls, each ending in settle(). settle() repeats step(), which turns
 * recorded service and activity starts into RequestService calls and activity controllers on a
 * private back stack, while it advances the main looper by real elapsed time and moves animations
 * on a frame. stack, inFlight and external belong to one test; after() empties the stack and stops
 * the queue and the server.
 */
package no.dravanor.loyaltyapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.volley.RequestQueue;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import no.dravanor.loyaltyapp.apiserver.ApiServer;
import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.getting_started.LaunchActivity;
import no.dravanor.loyaltyapp.core.util.LoyaltyApp;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does the host's part for the app under Robolectric, as the OS would: launches LaunchActivity,
 * runs each RequestService intent, starts each activity the app starts (back stack, singleTop,
 * CLEAR_TASK, results), and idles the main looper until the app waits on nothing. Starts the
 * replacement API server on the configured port unless one is already running there.
 */
public final class AppHost extends org.junit.rules.ExternalResource {
    /**
     * Null when the port was already taken in before(). registerUser posts through it and needs it
     * set.
     */
    public ApiServer server;
    /**
     * Robolectric's application, cast to LoyaltyApp wherever its request queue is needed.
     */
    public Application app;
    /** Intents for other apps (the browser, the dialer, Facebook), in the order the app sent them. */
    public final List<Intent> external = new ArrayList<>();
    /**
     * Back stack, bottom first; the last entry is the front activity. Only start() adds entries;
     * step() through finish(), CLEAR_TASK and after() remove them.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * Requests queued but not yet finished; settle() keeps looping while this is above zero. It is
     * atomic because Volley can report events from its dispatcher threads.
     */
    private final AtomicInteger inFlight = new AtomicInteger();
    /**
     * Counts every queued request and never goes down.
     */
    private final AtomicInteger sent = new AtomicInteger();

    /**
     * One started activity: its controller, the activity that was in front when it started, the
     * starting intent, and its request code, -1 when no result is wanted. finish() uses caller and
     * requestCode to deliver a result.
     */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each host gets a fresh temporary directory for the server's state file.
        ApiServer started = new ApiServer(Files.createTempDirectory("apiserver").resolve("state.json"));
        try {
            started.start(ApiServer.PORT);
        } catch (java.net.BindException alreadyRunning) {
            started = null;
        }
        server = started;
        ((LoyaltyApp) app).getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(com.android.volley.Request<?> request, int event) {
                // A request that is queued and later finished counts once in each direction, so
                // inFlight returns to zero.
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    inFlight.incrementAndGet();
                    sent.incrementAndGet();
                }
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
            }
        });
    }

    /**
     * Registers a user on the replacement server as the app does (a password sent by SMS, then the
     * profile), and returns the password.
     */
    public String registerUser(String mobileNumber, String firstName, String lastName) {
        // Asks for a password with none given. The server's outbox then holds the SMS, and the
        // last message is taken as this user's.
        server.post("/user/password/create", credentials(mobileNumber, null));
        List<String> sms = server.outbox();
        // Keeps only the digits, e.g. "Code: 4821" gives "4821".
        String password = sms.get(sms.size() - 1).replaceAll("\\D", "");
        com.google.gson.JsonObject body = credentials(mobileNumber, password);
        com.google.gson.JsonObject profile = new com.google.gson.JsonObject();
        profile.addProperty("first_name", firstName);
        profile.addProperty("last_name", lastName);
        profile.addProperty("birth_date", "19900102");
        com.google.gson.JsonArray gender = new com.google.gson.JsonArray();
        // The code "2", which GenderAttr.MAPPING pairs with WOMAN, sent as a one-element array.
        gender.add("2");
        profile.add("gender", gender);
        body.add("profile", profile);
        server.post("/user/create", body);
        return password;
    }

    /** How many requests the app has sent so far. */
    public int requestsSent() {
        return sent.get();
    }

    /**
     * A registered user who has seen the slides signs in through the login screen; returns the
     * screen that opens then.
     */
    public Activity signIn(String mobileNumber, String password) {
        // commit() writes synchronously, so the flag is stored before launch() starts the app.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("user_seen_getting_started", true).commit();
        launch();
        // Each step settles, so the second typeAndClick finds the password field on whatever
        // screen the first one left in front.
        typeAndClick(no.dravanor.loyaltyapp.core.R.id.phone_number, mobileNumber, no.dravanor.loyaltyapp.core.R.id.submit);
        return typeAndClick(no.dravanor.loyaltyapp.core.R.id.password, password, no.dravanor.loyaltyapp.core.R.id.submit);
    }

    /** The JSON body the app sends to the users-and-offers gateway for this signed-up user. */
    public static com.google.gson.JsonObject credentials(String mobileNumber, String password) {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("apiKey", "loyalty-app-key");
        body.addProperty("countryCode", "47");
        body.addProperty("mobileNumber", mobileNumber);
        // addProperty stores a JsonNull member when password is null, as in registerUser's first
        // call.
        body.addProperty("password", password);
        return body;
    }

    /** Recreates the front activity, as a rotation would. */
    public Activity recreate() {
        // The controller then holds the new instance; settle() runs what that instance starts.
        stack.get(stack.size() - 1).controller.recreate();
        return settle();
    }

    /**
     * Once, when the app sends a request whose URL contains this text and before it goes out,
     * recreates the front activity as a rotation would.
     */
    public void recreateWhenSending(String urlPart) {
        ((LoyaltyApp) app).getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            // The listener stays on the queue for its whole life but acts only on the first
            // matching request.
            boolean done;

            @Override
            public void onRequestEvent(com.android.volley.Request<?> request, int event) {
                if (done || event != RequestQueue.RequestEvent.REQUEST_QUEUED || !request.getUrl().contains(urlPart)) return;
                done = true;
                // Volley reports REQUEST_QUEUED from inside RequestQueue.add, so the recreation
                // happens while the app is still in the code that queued the request.
                stack.get(stack.size() - 1).controller.recreate();
            }
        });
    }

    /**
     * Does the browser engine's part for a WebView, which Robolectric doesn't run: tells the
     * view's own client that the page it was asked to load has started and finished.
     */
    public Activity finishPage(android.webkit.WebView view, String url) {
        // The shadow keeps the client the app set with setWebViewClient; calling it directly fires
        // the app's own page callbacks.
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
        return settle();
    }

    /**
     * Does the browser's part for a web form in a WebView: fetches the page the view was asked to
     * load, submits its form with these values in the order of its fields, and hands each URL the
     * browser goes through (the page, the form's action, each redirect) to the view's own client.
     */
    public Activity submitWebForm(android.webkit.WebView view, String... values) throws java.io.IOException {
        // Only the URL is reused; headers the app passed with loadUrl are not sent on this fetch.
        String url = shadowOf(view).getLastLoadedUrl();
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        String page;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        client.onPageFinished(view, url);
        // The first action attribute is taken, and name attributes in page order. Any name
        // attribute counts, so the page's fields must come in the order the values are given.
        java.util.regex.Matcher action = java.util.regex.Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        java.util.regex.Matcher names = java.util.regex.Pattern.compile("name=\"([^\"]+)\"").matcher(page);
        action.find();
        StringBuilder form = new StringBuilder();
        for (String value : values) {
            names.find();
            // Joins the pairs with "&" and URL-encodes the values only. E.g. names user and pass
            // with values "a b" and "x&y" give user=a+b&pass=x%26y.
            form.append(form.length() == 0 ? "" : "&").append(names.group(1)).append('=')
                    .append(java.net.URLEncoder.encode(value, "UTF-8"));
        }
        String next = action.group(1);
        client.onPageStarted(view, next, null);
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(next).openConnection();
        // Redirects are not followed, so the Location header can be handed to the client as the
        // next page.
        post.setInstanceFollowRedirects(false);
        // An output body makes HttpURLConnection send a POST.
        post.setDoOutput(true);
        post.getOutputStream().write(form.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Reading a header sends the request and waits for the response; closing the stream then
        // releases the connection.
        String location = post.getHeaderField("Location");
        post.getInputStream().close();
        // The redirect target is reported only while the front activity hasn't finished in
        // reaction to the page callbacks; otherwise the host just settles.
        return location != null && !front().isFinishing() ? finishPage(view, location) : settle();
    }

    /** Types into the view with this id in the front activity, then clicks the view with the other id. */
    public Activity typeAndClick(int editId, String text, int buttonId) {
        ((TextView) front().findViewById(editId)).setText(text);
        // setText fires the field's text watchers before the click is made.
        return click(buttonId);
    }

    /**
     * Taps the date button with this id, turns the picker that opens to this date (the month from
     * 0) and taps Done; returns the picker's year spinner.
     */
    public android.widget.NumberPicker pickDate(int buttonId, int year, int month, int day) {
        // click settles, so the dialog the button opened is already the latest one Robolectric
        // recorded.
        click(buttonId);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(year, month, day);
        // Found by the framework's internal id "year"; the result is null when the picker's layout
        // has no view with that id.
        android.widget.NumberPicker years = picker.findViewById(android.content.res.Resources.getSystem().getIdentifier("year", "id", "android"));
        // Done is the dialog's positive button; its click reports the date to the app's listener.
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return years;
    }

    /** Clicks the shown view with this text in the front activity. */
    public Activity clickText(String text) {
        // Searches from the activity's decor view, so it reaches the action bar but not dialogs,
        // which have windows of their own.
        View view = withText(front().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("nothing shows " + text);
        view.performClick();
        return settle();
    }

    /**
     * Depth-first, children in index order. It returns the first TextView, buttons included, whose
     * text is exactly equal. A view without VISIBLE hides its whole subtree, but unlike collect()
     * it doesn't check whether the view is on screen.
     */
    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view with this id in the front activity. */
    public Activity click(int id) {
        // performClick calls the listener synchronously; settle() then runs whatever that started.
        front().findViewById(id).performClick();
        return settle();
    }

    /**
     * Ends the app as the OS would: destroys its activities, whose receivers would otherwise hear
     * the next test's broadcasts; stops the app's request queue and the server this host started.
     */
    @Override
    protected void after() {
        while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
        ((LoyaltyApp) app).getRequestQueue().stop();
        // Stops only a server this host started; one found already running is left up.
        if (server != null) server.stop();
    }

    /** Launches the app from its launcher, as the home screen would. */
    public Activity launch() {
        // start() acts only on CLEAR_TASK and SINGLE_TOP, so this entry is pushed onto whatever
        // stack already exists.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LaunchActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(intent, null, -1);
        return settle();
    }

    /** Starts an activity as another app or the app's own code would, then settles. */
    public Activity open(Intent intent) {
        start(intent, null, -1);
        return settle();
    }

    /** The activity in front. */
    public Activity front() {
        // Null while the stack is empty.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Back, as the platform handles it: pops the fragment back stack, else finishes an activity that isn't the task's root. */
    public Activity back() {
        Activity top = front();
        // Uses the framework FragmentManager.
        if (top.getFragmentManager().getBackStackEntryCount() > 0) {
            top.getFragmentManager().popBackStackImmediate();
        } else if (stack.size() > 1) {
            top.finish();
        }
        return settle();
    }

    /** Runs everything the app set going until it waits on nothing, and returns the front activity. */
    public Activity settle() {
        // After 20 seconds of real time it stops waiting and returns whatever is in front, without
        // failing.
        long deadline = System.currentTimeMillis() + 20_000;
        long last = System.nanoTime();
        // Needs three quiet rounds in a row, about 30 ms of sleep, so work posted by the last step
        // has time to show up.
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            boolean busy = step();
            // The main looper's clock follows the real one, so delayed posts run when they are due.
            long now = System.nanoTime();
            // Runs every task that fell due in the elapsed span, e.g. 12 ms since the last round
            // runs posts due within those 12 ms.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofNanos(now - last));
            last = now;
            boolean animating = frame();
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            // A next task time of 0 means nothing is queued. A task due within 300 ms counts as
            // pending, so a 250 ms delay keeps settle looping until it runs, while a 5 s delay
            // lets it end.
            boolean dueSoon = animating || next != 0 && next - android.os.SystemClock.uptimeMillis() < 300;
            if (busy || dueSoon || inFlight.get() > 0) {
                quiet = 0;
                // Busy rounds sleep 5 ms and quiet ones 10 ms, so real time moves on and the next
                // idleFor covers it.
                sleep(5);
            } else {
                quiet++;
                sleep(10);
            }
        }
        return front();
    }

    /**
     * Moves scrolls, drawer slides and view animations on by a frame, as drawing the screen
     * would (Robolectric draws nothing by itself). Endless animations are left alone, so that
     * the app can settle. Returns whether a finite animation is still running.
     */
    private boolean frame() {
        Activity top = front();
        return top != null && top.getWindow() != null && frame(top.getWindow().getDecorView());
    }

    private static boolean frame(View view) {
        // Lets Scroller-driven views, such as scrolls and drawer slides, advance to the current
        // time.
        view.computeScroll();
        boolean animating = false;
        android.view.animation.Animation animation = view.getAnimation();
        if (animation != null && animation.getRepeatCount() != android.view.animation.Animation.INFINITE) {
            // An animation on a view that hasn't been drawn is not yet initialized; it gets the
            // view's and parent's sizes, as the first drawn frame would give it.
            if (!animation.isInitialized()) {
                View parent = (View) view.getParent();
                animation.initialize(view.getWidth(), view.getHeight(), parent.getWidth(), parent.getHeight());
            }
            // Applies the animation at the current animation time and returns false once it has
            // ended. A finished animation is cleared so later frames skip it.
            if (animation.getTransformation(android.view.animation.AnimationUtils.currentAnimationTimeMillis(),
                    new android.view.animation.Transformation())) {
                animating = true;
            } else {
                view.clearAnimation();
            }
        }
        if (view instanceof ViewGroup) {
            // Every child is visited, and one running animation anywhere in the tree marks the
            // whole frame as animating.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) animating |= frame(((ViewGroup) view).getChildAt(i));
        }
        return animating;
    }

    /**
     * One pass: runs all started services, handles at most one started activity, and removes
     * finishing or destroyed entries. It returns true if it did anything, which makes settle()
     * loop again.
     */
    private boolean step() {
        boolean busy = false;
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            runService(service);
            busy = true;
        }
        // Robolectric records each start in two lists, with and without its request code: take
        // it from both.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            Activity top = front();
            // The front activity is taken as the caller. The request code is -1 when there is no
            // front activity or no record.
            ShadowActivity.IntentForResult forResult = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            start(next, top, forResult == null ? -1 : forResult.requestCode);
            busy = true;
        }
        // Walks from the top down, so removals don't shift entries not yet visited. A finishing
        // entry below the front is removed without touching the front.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller.get().isFinishing() || entry.controller.get().isDestroyed()) {
                finish(entry);
                busy = true;
            }
        }
        return busy;
    }

    private void runService(Intent intent) {
        // Only RequestService is run; other started services are drained by step() and dropped.
        if (!intent.getComponent().getClassName().equals(RequestService.class.getName())) return;
        // The service is created but not started. Its onHandleIntent is called by reflection on
        // the test thread, so any request it queues exists before step() returns.
        ServiceController<RequestService> controller = Robolectric.buildService(RequestService.class, intent).create();
        try {
            Method handle = RequestService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(controller.get(), intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Destroying it ends the service's lifecycle as after a single handled intent.
        controller.destroy();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity caller, int requestCode) {
        // Intents without an explicit component are recorded in external and not run.
        if (intent.getComponent() == null) {
            external.add(intent);
            return;
        }
        try {
            // The class comes from the component's name and the launch mode from the manifest. If
            // either can't be found, an IllegalStateException is thrown.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
            Activity top = front();
            boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            // CLEAR_TASK destroys every entry, so the new activity becomes the only one.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
            } else if (top != null && singleTop && top.getClass() == type) {
                ((ActivityController<Activity>) stack.get(stack.size() - 1).controller).pause().newIntent(intent).resume();
                return;
            } else if (top != null) {
                // The covered activity is paused and stopped but stays on the stack, to be
                // restarted by finish().
                stack.get(stack.size() - 1).controller.pause().stop();
            }
            // setup() takes the new activity through create, start and resume until it is visible.
            stack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), caller, intent, requestCode));
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(Entry entry) {
        // Checked before removal, since front() reads the top of the stack.
        boolean wasFront = front() == entry.controller.get();
        stack.remove(entry);
        destroy(entry);
        if (wasFront && !stack.isEmpty()) {
            Entry below = stack.get(stack.size() - 1);
            // A result is sent only when the finished activity was started for a result (code 0 or
            // above) by the activity now in front. E.g. a screen started with code 3 passes its
            // setResult code and data to that caller's onActivityResult.
            if (entry.caller == below.controller.get() && entry.requestCode >= 0) {
                ShadowActivity finished = shadowOf(entry.controller.get());
                shadowOf(entry.caller).receiveResult(entry.intent, finished.getResultCode(), finished.getResultIntent());
            }
            // The uncovered activity was stopped when it was covered, so it is restarted and then
            // resumed, after any result arrives.
            below.controller.restart().resume();
        }
    }

    private static void destroy(Entry entry) {
        Activity activity = entry.controller.get();
        // An activity that is already destroyed has ended its lifecycle and is left alone.
        if (activity.isDestroyed()) return;
        entry.controller.pause().stop().destroy();
    }

    /** The error icon a form field shows at its end, or null. */
    public static android.graphics.drawable.Drawable errorIcon(View field) {
        // Index 2 is the right-hand drawable in getCompoundDrawables' left, top, right, bottom
        // order.
        return ((TextView) field).getCompoundDrawables()[2];
    }

    /** Every text a person sees on the screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        // getGlobalVisibleRect also drops text views that are fully clipped or scrolled out of
        // view. Empty texts are skipped.
        if (view instanceof TextView && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; settle() keeps looping regardless.
            Thread.currentThread().interrupt();
        }
    }
}
